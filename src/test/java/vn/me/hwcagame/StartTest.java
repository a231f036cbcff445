package vn.me.hwcagame;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.lanbevan.mobo.view.LayerInputPhone;
import vn.lanbevan.sdk.lib.Preference;
import vn.me.hwcagame.testsupport.Game;

/** The start: clientapp launches the SDKs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Game.fresh();
	}

	@Test
	public void firstRunAnswersTheInformationCallThenOpensThePhoneScreen() {
		Game.launch();

		Game.waitUntil("the phone screen", () -> Game.topLayer() instanceof LayerInputPhone);
		assertTrue(Preference.getInstance().get("MoboCurrentDeviceID").startsWith("identify-"));
	}
}
