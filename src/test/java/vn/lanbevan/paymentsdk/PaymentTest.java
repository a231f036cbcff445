package vn.lanbevan.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.lanbevan.paymentsdk.MoboDialog.DialogType;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void moboDialogYesAndNoRunTheirListenerAndClose() {
		final List<String> clicked = new ArrayList<String>();
		MoboDialog yes = showYesNo(clicked);
		yes.findViewById(R.id.btn_yes).performClick();
		MoboDialog no = showYesNo(clicked);
		no.findViewById(R.id.btn_no).performClick();

		assertEquals(Arrays.asList("yes", "no"), clicked);
		assertFalse(yes.isShowing());
		assertFalse(no.isShowing());
	}

	private MoboDialog showYesNo(final List<String> clicked) {
		MoboDialog dialog = new MoboDialog(activity, DialogType.DIALOG_YES_NO, 600);
		dialog.setYesNoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked.add("yes");
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked.add("no");
			}
		});
		dialog.show();
		return dialog;
	}
}
