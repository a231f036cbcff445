/*
 * Drives an account activation screen. It shows the user id and phone number from the
 * ModelMoboUserInfo singleton, takes a PIN and a password, and calls MoboAPI.activeAccount or
 * MoboAPI.sendCodeActive. Each API success is parsed into a Message and handed, tagged 118 or 107,
 * to whatever layer GuiManager reports as current. That layer's handleMessage picks a dialog by
 * response code and tags it 0, 1, 2 or -1. Dialog buttons come back through onButtonClick, which
 * moves to another layer or asks for a new code. A pending flash message stored in
 * ModelMoboUserInfo is shown as a dialog as soon as the layer is built.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * Acts as the click listener for its own views and as the delegate of every AlertViewDialog it
 * opens, so both view clicks and dialog buttons come back to this instance.
 */
public class LayerActiveAccount extends LayerBase implements View.OnClickListener, AlertViewDialog.AlertDialogDelegate {
	private final String TAG = "LayerActiveAccount";

	private ImageView btnClearEDText;
	private Button btnNext;
	private ImageView btnClose;

	private EditText pin1;
	private EditText editPassword;
	private RelativeLayout question;
	private TextView lblResendPin;
	private TextView lblChangePhone;
	private TextView header;
	/**
	 * Used only by the API failure callbacks, which log the raw response and show nothing to the
	 * user.
	 */
	Logger mLogger = new Logger(MEUtil.getSdkVersion());

	public LayerActiveAccount(Context context) {
		super(context);
		// Inflating with a null root leaves the layout's root without parent layout params until
		// addView attaches it. initLayoutView must run before initAction, because initAction
		// registers listeners on fields that initLayoutView assigns.
		parentView = LayoutInflater.from(context).inflate(
				R.layout.sdk_mobo_active_account, null);
		this.addView(parentView);
		initLayoutView();
		initAction();
	}

	private void initLayoutView() {
		// The field named editPassword is bound to the view with id well_come_ed_phone, and pin1
		// to well_come_ed_phone0. onClick validates the first as the password and the second as
		// the PIN.
		editPassword = (EditText) findViewById(R.id.well_come_ed_phone);
		btnClearEDText = (ImageView) findViewById(R.id.well_come_bt_clear);
		btnNext = (Button) findViewById(R.id.well_come_bt_next);
		btnClose = (ImageView) findViewById(R.id.header_close_imageview);
		header = (TextView) findViewById(R.id.well_come_text_header);
		String message = getResources().getString(
				R.string.LayerActiveAccount_next);
		header.setText(message);
		bold(header, message);
		pin1 = (EditText) findViewById(R.id.well_come_ed_phone0);
		question = (RelativeLayout) findViewById(R.id.active_accout_question_text);
		lblChangePhone = (TextView) findViewById(R.id.well_come_back);
		message = getResources().getString(
				R.string.LayerActiveAccount_change_phone);
		lblChangePhone.setText(message);

		lblResendPin = (TextView) findViewById(R.id.well_come_forget);
		message = getResources().getString(
				R.string.LayerActiveAccount_dialog_resend_pin_title);
		lblResendPin.setText(message);
		// The second header line formats the title string with the user id and then the phone
		// number as its two arguments; both values are then passed to bold.
		message = String.format(getResources().getString(
				R.string.LayerActiveAccount_title_mobo), ModelMoboUserInfo
				.getInstance().getUserId(), ModelMoboUserInfo.getInstance()
				.getUserPhoneNo());
		TextView text = (TextView) parentView
				.findViewById(R.id.well_come_text_header2);
		text.setText(message);
		bold(text, ModelMoboUserInfo.getInstance().getUserId(),
				ModelMoboUserInfo.getInstance().getUserPhoneNo());

		// A flash string that is neither null nor "" is parsed as a JSON Message whose data object
		// is a ModelSendCode; either of those two values skips the dialog.
		String tmpFlash = ModelMoboUserInfo.getInstance().getFlash();
		if (tmpFlash != null && !"".equals(tmpFlash)) {
			Message flashMsg = Message.GSON.fromJson(tmpFlash, Message.class);
			ModelSendCode data = flashMsg.getDataObject(ModelSendCode.class);
			// A missing or empty message in the payload leaves the dialog body as an empty string.
			String content = "";
			if (data.getMessage() != null && !"".equals(data.getMessage())) {
				content = data.getMessage();
			}
			String title = getResources().getString(
					R.string.error_dialog_manual_active_title);
			String btnLable = getResources().getString(
					R.string.error_dialog_manual_active_button);
			// These are static fields, so every AlertViewDialog shares them and any later write
			// replaces them, such as the one in the 500032 branch of handleMessage.
			AlertViewDialog.activemobo = data.getContent();
			AlertViewDialog.phoneactive = data.getPhone();
			AlertViewDialog dialog = new AlertViewDialog(MoboSDK.getInstance()
					.getActivity(), title, content, btnLable, LayerActiveAccount.this);

			// self-activation dialog
			dialog.tag = 2;

			dialog.show();
		}
		MEUtil.setFontAuto(parentView);
	}

	private void initAction() {
		showKeyBoard(1, pin1);
		showKeyBoard(1, editPassword);
		btnNext.setOnClickListener(this);
		// btnClose reaches closeButtonPressed through the header_close_imageview id check in
		// onClick.
		btnClose.setOnClickListener(this);
		btnClearEDText.setOnClickListener(this);
		lblChangePhone.setOnClickListener(this);
		lblResendPin.setOnClickListener(this);
	}

	/**
	 * Calls the base handler first, then switches on the tag set by the API callbacks; tags other
	 * than 118 and 107 do nothing here.
	 */
	@Override
	public void handleMessage(ModelReturnMessage msg) {
		super.handleMessage(msg);
		switch (msg.getTag()) {
		// result of activeAccount
		case 118:
			String code = msg.getMessage().getCode();
			// 500070 is the only code treated as success. The user is marked active in the shared
			// ModelMoboUserInfo before the two-button dialog tagged 0 appears, not when one of its
			// buttons is pressed.
			if ("500070".equals(code)) {
				ModelMoboUserInfo.getInstance().setUserActive(true);
				String title = getResources()
						.getString(
								R.string.LayerActiveAccount_dialog_active_success_title);
				String btnLable1 = getResources()
						.getString(
								R.string.LayerActiveAccount_dialog_active_success_left_button);
				String btnLable2 = getResources()
						.getString(
								R.string.LayerActiveAccount_dialog_active_success_right_button);
				String content = String
						.format(getResources()
								.getString(
										R.string.LayerActiveAccount_dialog_active_success_content),
								ModelMoboUserInfo.getInstance().getUserId());
				AlertViewDialog dialog = new AlertViewDialog(MoboSDK
						.getInstance().getActivity(), title, content,
						btnLable1, btnLable2, LayerActiveAccount.this);

				// tv_content is checked for null before the user id inside it is made bold.
				if (dialog.tv_content != null) {
					bold(dialog.tv_content, ModelMoboUserInfo.getInstance()
							.getUserId());
				}
				// activation success dialog
				dialog.tag = 0;

				dialog.show();
			} else {
				String title = getResources().getString(
						R.string.error_dialog_title);
				String btnLable = getResources().getString(
						R.string.error_dialog_button);
				AlertViewDialog dialog = new AlertViewDialog(MoboSDK
						.getInstance().getActivity(), title, msg.getMessage()
						.getMessage(), btnLable, LayerActiveAccount.this);

				dialog.tag = -1;
				dialog.show();
			}
			break;
		// result of sendCodeActive
		case 107:
			
			String code1 = msg.getMessage().getCode();
			// 500030 opens the two-button resend dialog tagged 1, with its content formatted from
			// the current phone number.
			if ("500030".equals(code1)) {
				String title = getResources()
						.getString(
								R.string.LayerActiveAccount_dialog_resend_pin_title);
				String btnLable1 = getResources()
						.getString(
								R.string.LayerActiveAccount_dialog_resend_pin_left_button);
				String btnLable2 = getResources().getString(
						R.string.LayerActiveAccount_dialog_resend_pin_right_button);
				String content = String
						.format(getResources()
								.getString(
										R.string.LayerActiveAccount_dialog_resend_pin_content),
								ModelMoboUserInfo.getInstance()
										.getUserPhoneNo());
				AlertViewDialog dialog = new AlertViewDialog(MoboSDK
						.getInstance().getActivity(), title, content,
						btnLable1, btnLable2, LayerActiveAccount.this);

				// resend code dialog
				dialog.tag = 1;

				
				dialog.show();
				
			} else if ("500032".equals(code1)) {
				// 500032 carries a ModelSendCode payload and is shown the same way as the flash
				// message at construction, overwriting the static activemobo and phoneactive
				// values.
				ModelSendCode data = msg.getMessage().getDataObject(ModelSendCode.class);
				String content = "";
				if (data.getMessage() != null && !"".equals(data.getMessage())) {
					content = data.getMessage();
				}
				String title = getResources().getString(
						R.string.LayerActiveAccount_dialog_self_active_title);
				String btnLable = getResources().getString(
						R.string.LayerActiveAccount_dialog_self_active_button);
				
				AlertViewDialog.activemobo = data.getContent();
				AlertViewDialog.phoneactive = data.getPhone();
				AlertViewDialog dialog = new AlertViewDialog(MoboSDK
						.getInstance().getActivity(), title, content, btnLable, LayerActiveAccount.this);
				
				dialog.tag = 2;
				
				dialog.show();
			} else {
				String title = getResources().getString(
						R.string.error_dialog_title);
				String btnLable = getResources().getString(
						R.string.error_dialog_button);
				AlertViewDialog dialog = new AlertViewDialog(MoboSDK
						.getInstance().getActivity(), title, msg.getMessage()
						.getMessage(), btnLable, LayerActiveAccount.this);

				dialog.tag = -1;
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Overwritten on every click with the result of MEUtil.checkMultiClick; a true result drops
	 * the click with no action.
	 */
	private boolean isMultiClick = false;

	@Override
	public void onClick(View v) {
		// super.onClick runs for every click, even one that is then dropped as a repeat.
		super.onClick(v);
		isMultiClick = MEUtil.checkMultiClick();
		if (isMultiClick == false) {
			// The first two branches compare view references and the rest compare ids. The clear
			// button only toggles the question panel between GONE and VISIBLE and leaves the text
			// fields as they are.
			if (v == btnClearEDText) {
				if (question.getVisibility() == View.GONE) {
					question.setVisibility(View.VISIBLE);
				} else {
					question.setVisibility(View.GONE);
				}
			} else if (v == btnNext) {
				String title = MoboSDK.getInstance().getActivity()
						.getResources()
						.getString(R.string.error_dialog_title);
				String btnLable = MoboSDK.getInstance().getActivity()
						.getResources()
						.getString(R.string.error_dialog_button);
				// Checks stop at the first failure, so an empty PIN is reported before the
				// password rule is tried. The test is for exactly "", so a PIN of a single space
				// passes and is sent.
				if ("".equals(pin1.getText().toString())) {
					String error_message = MoboSDK.getInstance().getActivity()
							.getResources()
							.getString(R.string.LayerActiveAccount_dialog_pin_empty);
					GuiManager.getInstance().showOKDialog(error_message, title,
							btnLable);
				} else if (!MEUtil.checkPassRule(editPassword.getText()
						.toString())) {
					String error_message = MoboSDK.getInstance().getActivity()
							.getResources().getString(R.string.error_pass);
					GuiManager.getInstance().showOKDialog(error_message, title,
							btnLable);
				} else {
					// Sends user id, PIN text, password text and access token. The reply is not
					// read here; it is forwarded as tag 118.
					MoboAPI.getInstance().activeAccount(
							ModelMoboUserInfo.getInstance().getUserId(),
							pin1.getText().toString(),
							editPassword.getText().toString(),
							ModelMoboUserInfo.getInstance()
									.getUserAccessToken(),
							new ResultListener<String>() {

								@Override
								public void onSuccess(String json) {
									// The reply goes to GuiManager's current layer at callback
									// time. That is this layer only if no navigation happened
									// while the request was in flight.
									GuiManager
											.getInstance()
											.getCurrentLayer()
											.handleMessage(
													new ModelReturnMessage(
															118,
															Message.GSON
																	.fromJson(
																			json,
																			Message.class)));

								}

								@Override
								public void onFail(String non_json) {
									// On failure nothing is shown and no message reaches
									// handleMessage.
									mLogger.e(TAG, "Active account error: "  + non_json);

								}
							});
				}
			} else if (v.getId() == R.id.well_come_back) {
				// Clears the Facebook-login flag in ModelMoboUserInfo before moving to
				// LayerActivePhone.
				ModelMoboUserInfo.getInstance().setUserFbLogin(false);
				GuiManager.getInstance().gotoLayer(
						new LayerActivePhone(getContext()));
			} else if (v.getId() == R.id.well_come_forget) {
				String currentPhone = ModelMoboUserInfo.getInstance()
						.getUserPhoneNo();
				String userAccesToken = ModelMoboUserInfo.getInstance()
						.getUserAccessToken();
				// This is the same request as the resend button in onButtonClick; both route the
				// reply as tag 107.
				MoboAPI.getInstance().sendCodeActive(currentPhone,
						userAccesToken, new ResultListener<String>() {

							@Override
							public void onSuccess(String json) {
								GuiManager
										.getInstance()
										.getCurrentLayer()
										.handleMessage(
												new ModelReturnMessage(
														107,
														Message.GSON.fromJson(json, Message.class)));
							}

							@Override
							public void onFail(String non_json) {
								mLogger.e(TAG, "Send code active error: "  + non_json);

							}
						});
			} else if (v.getId() == R.id.header_close_imageview) {
				closeButtonPressed();
			}
		}
	}

	/**
	 * Branches on the dialog's own tag field and ignores the tag argument, so dialogs tagged 2 or
	 * -1 get no handling here. For tag 0, button 0 goes to LayerWelcomeMessage and any other index
	 * goes to LayerUpdateUserInfo.
	 */
	@Override
	public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex) {
		if (dialog.tag == 0) {
			if (buttonIndex == 0) {
				GuiManager.getInstance().gotoLayer(
						new LayerWelcomeMessage(getContext()));

			} else {
				GuiManager.getInstance().gotoLayer(
						new LayerUpdateUserInfo(getContext()));
			}
		} else if (dialog.tag == 1) {
			// Button 0 only dismisses. Any other button asks for a new code, and another 500030
			// reply opens a fresh resend dialog, so the user can repeat this any number of times.
			if (buttonIndex == 0) {
				dialog.dismiss();
			} else {
				String currentPhone = ModelMoboUserInfo.getInstance()
						.getUserPhoneNo();
				String userAccesToken = ModelMoboUserInfo.getInstance()
						.getUserAccessToken();
				MoboAPI.getInstance().sendCodeActive(currentPhone,
						userAccesToken, new ResultListener<String>() {

							@Override
							public void onSuccess(String json) {
								GuiManager
										.getInstance()
										.getCurrentLayer()
										.handleMessage(
												new ModelReturnMessage(
														107,
														Message.GSON.fromJson(
																json,
																Message.class)));
							}

							@Override
							public void onFail(String non_json) {
								mLogger.e(TAG, "Send code active error: "  + non_json);
							}
						});
			}
		}
	}

}
