package vn.lanbevan.mobo.model;

public class ModelForgetPass {
	private String mobo_id;
	private String fullname;
	private String access_token;

	public String getMobo_id() {
		return mobo_id;
	}

	public String getFullname() {
		return fullname;
	}

	public String getAccess_token() {
		return access_token;
	}
}
