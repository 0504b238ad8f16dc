/*
 * Checks play end to end on the test thread. Each test builds a GameCanvas, mostly through
 * Play.newGame, drives it with key events and Play.tick, and then reads its fields or the pixels
 * that Play.paint returns. The canvas's own thread is never started here, so every step runs in a
 * fixed order and the tick counts in the assertions can be exact. Enemies are often placed
 * directly with spawnEnemy(group, type, tier, x, y, ...) so that their scripts are known.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The jobs of play, each through a GameCanvas driven as its run loop drives it
public class PlayTest {

	/**
	 * Exact RGB values that paint is expected to leave for the player, the life markers and the
	 * power bar. They are compared with alpha masked off.
	 */
	static final int PLAYER = 0xe6f0ff;
	static final int LIFE = 0x3cdc5a;
	static final int POWER = 0x3cc83c;

	/**
	 * Finds the bar's right end on pixel row 123: column x must be bar colour and x+1 must not.
	 * Callers pass 26 plus the power, so a power of 16 ends the bar at column 42.
	 */
	static void assertPowerBarEndsAt(GameCanvas game, int x) {
		int[] screen = Play.paint(game);
		assertEquals(POWER, screen[123 * 128 + x]);
		assertNotEquals(POWER, screen[123 * 128 + x + 1]);
	}

	@Test
	public void job5NewGameStartsStageZero() {
		// Built directly rather than through Play.newGame, so the menu path sets the game up and
		// the random generator is not reseeded.
		GameCanvas game = new GameCanvas();
		game.setState(1);
		// State 1 is the menu. Key 53 (Canvas.KEY_NUM5) selects an item by starting a transition
		// rather than switching state at once.
		game.keyPressed(53);
		assertTrue(game.transitioning);
		// what the transition does at its middle frame
		game.setState(game.transitionTarget);
		assertEquals(2, game.gameState);
		assertEquals(0, game.stage);
		assertEquals(5, game.lives);
		assertEquals(16, game.power);
		assertEquals(64, game.player.x);
		assertEquals(98, game.player.y);
		// Cloned so that the check after the tick compares against the star's values from before
		// it. Element 2 should grow by one a tick.
		int[] star = game.stars[0].clone();
		Play.tick(game, 1);
		assertEquals(-31, game.bgScrollY);
		assertEquals(star[2] + 1, game.stars[0][2]);
		int[] screen = Play.paint(game);
		assertEquals(PLAYER, screen[98 * 128 + 64]);
		// Life markers sit 8 pixels apart on row 4, counting left from column 123. Five lives show
		// four markers, at 123, 115, 107 and 99, and column 91 stays empty.
		for (int i = 0; i < 4; i++)
			assertEquals(LIFE, screen[4 * 128 + 123 - 8 * i]);
		assertNotEquals(LIFE, screen[4 * 128 + 123 - 8 * 4]);
		assertPowerBarEndsAt(game, 26 + 16);
	}

	@Test
	public void job6HeldKeysMoveThePlayerInsideTheScreen() {
		GameCanvas game = Play.newGame();
		// Key 52 (Canvas.KEY_NUM4) moves left 3 a tick, so 64 becomes 61. After 21 more ticks the
		// next step would go below 0, so x holds at the left edge.
		game.keyPressed(52);
		Play.tick(game, 1);
		assertEquals(61, game.player.x);
		assertEquals(-6, game.player.drawOffsetX);
		Play.tick(game, 21);
		assertEquals(0, game.player.x);
		game.keyReleased(52);
		Play.tick(game, 1);
		assertEquals(0, game.player.x);
		assertEquals(-20, game.player.drawOffsetX);
		// Key -4 moves right 3 from the edge and 50 moves up 3, so 98 becomes 95. Twelve ticks
		// down from 95 would pass 128, and y stops at 128.
		game.keyPressed(-4);
		Play.tick(game, 1);
		assertEquals(3, game.player.x);
		assertEquals(-34, game.player.drawOffsetX);
		game.keyPressed(50);
		Play.tick(game, 1);
		assertEquals(95, game.player.y);
		game.keyPressed(-2);
		Play.tick(game, 12);
		assertEquals(128, game.player.y);
	}

	@Test
	public void job7VolleyKillsScoresAndDropsLoot() {
		GameCanvas game = Play.newGame();
		// a fighter carrying a weapon drop, coming down above the player
		game.spawnEnemy(2, 9, 4, 64, 10, 99);
		Enemy fighter = game.enemies[2][0];
		// The first volley comes on the third tick with no key held. At the starting tier each
		// shot does 14 damage and climbs 8 pixels a tick.
		Play.tick(game, 2);
		assertFalse(game.playerShots[0].alive);
		Play.tick(game, 1);
		assertTrue(game.playerShots[0].alive);
		assertEquals(14, game.playerShots[0].damage);
		assertEquals(-8, game.playerShots[0].dy);
		// The 30-tick cap makes a miss fail the asserts instead of looping forever.
		for (int i = 0; i < 30 && fighter.alive; i++)
			Play.tick(game, 1);
		assertFalse(fighter.alive);
		assertEquals(100, game.player.score);
		assertTrue(game.explosions[0].alive);
		assertEquals(19, game.explosions[1].frame);
		assertEquals(fighter.x, game.explosions[1].x);
		assertTrue(game.powerUps[0].alive);
		assertEquals(0, game.powerUps[0].kind);
	}

	@Test
	public void job8StageScriptRunsTheEnemies() {
		// Stage 0's table spawns a group 2, type 0, tier 0 diver at time 30. After 31 ticks it
		// holds slot [2][0] with tier 0's dive velocity, vy 2.
		GameCanvas game = Play.newGame();
		Play.tick(game, 31);
		Enemy diver = game.enemies[2][0];
		assertEquals(0, diver.serial);
		assertEquals(2, diver.vy);
		Play.tick(game, 21);
		assertTrue(game.enemyShots[0].alive);
		// the first divers and their shots leave the screen, and their slots are taken again
		Play.tick(game, 70);
		// Serial 3 shows the slot has been taken again since the first diver, whose serial was 0.
		// Effect keeps enemySerial to tell such occupants apart.
		assertEquals(3, game.enemies[2][0].serial);
		assertFalse(game.enemyShots[0].alive);
		// By tick 432 the group 0 carrier spawned at time 420 is out. Tier 5 has given it two
		// group 1 followers: type 5 on tier 6 at x-12 and type 6 on tier 7 at x+12.
		Play.tick(game, 310);
		Enemy carrier = Play.find(game, 4);
		Enemy left = Play.find(game, 5);
		Enemy right = Play.find(game, 6);
		assertTrue(left.following);
		assertSame(carrier, game.enemies[left.anchorGroup][left.anchorIndex]);
		assertEquals(carrier.x - 12, left.x);
		assertEquals(carrier.x + 12, right.x);
		// Tier 5 shows frame 0, then frame 1 at script time 6, and loops at 12, so 40 ticks must
		// show both frames.
		boolean[] frames = new boolean[2];
		for (int i = 0; i < 40; i++, Play.tick(game, 1))
			frames[carrier.animFrame] = true;
		assertArrayEquals(new boolean[] {true, true}, frames);
		// the fighters of tier 3 hover, then re-enter from above aimed at the player
		Play.tick(game, 88);
		Enemy reentering = Play.find(game, 1);
		assertEquals(30, reentering.y);
		assertEquals(0, reentering.vy);
		Play.tick(game, 15);
		assertTrue(reentering.y < 30);
		assertTrue(reentering.vy > 0);
	}

	@Test
	public void job9HitCostsALifeAndRespawnsUnderAShield() {
		GameCanvas game = Play.newGame();
		// a fighter that no shot can hurt, firing one aimed shot straight down
		game.spawnEnemy(0, 0, 0, 64, -10, 99);
		// Runs until the first life is lost, capped at 60 ticks.
		for (int i = 0; i < 60 && game.lives == 5; i++)
			Play.tick(game, 1);
		assertEquals(4, game.lives);
		assertTrue(game.entering);
		assertEquals(64, game.player.x);
		// A hit puts the player back at x 64 and y 158, 60 below the start, with entering set and
		// a 120-tick shield.
		assertEquals(158, game.player.y);
		assertTrue(game.bombActive);
		assertEquals(120, game.bombDuration);
		assertEquals(19, game.explosions[0].frame);
		assertEquals(0, game.powerUps[0].kind);
		// Key -7 does not pause while entering, though in play it does.
		game.keyPressed(-7);
		assertFalse(game.paused);
		int ticks = 0;
		// Play.tick lowers y by one a tick and clears entering once y falls below screenHeight -
		// 5. 36 ticks take y from 158 to 122, the first value below 123.
		for (; game.entering; ticks++)
			Play.tick(game, 1);
		assertEquals(36, ticks);
		assertEquals(122, game.player.y);
		assertTrue(game.bombActive);
	}

	@Test
	public void job11ShieldRemovesShotsAndStopsContact() {
		GameCanvas game = Play.newGame();
		// a heavy parked on the player: tier 14 never moves it
		game.spawnEnemy(2, 2, 14, 64, 98, 99);
		// A press and release of 53 with 16 power raises a 16-tick shield and spends all 16.
		game.keyPressed(53);
		game.keyReleased(53);
		assertTrue(game.bombActive);
		assertEquals(16, game.bombDuration);
		assertEquals(0, game.power);
		// A shot sent straight down at the player from 13 pixels above is removed by the shield
		// within five ticks.
		game.fireEnemyShot(0, 64, 85, 0, 3);
		Play.tick(game, 5);
		assertFalse(game.enemyShots[0].alive);
		// Pressing 53 again while the shield runs only sets bombTimer.
		game.keyPressed(53);
		assertEquals(5, game.bombTimer);
		// The heavy overlaps the player but costs nothing until the shield's 16 ticks are spent; a
		// life goes within the next two.
		Play.tick(game, 11);
		assertEquals(5, game.lives);
		Play.tick(game, 2);
		assertEquals(4, game.lives);
	}

	@Test
	public void job12LaserHurtsGroupsOneAndTwo() {
		GameCanvas game = Play.newGame();
		// fighters that tier 14 never moves, with their box edges inside the two beams
		game.spawnEnemy(1, 1, 14, 64, 40, 98);
		game.spawnEnemy(0, 1, 14, 64, 60, 99);
		Play.tick(game, 1);
		// Key 55 (Canvas.KEY_NUM7) fires the laser. With 16 power it gives two beams and spends
		// all 16.
		game.keyPressed(55);
		assertTrue(game.laserActive);
		assertEquals(2, game.laserCount);
		assertEquals(0, game.power);
		Play.tick(game, 1);
		assertEquals(30, game.enemies[1][0].health);
		assertEquals(50, game.enemies[0][0].health);
		// The laser is still on after 50 ticks and off after the 51st.
		Play.tick(game, 49);
		assertTrue(game.laserActive);
		Play.tick(game, 1);
		assertFalse(game.laserActive);
	}

	@Test
	public void job13PowerRegainsAndDropsAreTaken() {
		GameCanvas game = Play.newGame();
		// Power regains one on the 16th tick: 16 after 15 ticks, 17 after 16, and the bar grows by
		// a pixel.
		Play.tick(game, 15);
		assertEquals(16, game.power);
		Play.tick(game, 1);
		assertEquals(17, game.power);
		assertPowerBarEndsAt(game, 26 + 17);
		// Three drops on the player's box are all taken in one tick. Kind 0 raises volleyTier,
		// kind 1 adds 16 power (17 to 33) and kind 2 scores 500.
		game.spawnPowerUp(0, 66, 100);
		game.spawnPowerUp(1, 66, 100);
		game.spawnPowerUp(2, 66, 100);
		Play.tick(game, 1);
		assertEquals(1, game.player.volleyTier);
		assertEquals(33, game.power);
		assertEquals(500, game.player.score);
	}

	@Test
	public void job15TurretKillReleasesItsCarrier() {
		GameCanvas game = Play.newGame();
		// By tick 445 the carrier from time 420 and its turrets are on screen.
		Play.tick(game, 445);
		Enemy turret = Play.find(game, 5);
		Enemy carrier = game.enemies[turret.anchorGroup][turret.anchorIndex];
		assertEquals(4, carrier.type);
		game.keyPressed(52);
		// Walks left until the player is under the turret, then fires the laser.
		while (game.player.x > turret.x)
			Play.tick(game, 1);
		game.keyReleased(52);
		game.keyPressed(55);
		int score = game.player.score;
		for (int i = 0; i < 20 && turret.alive; i++)
			Play.tick(game, 1);
		assertFalse(turret.alive);
		assertEquals(score + 300, game.player.score);
		boolean dropped = false;
		// Scans drop slots 0 to 19 for a kind 2 drop at the turret's x.
		for (int i = 0; i < 20; i++)
			dropped |= game.powerUps[i].alive && game.powerUps[i].kind == 2 && game.powerUps[i].x == turret.x;
		assertTrue(dropped);
		// Killing a turret scores 300 and puts its carrier on tier 14, falling 1 a tick. Tier 14
		// shows frame 2 from script time 0 and frame 3 from 4.
		assertEquals(14, carrier.tier);
		assertEquals(0, carrier.vx);
		assertEquals(1, carrier.vy);
		Play.tick(game, 5);
		assertTrue(carrier.animFrame >= 2);
	}

}
