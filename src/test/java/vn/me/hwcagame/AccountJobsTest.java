package vn.me.hwcagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.LayerCreateNewPassword;
import vn.lanbevan.mobo.view.LayerFacebookInputPhone;
import vn.lanbevan.mobo.view.LayerInputPhone;
import vn.lanbevan.mobo.view.LayerLogin;
import vn.lanbevan.mobo.view.LayerSelectAccount;
import vn.lanbevan.mobo.view.LayerWelcomeMessageNew;
import vn.lanbevan.mobo.view.uis.AlertViewDialog;
import vn.lanbevan.sdk.lib.Preference;
import vn.me.hwcagame.stubs.StandIns;
import vn.me.hwcagame.testsupport.EventTestSupport;
import vn.me.hwcagame.testsupport.Game;
import vn.me.hwcagame.testsupport.PaymentTestSupport;
import vn.me.hwcagame.testsupport.SdkReset;

/** Account jobs from clientapp: start, login dialog, phone, password, forgot password, guest, Facebook. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private ActivityController<clientapp> game;

	@Before
	public void setUp() throws Exception {
		Game.fresh();
	}

	@After
	public void tearDown() throws Exception {
		Game.settle();
		Session.setActiveSession(null);
	}

	@Test
	public void firstRunAnswersTheInformationCallThenOpensThePhoneScreen() {
		start();
		assertTrue(Preference.getInstance().get("MoboCurrentDeviceID").startsWith("identify-"));
		assertEquals(Arrays.asList("https"), StandIns.schemes("init/information"));
	}

	@Test
	public void aFailedInformationOrDeviceAuthorizationCallOffersToTryAgainWhichGoesOn() {
		StandIns.failNext("init/information");
		StandIns.failNext("user/authorize_device");
		game = Game.launch();
		Game.waitUntil("the retry dialog", () -> Game.topDialog() instanceof AlertViewDialog);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_dialog_network_fail), alert("the retry"));
		Dialog informationRetry = Game.topDialog();

		Game.tap(R.id.well_come_text_header);
		Game.waitUntil("the authorization's retry dialog",
				() -> Game.topDialog() instanceof AlertViewDialog && Game.topDialog() != informationRetry);
		Game.tap(R.id.well_come_text_header);
		waitFor(LayerInputPhone.class);
	}

	@Test
	public void aDeviceWithoutAWifiMacAddressStillGetsAnIdOfItsOwn() {
		ActivityController<clientapp> launching = Robolectric.buildActivity(clientapp.class);
		shadowOf(((WifiManager) launching.get().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo())
				.setMacAddress(null);
		game = launching.setup();
		waitFor(LayerInputPhone.class);
		assertNotEquals("0000-0000-1111-1111", StandIns.calls("init/information").get(0).get("device_id"));
	}

	@Test
	public void theGameOpenedAgainShowsTheLoginOnItsNewScreen() {
		start();
		game.pause().stop().destroy();
		game = Game.launch();
		waitFor(LayerInputPhone.class);
		assertSame(game.get(), GuiManager.getInstance().getMedialog().getOwnerActivity());
	}

	@Test
	public void startWithASavedUserWelcomesItAndHandsItsTokenToTheGame() throws Exception {
		start();
		Game.enterPhone("0911000001");
		String token = welcomed();

		restart(false);
		assertEquals(token, welcomed());
	}

	@Test
	public void optionalUpdateOffersUpdateAndLaterAndLaterGoesOnToLogin() {
		StandIns.announceUpdate(false, "http://static.example/page/update", "Có phiên bản mới");
		game = Game.launch();
		assertEquals("Có phiên bản mới", alert("the update dialog"));
		assertEquals("Cập nhật", Game.text(R.id.btnMoboDialog1));
		assertEquals("Để sau", Game.text(R.id.btnMoboDialog2));
		Game.tap(R.id.btnMoboDialog1);
		assertEquals("http://static.example/page/update", shadowOf(game.get()).getNextStartedActivity().getDataString());

		Game.tap(R.id.btnMoboDialog2);
		waitFor(LayerInputPhone.class);
	}

	@Test
	public void loginDialogListsTheAccountsUsedOnThisDeviceAndPickingOneLogsItIn() throws Exception {
		StandIns.registerAccount("0911000002", "secret2", "Lan");
		start();
		Game.logIn("0911000002", "secret2");
		String token = welcomed();

		restart(true);
		waitFor(LayerSelectAccount.class);
		ListView list = (ListView) Game.topDialog().findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		assertTrue(Game.screen(), Game.screen().contains("0911000002"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNotEquals(token, welcomed());
		assertEquals("0911000002", ModelMoboUserInfo.getInstance().getUserPhoneNo());
	}

	@Test
	public void registerByPhoneLogsInANewNumberInactiveAndRefusesAnInvalidOne() {
		start();
		Game.enterPhone("12345");
		assertEquals("Số điện thoại phải có từ 10 đến 12 chữ số", alert("the error dialog"));
		Game.tap(R.id.well_come_text_header);

		Game.enterPhone("0911000003");
		welcomed();
		assertFalse(ModelMoboUserInfo.getInstance().isUserActive());
		assertTrue(welcomeText().endsWith("chưa được kích hoạt"));
	}

	@Test
	public void passwordLoginChecksThePasswordLocallyThenAtTheServer() {
		String moboId = StandIns.registerAccount("0911000004", "secret4", "Minh");
		start();
		Game.enterPhone("0911000004");
		waitFor(LayerLogin.class);

		Game.tap(R.id.well_come_bt_next);
		assertEquals("Vui lòng nhập mật khẩu", alert("the local error"));
		Game.tap(R.id.well_come_text_header);

		Game.type(R.id.well_come_ed_phone, "wrong4");
		Game.tap(R.id.well_come_bt_next);
		assertEquals("Sai số điện thoại hoặc mật khẩu", alert("the server's message"));
		Game.tap(R.id.well_come_text_header);
		waitFor(LayerLogin.class);

		Game.type(R.id.well_come_ed_phone, "secret4");
		Game.tap(R.id.well_come_bt_next);
		welcomed();
		assertEquals(moboId, ModelMoboUserInfo.getInstance().getUserId());
		assertEquals("Chào mừng Minh", welcomeText());
	}

	@Test
	public void forgotPasswordSendsACodeAndTheNewPasswordThenLogsIn() {
		StandIns.registerAccount("0911000005", "secret5", "Hoa");
		start();
		Game.enterPhone("0911000005");
		waitFor(LayerLogin.class);
		Game.tap(R.id.well_come_forget);
		waitFor(LayerCreateNewPassword.class);
		String code = StandIns.codeSentTo("0911000005");
		assertNotNull(code);

		Game.type(R.id.well_come_ed_phone0, code);
		Game.type(R.id.well_come_ed_phone, "newsecret5");
		Game.tap(R.id.well_come_bt_next);
		assertEquals("Đổi mật khẩu thành công", alert("the reset message"));
		Game.tap(R.id.well_come_text_header);
		welcomed();

		loginAgain();
		Game.tap(R.id.well_come_bt_next);
		waitFor(LayerLogin.class);
		Game.type(R.id.well_come_ed_phone, "newsecret5");
		Game.tap(R.id.well_come_bt_next);
		welcomed();
	}

	@Test
	public void guestPlayRegistersAGuestAndWelcomesIt() {
		start();
		Game.tap(R.id.login_now);
		welcomed();
		assertEquals("", ModelMoboUserInfo.getInstance().getUserPhoneNo());
		assertTrue(welcomeText().contains(ModelMoboUserInfo.getInstance().getUserId()));
	}

	@Test
	public void facebookLoginRegistersAnUnknownUserWithAPhoneThenLogsItIn() {
		StandIns.facebookUser("fb-token-7", "700007", "Tuan Facebook");
		start();
		Session session = new Session.Builder(game.get()).build();
		session.open(AccessToken.createFromExistingAccessToken("fb-token-7", new Date(System.currentTimeMillis() + 3600000L),
				null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, Arrays.asList("public_profile")), null);
		Session.setActiveSession(session);

		Game.tap(R.id.login_facebook_connect);
		waitFor(LayerFacebookInputPhone.class);
		Game.type(R.id.well_come_ed_phone, "0911000007");
		Game.tap(R.id.well_come_bt_next);
		String first = welcomed();

		loginAgain();
		Game.tap(R.id.login_facebook_connect);
		assertNotEquals(first, welcomed());
		assertEquals("0911000007", ModelMoboUserInfo.getInstance().getUserPhoneNo());
		assertEquals("Tuan Facebook", ModelMoboUserInfo.getInstance().getUserFullName());
		assertEquals("700007", ModelMoboUserInfo.getInstance().getUserFbId());
	}

	// ---- the user's hands and eyes ----

	private void start() {
		game = Game.launch();
		waitFor(LayerInputPhone.class);
	}

	/**
	 * The app starts again in a new process (SDK singletons fresh, SharedPreferences kept); after a reinstall its
	 * data is gone too.
	 */
	private void restart(boolean reinstall) throws Exception {
		welcomeGone();
		game.pause().stop().destroy();
		if (reinstall) {
			RuntimeEnvironment.getApplication().getSharedPreferences("mobo_sdk_preference", 0).edit().clear().commit();
		}
		SdkReset.reset();
		EventTestSupport.reset();
		PaymentTestSupport.reset();
		game = Game.launch();
	}

	/** After the welcome has gone, the game opens the login dialog again (to switch accounts). */
	private void loginAgain() {
		welcomeGone();
		MoboSDK.getInstance().loginMoboSDK(game.get());
		waitFor(LayerInputPhone.class);
	}

	private static void waitFor(Class<? extends LayerBase> layer) {
		Game.waitUntil(layer.getSimpleName(), () -> layer.isInstance(Game.topLayer()));
	}

	/** Waits for the welcome message; the game got the logged-in user's token. */
	private String welcomed() {
		Game.waitUntil("the welcome", () -> Game.topLayer() instanceof LayerWelcomeMessageNew);
		String token = ModelMoboUserInfo.getInstance().getUserAccessToken();
		assertFalse(token.isEmpty());
		assertEquals(token, game.get().getAccessToken());
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(token)));
		return token;
	}

	private static void welcomeGone() {
		Game.waitUntil("the welcome to go", () -> !GuiManager.getInstance().getMedialog().isShowing());
	}

	private static String welcomeText() {
		return ((TextView) GuiManager.getInstance().getCurrentLayer().findViewById(R.id.welcome_text)).getText().toString();
	}

	/** Waits for an alert (a dialog with a message) and reads its message. */
	private static String alert(String what) {
		Game.waitUntil(what, () -> Game.topDialog() != null && Game.topDialog().findViewById(R.id.tvDialogMessage) != null);
		return Game.text(R.id.tvDialogMessage);
	}
}
