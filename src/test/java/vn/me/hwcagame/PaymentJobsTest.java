package vn.me.hwcagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ISmsImplBase;
import com.me.billing.IabHelper;
import com.me.billing.MeBillingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.view.LayerActiveAccount;
import vn.lanbevan.mobo.view.LayerInputPhone;
import vn.lanbevan.mobo.view.LayerUpdateUserInfo;
import vn.lanbevan.mobo.view.LayerWelcomeMessageNew;
import vn.lanbevan.paymentsdk.MoboDialog;
import vn.lanbevan.paymentsdk.Payment;
import vn.lanbevan.paymentsdk.R;
import vn.me.hwcagame.stubs.StandIns;
import vn.me.hwcagame.testsupport.Game;

/** The payment jobs from the game: the payment dialog MoboSDK.callPayment opens and each way to pay in it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
	static final String PHONE = "0912345678";
	// rows of the method list (row 0 is its header), in payment_list.json's order as PaymentModel reads it
	static final int SMS = 1, CARD = 2, GOOGLE = 3, BANK = 4, WAP = 5;

	Activity game;
	String moboId;
	Dialog pay;

	@Before
	public void setUp() throws Exception {
		Game.fresh();
	}

	@After
	public void tearDown() throws Exception {
		Game.settle();
	}

	/** The user logs in with the phone and password of an account that exists, and the welcome hands over to the game. */
	private void login() {
		moboId = StandIns.registerAccount(PHONE, "matkhau1", "Nguyen Van A");
		game = Game.launch().get();
		Game.logIn(PHONE, "matkhau1");
		toTheGame();
	}

	private void toTheGame() {
		Game.waitUntil("the welcome", () -> Game.topLayer() instanceof LayerWelcomeMessageNew);
		// No dialog on top and the Me button flagged as shown means the welcome has closed and the
		// game is in front.
		Game.waitUntil("the game", () -> Game.topDialog() == null && GuiManager.isMeButtonShow);
	}

	private void openPayment() {
		MoboSDK.getInstance().callPayment(game, "{\"server\":1}");
		Game.waitUntil("the payment list", () -> Game.topDialog() != null && Game.topDialog().findViewById(R.id.lvContent) != null);
		pay = Game.topDialog();
	}

	private void row(int list, int position) {
		((ListView) pay.findViewById(list)).performItemClick(null, position, position);
	}

	private View view(int id) {
		return pay.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	private List<String> rows() {
		ListView lv = (ListView) view(R.id.lvContent);
		// This unwraps the header adapter, so the titles cover the items only, without header row
		// 0.
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(((TextView) rows.getView(i, null, lv).findViewById(R.id.tvMoPayTitle)).getText().toString());
		}
		return titles;
	}

	/** The message of the payment SDK's small dialog on top, or null. */
	private static String message() {
		Dialog top = Game.topDialog();
		// It is null while the top dialog is not a MoboDialog, so waitForMessage keeps waiting
		// through other dialogs.
		return top instanceof MoboDialog ? ((TextView) top.findViewById(R.id.message)).getText().toString() : null;
	}

	private static void answerYes(String question) {
		assertEquals(question, message());
		Game.topDialog().findViewById(R.id.btn_yes).performClick();
	}

	private static void waitForMessage(final String expected) {
		Game.waitUntil("the message " + expected, () -> expected.equals(message()));
	}

	@Test
	public void paymentListOpensOnTheMethodsAndClosesBackToTheGame() {
		login();
		openPayment();

		assertEquals(Arrays.asList("Tin nhắn SMS", "Thẻ cào điện thoại", "Google Play", "Thẻ ngân hàng", "Ví điện tử"), rows());
		assertEquals("moboID: " + moboId, text(R.id.tvHeaderMoboID));
		assertEquals("Hotline: 19001000", text(R.id.tvFooterTitle));
		assertFalse(GuiManager.isMeButtonShow);

		view(R.id.flClose).performClick();
		assertFalse(pay.isShowing());
		Game.waitUntil("the Me button", () -> GuiManager.isMeButtonShow);
		assertFalse(MEUtil.isOpenPayment);
	}

	@Test
	public void moboIdHeaderOpensTheProfile() {
		login();
		openPayment();

		view(R.id.llHeaderMoboID).performClick();

		assertFalse(pay.isShowing());
		Game.waitUntil("the profile screen", () -> Game.topLayer() instanceof LayerUpdateUserInfo);
	}

	@Test
	public void cardIsRefusedUnlessMarkedGoodThenTheCoinsShow() {
		login();
		openPayment();
		row(R.id.lvContent, CARD);
		row(R.id.lvContent, 1); // Viettel
		assertEquals(View.VISIBLE, view(R.id.relaCard).getVisibility());

		Game.type(R.id.editSeri, "12345678901");
		Game.type(R.id.editCodePin, "998877665544");
		view(R.id.btnCardAccept).performClick();
		answerYes("Nạp thẻ Viettel?");
		waitForMessage("Thẻ không hợp lệ hoặc đã được sử dụng");
		Game.topDialog().findViewById(R.id.btn_yes).performClick();

		// The same serial and PIN stay in the form, so the resubmit sends them again and is now
		// accepted with 200 Xu.
		StandIns.markCardGood("12345678901", "998877665544", 200);
		view(R.id.btnCardAccept).performClick();
		answerYes("Nạp thẻ Viettel?");
		Game.waitUntil("the coins", () -> view(R.id.llMyCoins).getVisibility() == View.VISIBLE);
		assertEquals("200", text(R.id.tvMyCoins));
		assertEquals("Bạn vừa được cộng 200 Xu", text(R.id.tvCoinMessage));
		assertEquals("Nạp thẻ thành công", text(R.id.tvSubTitle));
		// Both submits, the refused one and the accepted one, were made over https.
		assertEquals(Arrays.asList("https", "https"), StandIns.schemes("payment/payment_card"));
	}

	@Test
	public void cardFormAsksForAnEmptyFieldAndShowsTheExchangeTable() {
		login();
		openPayment();
		row(R.id.lvContent, CARD);
		row(R.id.lvContent, 1);

		Game.type(R.id.editCodePin, "998877665544");
		view(R.id.btnCardAccept).performClick();
		assertEquals("Vui lòng nhập Số Seri hoặc Mã Pin", message()); // at once: no call was made
		Game.topDialog().findViewById(R.id.btn_yes).performClick();

		view(R.id.tvCardChangeMoney2).performClick();
		assertEquals(View.VISIBLE, view(R.id.relaMoney).getVisibility());
		assertEquals(3, ((TableLayout) view(R.id.tbMoney)).getChildCount());
		assertEquals("Bảng tỷ giá chuyển đổi thẻ Viettel:", text(R.id.tvTableChangeMoney));
		view(R.id.flBack).performClick();
		assertEquals(View.GONE, view(R.id.relaMoney).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.relaCard).getVisibility());
	}

	@Test
	public void bankAmountOpensTheBankPageInTheBrowser() {
		login();
		openPayment();
		row(R.id.lvContent, BANK);
		row(R.id.lvContent, 1); // Vietcombank
		view(R.id.rlBankChangeMoney2).performClick();
		row(R.id.lvMoney, 1);
		// 100.000đ is 100000 with dot grouping; the bank URL carries amount=100000.
		assertEquals("100.000đ", text(R.id.tvBankDisplayMoney));

		view(R.id.btnBankAccept).performClick();
		answerYes("Bạn có muốn nạp 100.000đ thông qua tài khoản Vietcombank");
		Game.waitUntil("the payment dialog closing", () -> !pay.isShowing());

		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://payment.example/page/bank?code=VCB&amount=100000", browser.getDataString());
	}

	/** The phone's SMS service, which Robolectric lacks: SmsManager asks it for the subscription to divide the text. */
	private static void smsService() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISmsImplBase() {
			@Override
			public int getPreferredSmsSubscription() {
				return 1;
			}

			@Override
			public boolean isImsSmsSupportedForSubscriber(int subId) {
				return false;
			}
		});
	}

	@Test
	public void smsItemIsSentAndItsResultShows() throws Exception {
		// The SMS service must be registered before the SMS row first calls SmsManager.
		smsService();
		login();
		openPayment();
		row(R.id.lvContent, SMS);
		row(R.id.lvContent, 2); // 300 Xu

		answerYes("Gửi tin nhắn 15.000đ để nhận 300 Xu?");

		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("8777", sms.getDestinationAddress());
		assertEquals("MW HWCA", sms.getText());
		sms.getSentIntent().send(game, Activity.RESULT_OK, null); // the radio sent it
		waitForMessage("Đã gửi tin nhắn thành công");

		// a second send shows its own result once, and the first send's result does not show again
		row(R.id.lvContent, 2);
		answerYes("Gửi tin nhắn 15.000đ để nhận 300 Xu?");
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(game, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		waitForMessage("Không thể gửi tin nhắn. Bạn vui lòng kiểm tra tài khoản điện thoại và thử lại");
		// This gives a stray repeat of the first result time to show before the count.
		Game.pause();
		// The first result was never dismissed, so two results are showing: the first send's and
		// the second's. A repeat of the first result would make this 3.
		int results = 0;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			results += shown instanceof MoboDialog && shown.isShowing() ? 1 : 0;
		}
		assertEquals(2, results);
	}

	@Test
	public void wapPageActionsDriveTheDialog() {
		login();
		openPayment();
		row(R.id.lvContent, WAP);

		WebView web = (WebView) view(R.id.wvWapsite);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://payment.example/page/wap", shadowOf(web).getLastLoadedUrl());
		WebViewClient page = shadowOf(web).getWebViewClient();

		// True means the dialog handled the URL itself. The message is URL-encoded UTF-8, so
		// "Xin+ch%C3%A0o" shows as "Xin chào".
		assertTrue(page.shouldOverrideUrlLoading(web, "http://payment.example/page/wap?action=message&message=Xin+ch%C3%A0o"));
		assertEquals("Xin chào", message());
		Game.topDialog().findViewById(R.id.btn_yes).performClick();

		page.shouldOverrideUrlLoading(web, "http://payment.example/page/wap?action=open_payment_list");
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.lvContent).getVisibility());

		// open_payment_list hid the web view, so the WAP row is opened again before the next
		// actions.
		row(R.id.lvContent, WAP);
		assertTrue(page.shouldOverrideUrlLoading(web, "http://payment.example/page/wap?action=open_browser_inside&url=http%3A%2F%2Fpayment.example%2Fpage%2Fhelp"));
		assertEquals("http://payment.example/page/help", shadowOf(web).getLastLoadedUrl());
		assertTrue(page.shouldOverrideUrlLoading(web, "http://payment.example/page/wap?action=close_browser"));
		assertFalse(pay.isShowing());
		Game.waitUntil("the Me button", () -> GuiManager.isMeButtonShow);
	}

	@Test
	public void wapPageSmsIsSentOnlyWhenTheUserAgrees() {
		smsService();
		login();
		openPayment();
		row(R.id.lvContent, WAP);
		WebView web = (WebView) view(R.id.wvWapsite);

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://payment.example/page/wap?action=pay_sms&phone=8777&content=MW+HWCA"));
		// Nothing is sent before the user answers yes.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		answerYes("Để thực hiện chức năng này chương trình sẽ gửi tin nhắn tới số 8777. Bạn có đồng ý không?");
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("8777", sms.getDestinationAddress());
		assertEquals("MW HWCA", sms.getText());
	}

	/**
	 * Confirms the first Google Play item, runs the billing screen it starts and the Play buy screen that one starts,
	 * which gives this answer back, as the system would.
	 */
	private Activity buyOnGooglePlay(int playAnswer) {
		row(R.id.lvContent, GOOGLE);
		row(R.id.lvContent, 1);
		answerYes("Mua 500 Xu với giá 22.000đ?");
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(MeBillingActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("vn.me.hwcagame.xu500", started.getStringExtra("item_id"));
		assertEquals("hwca-xu500", started.getStringExtra("transaction_id"));
		// This clears the billing intent, so a later getNextStartedActivity does not return it
		// again.
		shadowOf(game).clearNextStartedActivities();
		Activity billing = Robolectric.buildActivity(MeBillingActivity.class, started).setup().get();
		IntentForResult buy = shadowOf(billing).getNextStartedActivityForResult();
		assertEquals(10001, buy.requestCode); // MeBillingActivity's request code
		// A null data intent is passed for both answers; only the result code differs between
		// tests.
		shadowOf(billing).receiveResult(buy.intent, playAnswer, null);
		return billing;
	}

	private static boolean logged(String tag, String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void googlePurchaseUnpaidIsNotVerified() {
		login();
		openPayment();
		StandIns.markPurchasePaid("hwca-xu500"); // the gateway would credit it, were it asked

		Activity billing = buyOnGooglePlay(Activity.RESULT_CANCELED);
		// This log line ends the flow for the RESULT_CANCELED answer.
		Game.waitUntil("the purchase flow's end", () -> logged("PaymentSDKTest", "Purchase finished: -1005"));
		assertTrue(billing.isFinishing());

		// No "Purchase info" log means the purchase never went to the gateway, even though it was
		// marked paid.
		assertFalse(logged("PaymentSDKTest", "Purchase info"));
		assertNull(message());
	}

	@Test
	public void googlePurchasePaidIsVerifiedAndConsumed() {
		login();
		openPayment();
		// The next purchase will report this order id and token; it must be set before the buy
		// screen runs.
		IabHelper.succeedNextPurchase("GPA.1234-5678", "purchase-token-1");
		// The purchase is marked paid under the order id that succeedNextPurchase hands back.
		StandIns.markPurchasePaid("GPA.1234-5678");

		Activity billing = buyOnGooglePlay(Activity.RESULT_OK);
		assertTrue(billing.isFinishing());

		Game.waitUntil("the gateway's answer", () -> logged("PaymentSDK", "Inapp message: "));
		assertTrue(logged("PaymentSDK", "Inapp Success"));
		assertTrue(logged("PaymentSDKTest", "Consumption successful"));
	}

	@Test
	public void promotionFormsLeadToThePromotionsPaymentList() {
		login();
		openPayment();
		view(R.id.btFooterPromotionSale).performClick();
		assertEquals(View.VISIBLE, view(R.id.relaFormInput).getVisibility()); // its only promotion opens on its form
		assertEquals("Tên nhân vật", ((EditText) view(R.id.editFormInput)).getHint().toString());

		Game.type(R.id.editFormInput, "Lữ Bố");
		view(R.id.btnFormInputSubmit).performClick();
		Game.waitUntil("the server form", () -> view(R.id.relaFormSelect).getVisibility() == View.VISIBLE);
		assertEquals("Máy chủ: ", text(R.id.tvFormSelectTitle));
		view(R.id.rlFormSelectZone).performClick();
		row(R.id.lvFormSelectValue, 1);
		assertEquals("S2 - Trường Bản", text(R.id.tvFormSelectValue));

		view(R.id.btnFormSelectSubmit).performClick();
		// isPayListPromotion tells the promotion's list apart from the normal one, whose rows are
		// the same.
		Game.waitUntil("the promotion's payment list", () -> Payment.getInstance().isPayListPromotion
				&& view(R.id.lvContent).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("Tin nhắn SMS", "Thẻ cào điện thoại", "Google Play", "Thẻ ngân hàng", "Ví điện tử"), rows());
		assertEquals(View.GONE, view(R.id.relaFormSelect).getVisibility());
	}

	@Test
	public void promotionWhoseSessionExpiredLogsOut() {
		login();
		openPayment();
		view(R.id.btFooterPromotionSale).performClick();
		Game.type(R.id.editFormInput, "Lữ Bố");
		view(R.id.btnFormInputSubmit).performClick();
		Game.waitUntil("the server form", () -> view(R.id.relaFormSelect).getVisibility() == View.VISIBLE);
		view(R.id.rlFormSelectZone).performClick();
		row(R.id.lvFormSelectValue, 0);

		StandIns.reset(); // the gateway no longer knows the session: 104
		view(R.id.btnFormSelectSubmit).performClick();

		Game.waitUntil("the phone screen", () -> Game.topLayer() instanceof LayerInputPhone);
		// The cast is needed because game is held as an Activity, and getAccessToken belongs to
		// clientapp.
		assertEquals("", ((clientapp) game).getAccessToken());
	}

	@Test
	public void inactiveAccountIsSentToActivation() {
		game = Game.launch().get();
		Game.enterPhone("0987654321"); // a new number: registered, not activated
		toTheGame();

		MoboSDK.getInstance().callPayment(game, "{\"server\":1}");

		Game.waitUntil("the activation screen", () -> Game.topLayer() instanceof LayerActiveAccount);
		// The activation screen alone could come from another path; this confirms the account
		// really is inactive.
		assertFalse(ModelMoboUserInfo.getInstance().isUserActive());
	}
}
