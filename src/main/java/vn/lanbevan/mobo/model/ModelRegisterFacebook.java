package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class ModelRegisterFacebook {
	@SerializedName("fullname")
	private String fullname;
	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("mobo_id")
	private String moboId;

	public String getFullname() {
		return fullname;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getMoboId() {
		return moboId;
	}
}
