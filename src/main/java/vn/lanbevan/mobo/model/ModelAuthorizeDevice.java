package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * One account the device has logged in with (authorize_device).
 */
public class ModelAuthorizeDevice {
	@SerializedName("phone")
	private String phone;
	@SerializedName("mobo_id")
	private String moboId;
	@SerializedName("access_token")
	private String acccessToken;
	@SerializedName("fullname")
	private String fullName;
	@SerializedName("is_active")
	private boolean isActive;

	public String getPhone() {
		return phone;
	}

	public String getMoboId() {
		return moboId;
	}

	public String getAcccessToken() {
		return acccessToken;
	}

	public String getFullName() {
		return fullName;
	}

	public boolean getIsActive() {
		return isActive;
	}
}
