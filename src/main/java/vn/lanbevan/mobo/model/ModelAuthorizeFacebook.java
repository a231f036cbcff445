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

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMoboId() {
		return moboId;
	}

	public void setMoboId(String moboId) {
		this.moboId = moboId;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	@Override
	public String toString() {
		return "ModelAuthorizeFacebook [accessToken=" + accessToken + ", fullname=" + fullname + ", phone=" + phone
				+ ", moboId=" + moboId + ", isActive=" + isActive + "]";
	}
}
