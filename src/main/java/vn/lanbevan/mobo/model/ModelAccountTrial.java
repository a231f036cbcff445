/*
 * Gson-mapped holder for a JSON object with the keys mobo_id and temporary; both values are kept
 * as strings and read or replaced through plain getters and setters.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class ModelAccountTrial {
	@SerializedName("mobo_id")
	private String moboId;
	@SerializedName("temporary")
	private String temporary;

	public String getMoboId() {
		return moboId;
	}

	public void setMoboId(String moboId) {
		this.moboId = moboId;
	}

	public String getTemporary() {
		return temporary;
	}

	public void setTemporary(String temporary) {
		this.temporary = temporary;
	}

	@Override
	public String toString() {
		return "ModelAuthorize [moboId=" + moboId + ", temporary=" + temporary
				+ "]";
	}
}
