package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class ModelAuthorizeFacebook {
	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("fullname")
	private String fullname;
	@SerializedName("phone")
	private String phone;
	@SerializedName("mobo_id")
	private String moboId;
	@SerializedName("is_active")
	private boolean isActive;

	public String getAccessToken() {
		return accessToken;
	}

	public String getFullname() {
		return fullname;
	}

	public String getPhone() {
		return phone;
	}

	public String getMoboId() {
		return moboId;
	}

	public boolean isActive() {
		return isActive;
	}
}
