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

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getMoboId() {
		return moboId;
	}

	public void setMoboId(String moboId) {
		this.moboId = moboId;
	}

	@Override
	public String toString() {
		return "ModelRegisterFacebook [fullname=" + fullname + ", accessToken=" + accessToken + ", moboId=" + moboId
				+ "]";
	}
}
