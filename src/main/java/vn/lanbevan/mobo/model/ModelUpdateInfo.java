/*
 * Gson-mapped reply to an info update that keeps only the returned mobo_id string, with a toString
 * for logging.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class ModelUpdateInfo {
	@SerializedName("mobo_id")
	private String moboId;

	public String getMoboId() {
		return moboId;
	}

	public void setMoboId(String moboId) {
		this.moboId = moboId;
	}

	@Override
	public String toString() {
		return "ModelUpdateInfo [moboId=" + moboId + "]";
	}
}
