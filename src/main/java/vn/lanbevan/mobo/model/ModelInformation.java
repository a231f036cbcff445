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

	public String getDeviceId() {
		return deviceId;
	}

	public String getLink() {
		return link;
	}

	public String getMessage() {
		return message;
	}
}
