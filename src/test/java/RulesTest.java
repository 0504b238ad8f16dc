/*
 * Checks, one at a time, the rules the play tests rest on: hit boxes, missile segments, what the
 * shield and laser cost, the drop caps and drop motion, script loops, aimed shots, and each stage
 * reaching its boss. Sprites, missiles and bullets are built bare; the rest goes through a
 * GameCanvas from Play.newGame.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// The rules that the jobs rest on
public class RulesTest {

	/**
	 * Builds a bare Sprite at (x, y) whose box spans x+left to x+right and y+top to y+bottom.
	 */
	static Sprite box(int x, int y, int left, int right, int top, int bottom) {
		Sprite sprite = new Sprite();
		sprite.x = x;
		sprite.y = y;
		sprite.boxLeft = (byte) left;
		sprite.boxRight = (byte) right;
		sprite.boxTop = (byte) top;
		sprite.boxBottom = (byte) bottom;
		return sprite;
	}

	@Test
	public void boxesCollideOnlyWhenTheyOverlap() {
		Sprite a = box(10, 10, -3, 3, -3, 3);
		assertTrue(a.collidesWith(box(14, 14, -3, 3, -3, 3)));
		assertTrue(box(14, 14, -3, 3, -3, 3).collidesWith(a));
		// a small box inside a large one, either way round
		assertTrue(a.collidesWith(box(10, 10, -1, 1, -1, 1)));
		assertTrue(box(10, 10, -1, 1, -1, 1).collidesWith(a));
		// coinciding boxes collide; touching edges never count
		assertTrue(a.collidesWith(box(10, 10, -3, 3, -3, 3)));
		// At x 16 the second box starts at 13, exactly where a ends. Meeting edges do not collide,
		// while x 14 overlaps by two.
		assertFalse(a.collidesWith(box(16, 14, -3, 3, -3, 3)));
		assertFalse(a.collidesWith(box(14, 16, -3, 3, -3, 3)));
	}

	@Test
	public void directedShotsTakeTheSegmentOfTheirSlope() {
		// Each row is {dx, dy, expected segment}, and the segment's ANGLE_TABLE row supplies the
		// box. Same slopes share a segment: (1,2) and (7,10) give 7, and (-4,5) and (4,-5) both
		// give 2.
		int[][] shots = {{0, 3, 0}, {-1, 2, 1}, {-4, 5, 2}, {-3, 1, 3}, {3, 0, 4}, {3, 1, 5}, {4, 5, 6}, {1, 2, 7}, {7, 10, 7}, {-7, 10, 1}, {4, -5, 2}};
		Missile shot = new Missile();
		for (int[] s : shots) {
			shot.launch(2, 50, 60, s[0], s[1], 1);
			assertEquals(s[2], shot.segment);
			assertEquals(Missile.ANGLE_TABLE[s[2]][0], shot.boxLeft);
			assertEquals(Missile.ANGLE_TABLE[s[2]][3], shot.boxBottom);
		}
		// With kind 0 the same velocity gives boxLeft -1. Advance moves by the velocity, from
		// (50,60) to (54,65).
		shot.launch(0, 50, 60, 4, 5, 1);
		assertEquals(-1, shot.boxLeft);
		shot.advance();
		assertEquals(54, shot.x);
		assertEquals(65, shot.y);
	}

	@Test
	public void shieldAndLaserSpendPowerByTier() {
		GameCanvas game = Play.newGame();
		// Rows are {power, shield ticks, power left}. At least 76 buys 76 ticks for 36, at least
		// 40 buys 40 for 24, and at least 16 buys 16 for 16, so 39 keeps 23.
		int[][] shields = {{76, 76, 40}, {40, 40, 16}, {39, 16, 23}, {16, 16, 0}};
		for (int[] s : shields) {
			game.power = s[0];
			game.activateBomb();
			assertEquals(s[1], game.bombDuration);
			assertEquals(s[2], game.power);
		}
		// Below 16 power nothing changes, bombTimer included.
		game.bombTimer = 5;
		game.power = 15;
		game.activateBomb();
		assertEquals(5, game.bombTimer);
		// The laser uses the same thresholds and costs: 4, 3 or 2 beams.
		int[][] lasers = {{76, 4, 40}, {40, 3, 16}, {16, 2, 0}};
		for (int[] l : lasers) {
			game.laserActive = false;
			game.power = l[0];
			game.fireLaser();
			assertTrue(game.laserActive);
			assertEquals(l[1], game.laserCount);
			assertEquals(l[2], game.power);
		}
		// Firing while the laser is already on costs nothing, and 15 power cannot start one.
		game.power = 76;
		game.fireLaser();
		assertEquals(76, game.power);
		game.laserActive = false;
		game.power = 15;
		game.fireLaser();
		assertFalse(game.laserActive);
	}

	@Test
	public void dropsRaiseTheVolleyAndPowerUpToTheirCaps() {
		GameCanvas game = Play.newGame();
		// Each kind 0 drop raises the volley. Damage goes 18, 22, 36 and then stays at 36, and the
		// shot frame stops at 17, so the tier caps at 3.
		int[] damage = {18, 22, 36, 36};
		for (int i = 0; i < damage.length; i++) {
			game.spawnPowerUp(0, 66, 100);
			game.checkCollisions();
			game.fireVolley();
			assertEquals(damage[i], game.playerShots[i].damage);
			assertEquals(14 + Math.min(i + 1, 3), game.playerShots[i].frame);
		}
		// Power caps at 76. 70 plus a drop's 16 stops at 76, and updatePower leaves it there.
		game.power = 70;
		game.spawnPowerUp(1, 66, 100);
		game.checkCollisions();
		assertEquals(76, game.power);
		game.powerTick = 15;
		game.updatePower();
		assertEquals(76, game.power);
		// kinds 0 and 1 bounce off the edges, kind 2 drifts down and out
		Bullet drop = new Bullet();
		// A kind 1 drop moving left from x 1 gets dy 1 from spawn and turns to dx 2 after one
		// update.
		drop.spawn(1, 1, 64, -2, 0);
		assertEquals(1, drop.dy);
		drop.update();
		assertEquals(2, drop.dx);
		// The kind 2 drop keeps velocity (0,1). At y 130 it is still alive, and at y 140 it is
		// gone.
		drop.spawn(2, 64, 128, 0, 1);
		drop.update();
		assertEquals(1, drop.dy);
		assertEquals(0, drop.dx);
		drop.update();
		drop.deactivateIfOffscreen();
		assertTrue(drop.alive);
		for (int i = 0; i < 10; i++)
			drop.update();
		drop.deactivateIfOffscreen();
		assertFalse(drop.alive);
	}

	@Test
	public void loopTakesTheStateTimerFromItsOwnRow() {
		GameCanvas game = Play.newGame();
		// tier 6 fires at 30 and at 60 loops to row 1 with stateTimer 10
		game.spawnEnemy(1, 5, 6, 64, 40, 99);
		Enemy turret = game.enemies[1][0];
		// The 61st tick takes the loop on row 2 back to row 1, with stateTimer 11: the row's 10
		// plus that tick. Twenty more ticks pass before row 1 runs again.
		Play.tick(game, 60);
		assertEquals(2, turret.scriptRow);
		Play.tick(game, 1);
		assertEquals(1, turret.scriptRow);
		assertEquals(11, turret.stateTimer);
		Play.tick(game, 19);
		assertEquals(1, turret.scriptRow);
		Play.tick(game, 1);
		assertEquals(2, turret.scriptRow);
	}

	@Test
	public void aimedShotsClampTheirMinorAxis() {
		GameCanvas game = Play.newGame();
		// the player is at (64, 98); {x, y, aim offset x, aim offset y, dx, dy}
		int[][] shots = {{64, 0, 0, 0, 0, 3}, {0, 98, 0, 0, 3, 0}, {0, 90, 0, 100, 3, 3}, {64, 0, -500, 0, -3, 3}, {64, 98, 0, 0, 0, 3}, {128, 98, 0, 0, -3, 0}};
		// The shot aims at the player plus the offset at speed 3. Here each nonzero axis comes out
		// at 3 with the target's sign, and a zero distance gives 0. From the player's own spot the
		// shot goes straight down.
		for (int i = 0; i < shots.length; i++) {
			game.spawnAimedBullet(shots[i][0], shots[i][1], 1, 0, 0, shots[i][2], shots[i][3], 3);
			assertEquals(shots[i][4], game.enemyShots[i].dx);
			assertEquals(shots[i][5], game.enemyShots[i].dy);
			assertEquals(9, game.enemyShots[i].frame);
		}
	}

	@Test
	public void everyStageReachesItsBossDrawnWithItsOwnImages() {
		Image screen = Image.createImage(128, 128);
		Graphics g = screen.getGraphics();
		for (int stage = 0; stage < 3; stage++) {
			GameCanvas game = Play.newGame();
			game.startLevel(stage, false);
			int tick = 0;
			// Paints on every tick so that each stage's images are drawn, and stops once group 1
			// holds an enemy with attackType 6. Each table's boss row is at time 950.
			for (Enemy boss = null; boss == null && tick < 1800; tick++) {
				Play.tick(game, 1);
				game.paint(g);
				for (int i = 0; i < game.enemies[1].length; i++)
					if (game.enemies[1][i].alive && game.enemies[1][i].attackType == 6)
						boss = game.enemies[1][i];
			}
			assertTrue(tick < 1800);
		}
	}

}
