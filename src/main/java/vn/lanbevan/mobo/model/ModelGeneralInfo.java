package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * The general data handed as JSON to the payment and event SDKs (keys read by PaymentSDKProperties and
 * SDKProperties).
 */
public class ModelGeneralInfo {
	private static ModelGeneralInfo instance = null;

	@SerializedName("channel")
	private String channel;
	@SerializedName("version")
	private String version;
	@SerializedName("lang")
	private String language;
	@SerializedName("device_id")
	private String deviceId;
	@SerializedName("app")
	private String appName;
	@SerializedName("telco")
	private String telco;
	@SerializedName("user_agent")
	private String userAgent;
	@SerializedName("platform")
	private String platform;
	@SerializedName("ip_user")
	private String ipUser;
	@SerializedName("phone")
	private String phoneNo;
	@SerializedName("secret_key")
	private String secretKey;
	@SerializedName("facebook_id")
	private String facebookId;
	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("mobo_id")
	private String moboId;
	@SerializedName("dtime")
	private long dTime;

	private ModelGeneralInfo() {
	}

	public static ModelGeneralInfo getInstance() {
		if (instance == null) {
			instance = new ModelGeneralInfo();
		}
		return instance;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setTelco(String telco) {
		this.telco = telco;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setIpUser(String ipUser) {
		this.ipUser = ipUser;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setMoboId(String moboId) {
		this.moboId = moboId;
	}

	public void setDTime(long dTime) {
		this.dTime = dTime;
	}

	@Override
	public String toString() {
		return "ModelGeneralInfo [channel=" + channel + ", version=" + version + ", lang=" + language + ", deviceId="
				+ deviceId + ", app=" + appName + ", moboId=" + moboId + ", dTime=" + dTime + "]";
	}
}
