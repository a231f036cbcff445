package vn.lanbevan.mobo.model;

public class ModelForgetPass {
	private String mobo_id;
	private String fullname;
	private String access_token;

	public String getMobo_id() {
		return mobo_id;
	}

	public void setMobo_id(String mobo_id) {
		this.mobo_id = mobo_id;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	@Override
	public String toString() {
		return "ModelForgetPass [mobo_id=" + mobo_id + ", fullname=" + fullname + ", access_token=" + access_token
				+ "]";
	}
}
