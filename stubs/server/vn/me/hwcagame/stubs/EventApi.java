package vn.me.hwcagame.stubs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vn.me.hwcagame.stubs.StandIns.Call;
import vn.me.hwcagame.stubs.StandIns.Reply;

/**
 * Stands in for the Skylight event API at api.example (https) and service.payments.example, as
 * vn.lanbevan.skylightsdk.EventFBManager and skylight.provider.* call it: GET "/?control=...&func=..." with the
 * general info, access_token, info, otp, token and, for gifts, item_id / to_id / facebook_id / gift / status;
 * answers are {"code", "desc", "message", "data"} as the skylight.model classes read them. Share rules, invite
 * texts and the gift catalogue come from event.json beside this file. Gifts sent to Facebook ids show up in their
 * received lists until accepted; an account that rated is not asked again. The gift calls need the account of the
 * access_token (AccountApi): unknown gets 104, not activated 106. event/get_link is the promotion page itself
 * (HTML, loaded in a WebView). Tokens and otp are not checked.
 */
final class EventApi {
	private EventApi() {
	}

	static Reply handle(Call c) {
		String func = c.p("control") + "/" + c.p("func");
		Map<String, Object> data = Json.object(StandIns.data("event.json"));
		Map<String, String> a = AccountApi.byToken(c.p("access_token"));
		switch (func) {
		case "payment/ntp":
			return answer(10, "ntp", "", Json.obj("timestamps", System.currentTimeMillis() / 1000));
		case "facebook/get_rule_sharing":
			return answer(100080, "rules", "", data.get("rules"));
		case "facebook/get_invites_contents":
			return answer(100090, "invites", "", data.get("invites"));
		case "rate/get_rate_content":
			return rated(c, a) ? answer(100141, "rated", "", Json.obj())
					: answer(100140, "rate", "Bạn có muốn đánh giá game?", Json.obj());
		case "rate/rate":
			StandIns.map("rated").put(rater(c, a), "1");
			return answer(100150, "rate ok", "Cảm ơn bạn đã đánh giá", Json.obj());
		case "event/get_link":
			return StandIns.page("Sự kiện", "MoboID " + (a == null ? "" : a.get("mobo_id")));
		default:
			break;
		}
		if (a == null) {
			return answer(104, "invalid access_token", "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại", Json.obj());
		}
		if (!"1".equals(a.get("active"))) {
			return answer(106, "account not active", "Vui lòng kích hoạt tài khoản", Json.obj());
		}
		switch (func) {
		case "facebook/get_list_gifts":
			return answer(100090, "gifts", "", data.get("gifts"));
		case "facebook/get_list_gifts_received":
			return answer(100130, "gifts received", "", StandIns.list("gifts", c.p("facebook_id")));
		case "facebook/send_gifts":
			return "accept_gift".equals(c.p("status")) ? accept(c) : send(c, data);
		default:
			return answer(-2, "unknown function", "Chức năng không hỗ trợ", Json.obj());
		}
	}

	private static String rater(Call c, Map<String, String> a) {
		return a != null ? a.get("mobo_id") : "device " + c.p("device_id");
	}

	private static boolean rated(Call c, Map<String, String> a) {
		return StandIns.map("rated").containsKey(rater(c, a));
	}

	/** A catalogue gift from facebook_id to each id of to_id ("[id1,id2]"). */
	private static Reply send(Call c, Map<String, Object> data) {
		Map<?, ?> item = item(data, c.p("item_id"));
		String[] to = c.p("to_id").replaceAll("[\\[\\]\\s\"]", "").split(",");
		if (item == null || c.p("facebook_id").length() == 0 || to[0].length() == 0) {
			return answer(100101, "gift refused", "Không gửi được quà", Json.obj());
		}
		for (String id : to) {
			give(c.p("facebook_id"), id, item);
		}
		return answer(100100, "gift sent", "Tặng quà thành công", Json.obj());
	}

	/** The catalogue gift item_id of event.json, or null. */
	static Map<?, ?> item(Map<String, Object> data, String itemId) {
		Map<?, ?> item = null;
		for (Object g : Json.array(data.get("gifts"))) {
			if (itemId.equals(((Map<?, ?>) g).get("item_id"))) {
				item = (Map<?, ?>) g;
			}
		}
		return item;
	}

	/** A gift of this catalogue item from Facebook id from, waiting (enabled) in the received list of to. */
	static void give(String from, String to, Map<?, ?> item) {
		Map<String, String> gift = new LinkedHashMap<String, String>();
		gift.put("status", "enable");
		gift.put("sender", from);
		gift.put("gift", String.valueOf(StandIns.next()));
		gift.put("item_id", (String) item.get("item_id"));
		gift.put("name", (String) item.get("name"));
		gift.put("icon", (String) item.get("icon"));
		StandIns.<Map<String, String>>list("gifts", to).add(gift);
	}

	/** The receiver (facebook_id) takes a gift of its list that is still enabled. */
	private static Reply accept(Call c) {
		List<Map<String, String>> received = StandIns.list("gifts", c.p("facebook_id"));
		for (Map<String, String> gift : received) {
			if (gift.get("gift").equals(c.p("gift")) && "enable".equals(gift.get("status"))) {
				gift.put("status", "disable");
				return answer(100100, "gift accepted", "Bạn đã nhận " + gift.get("name"), Json.obj());
			}
		}
		return answer(100101, "gift refused", "Bạn đã nhận quà này rồi", Json.obj());
	}

	private static Reply answer(int code, String desc, String message, Object data) {
		return Reply.json(Json.obj("code", code, "desc", desc, "message", message, "data", data));
	}
}
