package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Manual activation: send the SMS content to phone.
 */
public class ModelSendCode {
	@SerializedName("message")
	private String message;
	@SerializedName("content")
	private String content;
	@SerializedName("phone")
	private String phone;

	public String getMessage() {
		return message;
	}

	public String getContent() {
		return content;
	}

	public String getPhone() {
		return phone;
	}
}
