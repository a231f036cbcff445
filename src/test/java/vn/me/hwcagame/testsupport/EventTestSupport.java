package vn.me.hwcagame.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import java.lang.reflect.Field;

/** Test support for the Skylight event SDK: singleton reset and the app's signature. */
public final class EventTestSupport {
	private EventTestSupport() {
	}

	/** Drops EventFBManager, SDKProperties and the Facebook user, which keep the first activity and properties. */
	public static void reset() throws ReflectiveOperationException {
		// These fields are static, so without clearing them a later test would get the first
		// test's activity and properties.
		clear("vn.lanbevan.skylightsdk.EventFBManager", "instance");
		clear("vn.lanbevan.skylightsdk.SDKProperties", "sdkProperties");
		clear("vn.lanbevan.skylightsdk.EventFBManager", "graphUser");
	}

	/**
	 * An installed app is signed; Robolectric's package has no signatures, which EventFBManager reads (its key-hash
	 * log in initEventFBManager).
	 */
	public static void signApp(Context context) {
		// Called from Game.fresh after reset, so the next EventFBManager reads a package that has
		// a signature.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature("3082") };
	}

	private static void clear(String className, String field) throws ReflectiveOperationException {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		// The receiver is null because the fields are static; a renamed field throws and stops
		// test setup.
		f.set(null, null);
	}
}
