package vn.lanbevan.mobo.view.uis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import vn.lanbevan.mobo.sdk.R;
import vn.me.hwcagame.testsupport.SdkReset;

@RunWith(RobolectricTestRunner.class)
public class AlertViewDialogTest {
	private Activity activity;
	private final int[] answer = new int[] { -9, -9 };
	private AlertViewDialog answered;
	private final AlertViewDialog.AlertDialogDelegate delegate = new AlertViewDialog.AlertDialogDelegate() {
		@Override
		public void onButtonClick(AlertViewDialog dialog, int tag, int buttonIndex) {
			answered = dialog;
			answer[0] = dialog.tag;
			answer[1] = buttonIndex;
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkReset.useActivity(activity);
	}

	@Test
	public void theDelegateGetsTagAndButtonAndTheDialogCloses() {
		AlertViewDialog dialog = new AlertViewDialog(activity, "Lỗi", "nội dung", "Hủy", "Kết nối", delegate);
		dialog.tag = 7;
		dialog.show();
		dialog.findViewById(R.id.btnMoboDialog2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(dialog, answered);
		assertEquals(7, answer[0]);
		assertEquals(1, answer[1]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theManualActivationDialogOpensTheSmsComposer() {
		AlertViewDialog.activemobo = "MO KH 123456";
		AlertViewDialog.phoneactive = "8055";
		AlertViewDialog dialog = new AlertViewDialog(activity, "Kích hoạt thủ công", "", "Gửi SMS", delegate);
		dialog.tag = 2;
		dialog.show();
		dialog.findViewById(R.id.well_come_text_header).performClick();

		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:8055", sms.getDataString());
		assertEquals("MO KH 123456", sms.getStringExtra("sms_body"));
		assertEquals(0, answer[1]);
		assertFalse(dialog.isShowing());
	}
}
