package vn.me.hwcagame.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import java.lang.reflect.Field;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test support for the Skylight event SDK: singleton reset and a canned event-server answer. */
public final class EventTestSupport {
	private EventTestSupport() {
	}

	/** Drops EventFBManager and SDKProperties, which keep the first activity and properties. */
	public static void reset() throws ReflectiveOperationException {
		clear("vn.lanbevan.skylightsdk.EventFBManager", "instance");
		clear("vn.lanbevan.skylightsdk.SDKProperties", "sdkProperties");
		ShadowSkylightAnswer.answer = null;
	}

	/**
	 * An installed app is signed; Robolectric's package has no signatures, which EventFBManager reads (its key-hash
	 * log in initEventFBManager).
	 */
	public static void signApp(Context context) {
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature("3082") };
	}

	private static void clear(String className, String field) throws ReflectiveOperationException {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * The event server's answer body (until the stand-in server exists): every skylight provider's fetch returns
	 * {@link #answer}; the provider's own parsing and handler path stay real. Register with @Config(shadows=...).
	 */
	@Implements(className = "skylight.provider.BaseProvider", isInAndroidSdk = false)
	public static class ShadowSkylightAnswer {
		public static volatile String answer;

		@Implementation
		protected String getStringJsonFromUrl(String url) {
			return answer;
		}
	}
}
