/*
 * Shows the password step of sign-in for the phone number already held in the ModelMoboUserInfo
 * singleton, greeting the user by name. A click on the next button starts one of three server
 * calls, chosen by flags in that singleton. Each success callback turns the JSON reply into a
 * Message, wraps it in a ModelReturnMessage with a numeric tag and passes it to whatever layer
 * GuiManager reports as current. handleMessage matches on that tag and the reply code, then either
 * copies account fields into the singleton, saves them with syncDB and moves to
 * LayerWelcomeMessage, or shows an error dialog. Facebook mapping is a two-step chain: a tag 104
 * reply with its success code starts authorizeFacebook, whose reply comes back as tag 102.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelAuthorize;
import vn.lanbevan.mobo.model.ModelAuthorizeFacebook;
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

public class LayerLogin extends LayerBase implements View.OnClickListener,
		vn.lanbevan.mobo.view.uis.AlertViewDialog.AlertDialogDelegate {

	private final static String TAG = "LayerLogin";
	private TextView text;
	Logger mLogger = new Logger(MEUtil.getSdkVersion());
	private EditText password;
	private ImageView btnClearEDText;
	private TextView btnBack;
	private TextView btnForgot;
	private TextView btnNext;
	/**
	 * Overwritten on every click by MEUtil.checkMultiClick(), and only read inside onClick.
	 */
	private boolean isMultiClick = false;

	public LayerLogin(Context _context) {
		super(_context);
		// The layout must be inflated and added before initLayoutView runs, because the
		// findViewById calls there search this view's children.
		parentView = LayoutInflater.from(_context).inflate(
				R.layout.sdk_mobo_wellcome, null);
		addView(parentView);
		initLayoutView();
		initAction();
	}

	private void initLayoutView() {
		password = (EditText) findViewById(R.id.well_come_ed_phone);
		btnClearEDText = (ImageView) findViewById(R.id.well_come_bt_clear);
		btnNext = (Button) findViewById(R.id.well_come_bt_next);
		btnBack = (TextView) findViewById(R.id.well_come_back);
		btnForgot = (TextView) findViewById(R.id.well_come_forget);
		text = (TextView) parentView.findViewById(R.id.well_come_text_header);
		// The greeting resource is used as a format string, with the user's say-hello name filled
		// into its placeholder; the same name is then passed to bold.
		text.setText(String.format(getResources().getString(
				R.string.LayerLogin_greeting), ModelMoboUserInfo.getInstance()
				.getSayHelloUser()));
		bold(text, ModelMoboUserInfo.getInstance().getSayHelloUser());
		MEUtil.setFontAuto(parentView);

	}

	private void initAction() {
		showKeyBoard(1, password);
		btnNext.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnForgot.setOnClickListener(this);
		btnClearEDText.setOnClickListener(this);
		password.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// The clear button is hidden only when the text is exactly empty, and any typed
				// character shows it again; a null Editable falls through to VISIBLE.
				if (s != null && "".equals(s.toString())) {
					btnClearEDText.setVisibility(View.GONE);
				} else {
					btnClearEDText.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void handleMessage(ModelReturnMessage message) {
		super.handleMessage(message);
		switch (message.getTag()) {
		case 102:
			// The literal is the receiver of equals, so a null reply code takes the error branch
			// instead of throwing.
			if ("500013".equals(message.getMessage()
					.getCode())) {
				ModelAuthorizeFacebook modelAuthorizeFacebook = message
						.getMessage().getDataObject(
								ModelAuthorizeFacebook.class);
				// The Facebook path overwrites token, name, phone, id and active flag even when
				// the reply leaves them empty, unlike tags 112 and 113, which keep earlier values.
				ModelMoboUserInfo.getInstance().setUserAccessToken(
						modelAuthorizeFacebook.getAccessToken());
				ModelMoboUserInfo.getInstance().setUserFullName(
						modelAuthorizeFacebook.getFullname());
				ModelMoboUserInfo.getInstance().setUserPhoneNo(
						modelAuthorizeFacebook.getPhone());
				ModelMoboUserInfo.getInstance().setUserId(
						modelAuthorizeFacebook.getMoboId());
				ModelMoboUserInfo.getInstance().setUserActive(
						modelAuthorizeFacebook.isActive());
				// Marks the account as a Facebook login before syncDB stores the changes.
				ModelMoboUserInfo.getInstance().setUserFbLogin(true);
				ModelMoboUserInfo.getInstance().syncDB();
				String user = modelAuthorizeFacebook.getFullname();
				if (user == null || "".equals(user)) {
					user = modelAuthorizeFacebook.getMoboId();
				}
				GuiManager.getInstance().gotoLayer(
						new LayerWelcomeMessage(getContext()));
			} else {
				String title = getResources().getString(
						R.string.error_dialog_title);
				String btnLable = getResources().getString(
						R.string.error_dialog_button);
				// Tag 102 errors use GuiManager's OK dialog, while tags 104, 112 and 113 use an
				// AlertViewDialog with this layer as its delegate.
				GuiManager.getInstance().showOKDialog(
						message.getMessage().getMessage(), title, btnLable);

			}
			break;
		case 104:
			if ("500120".equals(message.getMessage()
					.getCode())) {
				// The second step sends the stored Facebook access token, not the typed password.
				MoboAPI.getInstance().authorizeFacebook(
						ModelMoboUserInfo.getInstance().getUserFbAccessToken(),
						new ResultListener<String>() {
							// A failed call is only logged, so no dialog appears and the form
							// stays on screen.
							public void onFail(String non_json) {
								mLogger.e(TAG, "Authorize Facebook error: "
										+ non_json);
							}

							public void onSuccess(String json) {
								GuiManager
										.getInstance()
										.getCurrentLayer()
										.handleMessage(
												new ModelReturnMessage(
														102,
														Message.GSON
																.fromJson(
																		json,
																		Message.class)));
							}
						});
			} else {
				String title = getResources().getString(
						R.string.error_dialog_title);
				String btnLable = getResources().getString(
						R.string.error_dialog_button);
				AlertViewDialog alertViewDialog = new AlertViewDialog(
						MoboSDK.getInstance().getActivity(), title, message
								.getMessage().getMessage(), btnLable, this);
				// Dialog tag -1 reaches onButtonClick, which does nothing, so closing the dialog
				// just leaves the user on the form.
				alertViewDialog.tag = -1;
				alertViewDialog.show();
			}

			break;
		case 112:
			if ("500010".equals(message.getMessage()
					.getCode())) {
				// The typed password is stored only once the server has accepted it with code
				// 500010.
				ModelMoboUserInfo.getInstance().setUserPassword(
						password.getText().toString());
				ModelAuthorize dataAuthorize = message.getMessage()
						.getDataObject(ModelAuthorize.class);
				// Each field replaces the stored one only when non-empty. For example, a reply
				// with fullName "" keeps the name saved earlier.
				if (dataAuthorize.getAcccessToken() != null
						&& !"".equals(dataAuthorize.getAcccessToken())) {
					ModelMoboUserInfo.getInstance().setUserAccessToken(
							dataAuthorize.getAcccessToken());
				}
				if (dataAuthorize.getFullName() != null
						&& !"".equals(dataAuthorize.getFullName())) {
					ModelMoboUserInfo.getInstance().setUserFullName(
							dataAuthorize.getFullName());
				}
				if (dataAuthorize.getMoboId() != null
						&& !"".equals(dataAuthorize.getMoboId())) {
					ModelMoboUserInfo.getInstance().setUserId(
							dataAuthorize.getMoboId());
				}
				// The account is marked active whatever the reply says.
				ModelMoboUserInfo.getInstance().setUserActive(true);
				ModelMoboUserInfo.getInstance().syncDB();
				GuiManager.getInstance().gotoLayer(
						new LayerWelcomeMessage(getContext()));
			} else {
				String title = getResources().getString(
						R.string.error_dialog_title);
				String btnLable = getResources().getString(
						R.string.error_dialog_button);
				AlertViewDialog alertViewDialog = new AlertViewDialog(
						MoboSDK.getInstance().getActivity(), title, message
								.getMessage().getMessage(), btnLable, this);
				alertViewDialog.tag = -1;
				alertViewDialog.show();
			}

			break;
		case 113:
			// Tag 113, from authorizeMapAccount, is handled exactly like tag 112, from authorize.
			if ("500010".equals(message.getMessage()
					.getCode())) {
				ModelMoboUserInfo.getInstance().setUserPassword(
						password.getText().toString());
				ModelAuthorize dataAuthorize = message.getMessage()
						.getDataObject(ModelAuthorize.class);
				if (dataAuthorize.getAcccessToken() != null
						&& !"".equals(dataAuthorize.getAcccessToken())) {
					ModelMoboUserInfo.getInstance().setUserAccessToken(
							dataAuthorize.getAcccessToken());
				}
				if (dataAuthorize.getFullName() != null
						&& !"".equals(dataAuthorize.getFullName())) {
					ModelMoboUserInfo.getInstance().setUserFullName(
							dataAuthorize.getFullName());
				}
				if (dataAuthorize.getMoboId() != null
						&& !"".equals(dataAuthorize.getMoboId())) {
					ModelMoboUserInfo.getInstance().setUserId(
							dataAuthorize.getMoboId());
				}
				ModelMoboUserInfo.getInstance().setUserActive(true);
				ModelMoboUserInfo.getInstance().syncDB();
				GuiManager.getInstance().gotoLayer(
						new LayerWelcomeMessage(getContext()));
			} else {
				String title = getResources().getString(
						R.string.error_dialog_title);
				String btnLable = getResources().getString(
						R.string.error_dialog_button);
				AlertViewDialog alertViewDialog = new AlertViewDialog(
						MoboSDK.getInstance().getActivity(), title, message
								.getMessage().getMessage(), btnLable, this);
				alertViewDialog.tag = -1;
				alertViewDialog.show();
			}

			break;

		default:

			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All four buttons are ignored when checkMultiClick reports a repeated tap.
		isMultiClick = MEUtil.checkMultiClick();
		if (!isMultiClick) {
			if (v == btnBack) {
				GuiManager.getInstance().gotoLayer(
						new LayerInputPhone(getContext()));
			} else if (v == btnClearEDText) {
				// Emptying the field fires afterTextChanged, which hides this button again.
				password.setText("");
			} else if (v == btnForgot) {
				String strPhone = ModelMoboUserInfo.getInstance()
						.getUserPhoneNo();
				// The user moves to LayerCreateNewPassword whether sending the code succeeds or
				// fails.
				MoboAPI.getInstance().sendCodeForget(strPhone,
						new ResultListener<String>() {

							@Override
							public void onSuccess(String json) {
								GuiManager.getInstance().gotoLayer(
										new LayerCreateNewPassword(getContext()));

							}

							@Override
							public void onFail(String non_json) {
								GuiManager.getInstance().gotoLayer(
										new LayerCreateNewPassword(getContext()));
							}
						});
			} else if (v == btnNext) {

				String title = MoboSDK.getInstance().getActivity()
						.getResources()
						.getString(R.string.error_dialog_title);
				String btnLable = MoboSDK.getInstance().getActivity()
						.getResources()
						.getString(R.string.error_dialog_button);

				// An empty password shows a dialog and sends no request.
				if ("".equals(password.getText().toString())) {
					String errorMessage = MoboSDK.getInstance().getActivity()
							.getResources()
							.getString(R.string.LayerLogin_password);
					GuiManager.getInstance().showOKDialog(errorMessage, title,
							btnLable);

				} else if (ModelMoboUserInfo.getInstance().isUserFbLogin()) {
					// mapp account mobo with facebook
					MoboAPI.getInstance().mapAccountFacebook(
							ModelMoboUserInfo.getInstance().getUserPhoneNo(),
							password.getText().toString(),
							ModelMoboUserInfo.getInstance()
									.getUserFbAccessToken(),
							new ResultListener<String>() {
								public void onFail(String non_json) {
									mLogger.e(TAG,
											"Mapp account Facebook error: "
													+ non_json);
								}
								public void onSuccess(String json) {
									GuiManager
											.getInstance()
											.getCurrentLayer()
											.handleMessage(
													new ModelReturnMessage(
															104,
															Message.GSON
																	.fromJson(
																			json,
																			Message.class)));
								}
							});

				} else if (ModelMoboUserInfo.getInstance().isMap()) {
					// isMap is cleared before the request is sent, so a later tap uses plain
					// authorize even if this call fails.
					ModelMoboUserInfo.getInstance().setMap(false);
					MoboAPI.getInstance().authorizeMapAccount(
							ModelMoboUserInfo.getInstance().getUserPhoneNo(),
							password.getText().toString(),
							ModelMoboUserInfo.getInstance()
									.getUserAccessToken(),
							new ResultListener<String>() {

								@Override
								public void onSuccess(String json) {
									GuiManager
											.getInstance()
											.getCurrentLayer()
											.handleMessage(
													new ModelReturnMessage(
															113,
															Message.GSON
																	.fromJson(
																			json,
																			Message.class)));
								}

								@Override
								public void onFail(String non_json) {
									mLogger.e(TAG, "Authorize error: "
											+ non_json);
								}
							});

				} else {
					String strPhone = ModelMoboUserInfo.getInstance()
							.getUserPhoneNo();
					MoboAPI.getInstance().authorize(strPhone,
							password.getText().toString(),
							new ResultListener<String>() {

								@Override
								public void onSuccess(String json) {
									GuiManager
											.getInstance()
											.getCurrentLayer()
											.handleMessage(
													new ModelReturnMessage(
															112,
															Message.GSON
																	.fromJson(
																			json,
																			Message.class)));
								}

								@Override
								public void onFail(String non_json) {
									mLogger.e(TAG, "Authorize error: "
											+ non_json);
								}
							});
				}

			}

		}
	}

	/**
	 * No action is taken when an alert dialog button is pressed.
	 */
	@Override
	public void onButtonClick(AlertViewDialog alertDialog, int tag, int id) {
	}

}
