package vn.me.hwcagame.stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import vn.me.hwcagame.stubs.StandIns.Call;
import vn.me.hwcagame.stubs.StandIns.Reply;

/**
 * Stands in for the Mobo account API at graph.mobo.vn, as vn.lanbevan.mobo.util.MoboAPI calls it: every call is
 * a POST of "/?control=...&func=..." with its parameters, the general info (device_id, channel, ...), otp and
 * token in the query; answers are {"code","message","data"} with the codes MoboSDK, GuiManager and the Layer*
 * classes branch on. Accounts (MD5 passwords), tokens, codes sent per phone, the accounts used on each device
 * and the guests of each device are kept in StandIns' state. Tokens and otp are not checked. Codes the client
 * never reads are this stand-in's own: get_info 500080, update_info 500100, link_facebook 500110, logout 500050,
 * update_channel 500140, store_device_token 500150, event/get_link 500200, information without update 600000,
 * errors 500001 (bad input) / 500011 (wrong password or code); an unknown access_token gets 104.
 */
final class AccountApi {
	private static final Random RANDOM = new Random();

	private AccountApi() {
	}

	static Reply handle(Call c) {
		String func = c.p("control") + "/" + c.p("func");
		switch (func) {
		case "user/ntp":
			return ok("103", "", Json.obj("timestamps", System.currentTimeMillis() / 1000));
		case "init/information":
			return information(c);
		case "user/authorize_device":
			return authorizeDevice(c);
		case "user/get_account_trial":
			return accountTrial(c);
		case "user/register_quickly":
			return registerQuickly(c);
		case "user/register_guest":
			return registerGuest(c);
		case "user/check_phone":
		case "user/check_phone_service":
			return checkPhone(c, func.endsWith("service"));
		case "user/send_code_active":
		case "user/send_code_forget":
			return sendCode(c, func.endsWith("active"));
		case "user/active_account":
			return activeAccount(c);
		case "user/forgot_password":
			return forgotPassword(c);
		case "user/change_password":
			return changePassword(c);
		case "user/authorize":
		case "user/authorize_service_map":
			return authorize(c, func.endsWith("map"));
		case "user/authorize_facebook":
			return authorizeFacebook(c);
		case "user/register_facebook":
			return registerFacebook(c);
		case "user/map_account_facebook":
			return mapAccountFacebook(c);
		case "user/link_facebook":
			return linkFacebook(c);
		case "user/get_info":
			return getInfo(c);
		case "user/update_info":
			return updateInfo(c);
		case "user/logout":
			return logout(c);
		case "user/update_channel":
		case "user/store_device_token":
		case "tracking/appsflyer":
			return remember(c, func);
		case "event/get_link":
			return eventLink(c);
		default:
			return error("500001", "Chức năng không hỗ trợ: " + func);
		}
	}

	// ---- accounts ----

	static Map<String, String> newAccount(String phone, String fullname) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("mobo_id", String.valueOf(100000000L + StandIns.next()));
		a.put("phone", phone == null ? "" : phone);
		a.put("fullname", fullname == null ? "" : fullname);
		a.put("active", "0");
		StandIns.<Map<String, String>>map("accounts").put(a.get("mobo_id"), a);
		if (phone != null && phone.length() > 0) {
			StandIns.<String>map("phones").put(phone, a.get("mobo_id"));
		}
		return a;
	}

	private static Map<String, String> account(String moboId) {
		return moboId == null ? null : StandIns.<Map<String, String>>map("accounts").get(moboId);
	}

	static Map<String, String> byPhone(String phone) {
		return account(StandIns.<String>map("phones").get(phone));
	}

	/** The account an access token was issued for, or null. */
	static Map<String, String> byToken(String token) {
		return account(StandIns.<String>map("tokens").get(token));
	}

	private static Map<String, String> byFacebook(String fbId) {
		for (Map<String, String> a : StandIns.<Map<String, String>>map("accounts").values()) {
			if (fbId.equals(a.get("fb_id"))) {
				return a;
			}
		}
		return null;
	}

	/**
	 * A new access token for the account, used on the calling device from now on: Base64 of a JSON object with
	 * is_first (MEUtil.isFirstAccount reads it), true for the account's first token.
	 */
	private static String login(Map<String, String> a, Call c) {
		boolean first = a.get("logins") == null;
		a.put("logins", "1");
		a.put("played", "1");
		String token = Base64.getEncoder().encodeToString(Json.write(Json.obj("mobo_id", a.get("mobo_id"),
				"is_first", first, "n", StandIns.next())).getBytes(StandardCharsets.UTF_8));
		StandIns.map("tokens").put(token, a.get("mobo_id"));
		if (c.p("device_id").length() > 0) {
			List<String> used = StandIns.list("devices", c.p("device_id"));
			used.remove(a.get("mobo_id"));
			used.add(a.get("mobo_id"));
		}
		return token;
	}

	private static boolean phoneOk(String phone) {
		return phone.matches("\\d{10,12}");
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- calls ----

	/**
	 * device_id: the one the device already holds if this stand-in issued it, else the one issued before to the
	 * same hardware id did2 (the app reinstalled, another Mobo game), else a new "identify-..." id.
	 */
	private static Reply information(Call c) {
		Map<String, Object> identify = Json.object(c.p("identify"));
		Object current = identify == null ? null : identify.get("did_current");
		Object hardware = identify == null ? null : identify.get("did2");
		Map<String, String> issued = StandIns.map("issued");
		Map<String, String> devices = StandIns.map("hardware");
		String id = current instanceof String && issued.containsKey(current) ? (String) current
				: devices.containsKey(hardware) ? devices.get(hardware)
				: "identify-" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + StandIns.next();
		issued.put(id, "1");
		if (hardware instanceof String) {
			devices.put((String) hardware, id);
		}
		String enc;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
					.digest((c.p("otp") + StandIns.loginKey()).getBytes(StandardCharsets.UTF_8)), "AES"));
			enc = Base64.getEncoder().encodeToString(cipher.doFinal(id.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Map<String, String> s = StandIns.map("settings");
		String code = s.containsKey("update_code") ? s.get("update_code") : "600000";
		return ok(code, s.containsKey("update_message") ? s.get("update_message") : "",
				Json.obj("device_id", enc, "is_multi", StandIns.list("devices", id).size() > 1, "link",
						s.get("update_link"), "message", s.get("update_message")));
	}

	/** The accounts logged in on this device and not logged out, each with a fresh token. */
	private static Reply authorizeDevice(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (String moboId : new ArrayList<String>(StandIns.<String>list("devices", c.p("device_id")))) {
			Map<String, String> a = account(moboId);
			if (a != null) {
				list.add(Json.obj("phone", a.get("phone"), "mobo_id", moboId, "access_token", login(a, c), "fullname",
						a.get("fullname"), "is_active", "1".equals(a.get("active"))));
			}
		}
		return ok("500010", "", list);
	}

	/** Numbers registered on this device that are not activated yet. */
	private static Reply accountTrial(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> a : StandIns.<Map<String, String>>map("accounts").values()) {
			if (c.p("device_id").equals(a.get("device")) && a.get("phone").length() > 0 && !"1".equals(a.get("active"))) {
				list.add(Json.obj("mobo_id", a.get("mobo_id"), "temporary", a.get("phone")));
			}
		}
		return ok("500090", "", list);
	}

	/** 100 for a number with a password (log in with it); else 500020 and a (new or still inactive) account. */
	private static Reply registerQuickly(Call c) {
		String phone = c.p("phone");
		if (!phoneOk(phone)) {
			return error("500001", "Số điện thoại không hợp lệ");
		}
		Map<String, String> a = byPhone(phone);
		if (a != null && a.get("password") != null) {
			return ok("100", "Số điện thoại đã đăng ký", Json.obj("mobo_id", a.get("mobo_id"), "fullname",
					a.get("fullname"), "phone", phone));
		}
		if (a == null) {
			a = newAccount(phone, "");
			a.put("device", c.p("device_id"));
		}
		return ok("500020", "Đăng ký thành công", Json.obj("mobo_id", a.get("mobo_id"), "access_token", login(a, c),
				"fullname", a.get("fullname"), "phone", phone));
	}

	/** One guest per device: 500020 while it has no phone, 500024 once it was activated with a phone. */
	private static Reply registerGuest(Call c) {
		Map<String, String> guests = StandIns.map("guests");
		Map<String, String> a = account(guests.get(c.p("device_id")));
		if (a != null && a.get("phone").length() > 0) {
			return ok("500024", "Tài khoản khách trên máy này đã gắn số " + a.get("phone") + ", hãy đăng nhập bằng số này",
					Json.obj("mobo_id", a.get("mobo_id"), "fullname", a.get("fullname"), "phone", a.get("phone")));
		}
		if (a == null) {
			a = newAccount(null, "");
			a.put("guest", "1");
			guests.put(c.p("device_id"), a.get("mobo_id"));
		}
		return ok("500020", "", Json.obj("mobo_id", a.get("mobo_id"), "access_token", login(a, c), "fullname",
				a.get("fullname"), "phone", ""));
	}

	/**
	 * 500061: the number is free. 500060: it belongs to an account already playing this game. 500062 (service
	 * check only): it belongs to an account that never played it, so the guest can be mapped into it.
	 */
	private static Reply checkPhone(Call c, boolean service) {
		if (!phoneOk(c.p("phone"))) {
			return error("500001", "Số điện thoại không hợp lệ");
		}
		Map<String, String> a = byPhone(c.p("phone"));
		if (a == null) {
			return ok("500061", "Số điện thoại chưa được sử dụng", null);
		}
		String code = service && a.get("played") == null ? "500062" : "500060";
		return ok(code, "Số điện thoại đã được sử dụng", Json.obj("mobo_id", a.get("mobo_id"), "fullname", a.get("fullname")));
	}

	/** A new 4-digit code for the phone: for activating the caller's account with it, or for a password reset. */
	private static Reply sendCode(Call c, boolean activate) {
		String phone = c.p("phone");
		Map<String, String> owner = byPhone(phone);
		if (activate) {
			Map<String, String> a = byToken(c.p("access_token"));
			if (a == null) {
				return relogin();
			}
			if (!phoneOk(phone) || owner != null && owner != a) {
				return error("500001", "Số điện thoại không hợp lệ hoặc đã được sử dụng");
			}
			a.put("pending_phone", phone);
		} else if (owner == null || owner.get("password") == null) {
			return error("500001", "Số điện thoại chưa đăng ký");
		}
		String code = String.format("%04d", RANDOM.nextInt(10000));
		StandIns.map("codes").put(phone, code);
		return ok("500030", "Mã kích hoạt đã được gửi tới " + phone, null);
	}

	private static boolean useCode(String phone, String code) {
		Map<String, String> codes = StandIns.map("codes");
		if (phone == null || code.length() == 0 || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	private static Reply activeAccount(Call c) {
		Map<String, String> a = byToken(c.p("access_token"));
		if (a == null) {
			return relogin();
		}
		String phone = a.get("pending_phone") != null ? a.get("pending_phone") : a.get("phone");
		if (!a.get("mobo_id").equals(c.p("mobo_id")) || !useCode(phone, c.p("active_code"))) {
			return error("500011", "Mã kích hoạt không đúng");
		}
		StandIns.map("phones").put(phone, a.get("mobo_id"));
		a.put("phone", phone);
		a.remove("pending_phone");
		a.put("password", c.p("password"));
		a.put("active", "1");
		return ok("500070", "Kích hoạt thành công", Json.obj("mobo_id", a.get("mobo_id")));
	}

	private static Reply forgotPassword(Call c) {
		Map<String, String> a = byPhone(c.p("phone"));
		if (a == null || !useCode(c.p("phone"), c.p("active_code"))) {
			return error("500011", "Mã xác nhận không đúng");
		}
		a.put("password", c.p("password"));
		return ok("500130", "Đổi mật khẩu thành công", Json.obj("mobo_id", a.get("mobo_id"), "fullname",
				a.get("fullname"), "access_token", login(a, c)));
	}

	private static Reply changePassword(Call c) {
		Map<String, String> a = byToken(c.p("access_token"));
		if (a == null) {
			return relogin();
		}
		if (!c.p("old_password").equals(a.get("password"))) {
			return error("500011", "Mật khẩu cũ không đúng");
		}
		a.put("password", c.p("new_password"));
		return ok("500130", "Đổi mật khẩu thành công", null);
	}

	/** 500010 when the MD5 password matches; the map variant also moves the caller's guest into the account. */
	private static Reply authorize(Call c, boolean map) {
		Map<String, String> a = byPhone(c.p("phone"));
		if (a == null || a.get("password") == null || !a.get("password").equals(c.p("password"))) {
			return error("500011", "Sai số điện thoại hoặc mật khẩu");
		}
		if (map) {
			Map<String, String> guest = byToken(c.p("access_token"));
			if (guest == null) {
				return relogin();
			}
			if (guest != a) {
				StandIns.map("accounts").remove(guest.get("mobo_id"));
				StandIns.<String>map("guests").values().remove(guest.get("mobo_id"));
				StandIns.<String>map("tokens").values().removeIf(guest.get("mobo_id")::equals);
				StandIns.list("devices", c.p("device_id")).remove(guest.get("mobo_id"));
			}
		}
		return ok("500010", "Đăng nhập thành công", Json.obj("access_token", login(a, c), "mobo_id", a.get("mobo_id"),
				"fullname", a.get("fullname")));
	}

	/** The Facebook user of a Facebook access token (GraphApi), or null. */
	private static Map<String, String> facebook(Call c) {
		String id = StandIns.<String>map("fb_tokens").get(c.p("fb_access_token"));
		return id == null ? null : StandIns.<Map<String, String>>map("fb_users").get(id);
	}

	/** 500013 with the account linked to that Facebook user, 500014 when none is. */
	private static Reply authorizeFacebook(Call c) {
		Map<String, String> fb = facebook(c);
		if (fb == null) {
			return error("500012", "Đăng nhập Facebook không thành công");
		}
		Map<String, String> a = byFacebook(fb.get("id"));
		if (a == null) {
			return ok("500014", "Hãy nhập số điện thoại", null);
		}
		return ok("500013", "", Json.obj("access_token", login(a, c), "fullname", a.get("fullname"), "phone",
				a.get("phone"), "mobo_id", a.get("mobo_id"), "is_active", "1".equals(a.get("active"))));
	}

	/**
	 * 500019: a new (inactive) account for the number, linked to the Facebook user. 500016: the number's account
	 * has no Facebook link (log in to link it). 500017: it is linked to another Facebook user.
	 */
	private static Reply registerFacebook(Call c) {
		Map<String, String> fb = facebook(c);
		if (fb == null || !phoneOk(c.p("phone"))) {
			return error("500001", fb == null ? "Đăng nhập Facebook không thành công" : "Số điện thoại không hợp lệ");
		}
		Map<String, String> a = byPhone(c.p("phone"));
		if (a != null) {
			String code = a.get("fb_id") == null ? "500016" : "500017";
			return ok(code, "Số điện thoại đã được sử dụng", Json.obj("fullname", a.get("fullname"), "mobo_id",
					a.get("mobo_id")));
		}
		if (byFacebook(fb.get("id")) != null) {
			return error("500001", "Tài khoản Facebook đã được liên kết");
		}
		a = newAccount(c.p("phone"), fb.get("name"));
		a.put("device", c.p("device_id"));
		a.put("fb_id", fb.get("id"));
		a.put("fb_name", fb.get("name"));
		return ok("500019", "Đăng ký thành công", Json.obj("fullname", a.get("fullname"), "access_token", login(a, c),
				"mobo_id", a.get("mobo_id")));
	}

	private static Reply mapAccountFacebook(Call c) {
		Map<String, String> fb = facebook(c);
		Map<String, String> a = byPhone(c.p("phone"));
		if (fb == null || a == null || !c.p("password").equals(a.get("password"))) {
			return error("500011", "Sai số điện thoại hoặc mật khẩu");
		}
		return link(a, fb, "500120");
	}

	private static Reply linkFacebook(Call c) {
		Map<String, String> a = byToken(c.p("access_token"));
		if (a == null) {
			return relogin();
		}
		Map<String, String> fb = facebook(c);
		if (fb == null) {
			return error("500012", "Đăng nhập Facebook không thành công");
		}
		return link(a, fb, "500110");
	}

	private static Reply link(Map<String, String> a, Map<String, String> fb, String code) {
		Map<String, String> other = byFacebook(fb.get("id"));
		if (other != null && other != a) {
			return error("500001", "Tài khoản Facebook đã được liên kết với MoboID khác");
		}
		a.put("fb_id", fb.get("id"));
		a.put("fb_name", fb.get("name"));
		return ok(code, "Liên kết Facebook thành công", Json.obj("facebook_id", fb.get("id"), "facebook_name",
				fb.get("name")));
	}

	private static Reply getInfo(Call c) {
		Map<String, String> a = byToken(c.p("access_token"));
		if (a == null) {
			return relogin();
		}
		return ok("500080", "", Json.obj("mobo_id", a.get("mobo_id"), "fullname", a.get("fullname"), "birthday",
				a.get("birthday"), "gender", a.get("gender"), "facebook_id", a.get("fb_id"), "facebook_name",
				a.get("fb_name"), "avatar", a.get("avatar")));
	}

	/** Saves name, birthday (dd/MM/yyyy), gender and, when a file part came, the avatar (served as a PNG URL). */
	private static Reply updateInfo(Call c) {
		Map<String, String> a = byToken(c.p("access_token"));
		if (a == null) {
			return relogin();
		}
		if (c.p("birthday").length() > 0 && !c.p("birthday").matches("\\d{2}/\\d{2}/\\d{4}")) {
			return error("500001", "Ngày sinh không hợp lệ");
		}
		for (String k : new String[] {"fullname", "birthday", "gender"}) {
			if (c.q.containsKey(k)) {
				a.put(k, c.p(k));
			}
		}
		byte[] file = filePart(c);
		if (file != null) {
			String path = "/avatar/" + a.get("mobo_id") + "-" + StandIns.next() + ".png";
			StandIns.map("avatars").put(path, file);
			a.put("avatar", "http://graph.mobo.vn" + path);
		}
		return ok("500100", "Cập nhật thông tin thành công", Json.obj("mobo_id", a.get("mobo_id"), "avatar", a.get("avatar")));
	}

	/** The content of the first part of a multipart/form-data body, or null. */
	private static byte[] filePart(Call c) {
		int b = c.contentType.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String body = new String(c.body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + c.contentType.substring(b + 9).replace("\"", "");
		int start = body.indexOf("\r\n\r\n", body.indexOf(boundary));
		int end = body.indexOf("\r\n" + boundary, start);
		return start < 0 || end < 0 ? null : body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static Reply logout(Call c) {
		String moboId = StandIns.<String>map("tokens").remove(c.p("access_token"));
		if (moboId != null) {
			StandIns.list("devices", c.p("device_id")).remove(moboId);
		}
		return ok("500050", "Đăng xuất thành công", null);
	}

	/** update_channel, store_device_token (also sent before any login), appsflyer: kept on the account. */
	private static Reply remember(Call c, String func) {
		Map<String, String> a = byToken(c.p("access_token"));
		if (a == null && !func.endsWith("device_token")) {
			return relogin();
		}
		for (String k : new String[] {"channel_app", "referrer", "device_token", "info", "json"}) {
			if (a != null && c.q.containsKey(k)) {
				a.put(k, c.p(k));
			}
		}
		String code = func.endsWith("appsflyer") ? "500220" : func.endsWith("channel") ? "500140" : "500150";
		return ok(code, "", null);
	}

	/** The event page of the account, on a stand-in host. */
	private static Reply eventLink(Call c) {
		Map<String, String> a = byToken(c.p("access_token"));
		if (a == null) {
			return relogin();
		}
		return ok("500200", "", Json.obj("link", "http://static.example/page/event?mobo_id=" + a.get("mobo_id")));
	}

	// ---- answers ----

	private static Reply ok(String code, String message, Object data) {
		Map<String, Object> m = Json.obj("code", code, "message", message);
		if (data != null) {
			m.put("data", data);
		}
		return Reply.json(m);
	}

	private static Reply error(String code, String message) {
		return ok(code, message, null);
	}

	/** MoboAPI shows the message and logs out on 104. */
	private static Reply relogin() {
		return error("104", "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại");
	}
}
