package vn.me.hwcagame.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.uis.MeDialog;
import vn.me.hwcagame.clientapp;
import vn.me.hwcagame.stubs.StandIns;

/**
 * The game as the device runs it: the stand-in servers up, every SDK singleton fresh, clientapp launched.
 */
public final class Game {
	private Game() {
	}

	/** Starts the stand-in servers (once per JVM) and forgets their state and every SDK's. */
	public static void fresh() throws Exception {
		StandIns.start();
		StandIns.reset();
		SdkReset.reset();
		EventTestSupport.reset();
		PaymentTestSupport.reset();
		EventTestSupport.signApp(RuntimeEnvironment.getApplication());
	}

	/** Launches the game's activity, as the launcher does. */
	public static ActivityController<clientapp> launch() {
		return Robolectric.buildActivity(clientapp.class).setup();
	}

	/** Runs the main looper until the condition holds, for up to 10 s (server answers come on worker threads). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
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

	/** The dialog on top, or null. */
	public static Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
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
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText) {
			texts.add("[" + ((EditText) view).getText() + "|" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
