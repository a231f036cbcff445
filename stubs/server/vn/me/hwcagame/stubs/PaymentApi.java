package vn.me.hwcagame.stubs;

import java.util.List;
import java.util.Map;

import vn.me.hwcagame.stubs.StandIns.Call;
import vn.me.hwcagame.stubs.StandIns.Reply;

/**
 * Stands in for the payment gateway at service.paygate.example and payment.example, as
 * vn.lanbevan.paymentsdk.Payment and com.me.provider.* call it: GET "/?control=...&func=..." with the general info,
 * access_token, info, otp and token; answers are {"code" (a number), "desc", "message", "data"} as the
 * com.me.model classes read them. The methods offered come from payment_list.json beside this file. The payer is
 * the account of the access_token (AccountApi): unknown gets 104, not activated 106. A card is refused (its
 * message in data.message) unless a test marked its serial and pin good (StandIns.markCardGood), and then only
 * once; a Google purchase is refused unless a test marked it paid (StandIns.markPurchasePaid), once. Credits go to
 * the account's balance. Tokens and otp are not checked.
 */
final class PaymentApi {
	private PaymentApi() {
	}

	static Reply handle(Call c) {
		String func = c.p("control") + "/" + c.p("func");
		if ("payment/ntp".equals(func)) {
			return answer(10, "ntp", "", Json.obj("timestamps", System.currentTimeMillis() / 1000));
		}
		Map<String, String> a = AccountApi.byToken(c.p("access_token"));
		if (a == null) {
			return answer(104, "invalid access_token", "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại", Json.obj());
		}
		if (!"1".equals(a.get("active"))) {
			return answer(106, "account not active", "Vui lòng kích hoạt tài khoản để nạp Xu", Json.obj());
		}
		Map<String, Object> list = Json.object(StandIns.data("payment_list.json"));
		switch (func) {
		case "payment/payment_list":
			return answer(100000, "payment list", "", list);
		case "payment/payment_card":
			return card(c, a, list);
		case "payment/payment_bank":
			return bank(c, list);
		case "payment/payment_google":
			return google(c, a);
		case "promotion/do_promotion":
			return doPromotion(c, list);
		case "promotion/payment_list":
			return promotionList(c, list);
		default:
			return answer(-2, "unknown function", "Chức năng không hỗ trợ", Json.obj());
		}
	}

	private static Reply card(Call c, Map<String, String> a, Map<String, Object> list) {
		String credit = item(list, "card", "card", c.p("card")) == null ? null
				: StandIns.<String>map("cards").remove(c.p("serial") + "|" + c.p("pin"));
		if (credit == null) {
			return answer(100011, "card refused", "Nạp thẻ không thành công",
					Json.obj("message", "Thẻ không hợp lệ hoặc đã được sử dụng"));
		}
		long balance = credit(a, Long.parseLong(credit));
		return answer(100010, "card ok", "Nạp thẻ thành công", Json.obj("credit", String.valueOf(balance), "message",
				"Bạn vừa được cộng " + credit + " Xu", "currency", "Xu"));
	}

	private static long credit(Map<String, String> a, long amount) {
		long balance = (a.get("credit") == null ? 0 : Long.parseLong(a.get("credit"))) + amount;
		a.put("credit", String.valueOf(balance));
		return balance;
	}

	/** 100060 with the bank's payment page when the bank code and amount are among those offered. */
	private static Reply bank(Call c, Map<String, Object> list) {
		if (item(list, "banking", "code", c.p("code")) == null || !hasPrice(list, c.p("amount"))) {
			return answer(100061, "bank refused", "Ngân hàng hoặc số tiền không hợp lệ", Json.obj());
		}
		return answer(100060, "bank ok", "", Json.obj("link", "http://payment.example/page/bank?code=" + c.p("code")
				+ "&amount=" + c.p("amount")));
	}

	private static boolean hasPrice(Map<String, Object> list, String amount) {
		Object banking = list.get("banking");
		for (Object p : Json.array(banking instanceof Map ? ((Map<?, ?>) banking).get("prices") : null)) {
			if (p instanceof Map && amount.equals(((Map<?, ?>) p).get("message"))) {
				return true;
			}
		}
		return false;
	}

	/** 100030 for a purchase marked paid (by transaction_id, or the receipt's mOrderId or mToken), once. */
	private static Reply google(Call c, Map<String, String> a) {
		Map<String, String> purchases = StandIns.map("purchases");
		Map<String, Object> receipt = Json.object(c.p("receipt_data"));
		String[] keys = {c.p("transaction_id"), receipt == null ? null : String.valueOf(receipt.get("mOrderId")),
				receipt == null ? null : String.valueOf(receipt.get("mToken"))};
		for (String key : keys) {
			if (key != null && "paid".equals(purchases.get(key))) {
				purchases.put(key, "credited");
				return answer(100030, "purchase ok", "Giao dịch thành công", Json.obj());
			}
		}
		return answer(100031, "purchase not paid", "Giao dịch chưa được thanh toán", Json.obj());
	}

	/** The promotion form submitted: 200053 with the next form's choices, or 200052 with an alert. */
	private static Reply doPromotion(Call c, Map<String, Object> list) {
		List<Object> forms = forms(list, c.p("service_id"));
		Map<String, Object> input = Json.object(c.p("data"));
		for (int i = 0; i + 1 < forms.size(); i++) {
			Map<?, ?> form = (Map<?, ?>) forms.get(i);
			if (c.p("action").equals(form.get("action"))) {
				Object value = input == null ? null : input.get(form.get("name"));
				if (value == null || value.toString().trim().length() == 0) {
					break;
				}
				return answer(200053, "next form", "", Json.obj("info", ((Map<?, ?>) forms.get(i + 1)).get("options")));
			}
		}
		return answer(200052, "promotion refused", "", Json.obj("alert", "Thông tin không hợp lệ"));
	}

	/** 100000 with the payment methods once every form of the promotion is filled with an offered choice. */
	private static Reply promotionList(Call c, Map<String, Object> list) {
		List<Object> forms = forms(list, c.p("service_id"));
		Map<String, Object> input = Json.object(c.p("data"));
		boolean ok = !forms.isEmpty() && input != null;
		for (Object f : forms) {
			Object value = input == null ? null : input.get(((Map<?, ?>) f).get("name"));
			boolean offered = !((Map<?, ?>) f).containsKey("options");
			for (Object o : Json.array(((Map<?, ?>) f).get("options"))) {
				offered |= ((Map<?, ?>) o).get("key").equals(value);
			}
			ok &= value != null && value.toString().trim().length() > 0 && offered;
		}
		if (!ok) {
			return answer(200052, "promotion refused", "", Json.obj("alert", "Vui lòng chọn máy chủ"));
		}
		return answer(100000, "payment list", "", list);
	}

	private static List<Object> forms(Map<String, Object> list, String serviceId) {
		Object promotions = list.get("promotions");
		for (Object p : Json.array(promotions instanceof Map ? ((Map<?, ?>) promotions).get("data") : null)) {
			if (serviceId.equals(((Map<?, ?>) p).get("service_id"))) {
				return Json.array(((Map<?, ?>) p).get("form"));
			}
		}
		return Json.array(null);
	}

	/** The offered item of a method whose field has that value, or null. */
	private static Object item(Map<String, Object> list, String method, String field, String value) {
		Object m = list.get(method);
		for (Object i : Json.array(m instanceof Map ? ((Map<?, ?>) m).get("data") : null)) {
			if (value.equals(((Map<?, ?>) i).get(field))) {
				return i;
			}
		}
		return null;
	}

	private static Reply answer(int code, String desc, String message, Object data) {
		return Reply.json(Json.obj("code", code, "desc", desc, "message", message, "data", data));
	}
}
