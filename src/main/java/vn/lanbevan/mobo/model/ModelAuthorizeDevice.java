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

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMoboId() {
		return moboId;
	}

	public void setMoboId(String moboId) {
		this.moboId = moboId;
	}

	public String getAcccessToken() {
		return acccessToken;
	}

	public void setAcccessToken(String acccessToken) {
		this.acccessToken = acccessToken;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	@Override
	public String toString() {
		return "ModelAuthorizeDevice [phone=" + phone + ", moboId=" + moboId + ", acccessToken=" + acccessToken
				+ ", fullName=" + fullName + ", isActive=" + isActive + "]";
	}
}
