package vn.me.hwcagame.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vn.me.hwcagame.stubs.StandIns.Call;
import vn.me.hwcagame.stubs.StandIns.Reply;

/**
 * Stands in for Facebook Graph at graph.facebook.com, over http and https, as the Facebook SDK 3.23.1
 * (com.facebook.Request: "/v2.2/{path}?access_token=...&format=json&sdk=android", POSTs as multipart) and the
 * client's own GETs (LayerFacebookInputPhone, LayerUpdateUserInfo, skylight.utils.FriendsAdapter) call it:
 * /me and /{id} (id, name), /me/friends, /{id}/picture (?redirect=false: {"data":{"url":...}}, else the image),
 * photo uploads and feed posts (an id), and the app's /activities posts (accepted). Users,
 * their access tokens and friends are the ones tests set through StandIns. Other paths get a Graph error.
 */
final class GraphApi {
	private GraphApi() {
	}

	static Reply handle(Call c) {
		String path = c.path.replaceFirst("^/v\\d+\\.\\d+", "").replaceAll("^/+|/+$", "");
		String[] part = path.split("/");
		Map<String, Map<String, String>> users = StandIns.map("fb_users");
		String me = StandIns.<String>map("fb_tokens").get(c.p("access_token"));
		String id = "me".equals(part[0]) ? me : part[0];
		if (part.length == 2 && "picture".equals(part[1]) && id != null) {
			String url = "http://graph.facebook.com/" + id + "/picture.png";
			// Without redirect=false, this stub sends the image itself with status 200, whereas
			// Graph answers with a redirect to the picture's URL.
			return "false".equals(c.p("redirect")) ? Reply.json(Json.obj("data", Json.obj("url", url, "is_silhouette", false)))
					: new Reply(200, "image/png", StandIns.BLANK_PNG);
		}
		if (part.length == 2 && "activities".equals(part[1]) && "POST".equals(c.method)) {
			return Reply.json(Json.obj("success", true));
		}
		if ("me".equals(part[0]) && me == null) {
			return error(190, "OAuthException", "Invalid OAuth access token.");
		}
		if (part.length == 1 && users.containsKey(id) && "GET".equals(c.method)) {
			return Reply.json(user(users, id));
		}
		if (part.length == 2 && "me".equals(part[0]) && "friends".equals(part[1])) {
			List<Object> friends = new ArrayList<Object>();
			for (String f : StandIns.<String>list("fb_friends", me)) {
				if (users.containsKey(f)) {
					friends.add(user(users, f));
				}
			}
			return Reply.json(Json.obj("data", friends));
		}
		if (part.length == 2 && "me".equals(part[0]) && "POST".equals(c.method)
				&& ("photos".equals(part[1]) || "feed".equals(part[1]))) {
			String post = me + "_" + StandIns.next();
			return Reply.json("photos".equals(part[1]) ? Json.obj("id", String.valueOf(StandIns.next()), "post_id", post)
					: Json.obj("id", post));
		}
		return error(100, "GraphMethodException", "Unsupported " + c.method.toLowerCase() + " request.");
	}

	private static Map<String, Object> user(Map<String, Map<String, String>> users, String id) {
		return Json.obj("id", id, "name", users.get(id).get("name"));
	}

	private static Reply error(int code, String type, String message) {
		return Reply.json(400, Json.obj("error", Json.obj("message", message, "type", type, "code", code)));
	}
}
