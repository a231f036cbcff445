/*
 * Process-wide store of the signed-in user's account, Facebook and server-provided profile data.
 * Most string fields start as empty text, so checks compare with "" as well as null. syncDB writes
 * five user fields to Preference under mobo_sdk_ keys and moveFromDBToModelMoboUserInfo reads the
 * same five back, so both must agree on key names and on the "1"/"0" encoding of the active flag.
 * The clear methods reset different subsets, and reading the phone number or the flash value
 * changes the stored field.
 */
package vn.lanbevan.mobo.model;

import android.app.Activity;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.sdk.lib.Logger;
import vn.lanbevan.sdk.lib.Preference;

/**
 * This singleton class is user to keep all information of Mobo user. See
 * Preference to check how we store in local storage
 * 
 */
public class ModelMoboUserInfo {
    
    private final static String TAG = "ModelMoboUserInfo";
    
    
    private static ModelMoboUserInfo instance = null;

    private String userId = "";

    /**
     * Unlike its neighbours this starts null, and toString prints it as null until it is set.
     */
    private String userServiceId;

    private String userPhoneNo = "";

    private String userFullName = "";
    private String userPassword = "";
    private String userAccessToken = "";
    private String userAvatar = "";
    private String userDeviceToken = "";
    private boolean isUserActive = false;
    
    private String userFbId = "";
    private String userFbFullName = "";
    private String userFbAvatar = "";
    private String userFbAccessToken = "";
    private boolean isUserFbLogin = false;
    
    
    private String moboFullName = "";
    private String moboMediaURL = "";
    private String moboSmartfoxIp = "";
    
    /**
     * One-shot message: getFlash hands it out once and then resets it to "".
     */
    private String flash = "";
    private boolean isMulti = false;
    private boolean isMap = false;
    
    private ModelMoboUserInfo() {
    }
    
    public String getAppsflyer() {
		return appsflyer;
	}
    
    public void setAppsflyer(String appsflyer) {
		this.appsflyer = appsflyer;
	}
    /**
     * Declared after its accessors; syncDB does not save it and toString does not print it.
     */
    private String appsflyer;

    
    public boolean isMap() {
		return isMap;
	}
    
    public void setMap(boolean isMap) {
		this.isMap = isMap;
	}
    
    /**
     * Each instance builds its own logger from the SDK version; it reports the empty phone number
     * and load failures.
     */
    Logger mLogger = new Logger(MEUtil.getSdkVersion());


    /**
     * Lazily creates the sole instance; the private constructor keeps other code from making more.
     */
    public static ModelMoboUserInfo getInstance() {
	if (instance == null) {
	    instance = new ModelMoboUserInfo();
	}

	return instance;
    }

    public boolean isMulti() {
	return isMulti;
    }

    public void setMultiFlag(boolean isMulti) {
	this.isMulti = isMulti;
    }

    /**
     * Picks a display name: an active user gets the full name, otherwise the id, and each falls
     * back to the raw phone field when null or empty. For example, an inactive user with userId ""
     * and phone "0912" gets "0912". The field is read directly, so the number is not reformatted
     * here.
     */
    public String getSayHelloUser() {
	if (isUserActive) {
	    if (userFullName != null && !"".equals(userFullName)) {
		return userFullName;
	    } else {
		return userPhoneNo;
	    }
	} else {
	    if (userId != null && !"".equals(userId)) {
		return userId;
	    } else {
		return userPhoneNo;
	    }
	}
    }

    public String getUserId() {
	return userId;
    }

    public void setUserId(String userId) {
	this.userId = userId;
    }

    public String getUserServiceId() {
	return userServiceId;
    }

    public void setUserServiceId(String userServiceId) {
	this.userServiceId = userServiceId;
    }

    /**
     * Delegates to formatPhoneNumber, so merely reading the number rewrites the stored field into
     * local form.
     */
    public String getUserPhoneNo() {
	    return formatPhoneNumber();
    }
    
    /**
     * check start with +, remove +
     */
    public String formatPhoneNumber() {
	// A null or empty number skips formatting, logs an error and is returned unchanged.
	if (userPhoneNo != null && !"".equals(userPhoneNo)) {
	    
	    if (userPhoneNo.startsWith("+")) {
		userPhoneNo = userPhoneNo.replaceFirst("\\+", "");
	    }
	    // Runs after the plus is stripped, so "+84912" becomes "84912" and then "0912".
	    // replaceFirst only hits the leading 84 because the string is known to start with it.
	    if (userPhoneNo.startsWith("84")) {
		userPhoneNo = userPhoneNo.replaceFirst("84", "0");
	    }	    	    
	} else {
	    mLogger.e(TAG, "Userphone No is null");
	}
	
	return userPhoneNo;
    }

    public void setUserPhoneNo(String userPhoneNo) {
	this.userPhoneNo = userPhoneNo;
    }

    public String getUserFullName() {
	return userFullName;
    }

    public void setUserFullName(String userFullName) {
	this.userFullName = userFullName;
    }

    public String getUserPassword() {
	return userPassword;
    }

    public void setUserPassword(String userPassword) {
	this.userPassword = userPassword;
    }

    public String getUserAccessToken() {
	return userAccessToken;
    }

    public void setUserAccessToken(String userAccessToken) {
	this.userAccessToken = userAccessToken;
    }

    public String getUserAvatar() {
	return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
	this.userAvatar = userAvatar;
    }

    public String getUserDeviceToken() {
	return userDeviceToken;
    }

    public void setUserDeviceToken(String userDeviceToken) {
	this.userDeviceToken = userDeviceToken;
    }

    public boolean isUserActive() {
	return isUserActive;
    }

    public void setUserActive(boolean isUserActive) {
	this.isUserActive = isUserActive;
    }

    public String getUserFbId() {
	return userFbId;
    }

    public void setUserFbId(String userFbId) {
	this.userFbId = userFbId;
    }

    public String getUserFbFullName() {
	return userFbFullName;
    }

    public void setUserFbFullName(String userFbFullName) {
	this.userFbFullName = userFbFullName;
    }

    public String getUserFbAvatar() {
	return userFbAvatar;
    }

    public void setUserFbAvatar(String userFbAvatar) {
	this.userFbAvatar = userFbAvatar;
    }

    public String getUserFbAccessToken() {
	return userFbAccessToken;
    }

    public void setUserFbAccessToken(String userFbAccessToken) {
	this.userFbAccessToken = userFbAccessToken;
    }

    public boolean isUserFbLogin() {
	return isUserFbLogin;
    }

    public void setUserFbLogin(boolean isUserFbLogin) {
	this.isUserFbLogin = isUserFbLogin;
    }

    /**
     * Read-and-clear: the first call returns the message and every later call returns "" until
     * setFlash runs again.
     */
    public String getFlash() {
	String temp = flash;
	flash = "";
	return temp;
    }

    public void setFlash(String flash) {
	this.flash = flash;
    }

    public String getMoboFullName() {
	return moboFullName;
    }

    public void setMoboFullName(String moboFullName) {
	this.moboFullName = moboFullName;
    }

    public String getMoboMediaURL() {
	return moboMediaURL;
    }

    public void setMoboMediaURL(String moboMediaURL) {
	this.moboMediaURL = moboMediaURL;
    }

    public String getMoboSmartfoxIp() {
	return moboSmartfoxIp;
    }

    public void setMoboSmartfoxIp(String moboSmartfoxIp) {
	this.moboSmartfoxIp = moboSmartfoxIp;
    }

    public void clearUserFbInfo() {
		this.userFbId = "";
		this.userFbFullName = "";
		this.userFbAvatar = "";
		this.userFbAccessToken = "";
		this.isUserFbLogin = false;
	}
    /**
     * Resets the core account fields and the active flag but keeps userServiceId, the Facebook
     * data, the mobo profile values, flash, appsflyer and the multi and map flags.
     */
    public void clearUserInfo() {
	this.userId = "";
	this.userPhoneNo = "";
	this.userFullName = "";
	this.userPassword = "";
	this.userAccessToken = "";
	this.userAvatar = "";
	this.userDeviceToken = "";
	this.isUserActive = false;
    }

    /**
     * Narrower reset through the singleton: drops the token, avatar, device token and password but
     * keeps the id, phone, full name and active state.
     */
    public void clearUserInfo2() {
	getInstance().setUserAccessToken("");
	getInstance().setUserAvatar("");
	getInstance().setUserDeviceToken("");
	getInstance().setUserPassword("");
    }

    /**
     * Move all neccessary information data into Preference (database in local)
     */
    public void syncDB() {
	// Each value is saved as text; the phone saved is whatever the field holds, which is in local
	// form only if getUserPhoneNo or formatPhoneNumber ran before.
	Preference.getInstance().save("mobo_sdk_user_id", userId);
	Preference.getInstance().save("mobo_sdk_fullname", userFullName);
	Preference.getInstance().save("mobo_sdk_phone_number", userPhoneNo);
	Preference.getInstance().save("mobo_sdk_access_token", userAccessToken);
	// The boolean is stored as "1" or "0"; the loader treats only "1" as active.
	Preference.getInstance().save("mobo_sdk_is_active", isUserActive ? "1" : "0");
    }

    /**
     * Lists most fields but leaves out appsflyer, isMulti and isMap.
     */
    @Override
    public String toString() {
	return "ModelMoboUserInfo [userId=" + userId + ", userServiceId="
		+ userServiceId + ", userPhoneNo=" + userPhoneNo
		+ ", userFullName=" + userFullName + ", userPassword="
		+ userPassword + ", userAccessToken=" + userAccessToken
		+ ", userAvatar=" + userAvatar + ", userDeviceToken="
		+ userDeviceToken + ", isUserActive=" + isUserActive
		+ ", userFbId=" + userFbId + ", userFbFullName="
		+ userFbFullName + ", userFbAvatar=" + userFbAvatar
		+ ", userFbAccessToken=" + userFbAccessToken
		+ ", isUserFbLogin=" + isUserFbLogin + ", moboFullName="
		+ moboFullName + ", moboMediaURL=" + moboMediaURL + ", moboSmartfoxIp=" +
		moboSmartfoxIp + ", flash=" + flash + "]";
    }
    
    /**
     * Move info data from local storage to model
     */
    public void moveFromDBToModelMoboUserInfo() {
	try {
	    // Needs MoboSDK to hold an activity; if it is null, the resulting exception is caught
	    // below and nothing is loaded.
	    Activity activity = MoboSDK.getInstance().getActivity();
	    // Calls the context-taking getInstance, with the application context rather than the
	    // activity, before the no-argument calls that follow.
	    Preference.getInstance(activity.getApplicationContext());
	    
	    String moboid = Preference.getInstance().get("mobo_sdk_user_id");
	    // Each stored value is applied only when non-empty, so an empty or missing key leaves the
	    // current field untouched rather than clearing it.
	    if (moboid != null && !"".equals(moboid)) {
		getInstance().setUserId(moboid);
	    }
	    
	    String fullname = Preference.getInstance().get("mobo_sdk_fullname");
	    if (fullname != null && !"".equals(fullname)) {
		getInstance().setUserFullName(fullname);
	    }
	    
	    String accessToken = Preference.getInstance().get("mobo_sdk_access_token");
	    if (accessToken != null && !"".equals(accessToken)) {
		getInstance().setUserAccessToken(accessToken);
	    }
	    
	    String phone = Preference.getInstance().get("mobo_sdk_phone_number");
	    if (phone != null && !"".equals(phone)) {
		getInstance().setUserPhoneNo(phone);
	    }
	    
	    String active = Preference.getInstance().get("mobo_sdk_is_active");
	    // Only turns the flag on; a stored "0" leaves a value that is already true as it is.
	    if (active != null && "1".equals(active)) {
		getInstance().setUserActive(true);
	    }
	    
	} catch (Exception e) {
	    // A failure partway through keeps the fields already read and leaves the rest unchanged.
	    mLogger.e(TAG, "Get info from db error: " + e.getMessage());
	}
    }

}
