package vn.lanbevan.mobo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.GuiManager;
import vn.me.hwcagame.testsupport.SdkReset;

@RunWith(RobolectricTestRunner.class)
public class METouchServiceTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkReset.useActivity(activity);
	}

	@Test
	public void aTapOnTheMeButtonOpensTheMenuWhoseAccountItemShowsTheAccountLayer() {
		Intent show = new Intent(activity, METouchService.class).putExtra("mebtn", "showMebtn");
		METouchService service = Robolectric.buildService(METouchService.class, show).create().startCommand(0, 1).get();
		ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = windows.getViews();
		View meButton = views.get(views.size() - 1);
		assertTrue(meButton instanceof ImageView);
		assertEquals(1, METouchService.MeButtonState);

		meButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View account = null;
		for (View view : windows.getViews()) {
			if (view.findViewById(R.id.popup_account) != null) {
				account = view.findViewById(R.id.popup_account);
			}
		}
		assertTrue(account.isShown());

		account.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GuiManager.getInstance().getCurrentLayer() instanceof LayerAccount);
		assertTrue(GuiManager.getInstance().getMedialog().isShowing());
		assertFalse(account.isShown());
	}
}
