package vn.me.hwcagame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.lanbevan.mobo.view.uis.AlertViewDialog;
import vn.me.hwcagame.testsupport.Game;

/**
 * The README's start command: launches the game with the stand-in servers running and prints the first screen the
 * SDK opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		Game.fresh();
		Game.launch();
		// The wait also ends on an AlertViewDialog, so an error alert at start counts as the first
		// screen and gets printed.
		Game.waitUntil("the first screen", () -> Game.topLayer() != null || Game.topDialog() instanceof AlertViewDialog);
		System.out.println("SCREEN: " + Game.screen());
	}
}
