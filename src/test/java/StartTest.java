import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

// The MIDlet as MicroEmulator starts it, with its own thread running the game
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	/**
	 * Set once by start; every test acts on this canvas.
	 */
	static GameCanvas game;

	@BeforeClass
	public static void start() {
		// The last argument names the MIDlet class to launch through the system class loader.
		Headless.main(new String[] {"--resizableDevice", "128", "128", "--appclassloader", "system", "FY_S40"});
		game = FY_S40.instance.game;
	}

	// Waits up to five seconds for the game's thread to reach a state, then for its transition to end
	static void awaitState(int state) throws InterruptedException {
		for (int i = 0; i < 100 && (game.gameState != state || game.transitioning); i++)
			Thread.sleep(50);
		assertEquals(state, game.gameState);
		assertFalse(game.transitioning);
	}

	@Test
	public void job1SplashLeadsToTheMenu() throws InterruptedException {
		long started = System.currentTimeMillis();
		// State 6 is the splash, which holds its three images until the menu.
		assertEquals(6, game.gameState);
		assertNotNull(game.splashImage);
		assertNotNull(game.splashBackImage);
		assertNotNull(game.splashLogoImage);
		awaitState(1);
		// 30 splash ticks and 20 closing frames of 50 ms at least
		assertTrue(System.currentTimeMillis() - started >= 2000);
		// Leaving the splash drops splashImage and loads images 29, 32 and 33.
		assertNull(game.splashImage);
		assertNotNull(GameData.images[29]);
		assertNotNull(GameData.images[32]);
		assertNotNull(GameData.images[33]);
	}

	@Test
	public void job2MenuCyclesAndArrowsBounce() throws InterruptedException {
		// Keys -2, 56, -4 and 54 each step forward and -1, 50, -3 and 52 each step back, wrapping
		// over three items.
		int[] keys = {-2, 56, -4, 54, -1, 50, -3, 52};
		int[] items = {1, 2, 0, 1, 0, 2, 1, 0};
		for (int i = 0; i < keys.length; i++) {
			game.keyPressed(keys[i]);
			assertEquals(items[i], game.menuIndex);
		}
		boolean[] offsets = new boolean[6];
		// Sampled every 25 ms; the arrow offset must take every value from 0 to 5.
		for (int i = 0; i < 30; i++) {
			offsets[game.menuArrowOffset] = true;
			Thread.sleep(25);
		}
		assertArrayEquals(new boolean[] {true, true, true, true, true, true}, offsets);
	}

	@Test
	public void job3HelpOpensAndReturns() throws InterruptedException {
		// Help is state 3. It is opened here by 53 or -6 and left by -7 or 53.
		game.keyPressed(-2);
		game.keyPressed(53);
		awaitState(3);
		game.keyPressed(-7);
		awaitState(1);
		game.keyPressed(56);
		game.keyPressed(-6);
		awaitState(3);
		game.keyPressed(53);
		awaitState(1);
	}

	@Test
	public void job4QuitEndsTheMIDlet() {
		// -1 steps back to item 2. Selecting it ends the MIDlet, clears FY_S40.instance and
		// returns to MicroEmulator's launcher.
		game.keyPressed(-1);
		assertEquals(2, game.menuIndex);
		game.keyPressed(53);
		assertNull(FY_S40.instance);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

}
