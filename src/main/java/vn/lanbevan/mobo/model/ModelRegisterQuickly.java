/*
 * Gson-mapped result holding mobo_id, access_token, fullname and phone as strings, each read and
 * replaced through its own getter and setter; any key absent from the JSON leaves its field null.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Information return from register
 *
 */
public class ModelRegisterQuickly {
	@SerializedName("mobo_id")
	private String moboId;
	@SerializedName("access_token")
	private String acccessToken;
	@SerializedName("fullname")
	private String fullname;
	/**
	 * The phone is kept as the server sends it; no formatting like that in ModelMoboUserInfo is
	 * applied here.
	 */
	@SerializedName("phone")
	private String phone;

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

	public String getAcccessToken() {
		return acccessToken;
	}

	public void setAcccessToken(String acccessToken) {
		this.acccessToken = acccessToken;
	}

	@Override
	public String toString() {
		return "ModelRegisterQuickly [moboId=" + moboId + ", acccessToken="
				+ acccessToken + ", fullname=" + fullname + ", phone=" + phone
				+ "]";
	}
}
