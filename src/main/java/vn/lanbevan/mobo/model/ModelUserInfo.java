package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

/**
 * User information like name, media url, smartfox address
 *
 */
public class ModelUserInfo {
    /**
     * This key is "full_name" with an underscore, whereas the other models use "fullname". The
     * mapping cannot be shared with them.
     */
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("media_url")
    private String mediaUrl;
    /**
     * Stored as the raw string from the JSON. No address parsing or checking happens here.
     */
    @SerializedName("smartfox_ip")
    private String smartfoxIp;

    /**
     * get full name
     * @return full name
     */
    public String getFullName() {
	return fullName;
    }

    /**
     * set full name
     * @param fullName
     */
    public void setFullName(String fullName) {
	this.fullName = fullName;
    }

    /**
     * get smartfox ip
     * 
     * @return
     */
    public String getSmartfoxIp() {
	return smartfoxIp;
    }

    /**
     * set smartfox ip
     * 
     * @param smartfoxIp
     */
    public void setSmartfoxIp(String smartfoxIp) {
	this.smartfoxIp = smartfoxIp;
    }

    /**
     * get media url
     * 
     * @return
     */
    public String getMediaUrl() {
	return mediaUrl;
    }

    /**
     * set media url
     * 
     * @param mediaUrl
     */
    public void setMediaUrl(String mediaUrl) {
	this.mediaUrl = mediaUrl;
    }

    @Override
    public String toString() {
	return "ModelUserInfo [fullName=" + fullName + ", mediaUrl=" + mediaUrl
		+ ", smartfoxIp=" + smartfoxIp + "]";
    }

}
