/*
 * Gson-mapped holder for a reply carrying mobo_id and fullname, both stored as strings; toString
 * prints both values for logging.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class ModelChekPhone {
	/**
	 * Any key missing from the JSON leaves its field null.
	 */
	@SerializedName("mobo_id")
	private String moboId;
	@SerializedName("fullname")
	private String fullname;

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

	@Override
	public String toString() {
		return "ModelChekPhone [moboId=" + moboId + ", fullname=" + fullname
				+ "]";
	}

}
