package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * The data of Facebook Graph's {id}/picture?redirect=false.
 */
public class ModelFacebookAvatar {
	@SerializedName("url")
	private String url;

	public String getUrl() {
		return url;
	}
}
