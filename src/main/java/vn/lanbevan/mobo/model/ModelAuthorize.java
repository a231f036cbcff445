/*
 * Gson-mapped holder for an authorization reply, binding access_token, mobo_id and fullname to
 * string fields that callers read through getters.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class ModelAuthorize {
	/**
	 * Gson matches on the annotation value, so the field acccessToken can be renamed without
	 * changing the JSON key access_token.
	 */
	@SerializedName("access_token")
	private String acccessToken;
	@SerializedName("mobo_id")
	private String moboId;
	@SerializedName("fullname")
	private String fullName;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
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
		return "ModelAuthorize [moboId=" + moboId + ", acccessToken="
				+ acccessToken + ", fullName=" + fullName + "]";
	}
}
