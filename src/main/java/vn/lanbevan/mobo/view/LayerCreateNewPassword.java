/*
 * Completes a forgotten-password reset. The user enters a 4-character PIN and a new password,
 * which go to MoboAPI.forgotPassword together with the phone number stored in ModelMoboUserInfo.
 * Replies are routed back through the current layer's handleMessage: tag 116 for the reset and tag
 * 108 for the resend-PIN request started from a header text. When the reset reply's code is
 * "500130", the typed password and any non-empty id, name and token from the reply are written
 * into ModelMoboUserInfo, and the dialog's OK leads to LayerWelcomeMessage. A question icon
 * toggles a tooltip panel, and the back text returns to LayerInputPhone.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelForgetPass;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ModelReturnMessage;
import vn.lanbevan.mobo.model.ModelSendCode;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.MoboAPI;
import vn.lanbevan.mobo.view.uis.AlertViewDialog;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

public class LayerCreateNewPassword extends LayerBase implements
		AlertViewDialog.AlertDialogDelegate {
	private ImageView btnClearEDText;
	private EditText editPin;
	private EditText editPass;
	private Button btnNext;
	/**
	 * Tracks whether the tooltip panel is showing. It starts false, so the first tap on the icon
	 * opens the panel.
	 */
	private boolean flagTootip = false;
	private RelativeLayout question;
	private final static String TAG = "LayerCreateNewPassword";
	Logger mLogger = new Logger(MEUtil.getSdkVersion());
	private boolean isMultiClick = false;
	
	/* UIs */
	public LayerCreateNewPassword(Context context) {
		super(context);
		parentView = LayoutInflater.from(context).inflate(
				R.layout.sdk_mobo_create_new_pass, null);
		addView(parentView);
		initLayoutView();
		initAction();
		
	}

	private void initLayoutView() {
		editPin = (EditText) findViewById(R.id.well_come_ed_phone0);
		btnClearEDText = (ImageView) findViewById(R.id.well_come_bt_clear);
		btnNext = (Button) findViewById(R.id.well_come_bt_next);
		editPass = (EditText) findViewById(R.id.well_come_ed_phone);
		question = (RelativeLayout) findViewById(R.id.create_pass_layout_text_tootip);
		

		// The header is formatted with the user id first and the phone number second, and the same
		// two values are passed to bold().
		String message = String.format(
				getResources().getString(
						R.string.LayerCreateNewPassword_title_mobo), ModelMoboUserInfo
						.getInstance().getUserId(), ModelMoboUserInfo
						.getInstance().getUserPhoneNo());
		TextView text = (TextView) parentView
				.findViewById(R.id.well_come_text_header2);
		text.setText(message);
		bold(text, ModelMoboUserInfo.getInstance().getUserId(),
				ModelMoboUserInfo.getInstance().getUserPhoneNo());
		TextView tvHeader = (TextView) findViewById(R.id.well_come_forget);
		tvHeader.setText(getResources().getString(
				R.string.LayerCreateNewPassword_resend_pin));
		// This header text acts as the resend-PIN link; onClick matches it by view id.
		tvHeader.setOnClickListener(this);
		TextView tvHeader1 = (TextView) findViewById(R.id.well_come_back);
		tvHeader1.setOnClickListener(this);
		MEUtil.setFontAuto(parentView);
	}

	private void initAction() {
		showKeyBoard(InputMethodManager.SHOW_IMPLICIT, editPin);
		showKeyBoard(InputMethodManager.SHOW_IMPLICIT, editPass);
		btnNext.setOnClickListener(this);
		btnClearEDText.setOnClickListener(this);
	}

	@Override
	public void handleMessage(ModelReturnMessage message) {
		super.handleMessage(message);
		
		switch (message.getTag()) {
		// Tag 108 is the sendCodeForget reply. Only code "500032" is handled, and any other code
		// shows nothing.
		case 108:
			if ("500032"
					.equals(message.getMessage().getCode())) {
				ModelSendCode dataCode = message.getMessage().getDataObject(
						ModelSendCode.class);
				String content = "";
				// The dialog body stays empty when the reply's message is null or empty.
				if(dataCode.getMessage()!= null && !"".equals(dataCode.getMessage())){
					content = (dataCode.getMessage());
				} 
				String title = getResources().getString(
						R.string.error_dialog_manual_active_title);
				String btnLable = getResources().getString(
						R.string.LayerCreateNewPassword_dialog_wrong_pin_button);
				// The reply's content and phone are stored in AlertViewDialog's static fields
				// before the tag 2 dialog is created and shown.
				AlertViewDialog.activemobo = (dataCode.getContent());
				AlertViewDialog.phoneactive = (dataCode.getPhone());
				AlertViewDialog dialog = new AlertViewDialog(MoboSDK
						.getInstance().getActivity(), title, content, btnLable,
						this);
				dialog.tag = 2;
				dialog.show();

			}
			break;
		case 116:

			String returnCode = message.getMessage().getCode();
			if ("500130"
					.equals(returnCode)) {

				// This stores the password still typed in editPass, not a value from the reply, so
				// it relies on the field being unchanged when the reply arrives.
				ModelMoboUserInfo.getInstance().setUserPassword(
						editPass.getText().toString());
				ModelForgetPass dataPass = message.getMessage()
						.getDataObject(ModelForgetPass.class);
				// Each value overwrites the stored one only when it is non-null and non-empty, so
				// a reply without a token keeps the old token. syncDB runs only when dataPass was
				// parsed.
				if (dataPass != null) {
					if (dataPass.getMobo_id() != null
							&& !"".equals(dataPass.getMobo_id())) {
						ModelMoboUserInfo.getInstance().setUserId(
								dataPass.getMobo_id());
					}

					if (dataPass.getFullname() != null
							&& !"".equals(dataPass.getFullname())) {
						ModelMoboUserInfo.getInstance().setUserFullName(
								dataPass.getFullname());
					}
					if (dataPass.getAccess_token() != null
							&& !"".equals(dataPass.getAccess_token())) {
						ModelMoboUserInfo.getInstance().setUserAccessToken(
								dataPass.getAccess_token());
					}
					ModelMoboUserInfo.getInstance().syncDB();
				}

				String title = getResources().getString(
						R.string.error_dialog_title);
				String btnLable = getResources().getString(
						R.string.error_dialog_button_ok);
				AlertViewDialog dialog = new AlertViewDialog(MoboSDK
						.getInstance().getActivity(), title, message
						.getMessage().getMessage(), btnLable, this);
				// Tag 1 makes OK move on to LayerWelcomeMessage in onButtonClick.
				dialog.tag = 1;
				dialog.show();
			} else {
				String title = getResources().getString(
						R.string.error_dialog_title);
				String btnLable = getResources().getString(
						R.string.error_dialog_button);
				AlertViewDialog dialog = new AlertViewDialog(MoboSDK
						.getInstance().getActivity(), title, message
						.getMessage().getMessage(), btnLable, this);
				// Any other code shows the server's text with tag -1 and leaves the user on this
				// form.
				dialog.tag = -1;
				dialog.show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Action when button is clicked
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		isMultiClick = MEUtil.checkMultiClick();
		if (!isMultiClick) {
			// The two buttons are compared by reference, and the two text links by view id.
			if (v == btnClearEDText ) {
				if (!flagTootip) {
					btnClearEDText
							.setImageResource(R.drawable.sdk_mobo_ico_tooltips_questionactive);
					question.setVisibility(View.VISIBLE);
				} else {
					btnClearEDText
							.setImageResource(R.drawable.sdk_mobo_ico_tooltips_questionnormal);
					question.setVisibility(View.GONE);
				}
				// The flag flips after the view update, so each tap alternates between showing and
				// hiding the panel.
				flagTootip = !flagTootip;

			} else if (v == btnNext) {
				// The PIN must be exactly 4 characters: "123" or "12345" fail here. Its content is
				// not checked locally.
				if (editPin.getText().length() != 4) {
					String title = getResources().getString(
							R.string.error_dialog_title);
					String btnLable = getResources().getString(
							R.string.error_dialog_button_ok);
					String content = getResources()
							.getString(
									R.string.LayerCreateNewPassword_dialog_wrong_pin);
					AlertViewDialog dialog = new AlertViewDialog(MoboSDK
							.getInstance().getActivity(), title, content,
							btnLable, this);
					dialog.tag = 0;
					// The error dialog is shown only while the current layer is on screen;
					// otherwise nothing appears.
					if (GuiManager.getInstance().getCurrentLayer().isShown()) {
						dialog.show();
					}
				} else if (!MEUtil.checkPassRule(editPass.getText().toString())) {
					String title = getResources().getString(
							R.string.error_dialog_title);
					String btnLable = getResources().getString(
							R.string.error_dialog_button_ok);
					String content = getResources().getString(
							R.string.error_pass);
					AlertViewDialog dialog = new AlertViewDialog(MoboSDK
							.getInstance().getActivity(), title, content,
							btnLable, this);
					dialog.tag = 0;
					if (GuiManager.getInstance().getCurrentLayer().isShown()) {
						dialog.show();
					}
				} else {
					String strPhone = ModelMoboUserInfo.getInstance()
							.getUserPhoneNo();
					// PIN, new password and stored phone are passed in that order.
					MoboAPI.getInstance().forgotPassword(
							editPin.getText().toString(), editPass.getText()
									.toString(), strPhone,
							new ResultListener<String>() {

								@Override
								public void onSuccess(String json) {
									// Tag 116 tells the receiving layer's handleMessage that this
									// is the reset reply.
									GuiManager
											.getInstance()
											.getCurrentLayer()
											.handleMessage(
													new ModelReturnMessage(
															116,
															Message.fromJson(
																	json,
																	Message.class)));
								}

								@Override
								public void onFail(String non_json) {
									mLogger.e(TAG, "Fail: " + non_json);
								}
							});

				}
			} else if (v.getId() == R.id.well_come_back) {
				GuiManager.getInstance().gotoLayer(new LayerInputPhone(getContext()));
			} else if (v.getId() == R.id.well_come_forget) {
				// Resending the PIN uses the phone number already stored in ModelMoboUserInfo, not
				// any field on this form.
				String phoneNO = ModelMoboUserInfo.getInstance()
						.getUserPhoneNo();
				MoboAPI.getInstance().sendCodeForget(phoneNO,
				new ResultListener<String>() {

					@Override
					public void onSuccess(String json) {

						// Tag 108 marks the resend reply, which is parsed here with Message.GSON.
						GuiManager
								.getInstance()
								.getCurrentLayer()
								.handleMessage(
										new ModelReturnMessage(
												108,
												Message.GSON.fromJson(json,
														Message.class)));
					}

					@Override
					public void onFail(String non_json) {
						mLogger.e(TAG, "Send code forget error: "
								+ non_json);
					}
				});
			}
		}
	}

	/* AlertView Handler */
	@Override
	public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex) {

		// Only tag 1 navigates; validation dialogs use tag 0 and error replies use tag -1, so OK
		// does nothing for them.
		if (dialog.tag == 1) {
			GuiManager.getInstance().gotoLayer(new LayerWelcomeMessage(getContext()));
		}
	}
}
