package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of init/information: the (encrypted) device id, the multi-account flag and, for 600001/600002, the update
 * link and text.
 */
public class ModelInformation {
	@SerializedName("is_multi")
	private boolean isMulti;
	@SerializedName("device_id")
	private String deviceId;
	@SerializedName("link")
	private String link;
	@SerializedName("message")
	private String message;

	public boolean isMulti() {
		return isMulti;
	}

	public void setMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "ModelInformation [isMulti=" + isMulti + ", deviceId=" + deviceId + ", link=" + link + ", message="
				+ message + "]";
	}
}
