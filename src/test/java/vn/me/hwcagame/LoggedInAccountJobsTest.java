package vn.me.hwcagame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MeDatePicker;
import vn.lanbevan.mobo.view.LayerAccount;
import vn.lanbevan.mobo.view.LayerActiveAccount;
import vn.lanbevan.mobo.view.LayerActivePhone;
import vn.lanbevan.mobo.view.LayerChangePass;
import vn.lanbevan.mobo.view.LayerEvent;
import vn.lanbevan.mobo.view.LayerGuestInputPhone;
import vn.lanbevan.mobo.view.LayerInputPhone;
import vn.lanbevan.mobo.view.LayerUpdateUserInfo;
import vn.lanbevan.sdk.lib.Preference;
import vn.me.hwcagame.stubs.StandIns;
import vn.me.hwcagame.testsupport.Game;

/** Account jobs of a logged-in user, from clientapp: activation, the Me button, password, profile, logout, game reports. */
@RunWith(RobolectricTestRunner.class)
public class LoggedInAccountJobsTest {
	private static final String PHONE = "0912345678";
	private static final String PASSWORD = "matkhau1";
	private String moboId;

	@Before
	public void setUp() throws Exception {
		Game.fresh();
	}

	@After
	public void tearDown() throws Exception {
		Game.settle();
	}

	@Test
	public void anInactiveAccountIsActivatedWithTheCodeSentToItsPhone() {
		clientapp game = Game.launch().get();
		Game.enterPhone(PHONE);
		waitForMeButton();

		MoboSDK.getInstance().callPayment(game, "{}");
		Game.waitUntil("the activation screen (payment answered 106)", () -> Game.topLayer() instanceof LayerActiveAccount);
		Game.tap(R.id.well_come_back);
		Game.waitUntil("the change-phone screen", () -> Game.topLayer() instanceof LayerActivePhone);
		Game.type(R.id.well_come_ed_phone, "0987654321");
		Game.tap(R.id.well_come_bt_next);
		Game.waitUntil("the activation screen for the new phone", () -> Game.topLayer() instanceof LayerActiveAccount
				&& "0987654321".equals(ModelMoboUserInfo.getInstance().getUserPhoneNo()));
		// This is read after the phone change, so it is the code sent to the new number, not the
		// one sent to PHONE.
		String code = StandIns.codeSentTo("0987654321");

		// The wrong code is whichever of "0000" and "1111" differs from the code sent, so this
		// first try always fails and brings up the server's message.
		Game.type(R.id.well_come_ed_phone0, "0000".equals(code) ? "1111" : "0000");
		Game.type(R.id.well_come_ed_phone, "matkhau2");
		Game.tap(R.id.well_come_bt_next);
		Game.waitUntil("the server's message", () -> Game.screen().contains("Mã kích hoạt không đúng"));
		Game.tap(R.id.well_come_text_header);
		Game.type(R.id.well_come_ed_phone0, code);
		Game.tap(R.id.well_come_bt_next);
		Game.waitUntil("the activation success", () -> Game.screen()
				.contains(game.getString(R.string.LayerActiveAccount_dialog_active_success_title)));
	}

	@Test
	public void aGuestWhoseCodeIsNotSentKeepsItsAccountAfterTheServersMessage() {
		clientapp game = Game.launch().get();
		Game.waitUntil("the phone screen", () -> Game.topLayer() instanceof LayerInputPhone);
		Game.tap(R.id.login_now);
		waitForMeButton();
		String guest = ModelMoboUserInfo.getInstance().getUserId();
		String token = game.getAccessToken();

		MoboSDK.getInstance().callPayment(game, "{}");
		Game.waitUntil("the guest's phone screen (payment answered 106)", () -> Game.topLayer() instanceof LayerGuestInputPhone);
		// Only the next send_code_active fails. The test then checks that the guest's id and token
		// are unchanged after the error.
		StandIns.answerNext("user/send_code_active", "500001", "Không gửi được mã kích hoạt");
		Game.type(R.id.welcome_input_phone, "0987654321");
		Game.tap(R.id.welcome_bt_next);
		Game.waitUntil("the server's message", () -> Game.screen().contains("Không gửi được mã kích hoạt"));
		Game.tap(R.id.well_come_text_header);
		// This gives any delayed reaction to the error time to run before the checks that nothing
		// changed.
		Game.pause();
		assertEquals(guest, ModelMoboUserInfo.getInstance().getUserId());
		assertEquals(token, game.getAccessToken());
		assertTrue(Game.screen(), Game.topLayer() instanceof LayerGuestInputPhone);
	}

	@Test
	public void theMeMenuOpensTheEventPageAndTheAccount() {
		login();
		tapMe(R.id.popup_event);
		Game.waitUntil("the event page", () -> Game.topLayer() instanceof LayerEvent);
		WebView page = (WebView) Game.topDialog().findViewById(R.id.wb_webview);
		assertEquals("http://static.example/page/event?mobo_id=" + moboId, shadowOf(page).getLastLoadedUrl());
		Game.tap(R.id.bt_close);
		openAccount();
	}

	@Test
	public void theMeMenuBesideAButtonDraggedRightShowsTheServersAnswerWithoutAnEventLink() {
		login();
		View button = meButton();
		// The drag goes from x=0 to the screen width, which leaves the button at the right edge.
		// The menu then offers popup_event_left instead of popup_event.
		int right = button.getResources().getDisplayMetrics().widthPixels;
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, right, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right, 0, 0));
		// This is set just before the tap, so the get_link call made by that menu item gets the
		// error answer.
		StandIns.answerNext("event/get_link", "500201", "Chưa có sự kiện");
		tapMe(R.id.popup_event_left);
		Game.waitUntil("the server's message", () -> shownText().contains("Chưa có sự kiện"));
	}

	@Test
	public void theMeButtonHidesWhileAPaymentOrEventDialogIsOpen() {
		clientapp game = login();
		MoboSDK.getInstance().callPayment(game, "{}");
		Game.waitUntil("the payment dialog", () -> Game.topDialog() != null
				&& Game.topDialog().findViewById(vn.lanbevan.paymentsdk.R.id.flClose) != null);
		assertFalse(meButton().isShown());
		Game.tap(vn.lanbevan.paymentsdk.R.id.flClose);
		waitForMeButton();
		MoboSDK.getInstance().testEvent(null, "{}");
		Game.waitUntil("the event dialog", () -> Game.topDialog() != null
				&& Game.topDialog().findViewById(vn.lanbevan.skylightsdk.R.id.lvContent) != null);
		assertFalse(meButton().isShown());
	}

	@Test
	public void aChangedPasswordIsSavedAndThenLogsIn() {
		login();
		openChangePassword();
		Game.type(R.id.editText1, PASSWORD);
		Game.type(R.id.editText2, "moi12345");
		Game.type(R.id.editText3, "moi12345");
		Game.tap(R.id.mobo_update_save);
		Game.waitUntil("the server's answer", () -> Game.screen().contains("Đổi mật khẩu thành công"));

		MoboSDK.getInstance().logout();
		Game.waitUntil("the phone screen", () -> GuiManager.getInstance().getCurrentLayer() instanceof LayerInputPhone);
		Game.logIn(PHONE, "moi12345");
	}

	@Test
	public void aWrongOldPasswordShowsTheServersMessageAndABadNewOneALocalError() {
		clientapp game = login();
		openChangePassword();
		Game.type(R.id.editText1, PASSWORD);
		Game.type(R.id.editText2, "moi12");
		Game.type(R.id.editText3, "moi12");
		Game.tap(R.id.mobo_update_save);
		// shown at once: no call was made
		assertTrue(Game.screen(), Game.screen().contains(game.getString(R.string.LayerChangePassword_dialog_error_new_password)));
		Game.tap(R.id.well_come_text_header);
		Game.type(R.id.editText2, "moi12345");
		Game.type(R.id.editText3, "moi12346");
		Game.tap(R.id.mobo_update_save);
		assertTrue(Game.screen(), Game.screen().contains(game.getString(R.string.LayerChangePassword_dialog_error_password_not_match)));
		Game.tap(R.id.well_come_text_header);
		Game.type(R.id.editText1, "sai12345");
		Game.type(R.id.editText3, "moi12345");
		Game.tap(R.id.mobo_update_save);
		Game.waitUntil("the server's message", () -> Game.screen().contains("Mật khẩu cũ không đúng"));
		// Only the third submit reaches the server. The first two are refused locally, so exactly
		// one call is recorded.
		assertEquals(1, StandIns.calls("user/change_password").size());
	}

	@Test
	public void theProfileIsShownSavedAndShownAgainWithAnUploadedAvatar() throws Exception {
		clientapp game = login();
		openProfile();
		assertEquals("Nguyen Van A", Game.text(R.id.update_info_fullname));

		Game.type(R.id.update_info_fullname, "Tran Thi B");
		Game.tap(R.id.update_info_birthday);
		Game.waitUntil("the date picker", () -> Game.topDialog() instanceof MeDatePicker);
		((DatePicker) Game.topDialog().findViewById(R.id.datePicker1)).updateDate(1990, 1, 3);
		Game.topDialog().findViewById(R.id.button1).performClick();
		Game.waitUntil("the birthday", () -> "03/02/1990".equals(Game.text(R.id.update_info_birthday)));
		Game.tap(R.id.update_info_gender_female);

		byte[] picture = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
		File file = new File(game.getCacheDir(), "avatar.png");
		Files.write(file.toPath(), picture);
		// This registers Pictures under the media store's authority, so the media store's queries
		// reach it. Path must be set before the avatar is tapped.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY).path = file.getAbsolutePath();
		Game.tap(R.id.iv_avartar_info);
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		// "image%3A7" decodes to image:7, and Pictures.query returns a row only for the id "7", so
		// the pick resolves to the copied PNG.
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent()
				.setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7"))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		Game.tap(R.id.mobo_update_save);
		Game.waitUntil("the saved profile", () -> Game.screen().contains("Cập nhật thông tin thành công"));
		String info = new String(fetch("http://graph.mobo.vn/?control=user&func=get_info&access_token="
				+ URLEncoder.encode(game.getAccessToken(), "UTF-8")), StandardCharsets.UTF_8);
		// The avatar URL comes from get_info, fetched as another client, so the upload must
		// round-trip byte for byte.
		assertArrayEquals(picture, fetch(new JSONObject(info).getJSONObject("data").getString("avatar")));

		Game.tap(R.id.well_come_text_header);
		Game.tap(R.id.header_close_imageview);
		openProfile();
		assertEquals("Tran Thi B", Game.text(R.id.update_info_fullname));
		assertEquals("03/02/1990", Game.text(R.id.update_info_birthday));
		assertTrue(Game.topDialog().findViewById(R.id.update_info_gender_female).isSelected());
	}

	@Test
	public void logoutEndsTheSessionClearsTheUserAndShowsThePhoneScreen() throws Exception {
		clientapp game = login();
		String token = game.getAccessToken();
		MoboSDK.getInstance().logout();
		Game.waitUntil("the phone screen", () -> Game.topLayer() instanceof LayerInputPhone);
		assertEquals("", Preference.getInstance().get("mobo_sdk_access_token"));
		// The old token now gets code 104 from get_info, so logout ended the session on the
		// server, not only in the app.
		assertTrue(new String(fetch("http://graph.mobo.vn/?control=user&func=get_info&access_token="
				+ URLEncoder.encode(token, "UTF-8")), StandardCharsets.UTF_8).contains("\"104\""));
	}

	@Test
	public void anAnswerWithCode104ShowsItsDialogAndLogsTheGameOut() throws Exception {
		clientapp game = login();
		// This ends the session on the server without the game knowing. The next call the Me menu
		// makes is answered with 104.
		fetch("http://graph.mobo.vn/?control=user&func=logout&access_token="
				+ URLEncoder.encode(game.getAccessToken(), "UTF-8"));
		tapMe(R.id.popup_event);
		// Both conditions are needed, because the phone screen can show before the token is
		// cleared.
		Game.waitUntil("the phone screen", () -> GuiManager.getInstance().getCurrentLayer() instanceof LayerInputPhone
				&& "".equals(game.getAccessToken()));
		assertTrue(shownText().contains("Phiên đăng nhập đã hết hạn"));
	}

	@Test
	public void theGameReportsChannelDeviceTokenAndAppsflyer() {
		clientapp game = Game.launch().get();
		StandIns.registerAccount(PHONE, PASSWORD, "Nguyen Van A");
		Game.waitUntil("the phone screen", () -> Game.topLayer() instanceof LayerInputPhone);
		MoboSDK.getInstance().updateChannel("google", "ref1");
		MoboSDK.getInstance().setAppsflyerInfo("{\"af\":1}");
		Game.logIn(PHONE, PASSWORD);
		// Nothing is reported right after logIn. The channel and appsflyer values given before
		// login are sent only once the welcome is over.
		assertTrue(StandIns.calls("user/update_channel").isEmpty());
		Game.waitUntil("the reports after the welcome", () -> StandIns.calls("user/update_channel").size() == 1
				&& StandIns.calls("tracking/appsflyer").size() == 1);
		assertEquals("google", StandIns.calls("user/update_channel").get(0).get("channel_app"));
		assertEquals("{\"af\":1}", StandIns.calls("tracking/appsflyer").get(0).get("json"));

		MoboSDK.getInstance().updateChannel("facebook", "ref2");
		MoboSDK.getInstance().sendGameInfo("server 1");
		// Once logged in, a new channel and the game info are reported at once. The device-token
		// call carries the info.
		Game.waitUntil("the reports at once", () -> StandIns.calls("user/update_channel").size() == 2
				&& "server 1".equals(last("user/store_device_token").get("info")));
		assertEquals("ref2", last("user/update_channel").get("referrer"));
		assertEquals(game.getAccessToken(), last("user/store_device_token").get("access_token"));
		assertEquals(GCMRegistrar.getRegistrationId(game), last("user/store_device_token").get("device_token"));

		MoboSDK.getInstance().setAppsflyerInfo("{\"af\":2}");
		MoboSDK.getInstance().logout();
		Game.waitUntil("the phone screen", () -> Game.topLayer() instanceof LayerInputPhone);
		Game.logIn(PHONE, PASSWORD);
		waitForMeButton();
		MoboSDK.getInstance().updateChannel("zalo", "ref3");
		Game.waitUntil("the channel", () -> StandIns.calls("user/update_channel").size() == 3);
		// The appsflyer value set after its first report is not sent on the next login, so the
		// count stays 1.
		assertEquals(1, StandIns.calls("tracking/appsflyer").size());
	}

	// ---- helpers ----

	/** The image provider of the device's media store: one picture, at path. */
	public static class Pictures extends ContentProvider {
		/**
		 * This is set by the test after setupContentProvider; it stays null until then.
		 */
		String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// The selection argument carries the document's id. Only "7" maps to path; any other
			// id gets an empty cursor.
			if ("7".equals(args[0])) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** An account of PHONE, logged in through the screens; the welcome is over and the Me button shows. */
	private clientapp login() {
		StandIns.registerAccount(PHONE, PASSWORD, "Nguyen Van A");
		clientapp game = Game.launch().get();
		Game.logIn(PHONE, PASSWORD);
		// This is read right after logIn; the event URL and the profile's mobo id are checked
		// against it.
		moboId = ModelMoboUserInfo.getInstance().getUserId();
		waitForMeButton();
		return game;
	}

	private static void waitForMeButton() {
		// meButton() is null until the button's window is added, so it is checked before isShown.
		Game.waitUntil("the Me button", () -> meButton() != null && meButton().isShown());
	}

	/** Taps the Me button, then the menu item. */
	private static void tapMe(int item) {
		waitForMeButton();
		meButton().performClick();
		Game.waitUntil("the Me menu", () -> menuItem(item) != null);
		// This lets the menu settle after it first appears and before its item is clicked.
		Game.pause();
		menuItem(item).performClick();
	}

	private static void openAccount() {
		tapMe(R.id.popup_account);
		Game.waitUntil("the account screen", () -> Game.topLayer() instanceof LayerAccount);
	}

	private static void openChangePassword() {
		openAccount();
		Game.tap(R.id.RelativeLayout2);
		Game.waitUntil("the change-password screen", () -> Game.topLayer() instanceof LayerChangePass);
	}

	private void openProfile() {
		openAccount();
		Game.tap(R.id.RelativeLayout1);
		Game.waitUntil("the profile with get_info's values", () -> Game.topLayer() instanceof LayerUpdateUserInfo
				&& moboId.equals(Game.text(R.id.update_info_mobo_id)));
	}

	/** The texts of every dialog on screen. */
	private static String shownText() {
		StringBuilder texts = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) d.findViewById(R.id.tvDialogMessage);
			// getShownDialogs also holds dialogs that have since been dismissed, so isShowing
			// filters them out.
			if (d.isShowing() && message != null) {
				texts.append(message.getText());
			}
		}
		return texts.toString();
	}

	private static List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(
				MoboSDK.getInstance().getActivity().getSystemService(android.content.Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/** The floating Me button: the image window of type TYPE_PHONE. */
	private static View meButton() {
		for (View v : windows()) {
			if (v instanceof ImageView
					&& ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
				return v;
			}
		}
		return null;
	}

	private static View menuItem(int id) {
		for (View v : windows()) {
			View item = v.findViewById(id);
			// isShown skips a menu item that exists in some window but is hidden.
			if (item != null && item.isShown()) {
				return item;
			}
		}
		return null;
	}

	private static Map<String, String> last(String controlFunc) {
		List<Map<String, String>> calls = StandIns.calls(controlFunc);
		// An empty map instead of an exception lets waitUntil conditions call get() before any
		// call exists; get() then gives null.
		return calls.isEmpty() ? Collections.<String, String>emptyMap() : calls.get(calls.size() - 1);
	}

	/** What a server answers to a POST of this URL, as another client would get it. */
	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Every fetch is a POST, with all parameters in the URL's query.
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
