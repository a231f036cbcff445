package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped log record with a device_id string and two Integer values, status and upload, each
 * readable and settable on its own.
 */
public class ModelLog {
	@SerializedName("device_id")
	private String deviceId;
	/**
	 * Boxed Integer rather than int, so a missing key or unset value stays null and callers that
	 * unbox must check for it first.
	 */
	@SerializedName("status")
	private Integer status;
	@SerializedName("upload")
	private Integer upload;

	public ModelLog() {
	}

	public String getDeviceId() {
		return deviceId;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getUpload() {
		return upload;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setUpload(Integer upload) {
		this.upload = upload;
	}

	@Override
	public String toString() {
		return "ModelLog [deviceId=" + deviceId + ", status=" + status
				+ ", upload=" + upload + "]";
	}

}
