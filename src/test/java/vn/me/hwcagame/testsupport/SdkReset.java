package vn.me.hwcagame.testsupport;

import java.lang.reflect.Field;

import android.app.Activity;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.MoboAPI;
import vn.lanbevan.mobo.util.PhoneInformation;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.METouchService;
import vn.lanbevan.sdk.lib.Preference;

/**
 * The account SDK's singletons keep the first activity they saw; tests start each from a clean state.
 */
public final class SdkReset {
	private SdkReset() {
	}

	/** Forgets every account-SDK singleton and flag. */
	public static void reset() {
		// The singleton and the activity are held in separate fields, so both are cleared.
		setStatic(MoboSDK.class, "moboSDK", null);
		setStatic(MoboSDK.class, "mActivity", null);
		setStatic(GuiManager.class, "mManager", null);
		setStatic(MoboAPI.class, "instance", null);
		setStatic(ModelMoboUserInfo.class, "instance", null);
		setStatic(PhoneInformation.class, "instance", null);
		setStatic(PhoneInformation.class, "mActivity", null);
		setStatic(Preference.class, "instance", null);
		setStatic(MEUtil.class, "isWaitingDialogShowing", false);
		setStatic(MEUtil.class, "mLastClickTime", 0L); // each test's clock starts afresh
		GuiManager.isMeButtonShow = false;
		GuiManager.isCanTouchToMeButton = true;
		GuiManager.mIntent = null;
		MEUtil.isOpenPayment = false;
		MEUtil.isOpenEvent = false;
		LayerBase.showLayerFlag = false;
		METouchService.MeButtonState = 2;
	}

	/**
	 * Resets, then makes activity the SDK's activity the way initMoboSDK does, without its server calls:
	 * MoboSDK's activity, the preference store and the Me-button service intent.
	 */
	public static void useActivity(Activity activity) {
		// Resetting first means no singleton is left over from an earlier activity.
		reset();
		setStatic(MoboSDK.class, "mActivity", activity);
		// Called for its effect: it creates the preference store bound to this activity.
		Preference.getInstance(activity);
		GuiManager.initServiceIntent();
	}

	private static void setStatic(Class<?> cls, String name, Object value) {
		try {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			// The message names the field, so a renamed SDK field shows up at once.
			throw new IllegalStateException(cls.getName() + "." + name, e);
		}
	}
}
