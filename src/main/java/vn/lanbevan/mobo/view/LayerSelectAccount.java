/*
 * Lists the accounts passed in by the caller and lets the user pick one. A pick copies that
 * account's phone, id, token, name and active flag into ModelMoboUserInfo, saves them with syncDB
 * and opens LayerWelcomeMessage without asking for a password. The button at the bottom goes to
 * LayerInputPhone instead.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import vn.lanbevan.mobo.model.ModelAuthorizeDevice;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ModelReturnMessage;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;

public class LayerSelectAccount extends LayerBase {
	private static final String TAG = "LayerSelectAccount";
	private ListView mListPhone;
	/**
	 * Static, so every instance shares it, and each new construction replaces it.
	 */
	private static Context mContext;

	public LayerSelectAccount(Context _context,List<ModelAuthorizeDevice> mylist) {
		super(_context);
		mContext = _context;

		parentView = LayoutInflater.from(_context).inflate(
				R.layout.sdk_mobo_single_sign_on, null);
		addView(parentView);

		mListPhone = (ListView) parentView.findViewById(R.id.listView1);

		// Rows come from the list as passed in, and onItemClick casts each row item back to
		// ModelAuthorizeDevice.
		mListPhone.setAdapter(new AdapterSelectAccountListPhoneNumber(mContext,mylist));
		MEUtil.setFontAuto(parentView);

		Button btn = (Button) findViewById(R.id.well_come_bt_next);
		btn.setOnClickListener(this);

		mListPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				ModelAuthorizeDevice authorizeAccount = (ModelAuthorizeDevice) parent
						.getItemAtPosition(position);
				// All five fields are overwritten with the picked account's values, including
				// empty ones.
				ModelMoboUserInfo.getInstance().setUserPhoneNo(
						authorizeAccount.getPhone());
				ModelMoboUserInfo.getInstance().setUserId(
						authorizeAccount.getMoboId());
				ModelMoboUserInfo.getInstance().setUserAccessToken(
						authorizeAccount.getAcccessToken());
				ModelMoboUserInfo.getInstance().setUserFullName(
						authorizeAccount.getFullName());
				ModelMoboUserInfo.getInstance().setUserActive(
						authorizeAccount.getIsActive());
				ModelMoboUserInfo.getInstance().syncDB();
				GuiManager.getInstance().gotoLayer(
						new LayerWelcomeMessage(getContext()));

			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The match is on the view id, so it holds for whatever view in this layout carries that
		// id.
		if (v.getId() == R.id.well_come_bt_next) {
			GuiManager.getInstance().gotoLayer(new LayerInputPhone(getContext()));
		}
	}

	@Override
	public void handleMessage(ModelReturnMessage message) {
		// No tags are handled here beyond what LayerBase does.
		super.handleMessage(message);
	}

}
