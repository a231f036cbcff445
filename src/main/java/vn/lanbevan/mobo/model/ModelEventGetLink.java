package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class ModelEventGetLink {
	@SerializedName("link")
	private String link;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public String toString() {
		return "ModelEventGetLink [link=" + link + "]";
	}
}
