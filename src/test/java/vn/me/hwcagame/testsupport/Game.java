package vn.me.hwcagame.testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.LayerInputPhone;
import vn.lanbevan.mobo.view.LayerLogin;
import vn.lanbevan.mobo.view.LayerWelcomeMessageNew;
import vn.lanbevan.mobo.view.uis.MeDialog;
import vn.lanbevan.sdk.lib.HTTPUtils;
import vn.me.hwcagame.clientapp;
import vn.me.hwcagame.stubs.StandIns;

/**
 * The game as the device runs it: the stand-in servers up, every SDK singleton fresh, clientapp launched.
 */
public final class Game {
	/**
	 * Keyed by component, so starting the same service again reuses its instance; Game.fresh
	 * clears the map.
	 */
	private static final Map<ComponentName, ServiceController<? extends Service>> services =
			new HashMap<ComponentName, ServiceController<? extends Service>>();

	private Game() {
	}

	/** Starts the stand-in servers (once per JVM) and forgets their state and every SDK's. */
	public static void fresh() throws Exception {
		StandIns.start();
		// This drains the previous test's late answers before the resets, so they land in the old
		// state and not the fresh one.
		settle();
		StandIns.reset();
		services.clear();
		SdkReset.reset();
		EventTestSupport.reset();
		PaymentTestSupport.reset();
		EventTestSupport.signApp(RuntimeEnvironment.getApplication());
	}

	/**
	 * The answers still on their way arrive while the game's SDK state is there to take them, and so do the answers to
	 * the requests that those answers make. Each test ends with it, so that none reaches the next test's start.
	 */
	public static void settle() throws InterruptedException {
		// This runs up to 200 rounds of 50 ms, about 10 s. Unlike waitUntil, it returns without
		// failing when time runs out.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			if (!httpInFlight() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}

	private static boolean httpInFlight() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// A request counts as in flight while any thread has an HTTPUtils frame;
				// startsWith also catches its nested classes.
				if (frame.getClassName().startsWith(HTTPUtils.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Launches the game's activity, as the launcher does. */
	public static ActivityController<clientapp> launch() {
		// setup() runs create, start, postCreate, resume and makes the activity visible.
		return Robolectric.buildActivity(clientapp.class).setup();
	}

	/**
	 * Lets the device run until the condition holds, for up to 10 s: the main looper's clock moves on with real time
	 * (server answers come on worker threads, delayed tasks come due) and surfaces are drawn.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			// The condition is only checked after one step has run, so even a condition that
			// already holds advances the clock by 50 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			runStartedServices();
			drawSurfaces();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting for " + what + "; screen: " + screen());
	}

	/** The system runs the services the app started, one instance per service (Robolectric only records them). */
	private static void runStartedServices() {
		Intent intent;
		// Services started by other services during this loop are run in the same pass.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			ServiceController<? extends Service> service = services.get(intent.getComponent());
			if (service == null) {
				try {
					service = Robolectric.buildService(
							Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(intent.getComponent(), service);
			}
			service.withIntent(intent).startCommand(0, services.size());
		}
	}

	/** The device's compositor draws each SurfaceView on screen (Robolectric gives them no surface). */
	private static void drawSurfaces() {
		// Only SurfaceViews inside dialogs that are showing are drawn.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				drawSurfaces(dialog.getWindow().getDecorView());
			}
		}
	}

	private static void drawSurfaces(View view) {
		if (view instanceof SurfaceView) {
			// A 1x1 bitmap is enough to run the view's draw code.
			view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				drawSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The dialog on top, or null. */
	public static Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The most recently shown dialog is on top; dismissed ones are skipped.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The SDK layer on screen, or null when MeDialog is not on top. */
	public static LayerBase topLayer() {
		return topDialog() instanceof MeDialog ? GuiManager.getInstance().getCurrentLayer() : null;
	}

	/** What the screen shows: the dialog or layer on top and its visible texts. */
	public static String screen() {
		Dialog dialog = topDialog();
		if (dialog == null) {
			return "(no dialog)";
		}
		LayerBase layer = topLayer();
		List<String> texts = new ArrayList<String>();
		collectTexts(dialog.getWindow().getDecorView(), texts);
		return (layer != null ? layer.getClass().getSimpleName() : dialog.getClass().getSimpleName()) + " " + texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// Hidden subtrees add nothing to the screen text.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText) {
			// This check comes before the TextView branch because EditText is a TextView; both the
			// text and the hint are shown.
			texts.add("[" + ((EditText) view).getText() + "|" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static View view(int id) {
		View v = topDialog().findViewById(id);
		assertNotNull("no view " + id + " on " + screen(), v);
		return v;
	}

	/** The text of a view of the dialog on top. */
	public static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Types into an EditText of the dialog on top. */
	public static void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** The SDK ignores a tap within 500 ms of the one before (MEUtil.checkMultiClick). */
	public static void pause() {
		// 600 ms clears the SDK's 500 ms double-tap window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** A user's tap on a view of the dialog on top, a moment after the last. */
	public static void tap(int id) {
		pause();
		view(id).performClick();
	}

	/** On the account SDK's phone screen: types the phone and taps next. */
	public static void enterPhone(String phone) {
		waitUntil("the phone screen", () -> topLayer() instanceof LayerInputPhone);
		type(R.id.well_come_ed_phone, phone);
		tap(R.id.well_come_bt_next);
	}

	/** Logs in through the account screens: phone, password, until the welcome shows. */
	public static void logIn(String phone, String password) {
		enterPhone(phone);
		waitUntil("the password screen", () -> topLayer() instanceof LayerLogin);
		// On LayerLogin, the password field has the same id as the phone field.
		type(R.id.well_come_ed_phone, password);
		tap(R.id.well_come_bt_next);
		waitUntil("the welcome", () -> topLayer() instanceof LayerWelcomeMessageNew);
	}
}
