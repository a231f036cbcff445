package vn.me.hwcagame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		Game.waitUntil("the first screen", () -> Game.topDialog() != null && !Game.screen().startsWith("Dialog "));
		System.out.println("SCREEN: " + Game.screen());
	}
}
