package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Server clock (unix seconds) of user/ntp.
 */
public class ModelNTP {
	@SerializedName("timestamps")
	private long timestamps;

	public long getTimestamps() {
		return timestamps;
	}
}
