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

import vn.lanbevan.mobo.model.ModelAuthorize;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.lanbevan.mobo.util.MoboAPI;
import vn.lanbevan.mobo.view.uis.MeDialog;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.me.hwcagame.stubs.StandIns;
import vn.me.hwcagame.testsupport.SdkReset;

@RunWith(RobolectricTestRunner.class)
public class LayerUpdateUserInfoTest {
	private Activity activity;
	private final String[] answer = new String[1];
	private final ResultListener<String> keepAnswer = new ResultListener<String>() {
		@Override
		public void onSuccess(String json) {
			answer[0] = json;
		}

		@Override
		public void onFail(String reason) {
			answer[0] = reason;
		}
	};

	@Before
	public void setUp() {
		StandIns.start();
		StandIns.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkReset.useActivity(activity);
	}

	@Test
	public void theProfileScreenShowsTheGetInfoAnswer() throws Exception {
		String moboId = StandIns.registerAccount("0912345678", "matkhau1", "Nguyen Van A");
		MoboAPI.getInstance().authorize("0912345678", "matkhau1", keepAnswer);
		String token = Message.fromJson(await(), Message.class).getDataObject(ModelAuthorize.class).getAcccessToken();
		MoboAPI.getInstance().updateInfo(token, "Nguyen Van A", null, "01/02/1990", "female", keepAnswer);
		await();
		ModelMoboUserInfo.getInstance().setUserPhoneNo("0912345678");
		ModelMoboUserInfo.getInstance().setUserAccessToken(token);

		GuiManager.getInstance().gotoLayer(new LayerUpdateUserInfo(activity));
		MeDialog dialog = GuiManager.getInstance().getMedialog();
		for (int i = 0; i < 100 && !moboId.equals(text(dialog, R.id.update_info_mobo_id)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}

		assertEquals(moboId, text(dialog, R.id.update_info_mobo_id));
		assertEquals("Nguyen Van A", text(dialog, R.id.update_info_fullname));
		assertEquals("01/02/1990", text(dialog, R.id.update_info_birthday));
		assertEquals("0912345678", text(dialog, R.id.update_info_phone));
		assertTrue(dialog.findViewById(R.id.update_info_gender_female).isSelected());
		assertFalse(dialog.findViewById(R.id.update_info_gender_male).isSelected());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_info_facebook).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.update_info_facebook_connected).getVisibility());
		assertFalse(dialog.findViewById(R.id.mobo_update_save).isEnabled());
	}

	private String await() throws InterruptedException {
		for (int i = 0; i < 100 && answer[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		String json = answer[0];
		answer[0] = null;
		return json;
	}

	private static String text(MeDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
