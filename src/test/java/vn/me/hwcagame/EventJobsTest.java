package vn.me.hwcagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import skylight.model.Item;
import skylight.utils.FriendsAdapter;
import skylight.utils.ItemAdapter;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.view.METouchService;
import vn.lanbevan.skylightsdk.MoboDialog;
import vn.lanbevan.skylightsdk.R;
import vn.lanbevan.skylightsdk.SDKProperties;
import vn.me.hwcagame.stubs.StandIns;
import vn.me.hwcagame.testsupport.Game;

/**
 * The event jobs the game opens after login (MoboSDK.testEvent, share, autoRating, openPromotionDialog), against
 * the stand-in event server and Facebook Graph, with a user already logged in to Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
	private clientapp app;
	private String moboId;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Game.fresh();
		Session.setActiveSession(null);
	}

	@After
	public void tearDown() throws Exception {
		Game.settle();
	}

	/** The Facebook app on the phone is logged in as Lan (1001), a friend of Hoa (1002). */
	private void facebookLoggedIn() {
		StandIns.facebookUser("fb-token-lan", "1001", "Lan Nguyen");
		StandIns.facebookUser("fb-token-hoa", "1002", "Hoa Tran");
		StandIns.facebookFriends("1001", "1002");
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken("fb-token-lan", null, null,
						AccessTokenSource.FACEBOOK_APPLICATION_WEB, Arrays.asList("user_friends", "publish_actions")),
				null);
	}

	/** Logs in through the screens (phone, password, welcome) until the event SDK has the user. */
	private void login() {
		moboId = StandIns.registerAccount("0912345678", "matkhau1", "Lan");
		app = Game.launch().get();
		Game.logIn("0912345678", "matkhau1");
		Game.waitUntil("the welcome screen gone", () -> Game.topDialog() == null);
		assertEquals(moboId, SDKProperties.getInstance().getMoboID());
	}

	private Dialog openEvents() {
		MoboSDK.getInstance().testEvent(null, "{\"level\":1}");
		Game.waitUntil("the event dialog", () -> Game.topDialog() != null
				&& Game.topDialog().findViewById(R.id.lvContent) != null);
		list = (ListView) Game.topDialog().findViewById(R.id.lvContent);
		return Game.topDialog();
	}

	private void click(int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Waits for the event SDK's message dialog with this text and closes it with OK. */
	private void message(String text) {
		Game.waitUntil("the message " + text, () -> Game.topDialog() instanceof MoboDialog
				&& text.equals(((TextView) Game.topDialog().findViewById(R.id.message)).getText().toString()));
		Game.topDialog().findViewById(R.id.btn_yes).performClick();
	}

	/** The Facebook web dialog on top and the URL its page loads. */
	private Uri facebookDialog() {
		Game.waitUntil("Facebook's dialog", () -> Game.topDialog() instanceof WebDialog);
		return Uri.parse(shadowOf(webView(Game.topDialog().getWindow().getDecorView())).getLastLoadedUrl());
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void eventDialogOpensOnTheMainListAndBackOrCloseEndsIt() {
		login();
		Dialog events = openEvents();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(2, METouchService.MeButtonState);

		events.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(events.isShowing());
		assertEquals(1, METouchService.MeButtonState);

		events = openEvents();
		assertEquals(2, METouchService.MeButtonState);
		events.findViewById(R.id.ivClose).performClick();
		assertFalse(events.isShowing());
		assertEquals(1, METouchService.MeButtonState);
		assertTrue(GuiManager.isCanTouchToMeButton);
	}

	@Test
	public void inviteFriendsOpensFacebooksRequestsDialogWithTheInviteText() {
		facebookLoggedIn();
		login();
		openEvents();
		click(0);

		Uri url = facebookDialog();
		assertTrue(url.toString(), url.getPath().endsWith("/dialog/apprequests"));
		assertEquals("Cùng chơi Thánh Chiến với mình nhé!", url.getQueryParameter("message"));
		assertEquals("Chọn bạn cần mời", url.getQueryParameter("title"));
		assertEquals("fb-token-lan", url.getQueryParameter("access_token"));
	}

	@Test
	public void sendGiftsToTheChosenFacebookFriends() {
		facebookLoggedIn();
		login();
		openEvents();
		click(1);
		Game.waitUntil("the gift list", () -> list.getAdapter() instanceof ItemAdapter);
		ListAdapter gifts = list.getAdapter();
		assertEquals(2, gifts.getCount());
		assertEquals("Rương vàng", ((Item) gifts.getItem(1)).name);

		click(1);
		Game.waitUntil("the friend list", () -> list.getAdapter() instanceof FriendsAdapter);
		FriendsAdapter friends = (FriendsAdapter) list.getAdapter();
		assertEquals(1, friends.getCount());
		assertEquals("Hoa Tran", friends.getItem(0).getName());
		Game.topDialog().findViewById(R.id.ivSend).performClick();
		message("Xin chọn danh sách bạn chơi!");
		assertTrue(list.getAdapter() == friends);

		click(0);
		Game.topDialog().findViewById(R.id.ivSend).performClick();
		message("Tặng quà thành công");
		assertTrue(list.getAdapter() instanceof ItemAdapter);
		assertEquals("[1002]", StandIns.calls("facebook/send_gifts").get(0).get("to_id"));
		assertEquals("102", StandIns.calls("facebook/send_gifts").get(0).get("item_id"));
	}

	@Test
	public void sendGiftsWhenTheFacebookProfileIsNotLoadedYet() {
		login();
		facebookLoggedIn();
		openEvents();
		click(1);
		Game.waitUntil("the gift list", () -> list.getAdapter() instanceof ItemAdapter);
		click(1);
		Game.waitUntil("the friend list", () -> list.getAdapter() instanceof FriendsAdapter);
		click(0);
		Game.topDialog().findViewById(R.id.ivSend).performClick();
		message("Tặng quà thành công");
		assertEquals("1001", StandIns.calls("facebook/send_gifts").get(0).get("facebook_id"));
	}

	@Test
	public void aFailedFriendListShowsFacebooksMessage() {
		facebookLoggedIn();
		login();
		openEvents();
		click(1);
		Game.waitUntil("the gift list", () -> list.getAdapter() instanceof ItemAdapter);
		StandIns.facebookTokenExpired("fb-token-lan");
		click(1);
		message("Invalid OAuth access token.");
		assertFalse(Game.topDialog() instanceof MoboDialog);
		assertTrue(list.getAdapter() instanceof ItemAdapter);
	}

	@Test
	public void receiveGiftsTakesAnEnabledGiftAndRefreshesTheList() {
		facebookLoggedIn();
		StandIns.facebookGift("1002", "1001", "102");
		login();
		openEvents();
		click(2);
		Game.waitUntil("the received gifts", () -> list.getAdapter() instanceof ItemAdapter);
		ListAdapter received = list.getAdapter();
		assertEquals(1, received.getCount());
		assertEquals("enable", ((Item) received.getItem(0)).status);

		click(0);
		message("Bạn đã nhận Rương vàng");
		Game.waitUntil("the list refreshed", () -> list.getAdapter() != received);
		assertEquals("disable", ((Item) list.getAdapter().getItem(0)).status);

		click(0);
		message("Bạn đã nhận quà này hoặc chưa có ai tặng bạn!");
	}

	@Test
	public void ratingOpensTheStorePageWhenTheServerAsksAndFromTheMenu() {
		login();
		// no store app on the phone: the web page
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=vn.me.hwcagame")), new ResolveInfo());
		MoboSDK.getInstance().autoRating(null, "{}");
		rate();
		assertEquals("http://play.google.com/store/apps/details?id=vn.me.hwcagame",
				shadowOf(app).getNextStartedActivity().getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		openEvents();
		click(3);
		rate();
		assertEquals("market://details?id=vn.me.hwcagame", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals(2, StandIns.calls("rate/rate").size());
	}

	/** OK on the rating dialog; waits until rate/rate has answered. */
	private void rate() {
		Game.waitUntil("the rating dialog", () -> Game.topDialog() != null
				&& Game.topDialog().findViewById(R.id.ivRatingOK) != null);
		Game.topDialog().findViewById(R.id.ivRatingOK).performClick();
		Game.waitUntil("rate/rate answered", () -> !(Game.topDialog() instanceof MoboDialog));
	}

	@Test
	public void levelUpShareShowsTheShareDialogThenFacebooksFeedDialog() {
		facebookLoggedIn();
		login();
		MoboSDK.getInstance().share(null, "{\"level\":5}");
		Game.waitUntil("the share dialog", () -> Game.topDialog() != null
				&& Game.topDialog().findViewById(R.id.ivShareOK) != null);
		Game.topDialog().findViewById(R.id.ivShareOK).performClick();

		Uri url = facebookDialog();
		assertTrue(url.toString(), url.getPath().endsWith("/dialog/feed"));
		assertEquals("chúc mừng Lan Nguyen đã thăng cấp mới ở " + app.getString(vn.me.hwcagame.R.string.app_name),
				url.getQueryParameter("name"));
		assertEquals("fb-token-lan", url.getQueryParameter("access_token"));
	}

	@Test
	public void promotionPageOpensTheSignedEventLinkAndNavigates() throws Exception {
		login();
		MoboSDK.getInstance().openPromotionDialog(app, "{\"level\":1}");
		Game.waitUntil("the promotion page", () -> Game.topDialog() != null
				&& Game.topDialog().findViewById(R.id.wvWapsite) != null);
		Dialog page = Game.topDialog();
		WebView web = (WebView) page.findViewById(R.id.wvWapsite);
		String link = shadowOf(web).getLastLoadedUrl();
		Uri url = Uri.parse(link);
		assertEquals("get_link", url.getQueryParameter("func"));
		assertTrue(url.getQueryParameter("otp").length() == 6 && url.getQueryParameter("token").length() == 64);
		try (InputStream in = new URL(link).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("MoboID " + moboId));
		}

		// the page as the device's WebView keeps it, then a link the user follows on it
		shadowOf(web).pushEntryToHistory(link);
		shadowOf(web).pushEntryToHistory("http://static.example/page/chi-tiet");
		page.findViewById(R.id.flBack).performClick();
		assertEquals(link, web.getUrl());
		page.findViewById(R.id.flNext).performClick();
		assertEquals("http://static.example/page/chi-tiet", web.getUrl());
		page.findViewById(R.id.flRefresh).performClick();
		assertEquals(link, web.getUrl());
		page.findViewById(R.id.flClose).performClick();
		assertFalse(page.isShowing());
		assertEquals(1, METouchService.MeButtonState);
		assertNull(Game.topDialog());
	}
}
