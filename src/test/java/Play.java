import java.util.Random;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Test helper: MicroEmulator's headless 128x128 device, and a GameCanvas driven tick by tick as its
// run loop drives play
final class Play {

	static {
		Headless.main(new String[] {"--resizableDevice", "128", "128"});
	}

	// A new game on stage 0, as the menu's first item starts it, with a fixed random sequence
	static GameCanvas newGame() {
		GameCanvas.random = new Random(1);
		GameCanvas game = new GameCanvas();
		game.setState(2);
		return game;
	}

	// The run loop's ticks while playing: the rise after a respawn, then collisions, the stage
	// script, the player and everything else
	static void tick(GameCanvas game, int ticks) {
		for (int i = 0; i < ticks; i++) {
			if (game.entering && --game.player.y < GameCanvas.screenHeight - 5)
				game.entering = false;
			game.checkCollisions();
			game.runStageScript();
			game.movePlayer(game.keyCode);
			game.updateGame();
		}
	}

	// The first live enemy of a type, or null
	static Enemy find(GameCanvas game, int type) {
		for (int i = 0; i < game.enemies.length; i++)
			for (int j = 0; j < game.enemies[i].length; j++)
				if (game.enemies[i][j].alive && game.enemies[i][j].type == type)
					return game.enemies[i][j];
		return null;
	}

	// The screen as paint leaves it, one RGB value a pixel
	static int[] paint(GameCanvas game) {
		Image screen = Image.createImage(128, 128);
		game.paint(screen.getGraphics());
		int[] rgb = new int[128 * 128];
		screen.getRGB(rgb, 0, 128, 0, 0, 128, 128);
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xffffff;
		return rgb;
	}

}
