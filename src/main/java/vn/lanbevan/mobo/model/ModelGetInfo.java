package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of user/get_info. birthday is dd/MM/yyyy, gender "male", "female" or "other".
 */
public class ModelGetInfo {
	@SerializedName("mobo_id")
	private String moboId;
	@SerializedName("fullname")
	private String fullname;
	@SerializedName("birthday")
	private String birthday;
	@SerializedName("gender")
	private String gender;
	@SerializedName("facebook_id")
	private String facebookId;
	@SerializedName("facebook_name")
	private String facebookName;

	public String getMoboId() {
		return moboId;
	}

	public String getFullname() {
		return fullname;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public String getFacebookName() {
		return facebookName;
	}
}
