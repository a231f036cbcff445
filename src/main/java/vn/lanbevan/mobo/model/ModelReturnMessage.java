package vn.lanbevan.mobo.model;

import vn.lanbevan.sdk.lib.Message;

/**
 * A server reply (or a keyboard command, message null) with the tag of the request it answers.
 */
public class ModelReturnMessage {
	private int tag;
	private Message message;

	public ModelReturnMessage(int tag, Message message) {
		this.tag = tag;
		this.message = message;
	}

	public int getTag() {
		return tag;
	}

	public Message getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "ModelReturnMessage [tag=" + tag + ", message=" + message + "]";
	}
}
