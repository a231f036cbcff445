package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ModelReturnMessage;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.MoboAPI;
import vn.lanbevan.mobo.view.uis.AlertViewDialog;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * Another phone number for activating the account: check_phone, then send_code_active, then LayerActiveAccount.
 */
public class LayerActivePhone extends LayerBase implements AlertViewDialog.AlertDialogDelegate {
	private static final String TAG = "LayerActivePhone";
	Logger mLogger = new Logger(MEUtil.getSdkVersion());
	private EditText phone;
	private boolean isMultiClick = false;

	public LayerActivePhone(Context context) {
		super(context);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_active_phone, null);
		addView(parentView);
		TextView header = (TextView) findViewById(R.id.well_come_text_header);
		bold(header, header.getText().toString());
		phone = (EditText) findViewById(R.id.well_come_ed_phone);
		Button next = (Button) findViewById(R.id.well_come_bt_next);
		ImageView buttonClose = (ImageView) findViewById(R.id.header_close_imageview);
		next.setOnClickListener(this);
		buttonClose.setOnClickListener(this);
		showKeyBoard(1, phone);
		MEUtil.setFontAuto(parentView);
	}

	@Override
	public void handleMessage(ModelReturnMessage message) {
		super.handleMessage(message);
		String code = message.getMessage().getCode();
		switch (message.getTag()) {
		// result of checkPhone
		case 121:
			if ("500061".equals(code)) {
				MoboAPI.getInstance().sendCodeActive(phone.getText().toString(),
						ModelMoboUserInfo.getInstance().getUserAccessToken(), new ResultListener<String>() {
							@Override
							public void onSuccess(String json) {
								GuiManager.getInstance().getCurrentLayer()
										.handleMessage(new ModelReturnMessage(107, Message.GSON.fromJson(json, Message.class)));
							}

							@Override
							public void onFail(String errorMessage) {
								mLogger.e(TAG, "Send code active error: " + errorMessage);
							}
						});
			} else if ("500060".equals(code)) {
				GuiManager.getInstance().gotoLayer(new LayerActivePhoneInvalid(getContext()));
			} else {
				showError(message.getMessage().getMessage());
			}
			break;
		// result of sendCodeActive
		case 107:
			if ("500030".equals(code) || "500031".equals(code) || "500032".equals(code)) {
				ModelMoboUserInfo.getInstance().setUserPhoneNo(phone.getText().toString());
				ModelMoboUserInfo.getInstance().syncDB();
				if ("500032".equals(code)) {
					// LayerActiveAccount offers the manual activation by SMS
					ModelMoboUserInfo.getInstance().setFlash(Message.toJson(message.getMessage()));
				}
				GuiManager.getInstance().gotoLayer(new LayerActiveAccount(getContext()));
			} else {
				showError(message.getMessage().getMessage());
			}
			break;
		default:
			break;
		}
	}

	private void showError(String content) {
		String title = getResources().getString(R.string.error_dialog_title);
		String btnLable = getResources().getString(R.string.error_dialog_button);
		AlertViewDialog dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, content, btnLable,
				this);
		dialog.tag = -1;
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		isMultiClick = MEUtil.checkMultiClick();
		if (!isMultiClick) {
			if (v.getId() == R.id.well_come_bt_next) {
				MoboAPI.getInstance().checkPhone(phone.getText().toString(), new ResultListener<String>() {
					@Override
					public void onSuccess(String json) {
						GuiManager.getInstance().getCurrentLayer()
								.handleMessage(new ModelReturnMessage(121, Message.GSON.fromJson(json, Message.class)));
					}

					@Override
					public void onFail(String errorMessage) {
						mLogger.e(TAG, "Check phone error: " + errorMessage);
					}
				});
			} else if (v.getId() == R.id.header_close_imageview) {
				closeButtonPressed();
			}
		}
	}

	@Override
	public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex) {
	}
}
