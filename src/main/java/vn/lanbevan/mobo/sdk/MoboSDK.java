/*
 * Serves as the single entry point a game uses to start the SDK, sign users in and out, open
 * payment and event dialogs, and pass Activity lifecycle and result callbacks on to the GUI and
 * event modules. initMoboSDK (or runMoboSDK, which also asks for a login) gathers device data and
 * hands it to MoboAPI. It then checks the network, registers for push messages and sends the
 * device identity to the server. The server reply can block the game with an update prompt, or
 * lead on to auto-login or the login dialog. Payment and event dialogs report back through
 * onSdkNotify, which clears the MEUtil.isOpenPayment / isOpenEvent flags that callPayment,
 * testEvent and openPromotionDialog set. Most methods read the static activity and the logger, so
 * initMoboSDK must run before them.
 */
package vn.lanbevan.mobo.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import vn.lanbevan.mobo.facebook.FacebookService;
import vn.lanbevan.mobo.model.ModelGeneralInfo;
import vn.lanbevan.mobo.model.ModelIdentify;
import vn.lanbevan.mobo.model.ModelInformation;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.util.DeviceInfo;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.MoboAPI;
import vn.lanbevan.mobo.util.PhoneInformation;
import vn.lanbevan.mobo.view.LayerActiveAccount;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.LayerGuestInputPhone;
import vn.lanbevan.mobo.view.LayerInputPhone;
import vn.lanbevan.mobo.view.LayerUpdateUserInfo;
import vn.lanbevan.mobo.view.LayerWelcomeMessage;
import vn.lanbevan.mobo.view.METouchService;
import vn.lanbevan.mobo.view.uis.AlertViewDialog;
import vn.lanbevan.paymentsdk.Payment;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.OnSdkNotify;
import vn.lanbevan.sdk.lib.Preference;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;
import vn.lanbevan.skylightsdk.EventFBManager;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MoboSDK implements OnSdkNotify
{

	private static final String TAG = "MoboSDK";
	private Logger mLogger;
	/**
	 * Created lazily by getInstance on its first call and then shared.
	 */
	private static MoboSDK moboSDK = null;
	private Bundle generalData = null;
	/**
	 * Game info last passed to sendGameInfo; blank input keeps the previous value, so push
	 * registration can resend it later.
	 */
	private static String infoGame = "";
	/**
	 * Set only by initMoboSDK; logout, the JSON setters, the image picker and the dialogs all read
	 * it, so they need init to have run first.
	 */
	private static Activity mActivity = null;
	/**
	 * Counts failed device-id decryptions across information requests; being static, the count
	 * persists for as long as the class is loaded.
	 */
	private static int counter = 0;
	/**
	 * Set by runMoboSDK so that authenMoboSDK shows the login dialog once when there is no saved
	 * session; a plain initMoboSDK leaves it false and shows nothing.
	 */
	private boolean isLoginAfterInit = false;

	private MoboSDK()
	{
	}

	public static MoboSDK getInstance()
	{
		if (moboSDK == null)
		{
			moboSDK = new MoboSDK();
		}
		return moboSDK;
	}

	public static String getInfoGame()
	{
		return infoGame;
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	public void initMoboSDK(Activity activity)
	{
		Log.d(TAG, "initMoboSDK...");
		// Stored before any other step, because the image loader, push registration and retry
		// dialogs below all use it.
		mActivity = activity;
		mLogger = new Logger(MEUtil.getSdkVersion());
		generalData = PhoneInformation.getInstance().getDeviceInfo();
		Log.i(TAG, "device_id = " + generalData.getString("device_id"));
		new Logger(generalData.getString("device_id"), MEUtil.getSdkVersion());
		GuiManager.initServiceIntent();
		MEUtil.initImageLoader(mActivity);
		// Loads the saved user from the database into the model, so authenMoboSDK can later decide
		// on auto-login from the stored user id and token.
		ModelMoboUserInfo.getInstance().moveFromDBToModelMoboUserInfo();
		MoboAPI.getInstance().setGeneralData(generalData);
        String result = "{\"mobo_id\":\"12345\", \"secret_key\":\"12345\", \"dtime\":\"0\"}";
		// Gives EventFBManager a fixed JSON with dtime 0 so it has data before the server answers;
		// requestInformation sets it again with MoboAPI's dTime.
		EventFBManager.getInstance().setJson(mActivity, result);
		mLogger.d(TAG, "channel link = " + generalData.getString("channel"));
		// Starts the network check, information request and push registration; the login decision
		// happens asynchronously after the server replies.
		doMainTask(mActivity);
	}

	public void loginMoboSDK(Activity act)
	{
		Log.d(TAG, "loginMoboSDK...");
		// Computed before the user info is cleared below; it is true only when both the phone
		// number and the access token were empty, meaning no user had signed in, and it is passed
		// to showDialog.
		boolean isFirst = ("".equals(ModelMoboUserInfo.getInstance().getUserPhoneNo()) && "".equals(ModelMoboUserInfo
				.getInstance().getUserAccessToken()));
		ModelMoboUserInfo.getInstance().clearUserInfo2();
		ModelMoboUserInfo.getInstance().clearUserFbInfo();
		// Persists the cleared state before the dialog opens, so a later restart cannot auto-login
		// with the old session.
		ModelMoboUserInfo.getInstance().syncDB();
		GuiManager.getInstance().showDialog(isFirst);
	}

	public void runMoboSDK(Activity act)
	{
		// Must be set before initMoboSDK, since authenMoboSDK reads it once the information
		// request succeeds.
		isLoginAfterInit = true;
		initMoboSDK(act);
	}
	
	public void logout()
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The user data is cleared only on server success; on failure it is just logged,
				// and the session stays stored and usable.
				MoboAPI.getInstance().logout(ModelMoboUserInfo.getInstance().getUserAccessToken(),
						new ResultListener<String>()
						{
							@Override
							public void onSuccess(String json)
							{
								ModelMoboUserInfo.getInstance().clearUserInfo2();
								ModelMoboUserInfo.getInstance().clearUserFbInfo();
								ModelMoboUserInfo.getInstance().syncDB();
								// The listener may be called off the UI thread, so the layer
								// switch is posted back to it.
								getActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										GuiManager.getInstance().gotoLayer(new LayerInputPhone(mActivity));
									}
								});
							}
							
							@Override
							public void onFail(String non_json)
							{
								mLogger.e(TAG, "Fail: " + non_json);
							}
						});
			}
		});
	}

	public void updateChannel(String utm_source, String referrer)
	{
		// Stores the referrer and channel in the shared models and the general data bundle, so
		// later MoboAPI requests carry the new channel.
		MEUtil.referrer = referrer;
		ModelGeneralInfo.getInstance().setChannel(utm_source);
		// updateChannel can be called before initMoboSDK has built the bundle, so it is created
		// here if needed.
		if (generalData == null)
		{
			generalData = PhoneInformation.getInstance().getDeviceInfo();
		}
		generalData.putString("channel", utm_source);
		MoboAPI.getInstance().setGeneralData(generalData);
		String at = ModelMoboUserInfo.getInstance().getUserAccessToken();
		// Both JSON setters post to the main looper, so the payment and event modules get the new
		// data after this method returns.
		setJsonForPaymentCallback(at, ModelMoboUserInfo.getInstance().getUserId());
		setJsonForEventCallback(at, ModelMoboUserInfo.getInstance().getUserId());
		if (at != null && !"".equals(at))
		{
			MoboAPI.getInstance().updateChannel(utm_source, referrer, at, new ResultListener<String>()
			{

				@Override
				public void onSuccess(String json)
				{
				}

				@Override
				public void onFail(String non_json)
				{
				}
			});
		}
		else
		{
			// With no access token the channel cannot be sent yet; the flag marks it as pending
			// for code in MEUtil's users to send later.
			MEUtil.flagSendChanelAPI = true;
		}
	}

	public void sendGameInfo(String info)
	{
		// A null or empty info leaves infoGame as it was, which is how pushNotificationRegister
		// can call this with the stored value.
		if (info != null && !"".equals(info))
		{
			infoGame = info;
		}
		if (mActivity != null)
		{
			PhoneInformation.setActivity(mActivity);
			String deviceToken = PhoneInformation.getInstance().getDeviceToken();
			// The device token is only there once push registration has finished; until then
			// nothing is stored on the server.
			if (deviceToken != null && !"".equals(deviceToken))
			{
				String as = ModelMoboUserInfo.getInstance().getUserAccessToken();
				MoboAPI.getInstance().storeDeviceToken(as, infoGame, deviceToken, "production",
						new ResultListener<String>()
						{
							@Override
							public void onSuccess(String json)
							{
							}

							@Override
							public void onFail(String non_json)
							{
							}
						});
			}
		}
		else
		{
			mLogger.d(TAG, "Send game info, acivity null");
		}
	}

	/**
	 * Uses an existing registration id right away; if there is none, it registers and sends the
	 * game info from the completion callback.
	 */
	private void pushNotificationRegister(Activity mActivity)
	{
		String regId = null;
		try
		{
			// checkDevice or checkManifest may throw; regId then stays null and the registration
			// branch below is tried.
			GCMRegistrar.checkDevice(mActivity);
			GCMRegistrar.checkManifest(mActivity);
			regId = GCMRegistrar.getRegistrationId(mActivity);
			PhoneInformation.getInstance().setDeviceToken(regId);
		}
		catch (Exception e1)
		{
			mLogger.d(TAG, "PushNotificationRegister error");
		}
		mLogger.d(TAG, "registerPushNotification, regId: " + regId);
		if (regId != null && !"".equals(regId))
		{
			sendGameInfo(infoGame);
		}
		else
		{
			try
			{
				// The sender id is looked up by name in the app's string resources ("gcm_id"), so
				// the host app must define that string.
				GCMRegistrar.register(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("gcm_id",
						"string", mActivity.getPackageName())));
				// The callback is stored in a static field of GCMIntentService after register is
				// called; it replaces any earlier callback.
				GCMIntentService.onRegisterCompleted = new IPushNotificationCallback()
				{
					@Override
					public void onOK(String regId)
					{
						PhoneInformation.getInstance().setDeviceToken(regId);
						mLogger.d(TAG, "registerPushNotification: " + regId);
						sendGameInfo(infoGame);
					}

					@Override
					public void onFail(Object data)
					{
						mLogger.e(TAG, "onFail, regId: " + data);
					}
				};
			}
			catch (Exception e)
			{
				mLogger.d(TAG, e.getMessage());
			}
		}
	}

	private void doMainTask(final Activity act)
	{
		// With no connection a dialog offers to retry, and each tap calls this method again with
		// no limit on attempts.
		if (MEUtil.checkConnection(mActivity))
		{
			handleInformation();
			pushNotificationRegister(act);
		}
		else
		{
			String title = act.getResources().getString(R.string.common_title_report);
			String btnLable1 = act.getResources().getString(R.string.error_dialog_button_try_again);
			String content = act.getResources().getString(R.string.error_dialog_network_fail);
			AlertViewDialog alert = new AlertViewDialog(getInstance().getActivity(), title, content, btnLable1,
					new AlertViewDialog.AlertDialogDelegate()
					{
						@Override
						public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex)
						{
							doMainTask(act);
						}
					});
			alert.show();
		}
	}

	/** backpress **/
	public static boolean onBack(int keyCode, KeyEvent event)
	{
		// Returns false only for the back key and true for every other key code.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return true;
	}

	public void onDestroy()
	{

		GuiManager.getInstance().destroyDialog();
		EventFBManager.getInstance().onDestroy();
		GuiManager.getInstance().hideMeButtonFromServiceOnPause();
	}

	public void onStop()
	{
		// onStop does the same event and button cleanup as onDestroy, but keeps the GUI dialog.
		EventFBManager.getInstance().onDestroy();
		GuiManager.getInstance().hideMeButtonFromServiceOnPause();
	}

	public void onPause()
	{
		mLogger.i(TAG, "onPause");
		// The hide call below may change METouchService.MeButtonState; saving it first and writing
		// it back keeps the button's state across the pause.
		int currentState = METouchService.MeButtonState;
		GuiManager.getInstance().hideMeButtonFromServiceOnPause();
		GuiManager.getInstance().hideCustomKeyboard();
		METouchService.MeButtonState = currentState;
		EventFBManager.getInstance().onPause();
	}

	public void onResume()
	{
		mLogger.i(TAG, "onResume");
		// The button is shown again only when no layer is open, the service intent exists, no
		// payment or event dialog is open and a current layer is set.
		if (!LayerBase.showLayerFlag && GuiManager.mIntent != null)
		{
			if (GuiManager.mIntent != null && !MEUtil.isOpenPayment && !MEUtil.isOpenEvent
					&& GuiManager.getInstance().getCurrentLayer() != null)
			{
				GuiManager.getInstance().showMeButtonFromService();
			}
		}
		else
		{
			// This Handler uses the calling thread's looper; the current dialog is shown again
			// 1000 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					GuiManager.getInstance().showCurrentDialog();
				}
			}, 1000);
			EventFBManager.getInstance().onResume();
		}
	}

	public void callPayment(final Activity activity, final String sInfo)
	{
		// Posted to the main looper so it can be called from a game thread; the check and set of
		// isOpenPayment run on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Blocks a second payment dialog until doAction's PaymentSDK branch clears
				// isOpenPayment, and blocks it while an SDK layer is on screen.
				if (!MEUtil.isOpenPayment && !LayerBase.showLayerFlag)
				{
					mLogger.i(TAG, "Call Payment");
					GuiManager.getInstance().hideMeButtonFromService();
					MEUtil.isOpenPayment = true;
					// Passes this singleton as the notify listener, so results come back through
					// onSdkNotify.
					Payment.getInstance().openPaymentDialog(activity, sInfo, MoboSDK.getInstance());
				}
			}
		});
	}

	/**
	 * Fills the shared ModelGeneralInfo singleton and serializes it in one main-thread run, so the
	 * event setter, which writes the same object, cannot interleave.
	 */
	public void setJsonForPaymentCallback(final String moboAccessToken, final String moboId)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				String phone = ModelMoboUserInfo.getInstance().getUserPhoneNo();
				ModelGeneralInfo.getInstance().setPhoneNo(phone);
				// Payment gets its own secret key and the phone number, with no Facebook id; the
				// event setter does the opposite.
				String secretkey = mActivity.getResources().getString(R.string.payment_secret_key);
				ModelGeneralInfo.getInstance().setSecretKey(secretkey);
				ModelGeneralInfo.getInstance().setFacebookId(null);
				ModelGeneralInfo.getInstance().setAccessToken(moboAccessToken);
				ModelGeneralInfo.getInstance().setMoboId(moboId);
				// dTime comes from MoboAPI; it is read when this runnable runs, not when the
				// method is called.
				ModelGeneralInfo.getInstance().setDTime(MoboAPI.getdTime());

				String result = Message.GSON.toJson(ModelGeneralInfo.getInstance());
				mLogger.d(TAG, "Payment result set");
				Payment.getInstance().setJson(result);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to the event and Facebook modules first; only codes 31 and 32 are
		// handled here.
		EventFBManager.getInstance().onActivityResult(requestCode, resultCode, data);
		FacebookService.onActivityResult(getActivity(), requestCode, resultCode, data);
		String imageString = "";
		// 31: image picked on API < 19, 32: image picked through the document picker
		if (requestCode == 31 || requestCode == 32)
		{
			
			if (resultCode == Activity.RESULT_OK)
			{
				Uri imageUri = null;
				if (requestCode == 31)
				{
					imageUri = data.getData();
				}
				else if (requestCode == 32)
				{
					imageUri = data.getData();
					// Keeps only the read/write grant bits of the returned intent's flags, so the
					// permission taken on the picked document persists.
					final int takeFlags = data.getFlags()
							& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					mActivity.getContentResolver().takePersistableUriPermission(imageUri, takeFlags);
				}
				// With no URI the method returns before the avatar update.
				if (imageUri == null)
					return;
				Cursor cursor = null;
				try
				{
					if (Build.VERSION.SDK_INT < 19)
					{
						cursor = mActivity.getContentResolver().query(imageUri, null, null, null, null);
						if (cursor != null)
						{
							// Throws if the cursor has no DATA column; the catch below logs it and
							// leaves imageString empty.
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							if (!cursor.isNull(column_index))
							{
								imageString = cursor.getString(column_index);
							}
						}
					}
					else
					{
						// The document id has the form "type:id", for example "image:42";
						// splits[1] gives "42", which is used as the MediaStore _ID below.
						String wholeID = DocumentsContract.getDocumentId(imageUri);
						String[] splits = wholeID.split(":");
						if (splits.length > 1)
						{
							String id = splits[1];
							String[] column = { MediaStore.Images.Media.DATA };
							String sel = MediaStore.Images.Media._ID + "=?";
							cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
									new String[] { id }, null);
							// The cursor is used without a null check; a null cursor throws, and
							// the catch logs it.
							int columnIndex = cursor.getColumnIndex(column[0]);
							if (cursor.moveToFirst())
							{
								imageString = cursor.getString(columnIndex);
							}
						}
					}
				}
				catch (Exception e)
				{
					mLogger.e(TAG, "Image picker error: " + e.getMessage());
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
			// A cancelled pick or a failed lookup leaves imageString empty, so the avatar is not
			// changed.
			if (!"".equals(imageString))
			{
				LayerUpdateUserInfo.userTempAvatar = imageString;
				LayerUpdateUserInfo.updateAvatar();
			}
		}
	}
	
	private void handleInformation()
	{
		String key = Preference.getInstance().get("isFirstTimeInstall");
		// is_first is "1" until the install key holds a value; requestInformation saves "0" on
		// success and on failure, so only the first request sends "1".
		final String is_first = key != null && !key.isEmpty() ? "0" : "1";
		ModelMoboUserInfo.getInstance().setMultiFlag(false);
		// The advertising id arrives asynchronously; the information request is sent only from
		// this callback.
		DeviceInfo.getDeviceIDWithAdId(mActivity, new DeviceInfo.DeviceInfoListener()
		{
			
			@Override
			public void onGotAdvId(final String adv)
			{
				Log.d(TAG, "adv = " + adv);
				try
				{
					requestInformation(adv, is_first, "isFirstTimeInstall");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	private void requestInformation(final String adv, final String is_first, final String appInstallKey)
	{
		// The OTP is reset before each request; the success handler reads it again from
		// ModelIdentify to decrypt the returned device id.
		ModelIdentify.getInstance().setOtp(null);
		// The device id saved after an earlier success is sent back, so the server can recognise
		// the device again.
		ModelIdentify.getInstance().setDidCurrent(Preference.getInstance().get("MoboCurrentDeviceID"));
		// did2 joins the local device id and the advertising id with "-"; it also serves as the
		// fallback id after repeated decrypt failures.
		ModelIdentify.getInstance().setDid2(DeviceInfo.getDeviceID2(mActivity) + "-" + adv);
		ModelIdentify.getInstance().setDid1(PhoneInformation.getInstance().getDeviceId());
		ModelIdentify.getInstance().setImei(PhoneInformation.getInstance().getImeiNumber());
		ModelIdentify.getInstance().setMacAddress(PhoneInformation.getInstance().getMacAddress());
		ModelIdentify.getInstance().setAndroidId(PhoneInformation.getInstance().getAndroidId());
		ModelIdentify.getInstance().setSimID(PhoneInformation.getInstance().getSIMSerialNumber());
		ModelIdentify.getInstance().setAdvId(adv);
		ModelIdentify.getInstance().setSerialNo(Build.SERIAL);
		ModelIdentify.getInstance().setAccount(DeviceInfo.getAccontDevice(mActivity));

		String jsonDI = Message.toJson(ModelIdentify.getInstance());
		mLogger.d(TAG, "Json di = " + jsonDI);
		
		MoboAPI.getInstance().information("info", "production", is_first, jsonDI, new ResultListener<String>()
		{
			@Override
			public void onSuccess(String json)
			{
                String result = "{\"mobo_id\":\"12345\", \"secret_key\":\"12345\", \"dtime\":"
						+ String.valueOf(MoboAPI.getdTime()) + "}";
				EventFBManager.getInstance().setJson(mActivity, result);
				Preference.getInstance().save(appInstallKey, "0");
				// A reply that does not parse to a Message is dropped: no dialog, no login.
				final Message message = Message.GSON.fromJson(json, Message.class);
				if (message != null)											
				{
					ModelInformation infoData = message.getDataObject(ModelInformation.class);
					// When the payload has no ModelInformation, the device-id handling is skipped,
					// but the code switch below still runs.
					if (infoData != null)
					{
						ModelMoboUserInfo.getInstance().setMultiFlag(infoData.isMulti());
						String deviceID = infoData.getDeviceId();
						// Stays true if the server sends an empty device id or decryption fails,
						// which shows the retry dialog; the failure counter grows only on decrypt
						// failures.
						boolean isTryAgain = true;
						if ((deviceID != null) && (!"".equals(deviceID)))
						{
							String otp = ModelIdentify.getInstance().getOtp();
							String loginKey = MoboSDK.getInstance().getActivity().getResources()
									.getString(R.string.secretkey_id);
							mLogger.d(TAG, "di = " + deviceID);
							deviceID = SecurityUtils.decryptDeviceId(deviceID, otp, loginKey);
							mLogger.d(TAG, "Decrypt di = " + deviceID);
							if (deviceID != null && !"".equals(deviceID))
							{
								isTryAgain = false;
							}
							else
							{
								// after repeated decrypt failures fall back to the locally built id
								if (counter == 5) {
									deviceID = ModelIdentify.getInstance().getDid2();
									counter = 0;
									isTryAgain = false;
								}
								counter++;
							}
						}
						
						if (isTryAgain == true)
						{
							// Retrying calls requestInformation again with the same advertising id
							// and flags, so the identity data is rebuilt and resent.
							Activity act = MoboSDK.getInstance().getActivity();
							String title = act.getResources().getString(R.string.common_title_report);
							String btnLable1 = act.getResources().getString(R.string.error_dialog_button_try_again);
							String content = act.getResources().getString(R.string.error_dialog_network_fail);
							AlertViewDialog alert = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title,
									content, btnLable1, new AlertViewDialog.AlertDialogDelegate()
									{
										@Override
										public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex)
										{
											requestInformation(adv, is_first, appInstallKey);
										}
									});
							alert.show();
							return;
						}
						else
						{
							// Only ids with the "identify-" prefix are saved for later sessions;
							// any other accepted id is used for this session only.
							if (deviceID.startsWith("identify-"))
							{
								Preference.getInstance().save("MoboCurrentDeviceID", deviceID);
							}
							ModelGeneralInfo.getInstance().setDeviceId(deviceID);
							if (generalData == null)
							{
								generalData = PhoneInformation.getInstance().getDeviceInfo();
							}
							// Replaces the device id from the device-info bundle, so all later
							// MoboAPI calls send the server-issued id.
							generalData.putString("device_id", deviceID);
							MoboAPI.getInstance().setGeneralData(generalData);
						}
					}
					// The update codes return before authenMoboSDK, so login waits on the user's
					// choice; any other code proceeds to authentication.
					switch (message.getCode())
					{
					// Forced update: the single button only opens the link, so the user cannot get
					// past this dialog.
					case "600001":
						GuiManager.getInstance().hideMeButtonFromService();
						final ModelInformation mForceUpdateInfo = message.getDataObject(ModelInformation.class);
						if (mForceUpdateInfo != null)
						{
							final String strForceUpdateLink = mForceUpdateInfo.getLink();
							final String strForceUpdateTitle = getActivity().getResources().getString(
									R.string.UpdateVersion_dialog_title);
							final String strForceUpdateOK = getActivity().getResources().getString(
									R.string.UpdateVersion_dialog_button_ok);
							GuiManager.getInstance().ShowForceActionDiaLog(strForceUpdateTitle,
									mForceUpdateInfo.getMessage(), strForceUpdateOK, new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											if (strForceUpdateLink != null)
											{
												getActivity().startActivity(
														new Intent(Intent.ACTION_VIEW, Uri.parse(strForceUpdateLink)));
												// Marks that another app was opened.
												MEUtil.isOpenOther = true;
											}
										}
									});
						}
						return;
					// Optional update: OK opens the link, Cancel dismisses the dialog and
					// continues to authentication.
					case "600002":
						GuiManager.getInstance().hideMeButtonFromService();
						final ModelInformation mUpdateInfo = message.getDataObject(ModelInformation.class);
						if (mUpdateInfo != null)
						{
							final String strUpdateLink = mUpdateInfo.getLink();
							final String strUpdateTitle = getActivity().getResources().getString(
									R.string.UpdateVersion_dialog_title);
							final String strUpdateOK = getActivity().getResources().getString(
									R.string.UpdateVersion_dialog_button_ok);
							final String strUpdateCancel = getActivity().getResources().getString(
									R.string.UpdateVersion_dialog_button_cancel);
							GuiManager.getInstance().ShowActionDiaLog(strUpdateTitle, mUpdateInfo.getMessage(),
									strUpdateOK, strUpdateCancel, new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											if (strUpdateLink != null)
											{
												getActivity().startActivity(
														new Intent(Intent.ACTION_VIEW, Uri.parse(strUpdateLink)));
												MEUtil.isOpenOther = true;
											}
										}
									}, new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											GuiManager.dialog.dismiss();
											MEUtil.isOpenOther = false;
											authenMoboSDK();
										}
									});
						}
						return;
					default:
						break;
					}
					MEUtil.isOpenOther = false;
					authenMoboSDK();
				}
			}

			@Override
			public void onFail(String reason)
			{
				// The install key is written on failure too, so the retry and later launches send
				// is_first "0".
				Preference.getInstance().save(appInstallKey, "0");
				mLogger.e(TAG, "Information error: " + reason);
				final Activity act = MoboSDK.getInstance().getActivity();
				// onFail comes on the HTTP thread: the dialog is made on the UI thread
				act.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						String title = act.getResources().getString(R.string.common_title_report);
						String btnLable1 = act.getResources().getString(R.string.error_dialog_button_try_again);
						String content = act.getResources().getString(R.string.error_dialog_network_fail);
						AlertViewDialog alert = new AlertViewDialog(MoboSDK.getInstance().getActivity(), title, content,
								btnLable1, new AlertViewDialog.AlertDialogDelegate()
								{
									@Override
									public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex)
									{
										requestInformation(adv, is_first, appInstallKey);
									}
								});
						alert.show();
					}
				});
			}
		});
	}

	private void authenMoboSDK()
	{
		// Auto-login needs both a stored user id and an access token; either one empty leads to
		// the login branch.
		final boolean isAutoLogin = (!"".equals(ModelMoboUserInfo.getInstance().getUserId()) && !"".equals(ModelMoboUserInfo
				.getInstance().getUserAccessToken()));
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isAutoLogin)
				{
					GuiManager.getInstance().gotoLayer(new LayerWelcomeMessage(mActivity));
				}
				else
				{
					// Without this flag set, a user with no session sees nothing until the game
					// calls loginMoboSDK itself.
					if (isLoginAfterInit)
					{
						// Cleared first, so a later authentication does not open the login dialog
						// again.
						isLoginAfterInit = false;
						loginMoboSDK(mActivity);
					}
				}

			}
		});
	}

	public void onSaveInstanceState(Bundle outState)
	{
		EventFBManager.getInstance().onSaveInstanceState(outState);
	}

	/**
	 * Payment results come through onSdkNotify/doAction instead; this callback does nothing.
	 */
	public void onPaymentNotification(int code, String msg){}

	/**
	 * Clears isOpenEvent for every code, then handles the codes the same way as the SkylightSDK
	 * branch of doAction.
	 */
	public void onEventNotification(int code, String msg)
	{
		MEUtil.isOpenEvent = false;
		switch (code)
		{
		case 0:
			if (!LayerBase.showLayerFlag)
			{
				GuiManager.getInstance().showMeButtonFromService();
			}
			break;
		case 2:
			GuiManager.getInstance().showMeButtonFromService();
			break;
		case 104:
			MEUtil.logoutSDKAndGame();
			break;
		case 106:
			GuiManager.getInstance().gotoLayer(new LayerActiveAccount(mActivity));
			break;
		default:
			break;
		}
	}

	public void share(View view, String sInfo)
	{
		// The trailing 5 is passed through to autoShareDialog unchanged.
		EventFBManager.getInstance().autoShareDialog(mActivity, sInfo, 5);
	}

	public void autoRating(View view, String sInfo)
	{
		EventFBManager.getInstance().autoRatingDialog(mActivity, sInfo);
	}

	public void openPromotionDialog(Activity mActivity, String sInfo)
	{
		// Guarded by isOpenEvent so only one event dialog is open at a time; the flag is cleared
		// when an event notification arrives.
		if (!MEUtil.isOpenEvent)
		{
			mLogger.d(TAG, "open promotion dialog");
			MEUtil.isOpenEvent = true;
			EventFBManager.getInstance().openPromotionDialog(mActivity, sInfo);
			GuiManager.getInstance().hideMeButtonFromService();
		}
	}

	public void testEvent(View view, String sInfo)
	{
		// Like openPromotionDialog, but it also waits while an SDK layer is on screen.
		if (!MEUtil.isOpenEvent && !LayerBase.showLayerFlag)
		{
			MEUtil.isOpenEvent = true;
			EventFBManager.getInstance().openEventDialog(mActivity, sInfo);
			GuiManager.getInstance().hideMeButtonFromService();
		}
	}

	public void setAppsflyerInfo(String info)
	{
		ModelMoboUserInfo.getInstance().setAppsflyer(info);
	}

	/**
	 * Unlike the payment setter, it ignores both parameters and reads the token and user id from
	 * the stored user model.
	 */
	public void setJsonForEventCallback(final String moboAccessToken, final String moboId)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				ModelGeneralInfo.getInstance().setPhoneNo(null);
				String secretkey = mActivity.getResources().getString(R.string.event_secret_key);
				ModelGeneralInfo.getInstance().setSecretKey(secretkey);
				String facebookId = ModelMoboUserInfo.getInstance().getUserFbId();
				if (facebookId == null || "".equals(facebookId))
				{
					// An absent Facebook id is sent as "empty" rather than null.
					facebookId = "empty";
				}
				ModelGeneralInfo.getInstance().setFacebookId(facebookId);
				String as = ModelMoboUserInfo.getInstance().getUserAccessToken();
				String moboID = ModelMoboUserInfo.getInstance().getUserId();
				ModelGeneralInfo.getInstance().setAccessToken(as);
				ModelGeneralInfo.getInstance().setMoboId(moboID);
				ModelGeneralInfo.getInstance().setDTime(MoboAPI.getdTime());
				String result = Message.GSON.toJson(ModelGeneralInfo.getInstance());
				mLogger.d(TAG, "Event result set");
				EventFBManager.getInstance().setJson(mActivity, result);
			}
		});
	}

	@Override
	public void onSdkNotify(String module, int code, String msg)
	{
		doAction(module, code, msg);
	}

	/**
	 * The module is matched by prefix; a null or empty module, or any other prefix, is logged and
	 * ignored.
	 */
	public void doAction(String module, int code, String msg)
	{
		mLogger.d(TAG, "module = " + module + " code = " + Integer.toString(code) + " msg = " + msg);
		if (module == null || "".equals(module))
		{
			
		}
		else if (module.startsWith("SkylightSDK"))
		{
			// Clearing the flag first lets testEvent and openPromotionDialog open a new dialog,
			// whatever the code.
			MEUtil.isOpenEvent = false;
			switch (code)
			{
			case 0:
				if (!LayerBase.showLayerFlag)
				{
					GuiManager.getInstance().showMeButtonFromService();
				}
				break;
			case 2:
				GuiManager.getInstance().showMeButtonFromService();
				break;
			case 104:
				MEUtil.logoutSDKAndGame();
				break;
			case 106:
				GuiManager.getInstance().gotoLayer(new LayerActiveAccount(mActivity));
				break;
			default:
				break;
			}
		}
		else if (module.startsWith("PaymentSDK"))
		{
			// Clearing the flag first lets callPayment open a new payment dialog after any payment
			// result.
			MEUtil.isOpenPayment = false;
			switch (code)
			{
			case 0:
				if (!LayerBase.showLayerFlag)
				{
					GuiManager.getInstance().showMeButtonFromService();
				}
				break;
			case 1:
				GuiManager.getInstance().gotoLayer(new LayerUpdateUserInfo(mActivity));
				break;
			case 2:
				GuiManager.getInstance().showMeButtonFromService();
				break;
			case 104:
				// The error message is shown before the SDK and game logout.
				GuiManager.getInstance().showOKDialog(msg, getActivity().getString(R.string.error_dialog_title),
						getActivity().getString(R.string.error_dialog_button));
				MEUtil.logoutSDKAndGame();
				break;
			case 106:
				// A user with no phone number goes to the guest phone-input layer; otherwise to
				// account activation.
				if ("".equals(ModelMoboUserInfo.getInstance().getUserPhoneNo()))
				{
					GuiManager.getInstance().gotoLayer(new LayerGuestInputPhone(mActivity));
				}
				else
				{
					GuiManager.getInstance().gotoLayer(new LayerActiveAccount(mActivity));
				}
				break;
			default:
				break;
			}
		}
	}
}
