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

	public void setMessage(String message) {
		this.message = message;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toString() {
		return "ModelSendCode [message=" + message + ", content=" + content + ", phone=" + phone + "]";
	}
}
