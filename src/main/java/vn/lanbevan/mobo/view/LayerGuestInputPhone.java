/*
 * Shows a guest-account screen where the user enters a phone number, checks it with the server
 * and, depending on the reply code, moves to an activation, account-mapping or login layer.
 * Tapping next calls checkPhoneService, whose reply comes back with tag 122 through the current
 * layer's handleMessage. That handler may call sendCodeActive, whose reply returns with tag 107.
 * Every dialog gets a tag so onButtonClick can tell which one was answered, and dataCheckPhone
 * carries server data from handleMessage to those answers. Results are written into the shared
 * ModelMoboUserInfo singleton and saved with syncDB before the layer is switched.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelChekPhone;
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
 * Acts as the click listener for its own views and as the delegate for every AlertViewDialog it
 * opens, so all user choices arrive in onClick or onButtonClick.
 */
public class LayerGuestInputPhone extends LayerBase implements View.OnClickListener, AlertViewDialog.AlertDialogDelegate {

	private TextView header;
	private TextView changeAccount;
	private EditText phone;
	private Button next;
	Logger mLogger = new Logger(MEUtil.getSdkVersion());
	private static final String TAG = "LayerGuestInputPhone";
	/**
	 * Holds the latest MEUtil.checkMultiClick result; when it is true, onClick ignores the tap.
	 */
	private boolean isMultiClick = false;
	/**
	 * Set only when the check-phone reply code is 500060 or 500062, and read by onButtonClick for
	 * dialog tags 2 and 3; it stays null if neither reply has arrived.
	 */
	private ModelChekPhone dataCheckPhone;
	/**
	 * Counts edits since the last bolding pass; only the edit that raises it to 1 schedules a
	 * pass, and that pass resets it to 0.
	 */
	private int _mcount = 0;
	private static String tempMoboId = "";
	private static String tempMoboFullname = "";

	public LayerGuestInputPhone(Context context) {
		super(context);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_guest_input_phone, null);
		addView(parentView);
		header = (TextView) parentView.findViewById(R.id.welcome_text_header);
		changeAccount = (TextView) parentView.findViewById(R.id.change_account);

		// Gan dau su kien
		phone = (EditText) parentView.findViewById(R.id.welcome_input_phone);
		next = (Button) parentView.findViewById(R.id.welcome_bt_next);
		// The title string is formatted with the current user id, which bold then highlights
		// inside the header.
		header.setText(String.format(MoboSDK.getInstance().getActivity().getString(R.string.LayerGuestInputPhone_title_mobo), ModelMoboUserInfo.getInstance().getUserId()));
		bold(header, ModelMoboUserInfo.getInstance().getUserId());
		next.setOnClickListener(this);
		changeAccount.setOnClickListener(this);

		ImageView buttonClose = (ImageView) parentView.findViewById(R.id.header_close_imageview);
		buttonClose.setOnClickListener(this);

		showKeyBoard(1, phone);
		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				// Runs before every change, so a burst of keystrokes keeps raising the counter
				// above 1 and schedules no extra passes.
				_mcount = _mcount + 1;
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Boi dam so dien thoai sau khi nguoi dung ngung go
				if (_mcount == 1) {
					// Example: typing "0", "9", "1" quickly sets the counter to 1, 2, 3; only the
					// first keystroke posts a runnable, which runs 700 ms later and bolds "091" in
					// one pass.
					Handler handler = new Handler();
					Runnable myRunnable = new Runnable() {
						@Override
						public void run() {
							// s is the live Editable, so toString reads the text as it stands when
							// the runnable runs, not when it was posted.
							bold(phone, s.toString());
							_mcount = 0;
							// Puts the cursor after the last character so that typing continues at
							// the end of the number.
							phone.setSelection(phone.getText().length());
						}
					};
					handler.postDelayed(myRunnable, 700);
				}
			}
		});
	}

	@Override
	public void handleMessage(ModelReturnMessage messages) {
		super.handleMessage(messages);
		// Xu ly message tu server tra ve
		switch (messages.getTag()) {
			// Reply to sendCodeActive, posted with tag 107 by the callback in the 122 branch.
			case 107:
				// Send code active service
			{
				// Stores the typed number before the code is checked, so the model holds it even
				// when an error dialog follows.
				ModelMoboUserInfo.getInstance().setUserPhoneNo(phone.getText().toString());
				// Codes 500030, 500031 and 500032 all open the same activation layer.
				if ("500030".equals(messages.getMessage().getCode())) {
					// Chuyen ve man kich hoat
					GuiManager.getInstance().gotoLayer(new LayerActiveAccountGuest(getContext()));
				} else if ("500031".equals(messages.getMessage().getCode())) {
					// Chuyen ve man kich hoat
					GuiManager.getInstance().gotoLayer(new LayerActiveAccountGuest(getContext()));
				} else if ("500032".equals(messages.getMessage().getCode())) {
					// Chuyen ve man kich hoat
					GuiManager.getInstance().gotoLayer(new LayerActiveAccountGuest(getContext()));
				} else {

					// Hien thong bao loi
					String title, btnLable;
					title = getResources().getString(R.string.error_dialog_title);
					btnLable = getResources().getString(R.string.error_dialog_button);
					// The server's own message text becomes the dialog body; tag 0 is shared with
					// the phone-used dialog in the 122 branch.
					AlertViewDialog dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, messages.getMessage().getMessage(), btnLable, LayerGuestInputPhone.this);
					dialog.tag = 0;
					dialog.show();
				}
			}
			break;
			case 122:
			// Check phone service
			{
				// Reply to checkPhoneService, posted with tag 122 from onClick.
				if ("500060".equals(messages.getMessage().getCode())) {
					dataCheckPhone = messages.getMessage().getDataObject(ModelChekPhone.class);

					ModelMoboUserInfo.getInstance().setUserPhoneNo(phone.getText().toString());
					String title, btnLable1, btnLable2, content;
					title = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_title);
					btnLable1 = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_left_button);
					btnLable2 = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_right_button);
					// The phone number fills both placeholders of the content string.
					content = String.format(getResources().getString(R.string.LayerActivePhone_dialog_phone_used_content_map_account), ModelMoboUserInfo.getInstance().getUserPhoneNo(), ModelMoboUserInfo.getInstance().getUserPhoneNo());
					// The right-hand label is passed before the left-hand one, which sets the
					// order in which AlertViewDialog receives them.
					AlertViewDialog dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, content, btnLable2, btnLable1, LayerGuestInputPhone.this);
					String[] boldTexts = {ModelMoboUserInfo.getInstance().getUserPhoneNo(), ModelMoboUserInfo.getInstance().getUserId(), "Nhập SĐT Khác", "MoboID"};

					// Bolding is skipped when the dialog has no content view.
					if (dialog.tv_content != null)
						bold(dialog.tv_content, boldTexts);

					dialog.tag = 0;
					dialog.show();
				} else if ("500061".equals(messages.getMessage().getCode())) {
					// Gui ma kich hoat
					MoboAPI.getInstance().sendCodeActive(phone.getText().toString(), ModelMoboUserInfo.getInstance().getUserAccessToken(), new ResultListener<String>() {

						@Override
						public void onFail(String errorMessage) {
							mLogger.e(TAG, "Send code active error: " + errorMessage);
						}

						@Override
						public void onSuccess(String returnMessage) {
							// The reply goes to whatever layer is current, so a user who has left
							// this screen does not get it here.
							GuiManager.getInstance().getCurrentLayer().handleMessage(new ModelReturnMessage(107, Message.GSON.fromJson(returnMessage, Message.class)));
						}
					});

				} else if ("500062".equals(messages.getMessage().getCode())) {
					// Hop thoai mapping tai khoan
					dataCheckPhone = messages.getMessage().getDataObject(ModelChekPhone.class);
					ModelMoboUserInfo.getInstance().setUserPhoneNo(phone.getText().toString());
					String title, btnLable1, btnLable2, content;
					title = getResources().getString(R.string.error_dialog_title);
					btnLable1 = getResources().getString(R.string.LayerActivePhone_dialog_phone_used_left_button);
					btnLable2 = getResources().getString(R.string.LayerActivePhoneInvalid_dialog_change_account_button_left);
					content = String.format(getResources().getString(R.string.error_dialog_map_account), ModelMoboUserInfo.getInstance().getUserPhoneNo());
					AlertViewDialog dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, content, btnLable2, btnLable1, LayerGuestInputPhone.this);
					// Tag 3 makes onButtonClick run the mapping branch, which keeps the access
					// token.
					dialog.tag = 3;
					dialog.show();
				} else {

					// Hien thong bao loi
					String title, btnLable;
					title = getResources().getString(R.string.error_dialog_title);
					btnLable = getResources().getString(R.string.error_dialog_button);
					AlertViewDialog dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, messages.getMessage().getMessage(), btnLable, LayerGuestInputPhone.this);
					dialog.tag = 0;
					dialog.show();
				}
			}
			break;
			default:
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The check happens before any branch, so a rapid second tap on any view does nothing.
		isMultiClick = MEUtil.checkMultiClick();
		if (!isMultiClick) {
			// Clears the map flag on every accepted tap; only the tag 3 dialog answer sets it back
			// to true.
			ModelMoboUserInfo.getInstance().setMap(false);
			if (v.getId() == R.id.welcome_bt_next) {
				// Sends the field text exactly as typed; this method does no length or format
				// check.
				MoboAPI.getInstance().checkPhoneService(phone.getText().toString(), new ResultListener<String>() {

					@Override
					public void onSuccess(String returnMessage) {
						GuiManager.getInstance().getCurrentLayer().handleMessage(new ModelReturnMessage(122, Message.GSON.fromJson(returnMessage, Message.class)));
					}

					@Override
					public void onFail(String errorMessage) {
						mLogger.e(TAG, "Check phone error: " + errorMessage);
					}
				});

			} else if (v.getId() == R.id.change_account) {

				// Clears the token and user id and saves them before leaving, so the next layer
				// starts with no signed-in guest.
				ModelMoboUserInfo.getInstance().setUserAccessToken("");
				ModelMoboUserInfo.getInstance().setUserId("");
				ModelMoboUserInfo.getInstance().syncDB();
				try {
					GuiManager.getInstance().gotoLayer(new LayerInputPhone(getContext()));
					// The cast runs after navigation, so if the activity does not implement
					// OnLoginListener the layer still changes and the exception is only printed.
					OnLoginListener listener = (OnLoginListener) MoboSDK.getInstance().getActivity();
					listener.onLogoutListener();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (v.getId() == R.id.header_close_imageview) {
				closeButtonPressed();
			}

		}

	}

	@Override
	public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex) {

		// Tag 0 covers both the single-button error dialogs and the phone-used dialog; only button
		// index 1 opens the confirmation dialog.
		if (dialog.tag == 0) {
			if (buttonIndex == 1) {

				String title, btnLable1, btnLable2, content;
				title = getResources().getString(R.string.LayerActiveAccount_dialog_change_account_title);
				btnLable1 = getResources().getString(R.string.LayerActiveAccount_dialog_change_account_left_button);
				btnLable2 = getResources().getString(R.string.LayerActiveAccount_dialog_change_account_right_button);
				content = String.format(getResources().getString(R.string.LayerActivePhone_dialog_phone_used_content_map_account_confirm), ModelMoboUserInfo.getInstance().getUserPhoneNo(), ModelMoboUserInfo.getInstance().getUserId());
				// The left label is passed first here, the reverse of the order used for the
				// phone-used dialog.
				AlertViewDialog dialogNext = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, content, btnLable1, btnLable2, LayerGuestInputPhone.this);
				bold(dialogNext.tv_content, ModelMoboUserInfo.getInstance().getUserPhoneNo());
				dialogNext.tag = 2;
				dialogNext.show();
			}
		} else if (dialog.tag == 2) {
			// Button 0 leaves for the invalid-phone layer without touching the user model.
			if (buttonIndex == 0) {
				GuiManager.getInstance().gotoLayer(new LayerActivePhoneInvalid(getContext()));
			} else {
				ModelMoboUserInfo.getInstance().setUserActive(true);
				// Only non-null, non-empty server values replace the stored id and full name;
				// missing values leave the old ones in place.
				if (dataCheckPhone != null) {
					if (dataCheckPhone.getMoboId() != null && !"".equals(dataCheckPhone.getMoboId())) {
						ModelMoboUserInfo.getInstance().setUserId(dataCheckPhone.getMoboId());
					}
					if (dataCheckPhone.getFullname() != null && !"".equals(dataCheckPhone.getFullname())) {
						ModelMoboUserInfo.getInstance().setUserFullName(dataCheckPhone.getFullname());
					}
				}

				// The token is cleared here, unlike the tag 3 branch, so LayerLogin opens without
				// the guest session.
				ModelMoboUserInfo.getInstance().setUserAccessToken("");
				ModelMoboUserInfo.getInstance().syncDB();
				try {
					GuiManager.getInstance().gotoLayer(new LayerLogin(getContext()));
					OnLoginListener listener = (OnLoginListener) MoboSDK.getInstance().getActivity();
					listener.onLogoutListener();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (dialog.tag == 3) {
			// Mapping is accepted on button 1; any other button leaves the dialog answer
			// unhandled.
			if (buttonIndex == 1) {

				// Marks the account as mapped before saving, which the onClick reset would
				// otherwise have left false.
				ModelMoboUserInfo.getInstance().setMap(true);
				ModelMoboUserInfo.getInstance().setUserActive(true);
				if (dataCheckPhone != null) {
					if (dataCheckPhone.getMoboId() != null && !"".equals(dataCheckPhone.getMoboId())) {
						ModelMoboUserInfo.getInstance().setUserId(dataCheckPhone.getMoboId());
					}
					if (dataCheckPhone.getFullname() != null && !"".equals(dataCheckPhone.getFullname())) {
						ModelMoboUserInfo.getInstance().setUserFullName(dataCheckPhone.getFullname());
					}
				}
				ModelMoboUserInfo.getInstance().syncDB();
				try {
					GuiManager.getInstance().gotoLayer(new LayerLogin(getContext()));
					OnLoginListener listener = (OnLoginListener) MoboSDK.getInstance().getActivity();
					listener.onLogoutListener();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Runs for any tag other than 0, 2 or 3; button 0 loads the static temporary id and
			// name into the model, and any other button only closes the dialog.
			if (buttonIndex == 0) {
				ModelMoboUserInfo.getInstance().setUserPhoneNo(phone.getText().toString());
				ModelMoboUserInfo.getInstance().setUserId(tempMoboId);
				ModelMoboUserInfo.getInstance().setUserAccessToken("");
				ModelMoboUserInfo.getInstance().setUserFullName(tempMoboFullname);
				ModelMoboUserInfo.getInstance().setUserActive(true);

				ModelMoboUserInfo.getInstance().syncDB();
				try {
					GuiManager.getInstance().gotoLayer(new LayerLogin(getContext()));
					OnLoginListener listener = (OnLoginListener) MoboSDK.getInstance().getActivity();
					listener.onLogoutListener();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				dialog.dismiss();
			}

		}
	}
}
