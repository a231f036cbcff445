package vn.lanbevan.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import vn.lanbevan.paymentsdk.MoboDialog.DialogType;
import vn.me.hwcagame.testsupport.PaymentTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentTestSupport.ShadowProvider.class, instrumentedPackages = "com.me.provider")
public class PaymentTest {
	static final String PROPERTIES = "{\"app\":\"hwca\",\"channel\":\"c\",\"version\":\"1.0\",\"lang\":\"vi\",\"user_agent\":\"ua\","
			+ "\"device_id\":\"d1\",\"platform\":\"android\",\"telco\":\"viettel\",\"mobo_id\":\"123\",\"access_token\":\"t\","
			+ "\"ip_user\":\"1.2.3.4\",\"secret_key\":\"pay-secret\",\"dtime\":0}";
	static final String LIST = "{\"title\":\"Nạp tiền\",\"description\":\"Chọn hình thức\",\"hotline\":\"1900\","
			+ "\"sms\":{\"title\":\"Tin nhắn\",\"data\":[{\"message\":\"10k\",\"description\":\"NAP 10\",\"money\":\"10.000\","
			+ "\"phone\":\"8700\",\"content\":\"NAP\"}]},"
			+ "\"card\":{\"title\":\"Thẻ cào\",\"data\":[{\"card\":\"VTT\",\"message\":\"Viettel\",\"description\":\"\","
			+ "\"keyboard_state\":\"number\",\"confirm\":\"Nạp thẻ Viettel?\"}]},"
			+ "\"wap\":{\"title\":\"Ví\",\"link\":\"http://payment.example/wap\"}}";

	Activity activity;

	@Before
	public void setUp() throws Exception {
		PaymentTestSupport.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Dialog openPaymentDialog() throws Exception {
		Payment.getInstance().setJson(PROPERTIES);
		Payment.getInstance().openPaymentDialog(activity, "{\"server\":1}", null);
		PaymentTestSupport.answerPaymentList(LIST);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void paymentListAnswerFillsTheListWithOneRowPerMethod() throws Exception {
		Dialog dialog = openPaymentDialog();
		ListView lvContent = (ListView) dialog.findViewById(R.id.lvContent);
		ListAdapter rows = ((HeaderViewListAdapter) lvContent.getAdapter()).getWrappedAdapter();

		assertEquals("Nạp tiền", ((TextView) dialog.findViewById(R.id.tvMainTitle)).getText().toString());
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(((TextView) rows.getView(i, null, lvContent).findViewById(R.id.tvMoPayTitle)).getText().toString());
		}
		assertEquals(Arrays.asList("Tin nhắn", "Thẻ cào", "Ví"), titles);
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

	@Test
	public void cardWithEmptySerialAsksForSerialOrPin() throws Exception {
		Dialog dialog = openPaymentDialog();
		ListView lvContent = (ListView) dialog.findViewById(R.id.lvContent);
		lvContent.performItemClick(null, 2, 2); // row 0 is the list header; the card method is second
		lvContent.performItemClick(null, 1, 1); // Viettel
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.relaCard).getVisibility());

		((EditText) dialog.findViewById(R.id.editCodePin)).setText("123456789");
		dialog.findViewById(R.id.btnCardAccept).performClick();

		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Vui lòng nhập Số Seri hoặc Mã Pin", ((TextView) info.findViewById(R.id.message)).getText().toString());
	}
}
