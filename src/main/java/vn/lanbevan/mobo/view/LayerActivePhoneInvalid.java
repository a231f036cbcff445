package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;

/**
 * The phone number is already used by another MoboID: change account or enter another number.
 */
public class LayerActivePhoneInvalid extends LayerBase {
	private boolean isMultiClick = false;

	public LayerActivePhoneInvalid(Context context) {
		super(context);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_active_phone_invalid, null);
		addView(parentView);
		TextView header = (TextView) findViewById(R.id.well_come_text_header);
		bold(header, header.getText().toString());
		findViewById(R.id.change_account).setOnClickListener(this);
		findViewById(R.id.well_come_bt_next).setOnClickListener(this);
		findViewById(R.id.header_close_imageview).setOnClickListener(this);
		MEUtil.setFontAuto(parentView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		isMultiClick = MEUtil.checkMultiClick();
		if (!isMultiClick) {
			if (v.getId() == R.id.change_account) {
				ModelMoboUserInfo.getInstance().setUserAccessToken("");
				ModelMoboUserInfo.getInstance().setUserId("");
				ModelMoboUserInfo.getInstance().syncDB();
				try {
					GuiManager.getInstance().gotoLayer(new LayerInputPhone(getContext()));
					OnLoginListener listener = (OnLoginListener) MoboSDK.getInstance().getActivity();
					listener.onLogoutListener();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v.getId() == R.id.well_come_bt_next) {
				GuiManager.getInstance().gotoLayer(new LayerActivePhone(getContext()));
			} else if (v.getId() == R.id.header_close_imageview) {
				closeButtonPressed();
			}
		}
	}
}
