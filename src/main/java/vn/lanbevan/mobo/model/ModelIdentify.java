/*
 * Single shared holder of device and account identifiers, which Gson can serialize under
 * snake_case keys for the annotated fields. One object is created lazily by getInstance and then
 * reused, so values set by one caller are seen by every later caller. Fields without annotations,
 * such as the otp text, did1, did2 and imei, use their own field names as JSON keys under Gson's
 * default naming.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class ModelIdentify {

	/**
	 * Package-visible, so code in this package can replace or reset the shared object directly.
	 */
	static ModelIdentify instance = null;

	@SerializedName("account")
	private String account;
	@SerializedName("adv_id")
	private String advId;
	@SerializedName("serial_no")
	private String serialNo;
	@SerializedName("sim_id")
	private String simID;
	@SerializedName("android_id")
	private String androidId;
	@SerializedName("did_current")
	private String didCurrent;
	private String did1;
	private String did2;

	/**
	 * Reached through getOtp and setOtp rather than its field name; under default Gson settings it
	 * would appear in JSON as otpStr.
	 */
	private String otpStr;

	public static ModelIdentify getInstance() {
		if (instance == null) {
			instance = new ModelIdentify();
		}
		return instance;
	}

	public String getOtp() {
		return otpStr;
	}

	public void setOtp(String otpStr) {
		this.otpStr = otpStr;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAdvId() {
		return advId;
	}

	public void setAdvId(String advId) {
		this.advId = advId;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getSimID() {
		return simID;
	}

	public void setSimID(String simID) {
		this.simID = simID;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getDid1() {
		return did1;
	}

	public void setDid1(String did1) {
		this.did1 = did1;
	}

	public String getDid2() {
		return did2;
	}

	public void setDid2(String did2) {
		this.did2 = did2;
	}

	public String getDidCurrent() {
		return didCurrent;
	}

	public void setDidCurrent(String didCurrent) {
		this.didCurrent = didCurrent;
	}

	/**
	 * Declared here, apart from the other fields; with no annotation its JSON key is simply imei.
	 */
	private String imei;
    @SerializedName("mac_address")
    private String macAddress;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

    public String getMacAddress() {
		return macAddress;
	}

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
