/*
 * Shows a change-password form with current, new and confirmation fields, checks the input
 * locally, and sends it to MoboAPI.changePassword. The server reply comes back through the current
 * layer's handleMessage under tag 115, which shows the server's message in an AlertViewDialog. The
 * dialog's tag then decides in onButtonClick whether OK returns to LayerAccount. A show-password
 * checkbox switches all three fields between masked and plain text, and taps on the header and
 * labels call GuiManager.hideCustomKeyboard. The constructor also sizes the layer to 90% of the
 * screen and centres it.
 */
package vn.lanbevan.mobo.view;

import android.content.Context;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class LayerChangePass extends LayerBase implements AlertViewDialog.AlertDialogDelegate {
	private final String TAG = "LayerChangePass";
	/*	LAYOUT*/
	private ImageView	 btnBack;
	private ImageView	 btnClose;
	private Button 		 btnSave;
	private TextView    tv_oldpass;
	private TextView 	tv_newpass;
	private TextView 	tv_confirmNewPass;
	private RelativeLayout headerLayout;
	Logger mLogger = new Logger(MEUtil.getSdkVersion());
	/*GUI*/
	private EditText 		editPass;
	private EditText 		editNewPass;
	private EditText 		editConfirmPass;
	private CheckBox 		checkShowPass;
	/**
	 * Holds only the latest MEUtil.checkMultiClick result; it is overwritten on every click and
	 * read nowhere else.
	 */
	private boolean 		isMultiClick = false;
	public LayerChangePass(Context context) {
		super(context);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_change_password, null);
		addView(parentView);
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText(getResources().getString(R.string.LayerChangePassword_header));
		bold(tv,getResources().getString(R.string.LayerChangePassword_header));
		editPass = (EditText) findViewById(R.id.editText1);
		editNewPass = (EditText) findViewById(R.id.editText2);
		editConfirmPass = (EditText) findViewById(R.id.editText3);
		checkShowPass = (CheckBox) findViewById(R.id.CheckBox1);
		headerLayout = (RelativeLayout)findViewById(R.id.tv_change_pass_header_layout);
		tv_oldpass = (TextView) findViewById(R.id.wellcome_message_name);
		tv_newpass = (TextView) findViewById(R.id.textView3);
		tv_confirmNewPass = (TextView) findViewById(R.id.textView4); 
		// Taps on areas outside the input fields hide the keyboard through GuiManager.
		headerLayout.setOnClickListener(hideKeyboard);
		tv_oldpass.setOnClickListener(hideKeyboard);
		tv_newpass.setOnClickListener(hideKeyboard);
		tv_confirmNewPass.setOnClickListener(hideKeyboard);
		checkShowPass.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
			}
		});
		checkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checked gives plain TYPE_CLASS_TEXT, which shows the characters; unchecked adds
				// the password variation, which masks them. All three fields always change
				// together.
				if(isChecked)
				{
					editPass.setInputType(InputType.TYPE_CLASS_TEXT);
					editNewPass.setInputType(InputType.TYPE_CLASS_TEXT);
					editConfirmPass.setInputType(InputType.TYPE_CLASS_TEXT);
					
				}else
				{
					editPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					editNewPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					editConfirmPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		/*		LAYOUT			*/
		btnClose = (ImageView) findViewById(R.id.header_back_arrow_close_imageview);
		btnClose.setOnClickListener(this);
		btnBack = (ImageView) findViewById(R.id.imageView1);
		btnBack.setOnClickListener(this);
		
		showKeyBoardWithOutType(InputMethodManager.SHOW_IMPLICIT,editPass,120);
		showKeyBoardWithOutType(InputMethodManager.SHOW_IMPLICIT,editNewPass,120);
		showKeyBoardWithOutType(InputMethodManager.SHOW_IMPLICIT,editConfirmPass,120);
		// The fields start masked here because an OnCheckedChangeListener fires only when the box
		// changes, not on attach.
		editPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		editNewPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		editConfirmPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		
		btnSave = (Button) findViewById(R.id.mobo_update_save);
		btnSave.setOnClickListener(this);
		MEUtil.setFontAuto(parentView);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		MoboSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The layer takes 90% of each screen dimension and is centred. For example, on a 1080x1920
		// display sizex = 972 and x = 540 - 486 = 54, and sizey = 1728 and y = 960 - 864 = 96.
		int sizex = (int) ((displayMetrics.widthPixels)*0.9);
		int sizey = (int) ((displayMetrics.heightPixels)*0.9);
		int x =  ((displayMetrics.widthPixels))/2 - sizex/2;
		int y =  ((displayMetrics.heightPixels))/2 - sizey/2;
		GuiManager.getInstance().resizeLayer(x, y, sizex, sizey);
	}
	private View.OnClickListener hideKeyboard = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			GuiManager.getInstance().hideCustomKeyboard();
		}
	};
	/*		MESSAGE HANDLER		*/
	@Override
	public void handleMessage(ModelReturnMessage message) {
		// super runs first so the base layer still sees every message. Only tag 115, the
		// changePassword reply, is handled here, and other tags fall through.
		super.handleMessage(message);
		String title = getResources().getString(R.string.error_dialog_title);
		String btnLable = getResources().getString(R.string.error_dialog_button_ok);
		switch (message.getTag()) {
		case 115:
			// Only code "500130" gets dialog tag 1, so OK then goes to LayerAccount. Any other
			// code shows the same server text with tag -1, and the form stays open.
			if ("500130".equals(message
					.getMessage().getCode())) {
				AlertViewDialog dialog = new AlertViewDialog(
						MoboSDK.getInstance().getActivity(), title, message
								.getMessage().getMessage(), btnLable,
						this);
				dialog.tag = 1;
				dialog.show();
			} else {
				AlertViewDialog dialog = new AlertViewDialog(
						MoboSDK.getInstance().getActivity(), title, message
								.getMessage().getMessage(), btnLable,
						this);
				dialog.tag = -1;
				dialog.show();
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A click that MEUtil.checkMultiClick flags is dropped entirely, before any view id is
		// checked.
		isMultiClick = MEUtil.checkMultiClick();
		if (!isMultiClick) {
			if(v.getId() == R.id.mobo_update_save)
			{	
				String oldPass = editPass.getText().toString();
				String newPass = editNewPass.getText().toString();
				String confirmNewPass = editConfirmPass.getText().toString();
				// Checks run in order and stop at the first failure: empty old password, new
				// password failing MEUtil.checkPassRule, confirmation failing it, then mismatch.
				// The old password only has to be non-empty, so old "a" reaches the request if
				// both new fields pass the rule and match.
				if("".equals(oldPass))
				{
					String title = getResources().getString(R.string.error_dialog_title);
					String btnLable = getResources().getString(R.string.error_dialog_button);
					String content = getResources().getString(R.string.LayerChangePassword_dialog_error_old_password);
					AlertViewDialog dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, content, btnLable,this);
					dialog.show();
				}
				else if(!MEUtil.checkPassRule(newPass))
				{
					String title = getResources().getString(R.string.error_dialog_title);
					String btnLable = getResources().getString(R.string.error_dialog_button);
					String content = getResources().getString(R.string.LayerChangePassword_dialog_error_new_password);
					AlertViewDialog dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, content, btnLable,this);
					dialog.show();
				}
				else if(!MEUtil.checkPassRule(confirmNewPass))
				{
					String title = getResources().getString(R.string.error_dialog_title);
					String btnLable = getResources().getString(R.string.error_dialog_button);
					String content = getResources().getString(R.string.LayerChangePassword_dialog_error_confirm_new_password);
					AlertViewDialog dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, content, btnLable,this);
					dialog.show();
				}
				else if(!newPass.equals(confirmNewPass))
				{
					String title = getResources().getString(R.string.error_dialog_title);
					String btnLable = getResources().getString(R.string.error_dialog_button);
					String content = getResources().getString(R.string.LayerChangePassword_dialog_error_password_not_match);
					AlertViewDialog dialog = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, content, btnLable,this);
					dialog.show();
				}
				else
					{
						// confirmNewPass is sent as the new password; the equality check above
						// guarantees it matches newPass. The user id and access token come from
						// the ModelMoboUserInfo singleton.
						MoboAPI.getInstance().changePassword(ModelMoboUserInfo.getInstance().getUserId(),oldPass, confirmNewPass,ModelMoboUserInfo.getInstance().getUserAccessToken(), new ResultListener<String>() {
		
								@Override
								public void onSuccess(String json) {
									// The reply goes to whichever layer GuiManager has current
									// when it arrives, wrapped with tag 115 so that layer's
									// handleMessage can route it.
									GuiManager.getInstance().getCurrentLayer()
									.handleMessage(new ModelReturnMessage(115,Message.fromJson(json, Message.class)));
								}
			
								@Override
								public void onFail(String non_json) {
								
									// A failure only writes a log line, and no dialog is shown.
									mLogger.e(TAG, "Fail: " + non_json);
								}
						});
					}
			}
			else if(v.getId() == R.id.header_back_arrow_close_imageview)
			{
				closeButtonPressed();				
			}else if(v.getId() == R.id.imageView1)
			{
				// The back arrow builds a fresh LayerAccount instead of restoring an earlier one.
				GuiManager.getInstance().gotoLayer(new LayerAccount(getContext()));
			}
		}
	}
	@Override
	public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex) {
		// Only tag 1, set for reply code "500130", navigates. Every other tag does nothing here.
		if (dialog.tag == 1)
		{
			GuiManager.getInstance().gotoLayer(new LayerAccount(getContext()));
		}
	}
}
