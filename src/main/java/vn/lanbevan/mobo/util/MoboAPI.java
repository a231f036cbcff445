/*
 * Builds signed POST requests to one fixed endpoint for account, service, init and tracking
 * operations, and routes each response back to the caller's listener. Each public method fills a
 * Bundle with "control", "func" and its arguments, then hands it to one of three senders. call
 * shows a waiting dialog and passes the result through _handler, which acts on session codes.
 * callWithoutNotify calls the listener directly. callPutFile uploads a file. All three append the
 * shared generalData fields, a time-based otp made from loginKey and the clock offset dTime, and a
 * token over the concatenated values; getNtp fills dTime at construction and again when the server
 * answers "-1".
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import vn.lanbevan.mobo.model.ModelIdentify;
import vn.lanbevan.mobo.model.ModelNTP;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.lib.HTTPUtils;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;
import vn.lanbevan.sdk.lib.TOTPUtils;

public class MoboAPI {

	private static final String TAG = "MoboAPI";
	private static final String URL = "https://graph.mobo.vn/";

	/**
	 * Seconds added to local epoch seconds to match the server clock; stays zero until getNtp
	 * receives a valid timestamp.
	 */
	private static long dTime;

	/**
	 * Static log label that each public API method sets just before sending, so it always reflects
	 * the most recently started request.
	 */
	private static String strAPIName;

	public static long getdTime() {
		return dTime;
	}

	private static void setdTime(long dTime) {
		MoboAPI.dTime = dTime;
	}

	/**
	 * Key given to TOTPUtils for both the otp and the token; replaced from the secretkey_id string
	 * resource when the instance is first created.
	 */
	private static String loginKey = "YOUR_SECRET_KEY";

	private static MoboAPI instance = null;

	/**
	 * The key is loaded only on the first call; if no Activity exists then, the default key stays
	 * for the life of the process because the instance is never rebuilt.
	 */
	public static MoboAPI getInstance() {
		if (instance == null) {
			instance = new MoboAPI();
			if (MoboSDK.getInstance().getActivity() != null) {
				loginKey = MoboSDK.getInstance().getActivity().getResources().getString(R.string.secretkey_id);
			}
		}
		return instance;
	}

	private MoboAPI() {
		// Starts clock sync immediately, but the request is asynchronous, so requests sent before
		// it answers are signed with a zero offset.
		getNtp();
	}
	
	
	/**
	 * callTime is set when call() starts and stopTime when it succeeds; their difference feeds
	 * strLogContent, and being static they hold only the latest pair.
	 */
	private static long callTime = 0;
	private static long stopTime = 0;
	public static String strLogContent = null;

	Logger mLogger = new Logger(MEUtil.getSdkVersion());

    /**
     * generalInfoToken holds raw values concatenated; generalInfoUrl holds encoded "key=value&"
     * pairs; both are appended to every signed request.
     */
    private String generalInfoToken = "";
    private String generalInfoUrl = "";

    /**
     * A Handler built without a Looper delivers on the looper of the thread that constructs
     * MoboAPI, so dialogs and callbacks from call and callPutFile run there.
     */
    private Handler _handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// obj is the MeHandlerMessage built in call or callPutFile, carrying the callback, raw
			// result and request URL.
			MeHandlerMessage resultMess = (MeHandlerMessage) msg.obj;
			if (resultMess != null) {
				vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.fromJson(resultMess.result,
						vn.lanbevan.sdk.lib.Message.class);
				Activity act = MoboSDK.getInstance().getActivity();
				
				// An unparseable reply is sent to sendLog together with its request and shown as a
				// generic error dialog; the caller's callback is not invoked in this branch.
				if (message == null) {
					HTTPUtils.sendLog(resultMess.request, resultMess.result);
					final String msgContent = act.getResources().getString(R.string.error_server_data_dialog);
					GuiManager.getInstance().showOKDialog(msgContent,
							act.getString(R.string.error_dialog_title),
							act.getString(R.string.error_dialog_button));
				} else {
					String returnCode = message.getCode();
					// Session codes are checked before the caller sees anything: "104" shows the
					// server's message and logs out, "-3" logs out silently, "-1" resyncs and logs
					// out; every other code, errors included, reaches onSuccess as raw JSON, so
					// callers must inspect the code themselves.
					if ("104".equals(returnCode)) {
						// show dialog
						final String msgContent = message.getMessage();
						GuiManager.getInstance().showOKDialog(msgContent,
								act.getString(R.string.error_dialog_title),
								act.getString(R.string.error_dialog_button));
						// call logout at sdk and game
						MEUtil.logoutSDKAndGame();

					} else if ("-3".equals(returnCode)) {
						// call logout at sdk and game
						MEUtil.logoutSDKAndGame();
					} else if ("-1".equals(returnCode)) {
						// call get ntp and logout at sdk and game
						getNtp();
						MEUtil.logoutSDKAndGame();
					} else {
						// return result
						ResultListener<String> callBack = resultMess.callBack;
						// On the "104", "-3" and "-1" paths the callback is never called, so
						// callers waiting on it get no answer.
						callBack.onSuccess(resultMess.result);
					}
				}
			}
		};
	};

    /**
     * Rebuilds both general strings from scratch; e.g. {a="x y", b="2"} gives token "x y2" and URL
     * part "a=x+y&b=2&", in the order keySet returns the keys.
     */
    public void setGeneralData(Bundle generalData) {
        generalInfoToken = "";
        generalInfoUrl = "";

        // A null or empty bundle leaves both strings empty, so later requests carry no extra
        // fields.
        if (generalData == null || generalData.keySet() == null || generalData.keySet().size() <= 0)
            return;

        for (String key : generalData.keySet()) {

            String value = generalData.getString(key);

            generalInfoToken += value;

            String encodeValue = "";

            try {
                // UTF-8 is always available on the JVM, so the catch should not run; if it did,
                // the value would be sent empty in the URL but still included in the token.
                encodeValue = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            generalInfoUrl += key + "=" + encodeValue + "&";
        }
    }

    /**
     * Sends without going through _handler: the callback is called directly from the HTTP
     * listener, with no forced logout on "104" or "-3", and the waiting dialog is shown only for
     * logout.
     */
    private void callWithoutNotify(Bundle data, final ResultListener<String> callback) {
		final String apiName = data.getString("func");
		if ("logout".equals(apiName)) {
			MEUtil.showWaitingDialog();
		}
		String finalToken = "";
		String finalUrl = URL + "?";
		// Values are joined for the token in the same keySet order used for the URL pairs, so both
		// describe the fields in one sequence.
		for (String key : data.keySet()) {
			String value = data.getString(key);

			finalToken += value;

			String encodeValue = "";

			try {
				encodeValue = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			finalUrl += key + "=" + encodeValue + "&";

		}

		// Server-aligned epoch seconds: with local time 5000 s and dTime 12, the code is computed
		// for 5012.
		long time = System.currentTimeMillis() / 1000 + getdTime();

		String otp = "";

		// If getCode throws, otp stays empty and the request still goes out with "otp=" and a
		// token built without a code.
		try {
			otp = TOTPUtils.getCode(loginKey, time);
		} catch (IllegalArgumentException e) {
		}
        finalToken += generalInfoToken;
        finalToken += otp;
		// The token covers request values, then general values, then the otp, in that order, so
		// changing any field or its order changes the token.
		String finalTokenRes = TOTPUtils.getToken(loginKey, finalToken);

        finalUrl += generalInfoUrl;
		// Every earlier pair ends with "&", so the otp and token pairs can be appended without a
		// separator.
		finalUrl += "otp=" + otp + "&token=" + finalTokenRes;

		mLogger.d(TAG, "Call " + apiName);
		final String request = finalUrl;
		HTTPUtils.sendHttpRequest(finalUrl, "POST", new ResultListener<String>() {
			@Override
			public void onSuccess(String result) {
				mLogger.d(TAG, "Success " + apiName);
				if ("logout".equals(apiName)) {
					MEUtil.hideWatingDialog();
				}
				mLogger.i(TAG, apiName + " answered");
				if (callback != null) {
					vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.fromJson(result,
							vn.lanbevan.sdk.lib.Message.class);
					// An unparseable reply is forwarded only for logout, so the logout flow can
					// finish; other APIs get no callback, only a sendLog entry.
					if (message == null) {
						if ("logout".equals(apiName)) {
							callback.onSuccess(result);
						}
						HTTPUtils.sendLog(request, result);
					} else if ("-1".equals(message.getCode())) {
						// call get ntp and return result
						getNtp();
						callback.onSuccess(result);
					} else {
						// return result
						callback.onSuccess(result);
					}
				}
			}

			@Override
			public void onFail(String reason) {
				// Logout is the only func that showed the dialog above, so only it hides one here.
				if ("logout".equals(apiName)) {
					MEUtil.hideWatingDialog();
				}
				mLogger.i(TAG, "Fail reason = " + reason);
                if (callback != null) {
					callback.onFail(reason);
				}

				// Failures are sent to sendLog even when no callback was given.
				HTTPUtils.sendLog(request, "Fail reason = " + reason);
			}
		});
	}

	/**
	 * Main sender: shows a waiting dialog, signs and POSTs the fields, records timing, hides the
	 * dialog and posts the response to _handler for session-code checks before the callback runs.
	 */
	private void call(Bundle data, final ResultListener<String> callback) {

		callTime = System.currentTimeMillis();
		
		MEUtil.showWaitingDialog();
		String finalToken = "";
		String finalUrl = URL + "?";
		for (String key : data.keySet()) {
			String value = data.getString(key);

			finalToken += value;

			String encodeValue = "";

			try {
				encodeValue = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			finalUrl += key + "=" + encodeValue + "&";

		}

		long time = System.currentTimeMillis() / 1000 + getdTime();

		String otp = "";
		try {
			otp = TOTPUtils.getCode(loginKey, time);
		} catch (IllegalArgumentException e) {
			// When the otp cannot be computed, a dialog is shown, but the request is still sent
			// with an empty otp.
			GuiManager.getInstance().showOKDialog(MoboSDK.getInstance().getActivity().getString(R.string.MoboAPI_dialog_callfunction_content),
					MoboSDK.getInstance().getActivity().getString(R.string.MoboAPI_dialog_callfunction_title),
					MoboSDK.getInstance().getActivity().getString(R.string.MoboAPI_dialog_callfunction_button));
		}

		// For the "information" func the otp just computed is stored in ModelIdentify.
		if ("information".equals(data.getString("func"))) {
			ModelIdentify.getInstance().setOtp(otp);
		}

        finalToken += generalInfoToken;
		finalToken += otp;
		String finalTokenRes = TOTPUtils.getToken(loginKey, finalToken);

        finalUrl += generalInfoUrl;
		finalUrl += "otp=" + otp + "&token=" + finalTokenRes;

		mLogger.d(TAG, "Call " + strAPIName);
		final String request = finalUrl;
		HTTPUtils.sendHttpRequest(finalUrl, "POST", new ResultListener<String>() {
			@Override
			public void onSuccess(String result) {
				
				stopTime = System.currentTimeMillis();
        		
        		// Reads the "log_on_off" string resource by name; the timing line is logged only
        		// when it equals "1".
        		String strLogOnOff = MoboSDK.getInstance().getActivity().getString(
        				MoboSDK.getInstance().getActivity().getResources().getIdentifier("log_on_off", "string",
        						MoboSDK.getInstance().getActivity().getPackageName()));
    			
    			// E.g. a call started at 1,000 ms that succeeds at 1,350 ms yields "Spend time:
    			// 350 miliseconds".
    			strLogContent = "API: " + strAPIName + "\n" + "Spend time: " + String.valueOf(stopTime-callTime) + " miliseconds";
        		
            	if ("1".equals(strLogOnOff)) {
            		mLogger.i(TAG, strLogContent.toString());
            	}	
            	
				mLogger.d(TAG, "MoboAPI:" + strAPIName + " Success");
				MEUtil.hideWatingDialog();
				// With a null callback the response is dropped and _handler never runs, so session
				// codes like "104" trigger no logout.
				if (callback != null) {

					MeHandlerMessage temp = new MeHandlerMessage();
					temp.callBack = callback;
					temp.result = result;
					temp.request = request;

					Message msg = new Message();
					msg.obj = temp;

					_handler.sendMessage(msg);

				}
			}

			@Override
			public void onFail(String reason) {
				 MEUtil.hideWatingDialog();

				 HTTPUtils.sendLog(request, reason);

				// Exceptions from the failure dialog are swallowed so that callback.onFail still
				// runs.
				try {
					GuiManager.getInstance().showGetHttpFail();
				} catch (Exception ex) {

				}

				mLogger.d(TAG, "Fail reason = " + reason);
				if (callback != null) {
					callback.onFail(reason);
				}
			}
		});
	}

	/**
	 * Signs the fields exactly as call() does, but uploads the file with putFileHttpRequest;
	 * getCode is not wrapped here, so its exception reaches updateInfo's caller.
	 */
	private void callPutFile(Bundle data, File file, final ResultListener<String> callback) {
		MEUtil.showWaitingDialog();
		String finalToken = "";
		String finalUrl = URL + "?";
		for (String key : data.keySet()) {
			String value = data.getString(key);

			finalToken += value;

			String encodeValue = "";

			try {
				encodeValue = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			finalUrl += key + "=" + encodeValue + "&";

		}

		long time = System.currentTimeMillis() / 1000 + getdTime();

		String otp = TOTPUtils.getCode(loginKey, time);

        finalToken += generalInfoToken;
		finalToken += otp;
		String finalTokenRes = TOTPUtils.getToken(loginKey, finalToken);

        finalUrl += generalInfoUrl;
		finalUrl += "otp=" + otp + "&token=" + finalTokenRes;

		mLogger.d(TAG, "Call " + strAPIName);
		
		final String request = finalUrl;
		
		try {
			// On success the result goes through _handler like call(), getting the same
			// session-code handling.
			HTTPUtils.putFileHttpRequest(finalUrl, file, new ResultListener<String>() {
				@Override
				public void onSuccess(String result) {
					mLogger.d(TAG, "Success " + strAPIName);
					MEUtil.hideWatingDialog();
					if (callback != null) {

						MeHandlerMessage temp = new MeHandlerMessage();
						temp.callBack = callback;
						temp.result = result;
						temp.request = request;

						Message msg = new Message();
						msg.obj = temp;

						_handler.sendMessage(msg);

					}
				}

				@Override
				public void onFail(String reason) {
					HTTPUtils.sendLog(request, reason);
					mLogger.d(TAG, "Fail reason = " + reason);
					MEUtil.hideWatingDialog();
					try {
						GuiManager.getInstance().showGetHttpFail();
					} catch (Exception ex) {

					}
					if (callback != null) {
						callback.onFail(reason);
					}
				}
			});
		} catch (Exception e) {
			MEUtil.hideWatingDialog();
			mLogger.d(TAG, "Fail reason = " + e.getMessage());
			if (callback != null) {
				callback.onFail(e.getMessage());
			}
		}

	}

	/**
	 * Asks the server for its time without signing; dTime changes only when the code is "103", the
	 * data parses to ModelNTP and the timestamp is positive, e.g. server 5012 and local 5000 give
	 * 12; anything else keeps the old offset.
	 */
	private void getNtp() {

		HTTPUtils.sendHttpRequest(URL + "?control=user&func=ntp", "POST", new ResultListener<String>() {
			@Override
			public void onSuccess(String result) {
				// Parses with Message.GSON directly, whereas the other response paths use
				// Message.fromJson.
				vn.lanbevan.sdk.lib.Message message = vn.lanbevan.sdk.lib.Message.GSON.fromJson(result,
						vn.lanbevan.sdk.lib.Message.class);
				if (message != null) {
					if ("103".equals(message.getCode())) {
						ModelNTP ntp = message.getDataObject(ModelNTP.class);
						if (ntp != null) {
							if (ntp.getTimestamps() > 0) {
								setdTime(ntp.getTimestamps() - System.currentTimeMillis() / 1000);
							}
						}
					}
				}
			}

			@Override
			public void onFail(String reason) {
				mLogger.d(TAG, "onFail reason = " + reason);
			}
		});
	}

	public void registerQuickly(final String phoneNo, final ResultListener<String> callback) {
		strAPIName = "register quickly api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user"); // control user: user account
		parameters.putString("func", "register_quickly"); // func is
															// register_quickly
		parameters.putString("phone", phoneNo); // implement number phone

		// call() adds the general fields, otp and token after these three parameters.
		call(parameters, callback);
	}

	/**
	 * registerGuest
	 * 
	 * @param callback
	 */
	public void registerGuest(final ResultListener<String> callback) {
		strAPIName = "register guest api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "register_guest");
		call(parameters, callback);
	}

	/**
	 * getinfo mobo user
	 * 
	 * @param accessToken
	 * @param callback
	 */
	public void getInfo(final String accessToken, final ResultListener<String> callback) {
		strAPIName = "get info api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "get_info");
		parameters.putString("access_token", accessToken);
		call(parameters, callback);
	}

	/**
	 * store device token
	 * 
	 * @param accessToken
	 * @param info
	 * @param deviceToken
	 * @param env 
	 * @param callback
	 */
	public void storeDeviceToken(final String accessToken, final String info, final String deviceToken, final String env,
			final ResultListener<String> callback) {
		strAPIName = "store device token api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "store_device_token");
		parameters.putString("access_token", accessToken);
		parameters.putString("device_token", deviceToken);
		parameters.putString("info", info);
		parameters.putString("env", env);
		// Goes through callWithoutNotify, so no waiting dialog is shown and "104" or "-3" replies
		// do not force a logout.
		callWithoutNotify(parameters, callback);
	}

	public void authorizeFacebook(final String fbAccessToken, final ResultListener<String> callback) {
		strAPIName = "authorize facebook api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "authorize_facebook");
		parameters.putString("fb_access_token", fbAccessToken);
		call(parameters, callback);
	}

	public void registerFacebook(final String fbAccessToken, final String phone, final ResultListener<String> callback) {
		strAPIName = "register facebook api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "register_facebook");
		parameters.putString("fb_access_token", fbAccessToken);
		parameters.putString("phone", phone);
		call(parameters, callback);
	}

	public void mapAccountFacebook(final String phone, final String password, final String fbAccessToken,
			final ResultListener<String> callback) {
		strAPIName = "map account facebook api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "map_account_facebook");
		parameters.putString("phone", phone);
		// The password is passed through SecurityUtils.getMD5 before sending; every other method
		// taking a password does the same.
		parameters.putString("password", SecurityUtils.getMD5(password));
		parameters.putString("fb_access_token", fbAccessToken);
		call(parameters, callback);
	}

	public void checkPhone(String phone, final ResultListener<String> callback) {
		strAPIName = "check phone api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "check_phone");
		parameters.putString("phone", phone);
		call(parameters, callback);
	}
	
	public void checkPhoneService(String phone, final ResultListener<String> callback) {
		strAPIName = "check phone api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "check_phone_service");
		parameters.putString("phone", phone);
		call(parameters, callback);
	}

	public void sendCodeActive(String phone, String accessToken, final ResultListener<String> callback) {
		strAPIName = "send code active api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "send_code_active");
		parameters.putString("phone", phone);
		parameters.putString("access_token", accessToken);
		call(parameters, callback);
	}

	public void sendCodeForget(String phone, final ResultListener<String> callback) {
		strAPIName = "send code forget api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "send_code_forget");
		parameters.putString("phone", phone);
		call(parameters, callback);
	}

	public void checkMoboId(String moboId, final ResultListener<String> callback) {
		strAPIName = "check moboId api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "check_mobo_id");
		parameters.putString("mobo_id", moboId);
		call(parameters, callback);
	}

	public void authorizeDevice(final ResultListener<String> callback) {
		strAPIName = "authorize device api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "authorize_device");
		call(parameters, callback);
	}
	
	public void getAccountTrial(final ResultListener<String> callback) {
		strAPIName = "get account trial api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "get_account_trial");
		// Uses callWithoutNotify, so an unparseable reply reaches no callback and is only logged.
		callWithoutNotify(parameters, callback);
	}

	public void authorize(String phoneNo, String password, final ResultListener<String> callback) {
		strAPIName = "authorize api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "authorize");
		parameters.putString("phone", phoneNo);
		parameters.putString("password", SecurityUtils.getMD5(password));
		call(parameters, callback);
	}

	public void authorizeMapAccount(String phoneNo, String password,
			String accessToken, final ResultListener<String> callback) {
		strAPIName = "authorize api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "authorize_service_map");
		parameters.putString("access_token", accessToken);
		parameters.putString("phone", phoneNo);
		parameters.putString("password", SecurityUtils.getMD5(password));
		call(parameters, callback);
	}

	/*
	 * {"control":"user","func":"update_channel", "access_token":"xxxxxxxxxx",
	 * "channel_app":"mobo", "referrer": "123"}
	 */
	public void updateChannel(String channel, String referrer,
			String access_token, final ResultListener<String> callback) {
		strAPIName =  "update channel api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "update_channel");
		parameters.putString("channel_app", channel);
		parameters.putString("referrer", referrer);
		parameters.putString("access_token", access_token);
		callWithoutNotify(parameters, callback);
	}

	public void logout(String access_token, final ResultListener<String> callback) {
		strAPIName =  "logout api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "logout");
		parameters.putString("access_token", access_token);
		// Logout is the one callWithoutNotify request that shows the waiting dialog and receives
		// the raw result even when the reply cannot be parsed.
		callWithoutNotify(parameters, callback);
	}

	public void updateInfo(String access_token, String fullname, File avatar,
			String birthday, String gender, ResultListener<String> callback) {
		strAPIName =  "update info api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "update_info");
		parameters.putString("access_token", access_token);
		parameters.putString("fullname", fullname);
		parameters.putString("birthday", birthday);
		parameters.putString("gender", gender);
		// Without an avatar the fields go through call(); with one, callPutFile sends the same
		// signed fields plus the file.
		if (avatar == null) {
			call(parameters, callback);
		} else {
			callPutFile(parameters, avatar, callback);
		}
	}

	public void changePassword(String mobo_id, String oldPassword, String newPassword,
			String access_token, ResultListener<String> callback) {
		strAPIName =  "change password api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "change_password");
		parameters.putString("mobo_id", mobo_id);
		parameters.putString("old_password", SecurityUtils.getMD5(oldPassword));
		parameters.putString("new_password", SecurityUtils.getMD5(newPassword));
		parameters.putString("access_token", access_token);
		call(parameters, callback);
	}

	public void forgotPassword(String activeCode, String password, String phoneNo,
			ResultListener<String> callback) {
		strAPIName =  "forgot password api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "forgot_password");
		parameters.putString("active_code", activeCode);
		parameters.putString("password", SecurityUtils.getMD5(password));
		parameters.putString("phone", phoneNo);
		call(parameters, callback);
	}

	public void getLink(String accessToken, ResultListener<String> callback) {
		strAPIName =  "get link api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "event");
		parameters.putString("func", "get_link");
		parameters.putString("access_token", accessToken);
		call(parameters, callback);
	}

	 public void activeAccount(String moboId, String activeCode, String password,
	 String accessToken, ResultListener<String> callback) {
		strAPIName =  "active account api";
	 Bundle parameters = new Bundle();
	 parameters.putString("control", "user");
	 parameters.putString("func", "active_account");
	 parameters.putString("mobo_id", moboId);
	 parameters.putString("active_code", activeCode);
	 parameters.putString("access_token", accessToken);
	 parameters.putString("password", SecurityUtils.getMD5(password));
	 call(parameters, callback);
	}

	public void linkFacebook(String accessToken, String fbAccessToken,
			ResultListener<String> callback) {
		strAPIName =  "link facebook api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "link_facebook");
		parameters.putString("access_token", accessToken);
		parameters.putString("fb_access_token", fbAccessToken);
		call(parameters, callback);
	}

	public void addService(String accessToken, String fullname,
			ResultListener<String> callback) {
		strAPIName =  "add service api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "add_service");
		parameters.putString("access_token", accessToken);
		parameters.putString("fullname", fullname);
		call(parameters, callback);
	}

	public void authorizeService(String tokenLogin, String moboID,
			String moboServiceID, String accessToken,
			ResultListener<String> callback) {
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "authorize_service");
		parameters.putString("token_login", tokenLogin);
		parameters.putString("mobo_id", moboID);
		parameters.putString("mobo_service_id", moboServiceID);
		parameters.putString("access_token", accessToken);
		// strAPIName is not set in this method, so its log lines carry the label of whichever API
		// method ran before it.
		call(parameters, callback);

	}

	public void listService(String accessToken, ResultListener<String> callback) {
		strAPIName =  "list service api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "user");
		parameters.putString("func", "list_service");
		parameters.putString("access_token", accessToken);
		call(parameters, callback);
	}

	public void information(String info, String env, String isFirst, String identify,
			ResultListener<String> callback) {
		strAPIName =  "information api";
		Bundle parameters = new Bundle();
		parameters.putString("control", "init");
		parameters.putString("func", "information");
		parameters.putString("identify", identify);
		parameters.putString("is_first", isFirst);
		parameters.putString("info", info);
		parameters.putString("env", env);
		// The "information" func makes call() store the generated otp in ModelIdentify.
		call(parameters, callback);
	}

	public void appsflyer(String json, String accessToken, ResultListener<String> callback) {
		strAPIName =  "appsflyer";
		Bundle parameters = new Bundle();
		parameters.putString("control", "tracking");
		parameters.putString("func", "appsflyer");
		parameters.putString("json", json);
		parameters.putString("access_token", accessToken);
		// Tracking data goes through callWithoutNotify, so it shows no dialog and skips the
		// _handler session checks.
		callWithoutNotify(parameters, callback);
	}
}
