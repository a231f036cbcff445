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

	public void setMoboId(String moboId) {
		this.moboId = moboId;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getFacebookName() {
		return facebookName;
	}

	public void setFacebookName(String facebookName) {
		this.facebookName = facebookName;
	}

	@Override
	public String toString() {
		return "ModelGetInfo [moboId=" + moboId + ", fullname=" + fullname + ", birthday=" + birthday + ", gender="
				+ gender + ", facebookId=" + facebookId + ", facebookName=" + facebookName + "]";
	}
}
