package vn.lanbevan.mobo.view.uis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.view.LayerActivePhone;
import vn.me.hwcagame.testsupport.SdkReset;

@RunWith(RobolectricTestRunner.class)
public class MeDialogTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkReset.useActivity(activity);
	}

	@Test
	public void theSdkKeyboardTypesIntoTheHookedField() throws Exception {
		GuiManager.getInstance().gotoLayer(new LayerActivePhone(activity));
		shadowOf(Looper.getMainLooper()).idle();

		MeDialog dialog = GuiManager.getInstance().getMedialog();
		EditText phone = (EditText) dialog.findViewById(R.id.well_come_ed_phone);
		KeyboardView keyboard = (KeyboardView) dialog.findViewById(R.id.keyboard_view);
		assertSame(phone, dialog.getCurrentFocus());
		assertEquals(View.VISIBLE, keyboard.getVisibility());

		Method getListener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		getListener.setAccessible(true);
		KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) getListener.invoke(keyboard);
		keys.onKey('0', null);
		keys.onKey('9', null);
		keys.onKey('8', null);
		keys.onKey(-5, null);
		assertEquals("09", phone.getText().toString());
	}
}
