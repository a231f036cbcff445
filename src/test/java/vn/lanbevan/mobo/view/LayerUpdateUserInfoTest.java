package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.ModelReturnMessage;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.view.uis.MeDialog;
import vn.lanbevan.sdk.lib.Message;
import vn.me.hwcagame.testsupport.SdkReset;

@RunWith(RobolectricTestRunner.class)
public class LayerUpdateUserInfoTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkReset.useActivity(activity);
	}

	@Test
	public void theProfileScreenShowsTheGetInfoAnswer() {
		ModelMoboUserInfo.getInstance().setUserPhoneNo("0912345678");
		ModelMoboUserInfo.getInstance().setUserAccessToken("token-1");
		GuiManager.getInstance().gotoLayer(new LayerUpdateUserInfo(activity));
		shadowOf(Looper.getMainLooper()).idle();

		// what MoboAPI.getInfo's listener hands on
		String json = "{\"code\":\"500080\",\"message\":\"ok\",\"data\":{\"mobo_id\":\"123456789\","
				+ "\"fullname\":\"Nguyen Van A\",\"birthday\":\"01/02/1990\",\"gender\":\"female\"}}";
		GuiManager.getInstance().getCurrentLayer().handleMessage(new ModelReturnMessage(101, Message.fromJson(json, Message.class)));
		shadowOf(Looper.getMainLooper()).idle();

		MeDialog dialog = GuiManager.getInstance().getMedialog();
		assertEquals("123456789", text(dialog, R.id.update_info_mobo_id));
		assertEquals("Nguyen Van A", text(dialog, R.id.update_info_fullname));
		assertEquals("01/02/1990", text(dialog, R.id.update_info_birthday));
		assertEquals("0912345678", text(dialog, R.id.update_info_phone));
		assertTrue(dialog.findViewById(R.id.update_info_gender_female).isSelected());
		assertFalse(dialog.findViewById(R.id.update_info_gender_male).isSelected());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_info_facebook).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.update_info_facebook_connected).getVisibility());
		assertFalse(dialog.findViewById(R.id.mobo_update_save).isEnabled());
	}

	private static String text(MeDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
