package vn.lanbevan.skylightsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import vn.me.hwcagame.testsupport.EventTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EventTestSupport.ShadowSkylightAnswer.class)
public class EventFBManagerTest {

	/** Stands in for the game activity, which EventFBManager casts to OnEventListener. */
	public static class EventHost extends Activity implements OnEventListener {
		final List<String> notes = new ArrayList<String>();

		@Override
		public void onEventNotify(int code, String msg) {
			notes.add(code + ":" + msg);
		}
	}

	private EventHost activity;
	private Dialog dialog;
	private ListView list;

	@Before
	public void openEventDialog() throws Exception {
		EventTestSupport.reset();
		activity = Robolectric.buildActivity(EventHost.class).setup().get();
		EventTestSupport.signApp(activity);
		// what MoboSDK.initMoboSDK hands over
		EventFBManager.getInstance().setJson(activity, "{\"mobo_id\":\"12345\", \"secret_key\":\"12345\", \"dtime\":\"0\"}");
		EventFBManager.getInstance().openEventDialog(activity, "{\"level\":1}");
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ShadowDialog.getLatestDialog();
		list = (ListView) dialog.findViewById(R.id.lvContent);
	}

	@After
	public void tearDown() throws Exception {
		EventTestSupport.reset();
	}

	@Test
	public void eventDialogOpensOnItsFourItemMainList() {
		assertTrue(dialog.isShowing());
		ListAdapter adapter = list.getAdapter();
		Resources res = activity.getResources();
		String[] rows = { "skylight_event_moiban", "skylight_event_tangqua", "skylight_event_nhanqua",
				"skylight_event_danhgiagame" };
		assertEquals(rows.length, adapter.getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], res.getResourceEntryName((Integer) adapter.getItem(i)));
		}
		ImageView row = (ImageView) adapter.getView(1, null, list);
		assertEquals(R.drawable.skylight_event_tangqua, shadowOf(row.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, dialog.findViewById(R.id.rlHeader).getVisibility());
	}

	@Test
	public void giftListAnswerFillsTheSendGiftList() throws Exception {
		EventTestSupport.ShadowSkylightAnswer.answer = "{\"code\":100090,\"desc\":\"ok\",\"message\":\"ok\",\"data\":"
				+ "[{\"item_id\":\"g1\",\"name\":\"Hoa hồng\"},{\"item_id\":\"g2\",\"name\":\"Kim cương\",\"icon\":null}]}";
		ListAdapter main = list.getAdapter();
		list.performItemClick(main.getView(1, null, list), 1, 1);
		Dialog loading = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 100 && list.getAdapter() == main; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		ListAdapter gifts = list.getAdapter();
		assertEquals(2, gifts.getCount());
		View row = gifts.getView(1, null, list);
		assertEquals("Kim cương", ((TextView) row.findViewById(R.id.tvGiftContent)).getText().toString());
		assertEquals(R.drawable.skylight_event_tangqua_button,
				shadowOf(((ImageView) row.findViewById(R.id.ivGiftSend)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlHeader).getVisibility());
		assertFalse(loading.isShowing());
	}

	@Test
	public void backKeyOnTheMainListClosesItAndNotifiesTheActivity() {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertFalse(dialog.isShowing());
		assertEquals("[0:12345]", activity.notes.toString());
	}
}
