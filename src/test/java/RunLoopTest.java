import static org.junit.Assert.*;

import org.junit.Test;

// The jobs that the run loop finishes: each game is brought to the point by ticks, then its own
// thread runs on and is left paused or in the menu
public class RunLoopTest {

	// Waits up to fifteen seconds for the game's thread
	static void await(GameCanvas game, int state, int stage) throws InterruptedException {
		for (int i = 0; i < 300 && (game.gameState != state || game.stage != stage || game.transitioning); i++)
			Thread.sleep(50);
		assertEquals(state, game.gameState);
		assertEquals(stage, game.stage);
		assertFalse(game.transitioning);
	}

	@Test
	public void job10GameOverShowsTheScoreThenTheMenu() throws InterruptedException {
		GameCanvas game = Play.newGame();
		game.lives = 1;
		// a fighter that no shot can hurt, firing one aimed shot straight down
		game.spawnEnemy(0, 0, 0, 64, -10, 99);
		for (int i = 0; i < 60 && !game.gameOver; i++)
			Play.tick(game, 1);
		assertTrue(game.gameOver);
		assertEquals("您的分数:" + game.player.score, game.scoreText);
		Play.paint(game);
		game.keyPressed(-7);
		assertFalse(game.paused);
		game.startThread();
		await(game, 1, 0);
		assertFalse(game.gameOver);
	}

	@Test
	public void job14PauseFreezesPlayAndLeavesForTheMenu() throws InterruptedException {
		GameCanvas game = Play.newGame();
		game.startThread();
		game.keyPressed(-7);
		assertTrue(game.paused);
		Play.paint(game);
		int time = game.scriptTime;
		Thread.sleep(300);
		assertEquals(time, game.scriptTime);
		game.keyPressed(-7);
		Thread.sleep(300);
		assertTrue(game.scriptTime > time);
		game.keyPressed(-7);
		game.keyPressed(-6);
		await(game, 1, 0);
	}

	@Test
	public void job16BossKillLeadsToTheNextStage() throws InterruptedException {
		GameCanvas game = Play.newGame();
		game.startLevel(2, false);
		game.lives = 3;
		int black = 0;
		for (int rgb : Play.paint(game))
			black += rgb == 0 ? 1 : 0;
		assertTrue(black > 128 * 100);
		// stage 2's boss row, entering low and weakened so that the first volley kills it
		game.spawnEnemy(0, 7, 11, 64, 10, 99);
		Play.tick(game, 1);
		Enemy boss = Play.find(game, 13);
		boss.health = 1;
		for (int i = 0; i < 20 && boss.alive; i++)
			Play.tick(game, 1);
		assertFalse(boss.alive);
		assertTrue(game.bonusActive);
		int items = 0, explosions = 0;
		for (int i = 0; i < 20; i++) {
			items += game.powerUps[i].alive && game.powerUps[i].kind == 2 ? 1 : 0;
			explosions += game.explosions[i].alive && game.explosions[i].frame == 19 ? 1 : 0;
		}
		assertEquals(9, items);
		assertTrue(explosions >= 10);
		Enemy body = Play.find(game, 7);
		assertEquals(14, body.tier);
		assertEquals(1, body.vy);
		game.startThread();
		await(game, 2, 0);
		assertTrue(game.lives > 0 && game.lives <= 3);
		game.keyPressed(-7);
	}

}
