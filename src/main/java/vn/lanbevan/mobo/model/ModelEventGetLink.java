package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class ModelEventGetLink {
	@SerializedName("link")
	private String link;

	public String getLink() {
		return link;
	}
}
