package vn.lanbevan.mobo.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import vn.lanbevan.mobo.facebook.FacebookService;
import vn.lanbevan.mobo.model.ModelFacebookAvatar;
import vn.lanbevan.mobo.model.ModelGetInfo;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ModelReturnMessage;
import vn.lanbevan.mobo.model.ModelUpdateInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.MeDatePicker;
import vn.lanbevan.mobo.util.MoboAPI;
import vn.lanbevan.mobo.view.uis.ViewCircleImageView;
import vn.lanbevan.sdk.lib.HTTPUtils;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;

/**
 * The profile screen: MoboID, name, birthday, phone, gender, avatar and the Facebook link. Its views are static
 * because ProfileViewHandler, the Handler that fills them, reaches them statically.
 */
public class LayerUpdateUserInfo extends LayerBase {
	private static final String TAG = "LayerUpdateUserInfo";
	/**
	 * 2 × 1024 × 1024 bytes, i.e. 2 MiB.
	 */
	private static final int MAX_AVATAR_SIZE = 2097152;
	Logger mLogger = new Logger(MEUtil.getSdkVersion());

	/** path of the picture chosen in the image picker (MoboSDK.onActivityResult, request codes 31/32) */
	public static String userTempAvatar = "";

	/**
	 * Static, so each new instance overwrites these fields. Handler messages always reach the
	 * views of the most recently built layer.
	 */
	static TextView userId;
	static EditText userName;
	static TextView birthday;
	static TextView phone;
	static ViewCircleImageView avatar;
	static View facebook;
	static View facebookConnected;
	static TextView facebookUser;
	static String currentEdText = "";
	/** 0 male, 1 female, 2 other */
	static int curentGenderSelect = -1;

	private static TextView[] genders;
	private static Button save;
	private static ProfileViewHandler handler;
	private boolean isMultiClick = false;

	public LayerUpdateUserInfo(Context context) {
		super(context);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_update_user_info, null);
		addView(parentView);
		handler = new ProfileViewHandler();
		// Clears the static state a previous instance left behind.
		userTempAvatar = "";
		currentEdText = "";
		curentGenderSelect = -1;

		TextView header = (TextView) findViewById(R.id.well_come_text_header);
		bold(header, header.getText().toString());
		userId = (TextView) findViewById(R.id.update_info_mobo_id);
		userName = (EditText) findViewById(R.id.update_info_fullname);
		birthday = (TextView) findViewById(R.id.update_info_birthday);
		phone = (TextView) findViewById(R.id.update_info_phone);
		avatar = (ViewCircleImageView) findViewById(R.id.iv_avartar_info);
		facebook = findViewById(R.id.update_info_facebook);
		facebookConnected = findViewById(R.id.update_info_facebook_connected);
		facebookUser = (TextView) findViewById(R.id.update_info_facebook_user);
		genders = new TextView[] { (TextView) findViewById(R.id.update_info_gender_male),
				(TextView) findViewById(R.id.update_info_gender_female),
				(TextView) findViewById(R.id.update_info_gender_other) };
		save = (Button) findViewById(R.id.mobo_update_save);
		ImageView btnClose = (ImageView) findViewById(R.id.header_close_imageview);

		for (TextView gender : genders) {
			gender.setOnClickListener(this);
		}
		birthday.setOnClickListener(this);
		avatar.setOnClickListener(this);
		facebook.setOnClickListener(this);
		save.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		// The full-name field gets the SDK keyboard: number pad or letters, chosen by its input
		// type.
		showKeyBoard(1, userName);
		MEUtil.setFontAuto(parentView);

		// The answer goes to whichever layer is current when it arrives, as tag 101. On failure it
		// is only logged, and the fields keep their layout text.
		MoboAPI.getInstance().getInfo(ModelMoboUserInfo.getInstance().getUserAccessToken(),
				new ResultListener<String>() {
					@Override
					public void onSuccess(String json) {
						GuiManager.getInstance().getCurrentLayer()
								.handleMessage(new ModelReturnMessage(101, Message.fromJson(json, Message.class)));
					}

					@Override
					public void onFail(String errorMessage) {
						mLogger.e(TAG, "Get info error: " + errorMessage);
					}
				});
	}

	/** Shows the picture chosen in the image picker. */
	public static void updateAvatar() {
		if (MEUtil.isValidString(userTempAvatar)) {
			// The handler checks the 2 MiB limit before showing the picture.
			handler.sendEmptyMessage(3);
		}
	}

	static void updateGenderStatus() {
		for (int i = 0; i < genders.length; i++) {
			// -1 selects no gender.
			genders[i].setSelected(i == curentGenderSelect);
		}
	}

	/**
	 * Called at the end of handler case 101, after the loaded name is set, so filling the form
	 * does not enable Save.
	 */
	static void registerListennerForDataChange() {
		userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Compares with the last loaded or saved name. This only enables Save; only a
				// successful save (110) disables it again.
				if (!s.toString().equals(currentEdText)) {
					changeButtonBackground();
				}
			}
		});
	}

	/** Something changed: saving is possible. */
	static void changeButtonBackground() {
		save.setEnabled(true);
	}

	@Override
	public void handleMessage(ModelReturnMessage message) {
		super.handleMessage(message);
		switch (message.getTag()) {
		// result of getInfo
		case 101: {
			// With no data object, the server's message is shown as an error.
			ModelGetInfo info = message.getMessage().getDataObject(ModelGetInfo.class);
			if (info != null) {
				handler.sendMessage(handler.obtainMessage(101, info));
			} else {
				showError(message.getMessage().getMessage());
			}
			break;
		}
		// result of updateInfo
		case 110: {
			ModelUpdateInfo data = message.getMessage().getDataObject(ModelUpdateInfo.class);
			// Success is judged by a non-empty MoboId in the answer, not by its code.
			if (data != null && MEUtil.isValidString(data.getMoboId())) {
				// The saved name becomes the new baseline for the text watcher.
				currentEdText = userName.getText().toString();
				ModelMoboUserInfo.getInstance().setUserFullName(currentEdText);
				ModelMoboUserInfo.getInstance().syncDB();
				save.setEnabled(false);
				GuiManager.getInstance().showOKDialog(message.getMessage().getMessage(),
						getResources().getString(R.string.common_title_report),
						getResources().getString(R.string.common_title_ok));
			} else {
				showError(message.getMessage().getMessage());
			}
			break;
		}
		// result of linkFacebook
		case 114:
			// Only code "500110" shows the account as linked. Any other code drops the Facebook
			// token, name and id stored just before the request.
			if ("500110".equals(message.getMessage().getCode())) {
				handler.sendEmptyMessage(4);
			} else {
				ModelMoboUserInfo.getInstance().clearUserFbInfo();
				showError(message.getMessage().getMessage());
			}
			break;
		default:
			break;
		}
	}

	private void showError(String content) {
		GuiManager.getInstance().showOKDialog(content, getResources().getString(R.string.error_dialog_title),
				getResources().getString(R.string.error_dialog_button));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Taps that checkMultiClick reports as repeated are ignored entirely.
		isMultiClick = MEUtil.checkMultiClick();
		if (!isMultiClick) {
			if (v.getId() == R.id.header_close_imageview) {
				closeButtonPressed();
			} else if (v == birthday) {
				// The picked date goes through the handler (what=5), which sets the field and
				// enables Save.
				new MeDatePicker(MoboSDK.getInstance().getActivity(), new ResultListener<String>() {
					@Override
					public void onSuccess(String date) {
						handler.sendMessage(handler.obtainMessage(5, date));
					}

					@Override
					public void onFail(String errorMessage) {
					}
				}).show();
			} else if (v == avatar) {
				pickAvatar();
			} else if (v == facebook) {
				linkFacebook();
			} else if (v == save) {
				saveInfo();
			} else {
				for (int i = 0; i < genders.length; i++) {
					if (v == genders[i]) {
						// The index in genders is the gender code that saveInfo maps to "male",
						// "female" or "other".
						curentGenderSelect = i;
						updateGenderStatus();
						changeButtonBackground();
					}
				}
			}
		}
	}

	private void pickAvatar() {
		Intent intent;
		int requestCode;
		// The request codes 31 and 32 tell MoboSDK.onActivityResult which picker answered. Change
		// them only together with that method.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			requestCode = 31;
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			requestCode = 32;
		}
		intent.setType("image/*");
		MoboSDK.getInstance().getActivity().startActivityForResult(intent, requestCode);
	}

	private void linkFacebook() {
		FacebookService.login(MoboSDK.getInstance().getActivity(), new FacebookService.IFaceBookListener() {
			@Override
			public void onSuccess(final Object accessToken) {
				final Session session = Session.getActiveSession();
				Request.executeBatchAsync(Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// A failed Graph request gives a null user, and linking stops silently.
						if (user == null) {
							return;
						}
						// Stored before the server call; case 114 clears these if the server
						// refuses.
						ModelMoboUserInfo.getInstance().setUserFbAccessToken(session.getAccessToken());
						ModelMoboUserInfo.getInstance().setUserFbFullName(user.getName());
						ModelMoboUserInfo.getInstance().setUserFbId(user.getId());
						MoboAPI.getInstance().linkFacebook(ModelMoboUserInfo.getInstance().getUserAccessToken(),
								(String) accessToken, new ResultListener<String>() {
									@Override
									public void onSuccess(String json) {
										GuiManager.getInstance().getCurrentLayer().handleMessage(
												new ModelReturnMessage(114, Message.fromJson(json, Message.class)));
									}

									@Override
									public void onFail(String errorMessage) {
										mLogger.e(TAG, "Link Facebook error: " + errorMessage);
									}
								});
					}
				}));
			}

			@Override
			public void onFailed(Exception ex) {
				mLogger.e(TAG, "Facebook login error: " + ex);
			}
		});
	}

	private void saveInfo() {
		// With no gender chosen (-1), an empty string is sent.
		String gender = curentGenderSelect == 0 ? "male" : curentGenderSelect == 1 ? "female"
				: curentGenderSelect == 2 ? "other" : "";
		File avatarFile = null;
		if (MEUtil.isValidString(userTempAvatar)) {
			avatarFile = new File(userTempAvatar);
			// A file over 2 MiB is left out, but the rest of the profile is still saved. For
			// example, a 3 MB picture is sent as no avatar.
			if (avatarFile.length() > MAX_AVATAR_SIZE) {
				avatarFile = null;
			}
		}
		MoboAPI.getInstance().updateInfo(ModelMoboUserInfo.getInstance().getUserAccessToken(),
				userName.getText().toString(), avatarFile, birthday.getText().toString(), gender,
				new ResultListener<String>() {
					@Override
					public void onSuccess(String json) {
						GuiManager.getInstance().getCurrentLayer()
								.handleMessage(new ModelReturnMessage(110, Message.fromJson(json, Message.class)));
					}

					@Override
					public void onFail(String errorMessage) {
						mLogger.e(TAG, "Update info error: " + errorMessage);
					}
				});
	}

	/**
	 * Created in the constructor without a Looper, so it runs on the constructing thread's looper.
	 * Network callbacks post here to touch views on that thread.
	 */
	private static class ProfileViewHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101:
				ModelGetInfo mgi = (ModelGetInfo) msg.obj;
				LayerUpdateUserInfo.userId.setText(mgi.getMoboId());
				LayerUpdateUserInfo.bold(LayerUpdateUserInfo.userId, LayerUpdateUserInfo.userId.getText().toString());

				// An empty name or birthday from the server keeps the field's current text.
				if (mgi.getFullname() != null && !"".equals(mgi.getFullname())) {
					LayerUpdateUserInfo.userName.setText(mgi.getFullname());
					LayerUpdateUserInfo.currentEdText = mgi.getFullname();
				}
				
				if (mgi.getBirthday() != null && !"".equals(mgi.getBirthday())) {
					LayerUpdateUserInfo.birthday.setText(mgi.getBirthday());
				}
				
				// The phone number comes from the local model, not from the getInfo answer.
				LayerUpdateUserInfo.phone.setText(ModelMoboUserInfo.getInstance().getUserPhoneNo());
				LayerUpdateUserInfo.bold(LayerUpdateUserInfo.phone, LayerUpdateUserInfo.phone.getText().toString());
				
				
				// Gender is matched ignoring case; any other value leaves no selection.
				if ("male".equalsIgnoreCase(mgi.getGender())) {
					LayerUpdateUserInfo.curentGenderSelect = 0;
					LayerUpdateUserInfo.updateGenderStatus();
				} else if ("female".equalsIgnoreCase(mgi.getGender())) {
					LayerUpdateUserInfo.curentGenderSelect = 1;
					LayerUpdateUserInfo.updateGenderStatus();
				} else if ("other".equalsIgnoreCase(mgi.getGender())) {
					LayerUpdateUserInfo.curentGenderSelect = 2;
					LayerUpdateUserInfo.updateGenderStatus();
				}
				
				if (ModelMoboUserInfo.getInstance().getUserFbId() != null && !"".equals(ModelMoboUserInfo.getInstance().getUserFbId()))
				{
					ModelMoboUserInfo.getInstance().setUserFbLogin(true);
				}
				// An empty stored avatar falls back to the Facebook picture, but only for a
				// Facebook login.
				if ("".equals(ModelMoboUserInfo.getInstance().getUserAvatar()))
				{
					if( ModelMoboUserInfo.getInstance().isUserFbLogin() )
					{	
						// redirect=false makes Graph return JSON holding the picture URL instead
						// of the image. FacebookAvatarListener reads that URL.
						String url = "http://graph.facebook.com/" + ModelMoboUserInfo.getInstance().getUserFbId() +  "/picture?type=large&redirect=false";
						HTTPUtils.sendHttpRequest(url, "GET", new FacebookAvatarListener(this));
					}
				}
				else
				{
					// Both caches are cleared so a new avatar stored under the same URL is fetched
					// again.
					ImageLoader.getInstance().clearDiskCache();  
					ImageLoader.getInstance().clearMemoryCache(); 
					LayerUpdateUserInfo.avatar.setImageUrl(ModelMoboUserInfo.getInstance().getUserAvatar());
				}
				
				if (mgi.getFacebookId() != null && !"".equals(mgi.getFacebookId())) {
					
					ModelMoboUserInfo.getInstance().setUserFbLogin(true);
					LayerUpdateUserInfo.facebookConnected.setVisibility(View.VISIBLE);
					LayerUpdateUserInfo.facebook.setVisibility(View.GONE);

					if(mgi.getFacebookName() != null && !mgi.getFacebookName().isEmpty()){
						LayerUpdateUserInfo.facebookUser.setText(mgi.getFacebookName());
					}else{
						// Without a Facebook name from the server, the stored Facebook id is the
						// label until FacebookNameListener supplies the name (what=1).
						LayerUpdateUserInfo.facebookUser.setText(ModelMoboUserInfo.getInstance().getUserFbId());	
					}
					
					String url = "http://graph.facebook.com/" + ModelMoboUserInfo.getInstance().getUserFbId();
					HTTPUtils.sendHttpRequest(url, "GET",
							new FacebookNameListener(this));
				} else {
					LayerUpdateUserInfo.facebook.setVisibility(View.VISIBLE);
					LayerUpdateUserInfo.facebookConnected.setVisibility(View.GONE);
				}
				// Registered after the fields are filled, so the setText calls above do not enable
				// Save.
				LayerUpdateUserInfo.registerListennerForDataChange();
				break;
			case 5: //update birthday
				LayerUpdateUserInfo.birthday.setText((String) msg.obj);
				LayerUpdateUserInfo.changeButtonBackground();
				break;
			case 4: //update Facebook
				LayerUpdateUserInfo.facebookUser.setText(ModelMoboUserInfo.getInstance().getUserFbFullName());
				LayerUpdateUserInfo.bold(LayerUpdateUserInfo.facebookUser, ModelMoboUserInfo.getInstance().getUserFbFullName());
				LayerUpdateUserInfo.facebookConnected.setVisibility(View.VISIBLE);
				LayerUpdateUserInfo.facebook.setVisibility(View.GONE);
				break;
			case 1: // update userFbFullName
				if(ModelMoboUserInfo.getInstance().getUserFbFullName() != null && !ModelMoboUserInfo.getInstance().getUserFbFullName().isEmpty()) {
					LayerUpdateUserInfo.facebookUser.setText(ModelMoboUserInfo.getInstance().getUserFbFullName());
					LayerUpdateUserInfo.bold(LayerUpdateUserInfo.facebookUser, ModelMoboUserInfo.getInstance().getUserFbFullName());
				}
				break;
			case 2: // update avatar from the given url
				LayerUpdateUserInfo.avatar.setImageUrl((String) msg.obj);
				break;
			case 3: // update avatar from the temp file, at most 2 MB
				File temp = new File(LayerUpdateUserInfo.userTempAvatar);
				// The size is checked again at display time. An oversized picture shows a dialog
				// and leaves Save as it was.
				if (temp.length() <= MAX_AVATAR_SIZE) {
					String uri = "file:///" + LayerUpdateUserInfo.userTempAvatar;
					LayerUpdateUserInfo.avatar.setImageUrl(uri);
					LayerUpdateUserInfo.changeButtonBackground();
				} else {
					String title = MoboSDK.getInstance().getActivity()
							.getString(R.string.LayerUpdateUserInfo_dialog_image_title);
					String content = MoboSDK.getInstance().getActivity()
							.getString(R.string.LayerUpdateUserInfo_dialog_image_content);
					String okString = MoboSDK.getInstance().getActivity()
							.getString(R.string.LayerUpdateUserInfo_dialog_image_ok);
					GuiManager.getInstance().showOKDialog(content, title, okString);
				}
				break;

			default:
				break;
			}
		}
		
	}

	/**
	 * Answer of Facebook Graph {id}/picture?redirect=false: hands the picture URL to the handler (what=2).
	 */
	private static class FacebookAvatarListener implements ResultListener<String> {
		private static final String TAG = "FacebookAvatarListener";
		private final Handler handler;
		Logger mLogger = new Logger(MEUtil.getSdkVersion());

		FacebookAvatarListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onSuccess(String returnMessage) {
			Message message = Message.GSON.fromJson(returnMessage, Message.class);
			ModelFacebookAvatar mfa = message.getDataObject(ModelFacebookAvatar.class);
			ModelMoboUserInfo.getInstance().setUserFbAvatar(mfa.getUrl());
			handler.sendMessage(handler.obtainMessage(2, mfa.getUrl()));
		}

		@Override
		public void onFail(String errorMessage) {
			mLogger.e(TAG, "Facebook http fail: " + errorMessage);
		}
	}

	/**
	 * Answer of Facebook Graph {id}: keeps the user's Facebook name and tells the handler (what=1).
	 */
	private static class FacebookNameListener implements ResultListener<String> {
		private static final String TAG = "FacebookNameListener";
		private final Handler handler;
		Logger mLogger = new Logger(MEUtil.getSdkVersion());

		FacebookNameListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onSuccess(String returnMessage) {
			try {
				// optString gives "" when there is no "name". Handler case 1 then keeps the
				// current label.
				ModelMoboUserInfo.getInstance().setUserFbFullName(new JSONObject(returnMessage).optString("name"));
				handler.sendEmptyMessage(1);
			} catch (JSONException e) {
				mLogger.e(TAG, "Facebook user parse error: " + e.getMessage());
			}
		}

		@Override
		public void onFail(String errorMessage) {
			mLogger.e(TAG, "Facebook http fail: " + errorMessage);
		}
	}
}
