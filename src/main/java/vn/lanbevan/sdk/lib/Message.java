package vn.lanbevan.sdk.lib;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * The servers' reply envelope: {"code": ..., "message": ..., "data": ...}.
 */
public class Message {
	public static final Gson GSON = new Gson();

	@SerializedName("code")
	private String code;
	@SerializedName("message")
	private String message;
	@SerializedName("data")
	private JsonElement data;

	/** Like GSON.fromJson, but null for malformed JSON. */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJson(Object o) {
		return GSON.toJson(o);
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public JsonElement getData() {
		return data;
	}

	public <T> T getDataObject(Class<T> cls) {
		return GSON.fromJson(data, cls);
	}

	public <T> T getDataObject(Type type) {
		return GSON.fromJson(data, type);
	}

	@Override
	public String toString() {
		return "Message [code=" + code + ", message=" + message + ", data=" + data + "]";
	}
}
