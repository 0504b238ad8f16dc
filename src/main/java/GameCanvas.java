/*
 * Runs a vertical scrolling shooter on a full-screen MIDP canvas. A background thread ticks every
 * 50 ms and advances the splash, menu, help or play state, while the system calls paint to draw
 * whichever state is current. During play each tick tests collisions, spawns enemies from
 * GameData.spawnTable, moves the player from the held key, then runs the per-enemy event scripts
 * in GameData.eventScripts, whose fire patterns are replayed by Effect slots through
 * runBulletScript. startLevel allocates every object up front in fixed pools that are reused by
 * their alive flag, and every state change goes through beginTransition: the new state or stage is
 * loaded at transition frame 20 and the wipe ends at frame 40.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that startThread can run the tick loop on its own thread, while the
 * system thread delivers key events and calls paint.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Shared by every random choice in the game. nextInt() can be negative, so nextInt() % k falls
     * in -(k-1)..k-1, and callers wrap it in Math.abs where only non-negative values are allowed.
     */
    public static Random random = new Random();
    public Thread thread;
    /**
     * Captured once in the constructor. Some drawing code uses fixed coordinates based on 128
     * rather than these fields.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Holds the last key pressed during play, or -1000 when no key is held. movePlayer receives it
     * on every tick, so a held key keeps acting until keyReleased clears it.
     */
    public int keyCode;
    /**
     * Values used by run and paint are 1 menu, 2 play, 3 help and 6 splash. The initial 0 has no
     * case in either switch, so only the white background is painted.
     */
    public int gameState = 0;
    /**
     * Holds a gameState value to switch to, or 5, which means advance to the next stage and keep
     * the remaining lives.
     */
    public int transitionTarget;
    /**
     * Counts ticks from 0. Frame 20 swaps the content and frame 40 ends the transition.
     */
    public int transitionFrame;
    public boolean transitioning = false;
    public int stage;
    /**
     * Set by dropLoot for attack type 6. bonusTimer then counts ticks, and once it passes 120 the
     * stage advances.
     */
    public boolean bonusActive;
    public int bonusTimer;
    public int menuIndex;
    /**
     * Cycles 0..5 once per menu tick and pushes the two menu arrows outward by that many pixels.
     */
    public int menuArrowOffset;
    public String[] menuItems = {"开始新游戏", "帮助信息", "退出游戏"};
    public String[] helpLines = {"按键说明：", "移动：十字健", "开启防护罩：数字键5", "特殊攻击：数字键7", "", "客服电话：", "010-00000000", "客服EMAIL：", "support@game.example", "www.game.example"};
    public boolean paused;
    public String quitPrompt = "退出游戏？";
    public String okLabel = "确定";
    public String cancelLabel = "取消";
    public Player player;
    /**
     * Pixels per tick for background tiles and stars. dropLoot also uses it as the downward speed
     * it gives a released anchor enemy.
     */
    public static byte scrollSpeed = 1;
    /**
     * Stays in -32..-1. Tiles are 32 pixels tall, so resetting to -32 on reaching 0 makes the
     * scroll seamless.
     */
    public int bgScrollY;
    public int bgTile;
    public int starCount = 6;
    /**
     * Each row is {image slot 2 or 3, x, y}, with one row per star.
     */
    public int[][] stars;
    /**
     * Sizes of the three enemy groups. Group 0 cannot be hit by shots or the laser. Group 1 can be
     * hit but its body never hurts the player. Group 2 can be hit and also hurts the player on
     * contact.
     */
    public final int[] enemyGroupSizes = {10, 10, 30};
    public Enemy[][] enemies;
    public Missile[] enemyShots;
    /**
     * volleyTimer paces player fire to one shot every three ticks. volleyIndex is the next slot in
     * the player-shot ring.
     */
    public int volleyTimer;
    public int volleyIndex;
    public Missile[] playerShots;
    /**
     * scriptIndex is the next spawnTable row to run, and scriptTime is the number of ticks since
     * the stage started.
     */
    public int scriptIndex;
    public int scriptTime;
    public Effect[] effects;
    public Explosion[] explosions;
    public int explosionIndex;
    /**
     * Energy in 16..76 that the bomb and laser spend. It refills by one every 16 ticks, and
     * drawPowerBar reveals 27 + power pixels of the bar.
     */
    public int power;
    public int powerTick;
    public Sprite bombArea;
    public int bombTimer;
    public int bombDuration;
    public boolean bombActive;
    public Sprite laserArea;
    public boolean laserActive;
    public int laserTimer;
    public int laserFrame;
    public int laserCount;
    /**
     * Row k-1 holds the (x, y) offsets from the player of k beams. For example, three beams sit at
     * (-8,-6), (0,-9) and (8,-6).
     */
    public final int[][][] laserOffsets = {{{0, -9}}, {{-5, -7}, {5, -7}}, {{-8, -6}, {0, -9}, {8, -6}}, {{-12, -6}, {-4, -9}, {4, -9}, {12, -6}}};
    /**
     * Pool of 20 pickups. The kind field selects the volley tier (0), power (1) or score (2).
     */
    public Bullet[] powerUps;
    /**
     * True while the player rises back on screen after losing a life. Keys and firing are ignored
     * during that time.
     */
    public boolean entering;
    public int enterTimer;
    public int lives;
    public boolean gameOver;
    public int gameOverTimer;
    public String gameOverTitle = "游戏结束";
    public String scoreText = "";
    /**
     * loopI and loopJ are used only by draw methods on the paint thread. The fields that follow
     * serve as loop counters and scratch values for the update code on the tick thread. A callee
     * that wrote the counter of its caller's loop would corrupt that loop.
     */
    public int loopI;
    public int loopJ;
    public int enemyRow;
    public int enemyCol;
    public int tmpDx;
    public int tmpDy;
    public int velX;
    public int velY;
    public int randX;
    public int randY;
    public int splashTimer = 0;
    public Image splashImage;
    public Image splashBackImage;
    public Image splashLogoImage;

    /**
     * Records the canvas size in the static fields read by the rest of the game.
     */
    public GameCanvas() {
        GameCanvas.screenWidth = this.getWidth();
        GameCanvas.screenHeight = this.getHeight();
    }

    /**
     * Only arms the transition, and run drives it from here. Calling it again mid-transition
     * restarts at frame 0 with the new target.
     */
    public final void beginTransition(final int target) {
        this.transitioning = true;
        this.transitionTarget = target;
        this.transitionFrame = 0;
    }

    /**
     * Loads the resources for state n and then switches to it. In the shown code it is called only
     * from run at transition frame 20, on the tick thread.
     */
    public final void setState(final int n) {
        // The splash images are loaded on entry. A failed load leaves the fields null and is
        // otherwise ignored.
        if (n == 6) {
            try {
                this.splashImage = Image.createImage("/M.png");
                this.splashBackImage = Image.createImage("/MB.png");
                this.splashLogoImage = Image.createImage("/splogo.png");
            } catch (Exception ex) {
            }
        }
        // Entering the menu drops the splash images and all 50 image slots before loading the menu
        // art into slots 29, 32 and 33. Because the old images are released before the new ones
        // are loaded, both sets are not held at once.
        if (n == 1) {
            this.splashImage = null;
            this.splashBackImage = null;
            this.splashLogoImage = null;
            this.menuIndex = 0;
            for (int i = 0; i < 50; ++i) {
                GameData.images[i] = null;
            }
            System.gc();
            GameData.loadImage("/menu.png", 29);
            GameData.loadImage("/ml.png", 32);
            GameData.loadImage("/mr.png", 33);
        }
        // A new game frees every image slot, then starts stage 0 with a fresh count of 5 lives.
        if (n == 2) {
            for (int j = 0; j < 50; ++j) {
                GameData.images[j] = null;
            }
            System.gc();
            this.startLevel(0, false);
        }
        // Assigned only after loading has finished, so the tick loop never runs the new state's
        // case with its data missing.
        this.gameState = n;
    }

    /**
     * Rebuilds the whole play field for a stage. Every pool is reallocated, so no shot, enemy or
     * effect carries over from the previous stage. keepLives is true only when run advances to the
     * next stage.
     */
    public final void startLevel(final int stage, final boolean keepLives) {
        this.bonusActive = false;
        this.bombActive = false;
        this.laserActive = false;
        this.paused = false;
        this.gameOver = false;
        this.entering = false;
        this.stage = stage;
        if (!keepLives) {
            this.lives = 5;
        }
        // Clears any key still held from before the load, so the player does not drift on the
        // first tick.
        this.keyCode = -1000;
        // loadImages reads this.stage, which is assigned just above, so the argument and the field
        // agree.
        this.loadImages(this.stage);
        this.player = new Player();
        this.player.reset();
        this.initStars(this.stage);
        Enemy.initTable();
        this.initEnemies();
        this.initEnemyShots();
        this.loadStage(this.stage);
        // The 20 effect slots must exist before updateEffects runs, because it checks every slot
        // on every tick.
        this.effects = new Effect[20];
        for (int i = 0; i < 20; ++i) {
            this.effects[i] = new Effect();
        }
        this.initPlayerShots();
        this.initExplosions();
        this.resetPower();
        this.initBomb();
        this.initLaser();
        this.initPowerUps();
        GameData.printFreeMemory();
    }

    /**
     * Starts the tick loop. A second call would start a second thread running the same loop.
     */
    public final void startThread() {
        (this.thread = new Thread(this)).start();
    }

    public final void keyPressed(int n) {
        // The numeric keys 2, 8, 4 and 6 act as up, down, left and right.
        if (n == Canvas.KEY_NUM2) {
            n = -1;
        }
        if (n == Canvas.KEY_NUM8) {
            n = -2;
        }
        if (n == Canvas.KEY_NUM4) {
            n = -3;
        }
        if (n == Canvas.KEY_NUM6) {
            n = -4;
        }
        // Both checks come after the key remapping, so during respawn or game over every key is
        // dropped, including pause.
        if (this.entering) {
            return;
        }
        if (this.gameOver) {
            return;
        }
        switch (this.gameState) {
            case 1: {
                // Confirm acts on the item currently shown. Index 0 starts a game through a
                // transition, 1 opens help, and 2 quits immediately.
                if (n == Canvas.KEY_NUM5 || n == -6) {
                    if (this.menuIndex == 0) {
                        this.beginTransition(2);
                    }
                    if (this.menuIndex == 1) {
                        this.beginTransition(3);
                    }
                    if (this.menuIndex == 2) {
                        FY_S40.quit();
                    }
                }
                // Left or up steps back with wrap-around. For example, from index 0, (0 + 3 - 1) %
                // 3 = 2. Right or down steps forward, and 2 wraps to (2 + 3 + 1) % 3 = 0.
                if (n == -3 || n == -1) {
                    this.menuIndex = (this.menuIndex + 3 - 1) % 3;
                }
                if (n == -4 || n == -2) {
                    this.menuIndex = (this.menuIndex + 3 + 1) % 3;
                    break;
                }
                break;
            }
            case 2: {
                // Every key is stored, including 5 and 7, so movePlayer also sees them until
                // release.
                this.keyCode = n;
                if (n == Canvas.KEY_NUM5) {
                    this.activateBomb();
                }
                if (n == Canvas.KEY_NUM7) {
                    this.fireLaser();
                }
                // -7 toggles pause. While paused, -6 confirms the quit prompt and goes back to the
                // menu, and paint draws that prompt.
                if (n == -7) {
                    this.paused = !this.paused;
                    break;
                }
                if (this.paused && n == -6) {
                    this.beginTransition(1);
                    break;
                }
                break;
            }
            case 3: {
                // Any of the three exit keys leaves help for the menu.
                if (n == Canvas.KEY_NUM5 || n == -6 || n == -7) {
                    this.beginTransition(1);
                    break;
                }
                break;
            }
        }
    }

    public final void keyReleased(final int n) {
        // Any release clears the held key, even if another key is still down.
        this.keyCode = -1000;
    }

    /**
     * Endless fixed-rate loop that runs one tick per pass. A state that has no case here still
     * runs the transition logic below.
     */
    public final void run() {
        while (true) {
            final long currentTimeMillis = System.currentTimeMillis();
            switch (this.gameState) {
                case 1: {
                    // Cycles 0..5, giving a six-tick swing to the menu arrows.
                    ++this.menuArrowOffset;
                    if (this.menuArrowOffset > 5) {
                        this.menuArrowOffset = 0;
                    }
                    this.repaint();
                    break;
                }
                case 2: {
                    // After endGame, play stops updating. On the 20th tick (one second) a
                    // transition back to the menu starts. The timer keeps counting past 20, so the
                    // transition is requested only once.
                    if (this.gameOver) {
                        ++this.gameOverTimer;
                        if (this.gameOverTimer == 20) {
                            this.beginTransition(1);
                        }
                    } else if (!this.paused) {
                        if (this.bonusActive) {
                            ++this.bonusTimer;
                            // The bonus lasts 121 ticks, a little over six seconds, before the
                            // stage advance begins.
                            if (this.bonusTimer > 120) {
                                this.bonusActive = false;
                                this.bonusTimer = 0;
                                this.beginTransition(5);
                            }
                        }
                        // The respawning player rises one pixel per tick. For a 128-pixel screen
                        // it starts at 158 and stops once y drops below 123, about 36 ticks later.
                        if (this.entering) {
                            ++this.enterTimer;
                            --this.player.y;
                            if (this.player.y < GameCanvas.screenHeight - 5) {
                                this.entering = false;
                            }
                        }
                        // Collisions are tested before anything moves, so they use the positions
                        // produced by the previous tick's updateGame.
                        this.checkCollisions();
                        this.runStageScript();
                        this.movePlayer(this.keyCode);
                        this.updateGame();
                    }
                    this.repaint();
                    break;
                }
                case 3: {
                    this.repaint();
                    break;
                }
                case 6: {
                    // The splash lasts 30 ticks, 1.5 seconds, then fades to the menu.
                    ++this.splashTimer;
                    if (this.splashTimer == 30) {
                        this.beginTransition(1);
                        break;
                    }
                    break;
                }
            }
            if (this.transitioning) {
                // Frame 0 starts the closing wipe and frame 20 starts the opening wipe. Play keeps
                // updating underneath both wipes.
                if (this.transitionFrame == 0) {
                    Transition.initClose();
                }
                if (this.transitionFrame == 20) {
                    // paint shows the loading text only while transitionFrame is 20. Flushing a
                    // repaint here puts that text on screen before the blocking load below, since
                    // transitionFrame is not advanced until after the load.
                    this.serviceRepaints();
                    this.repaint();
                    this.serviceRepaints();
                    Transition.initOpen();
                    // Target 5 advances to the next stage.
                    if (this.transitionTarget == 5) {
                        for (int i = 0; i < 50; ++i) {
                            GameData.images[i] = null;
                        }
                        System.gc();
                        this.startLevel((this.stage + 1) % 3, true);
                    } else {
                        this.setState(this.transitionTarget);
                    }
                    // Cleared after the load so that the menu or the next stage does not start
                    // paused or in game over.
                    this.gameOver = false;
                    this.paused = false;
                }
                if (this.transitionFrame == 40) {
                    this.transitioning = false;
                }
                // Step runs on every frame from 0 through 40, including the frame that clears
                // transitioning.
                Transition.step();
                ++this.transitionFrame;
            }
            // Busy-waits with yields until 50 ms have passed since this tick began. A tick that
            // takes longer is not made up.
            while (System.currentTimeMillis() - currentTimeMillis < 50L) {
                Thread.yield();
            }
        }
    }

    public final void paint(final Graphics graphics) {
        // 16777215 is 0xFFFFFF, white, which clears the whole screen each frame.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        switch (this.gameState) {
            case 1: {
                this.drawMenu(graphics);
                break;
            }
            case 2: {
                // Later draws cover earlier ones. The player is drawn over its own shots, the
                // laser, enemy fire and bomb are drawn over the player, and lives go on
                // top.
                this.drawBackground(graphics);
                this.drawEnemies(graphics);
                this.drawExplosions(graphics);
                this.drawPowerUps(graphics);
                this.drawPowerBar(graphics);
                this.drawPlayerShots(graphics);
                this.player.draw(graphics);
                this.drawLaser(graphics);
                this.drawEnemyShots(graphics);
                this.drawBomb(graphics);
                this.drawLives(graphics);
                break;
            }
            case 3: {
                this.drawHelp(graphics);
                break;
            }
            case 6: {
                // The splash is laid out in a fixed 128 by 128 area. Anchor 17 is HCENTER | TOP,
                // so each image is centred on its x.
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 128, 128);
                graphics.drawImage(this.splashImage, 30, 10, 17);
                graphics.drawImage(this.splashBackImage, 64, 60, 17);
                graphics.drawImage(this.splashLogoImage, 90, 10, 17);
                break;
            }
        }
        // The game over and quit prompt overlays are drawn over whatever state is showing.
        if (this.gameOver) {
            this.drawGameOver(graphics);
        }
        if (this.paused) {
            this.drawQuitPrompt(graphics);
        }
        if (this.transitioning) {
            // The wipe is drawn last, so it covers everything, including the overlays.
            Transition.render(graphics);
            if (this.transitionFrame == 20) {
                graphics.setColor(16777215);
                graphics.drawString("读取数据中", 64, 64, 65);
            }
        }
    }

    public final void movePlayer(final int n) {
        // Called every play tick with the held key, or -1000 when none is held.
        this.player.move(n);
    }

    /**
     * Advances every live object by one tick. Scripts run before positions are computed, so a
     * velocity or offset set by a script event takes effect on this same tick.
     */
    public final void updateGame() {
        this.player.computeBounds();
        this.updateStars();
        this.collectEventsAndUpdateEnemies();
        this.enemyRow = 0;
        while (this.enemyRow < this.enemyGroupSizes.length) {
            this.enemyCol = 0;
            while (this.enemyCol < this.enemyGroupSizes[this.enemyRow]) {
                // An enemy's drawn x and y are rebuilt from posX and posY on every tick, so code
                // that repositions an enemy must write posX and posY, as script events 5 and 7 do.
                if (this.enemies[this.enemyRow][this.enemyCol].alive) {
                    this.enemies[this.enemyRow][this.enemyCol].move();
                    // A following enemy is positioned relative to the enemy it is attached to.
                    if (this.enemies[this.enemyRow][this.enemyCol].following) {
                        // The anchor is enemies[anchorGroup][anchorIndex]. Anchors are visited in
                        // row-major order. An anchor later in that order has not moved yet this
                        // tick, so the follower takes its position from the previous tick.
                        this.enemies[this.enemyRow][this.enemyCol].x = this.enemies[this.enemyRow][this.enemyCol].posX + this.enemies[this.enemies[this.enemyRow][this.enemyCol].anchorGroup][this.enemies[this.enemyRow][this.enemyCol].anchorIndex].x;
                        this.enemies[this.enemyRow][this.enemyCol].y = this.enemies[this.enemyRow][this.enemyCol].posY + this.enemies[this.enemies[this.enemyRow][this.enemyCol].anchorGroup][this.enemies[this.enemyRow][this.enemyCol].anchorIndex].y;
                    } else {
                        // A free enemy's screen position is simply its own position.
                        this.enemies[this.enemyRow][this.enemyCol].x = this.enemies[this.enemyRow][this.enemyCol].posX;
                        this.enemies[this.enemyRow][this.enemyCol].y = this.enemies[this.enemyRow][this.enemyCol].posY;
                    }
                    this.enemies[this.enemyRow][this.enemyCol].deactivateIfOffscreen();
                }
                ++this.enemyCol;
            }
            ++this.enemyRow;
        }
        this.enemyRow = 0;
        // enemyRow is reused here as an index over the 80 enemy shots, not as a group.
        while (this.enemyRow < 80) {
            if (this.enemyShots[this.enemyRow].alive) {
                this.enemyShots[this.enemyRow].advance();
                this.enemyShots[this.enemyRow].deactivateIfOffscreen();
            }
            ++this.enemyRow;
        }
        this.updatePlayerShots();
        this.updateEffects();
        this.updateExplosions();
        this.updatePower();
        this.updateBomb();
        this.updateLaser();
        this.updatePowerUps();
    }

    /**
     * Resolves all hits for one tick in a fixed order: player shots, pickups, laser, bomb against
     * enemy shots, enemy shots against the player, then body contact. The bomb clears enemy shots
     * before the player test, which makes it act as a shield.
     */
    public final void checkCollisions() {
        this.tmpDx = 0;
        while (this.tmpDx < 20) {
            if (this.playerShots[this.tmpDx].alive) {
                this.enemyRow = 1;
                while (this.enemyRow < this.enemyGroupSizes.length) {
                    this.enemyCol = 0;
                    while (this.enemyCol < this.enemies[this.enemyRow].length) {
                        // This pool is filled by fireVolley from the player's position moving
                        // up. It is tested against groups 1 and 2 only, so group 0 is never hit.
                        // Enemies with y < 3 are not yet hittable.
                        if (this.enemies[this.enemyRow][this.enemyCol].alive && this.enemies[this.enemyRow][this.enemyCol].y >= 3 && this.playerShots[this.tmpDx].collidesWith(this.enemies[this.enemyRow][this.enemyCol])) {
                            this.playerShots[this.tmpDx].alive = false;
                            // Each hit shot leaves a kind 0 explosion 12 pixels above the shot.
                            // The shot dies even if the enemy survives.
                            this.spawnExplosion(0, this.playerShots[this.tmpDx].x, this.playerShots[this.tmpDx].y - 12);
                            // damage returns true when the hit destroys the enemy, and only then
                            // is it killed and scored.
                            if (this.enemies[this.enemyRow][this.enemyCol].damage(this.playerShots[this.tmpDx].damage)) {
                                this.killEnemy(this.enemyRow, this.enemyCol);
                            }
                        }
                        ++this.enemyCol;
                    }
                    ++this.enemyRow;
                }
            }
            ++this.tmpDx;
        }
        this.enemyRow = 0;
        while (this.enemyRow < 20) {
            // Kind 0 raises the volley tier, capped at 3. Kind 1 adds 16 power, capped at 76. Kind
            // 2 adds 500 to the score.
            if (this.powerUps[this.enemyRow].alive && this.player.collidesWith(this.powerUps[this.enemyRow])) {
                this.powerUps[this.enemyRow].alive = false;
                if (this.powerUps[this.enemyRow].kind == 0) {
                    ++this.player.volleyTier;
                    if (this.player.volleyTier > 3) {
                        this.player.volleyTier = 3;
                    }
                }
                if (this.powerUps[this.enemyRow].kind == 1) {
                    this.power += 16;
                    if (this.power > 76) {
                        this.power = 76;
                    }
                }
                if (this.powerUps[this.enemyRow].kind == 2) {
                    this.player.score += 500;
                }
            }
            ++this.enemyRow;
        }
        // Each beam in turn moves laserArea to its offset from the player and applies 10 damage to
        // every hittable enemy in groups 1 and 2. An enemy under two beams takes 20 a tick, unless
        // the first beam kills it, since dead enemies are skipped.
        if (this.laserActive) {
            this.tmpDx = 0;
            while (this.tmpDx < this.laserCount) {
                this.laserArea.x = this.player.x + this.laserOffsets[this.laserCount - 1][this.tmpDx][0];
                this.laserArea.y = this.player.y + this.laserOffsets[this.laserCount - 1][this.tmpDx][1];
                this.enemyRow = 1;
                while (this.enemyRow < this.enemyGroupSizes.length) {
                    this.enemyCol = 0;
                    while (this.enemyCol < this.enemies[this.enemyRow].length) {
                        // damage is called only when the first three tests pass, so an enemy
                        // outside the beam takes no damage.
                        if (this.enemies[this.enemyRow][this.enemyCol].alive && this.enemies[this.enemyRow][this.enemyCol].y >= 3 && this.laserArea.collidesWith(this.enemies[this.enemyRow][this.enemyCol]) && this.enemies[this.enemyRow][this.enemyCol].damage(10)) {
                            this.killEnemy(this.enemyRow, this.enemyCol);
                        }
                        ++this.enemyCol;
                    }
                    ++this.enemyRow;
                }
                ++this.tmpDx;
            }
        }
        if (this.bombActive) {
            this.enemyRow = 0;
            while (this.enemyRow < 80) {
                // The bomb first removes the enemy shots inside its box. Running it before the
                // player test below is what makes it work as a shield.
                if (this.enemyShots[this.enemyRow].alive && this.bombArea.collidesWith(this.enemyShots[this.enemyRow])) {
                    this.enemyShots[this.enemyRow].alive = false;
                }
                ++this.enemyRow;
            }
        }
        // A shot that hits is not removed. hitPlayer moves the player below the screen, so the
        // rest of this loop tests shots against the new position.
        this.enemyRow = 0;
        while (this.enemyRow < 80) {
            if (this.enemyShots[this.enemyRow].alive && this.player.collidesWith(this.enemyShots[this.enemyRow])) {
                this.spawnExplosion(1, this.player.x, this.player.y);
                this.spawnPowerUp(0, this.player.x, this.player.y);
                this.hitPlayer();
            }
            ++this.enemyRow;
        }
        // Body contact is checked only for group 2, and not at all while the bomb is active,
        // whatever the bomb box covers.
        if (!this.bombActive) {
            this.enemyRow = 2;
            while (this.enemyRow < this.enemyGroupSizes.length) {
                this.enemyCol = 0;
                while (this.enemyCol < this.enemies[this.enemyRow].length) {
                    if (this.enemies[this.enemyRow][this.enemyCol].alive && this.enemies[this.enemyRow][this.enemyCol].y >= 3 && this.player.collidesWith(this.enemies[this.enemyRow][this.enemyCol])) {
                        this.spawnExplosion(1, this.player.x, this.player.y);
                        this.spawnPowerUp(0, this.player.x, this.player.y);
                        this.hitPlayer();
                    }
                    ++this.enemyCol;
                }
                ++this.enemyRow;
            }
        }
    }

    public final void initEnemies() {
        // Every slot is filled with an Enemy, so later code never checks for null and relies only
        // on the alive flag.
        this.enemies = new Enemy[this.enemyGroupSizes.length][];
        for (int i = 0; i < this.enemyGroupSizes.length; ++i) {
            this.enemies[i] = new Enemy[this.enemyGroupSizes[i]];
            for (int j = 0; j < this.enemyGroupSizes[i]; ++j) {
                this.enemies[i][j] = new Enemy();
            }
        }
    }

    /**
     * Kills enemy [n][n2]: an explosion at its position, its points added to the score, and any
     * loot for a non-zero attackType.
     */
    public final void killEnemy(final int n, final int n2) {
        this.enemies[n][n2].alive = false;
        this.spawnExplosion(1, this.enemies[n][n2].x, this.enemies[n][n2].y);
        this.player.score += this.enemies[n][n2].points;
        if (this.enemies[n][n2].attackType != 0) {
            this.dropLoot(n, n2, this.enemies[n][n2].attackType);
        }
    }

    public final void drawEnemies(final Graphics graphics) {
        for (this.loopI = 0; this.loopI < this.enemyGroupSizes.length; ++this.loopI) {
            for (this.loopJ = 0; this.loopJ < this.enemies[this.loopI].length; ++this.loopJ) {
                if (this.enemies[this.loopI][this.loopJ].alive) {
                    // Enemies with frame 12 are drawn with the player's position passed in, while
                    // all others use the plain draw.
                    if (this.enemies[this.loopI][this.loopJ].frame == 12) {
                        this.enemies[this.loopI][this.loopJ].drawFacing(graphics, this.player.x, this.player.y);
                    } else {
                        this.enemies[this.loopI][this.loopJ].draw(graphics);
                    }
                }
            }
        }
    }

    /**
     * Takes the first free slot in group n. If the group is full, the request is dropped. serial
     * records the spawnTable row, and updateEffects later compares it to the row stored in an
     * effect.
     */
    public final void spawnEnemy(final int n, final int n2, final int n3, final int n4, final int n5, final int serial) {
        for (int i = 0; i < this.enemyGroupSizes[n]; ++i) {
            if (!this.enemies[n][i].alive) {
                this.enemies[n][i].spawn(n2, n3, n4, n5);
                this.enemies[n][i].serial = serial;
                return;
            }
        }
    }

    /**
     * Like spawnEnemy but with zero velocity. The new enemy is tied to the enemy at
     * [anchorGroup][anchorIndex], and its own x/y are relative to that anchor. serial is the
     * anchor's.
     */
    public final void spawnFollower(final int n, final int n2, final int n3, final int serial, final int anchorGroup, final int anchorIndex) {
        for (int i = 0; i < this.enemyGroupSizes[n]; ++i) {
            if (!this.enemies[n][i].alive) {
                this.enemies[n][i].spawn(n2, n3, 0, 0);
                this.enemies[n][i].serial = serial;
                this.enemies[n][i].following = true;
                this.enemies[n][i].anchorGroup = anchorGroup;
                this.enemies[n][i].anchorIndex = anchorIndex;
                return;
            }
        }
    }

    /**
     * Runs every due row of each live enemy's event script, then advances the enemy's stateTimer.
     * A row is {time, op, a, b, c}, read from GameData.eventScripts[tier][scriptRow]. Reaching a
     * -1 time stops the script, but the enemy stays alive and keeps its last velocity.
     */
    private void collectEventsAndUpdateEnemies() {
        this.enemyRow = 0;
        while (this.enemyRow < this.enemyGroupSizes.length) {
            this.enemyCol = 0;
            while (this.enemyCol < this.enemies[this.enemyRow].length) {
                if (this.enemies[this.enemyRow][this.enemyCol].alive) {
                    // Run every script event whose time has come; -1 ends the script.
                    while (GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][0] <= this.enemies[this.enemyRow][this.enemyCol].stateTimer && GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][0] != -1) {
                        // Op 1 sets the velocity to (a, b).
                        if (GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][1] == 1) {
                            this.enemies[this.enemyRow][this.enemyCol].vx = GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][2];
                            this.enemies[this.enemyRow][this.enemyCol].vy = GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][3];
                        }
                        // Op 2 starts fire pattern a from this enemy with shot offset (b, c),
                        // stamped with the enemy's serial so the effect stops if the slot is
                        // reused.
                        if (GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][1] == 2) {
                            this.startFirePattern(this.enemyRow, this.enemyCol, this.enemies[this.enemyRow][this.enemyCol].serial, GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][2], GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][3], GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][4]);
                        }
                        // Op 3 sets animFrame to a.
                        if (GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][1] == 3) {
                            this.enemies[this.enemyRow][this.enemyCol].animFrame = GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][2];
                        }
                        // Op 4 spawns a follower in group a at (b, c) relative to this enemy. The
                        // follower shares this enemy's serial, and nothing is spawned if group a
                        // is full.
                        if (GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][1] == 4) {
                            this.spawnFollower(GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][2], GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][3], GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][4], this.enemies[this.enemyRow][this.enemyCol].serial, this.enemyRow, this.enemyCol);
                        }
                        // Op 5 places the enemy at (a, b). updateGame copies posX and posY into x
                        // and y on the same tick.
                        if (GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][1] == 5) {
                            this.enemies[this.enemyRow][this.enemyCol].posX = GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][2];
                            this.enemies[this.enemyRow][this.enemyCol].posY = GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][3];
                        }
                        if (GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][1] == 6) {
                            this.enemies[this.enemyRow][this.enemyCol].stateTimer = GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][3];
                            // The new stateTimer is taken from this row's column 3 before
                            // scriptRow jumps to the target row. The break skips the increment
                            // below, so the target row is checked again from the next tick.
                            this.enemies[this.enemyRow][this.enemyCol].scriptRow = GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][2];
                            break;
                        }
                        // Op 7 puts the enemy at a random spot above the screen (x 0..127, y
                        // -29..-10) aimed at the player at speed 4. For example, from (100, -20)
                        // with the player at (64, 110): dx = -36 and dy = 130, so vy = 4 and vx =
                        // 4 * -36 / 130 = -1 after integer division.
                        if (GameData.eventScripts[this.enemies[this.enemyRow][this.enemyCol].tier][this.enemies[this.enemyRow][this.enemyCol].scriptRow][1] == 7) {
                            this.enemies[this.enemyRow][this.enemyCol].posX = Math.abs(GameCanvas.random.nextInt()) % 128;
                            this.enemies[this.enemyRow][this.enemyCol].posY = -10 - Math.abs(GameCanvas.random.nextInt()) % 20;
                            this.tmpDx = this.player.x - this.enemies[this.enemyRow][this.enemyCol].posX;
                            this.tmpDy = this.player.y - this.enemies[this.enemyRow][this.enemyCol].posY;
                            if (Math.abs(this.tmpDx) > Math.abs(this.tmpDy)) {
                                // In this branch dx cannot be 0, because |dx| > |dy| >= 0. In the
                                // other branch dy is 0 only when dx is also 0, and replacing it
                                // with 1 avoids dividing by zero.
                                this.tmpDx = ((this.tmpDx == 0) ? 1 : this.tmpDx);
                                this.velX = ((this.tmpDx < 0) ? -4 : 4);
                                this.velY = this.velX * this.tmpDy / this.tmpDx;
                                this.velY = ((this.velY > 4) ? 4 : this.velY);
                                this.velY = ((this.velY < -4) ? -4 : this.velY);
                            } else {
                                this.tmpDy = ((this.tmpDy == 0) ? 1 : this.tmpDy);
                                this.velY = ((this.tmpDy < 0) ? -4 : 4);
                                this.velX = this.velY * this.tmpDx / this.tmpDy;
                                this.velX = ((this.velX > 4) ? 4 : this.velX);
                                this.velX = ((this.velX < -4) ? -4 : this.velX);
                            }
                            this.enemies[this.enemyRow][this.enemyCol].vx = this.velX;
                            this.enemies[this.enemyRow][this.enemyCol].vy = this.velY;
                        }
                        // Moves to the next row, so rows that share a due time all run in the same
                        // tick.
                        ++this.enemies[this.enemyRow][this.enemyCol].scriptRow;
                    }
                    // Advanced once per tick, after the events, so a row whose time equals the
                    // current timer runs on this tick.
                    ++this.enemies[this.enemyRow][this.enemyCol].stateTimer;
                }
                ++this.enemyCol;
            }
            ++this.enemyRow;
        }
    }

    /**
     * Turns a killed enemy's attackType into drops. Types 1 to 3 drop a single pickup of kind 0, 1
     * or 2, and types 4 to 6 drop larger sets. spawnPowerUp drops a request when all 20 pickups
     * are live, so large sets can come out partly.
     */
    public final void dropLoot(final int n, final int n2, final int n3) {
        if (n3 == 1) {
            this.spawnPowerUp(0, this.enemies[n][n2].x, this.enemies[n][n2].y);
        } else if (n3 == 2) {
            this.spawnPowerUp(1, this.enemies[n][n2].x, this.enemies[n][n2].y);
        } else if (n3 == 3) {
            this.spawnPowerUp(2, this.enemies[n][n2].x, this.enemies[n][n2].y);
        } else if (n3 == 4) {
            this.spawnPowerUp(0, this.enemies[n][n2].x, this.enemies[n][n2].y);
            this.spawnPowerUp(1, this.enemies[n][n2].x, this.enemies[n][n2].y);
            this.spawnPowerUp(2, this.enemies[n][n2].x, this.enemies[n][n2].y - 10);
            this.spawnPowerUp(2, this.enemies[n][n2].x - 10, this.enemies[n][n2].y + 5);
            this.spawnPowerUp(2, this.enemies[n][n2].x + 10, this.enemies[n][n2].y + 5);
        } else if (n3 == 5) {
            this.spawnPowerUp(2, this.enemies[n][n2].x, this.enemies[n][n2].y);
            this.enemies[this.enemies[n][n2].anchorGroup][this.enemies[n][n2].anchorIndex].vx = 0;
            this.enemies[this.enemies[n][n2].anchorGroup][this.enemies[n][n2].anchorIndex].vy = GameCanvas.scrollSpeed;
            this.enemies[this.enemies[n][n2].anchorGroup][this.enemies[n][n2].anchorIndex].tier = 14;
            this.enemies[this.enemies[n][n2].anchorGroup][this.enemies[n][n2].anchorIndex].scriptRow = 0;
            this.enemies[this.enemies[n][n2].anchorGroup][this.enemies[n][n2].anchorIndex].stateTimer = 0;
        } else if (n3 == 6) {
            this.spawnPowerUp(2, this.enemies[n][n2].x, this.enemies[n][n2].y - 10);
            this.spawnPowerUp(2, this.enemies[n][n2].x - 10, this.enemies[n][n2].y - 10);
            this.spawnPowerUp(2, this.enemies[n][n2].x + 10, this.enemies[n][n2].y - 10);
            this.spawnPowerUp(2, this.enemies[n][n2].x - 10, this.enemies[n][n2].y);
            this.spawnPowerUp(2, this.enemies[n][n2].x + 10, this.enemies[n][n2].y);
            this.spawnPowerUp(2, this.enemies[n][n2].x, this.enemies[n][n2].y);
            this.spawnPowerUp(2, this.enemies[n][n2].x, this.enemies[n][n2].y + 10);
            this.spawnPowerUp(2, this.enemies[n][n2].x - 10, this.enemies[n][n2].y + 10);
            this.spawnPowerUp(2, this.enemies[n][n2].x + 10, this.enemies[n][n2].y + 10);
            this.spawnExplosion(1, this.enemies[n][n2].x, this.enemies[n][n2].y - 10);
            this.spawnExplosion(1, this.enemies[n][n2].x - 10, this.enemies[n][n2].y - 10);
            this.spawnExplosion(1, this.enemies[n][n2].x + 10, this.enemies[n][n2].y - 10);
            this.spawnExplosion(1, this.enemies[n][n2].x - 10, this.enemies[n][n2].y);
            this.spawnExplosion(1, this.enemies[n][n2].x + 10, this.enemies[n][n2].y);
            this.spawnExplosion(1, this.enemies[n][n2].x, this.enemies[n][n2].y);
            this.spawnExplosion(1, this.enemies[n][n2].x, this.enemies[n][n2].y + 10);
            this.spawnExplosion(1, this.enemies[n][n2].x - 10, this.enemies[n][n2].y + 10);
            this.spawnExplosion(1, this.enemies[n][n2].x + 10, this.enemies[n][n2].y + 10);
            this.enemies[this.enemies[n][n2].anchorGroup][this.enemies[n][n2].anchorIndex].vx = 0;
            this.enemies[this.enemies[n][n2].anchorGroup][this.enemies[n][n2].anchorIndex].vy = GameCanvas.scrollSpeed;
            this.enemies[this.enemies[n][n2].anchorGroup][this.enemies[n][n2].anchorIndex].tier = 14;
            this.enemies[this.enemies[n][n2].anchorGroup][this.enemies[n][n2].anchorIndex].scriptRow = 0;
            this.enemies[this.enemies[n][n2].anchorGroup][this.enemies[n][n2].anchorIndex].stateTimer = 0;
            this.bonusActive = true;
            this.bonusTimer = 0;
        }
    }

    /**
     * Resets the tile scroll and scatters the stars. The parameter is not read.
     */
    public final void initStars(final int n) {
        this.bgScrollY = -32;
        this.stars = new int[this.starCount][3];
        this.bgTile = 1;
        for (int i = 0; i < this.starCount; ++i) {
            // Math.abs of nextInt() % 2 is 0 or 1, giving an even chance of image slot 2 or slot
            // 3.
            if (Math.abs(GameCanvas.random.nextInt() % 2) == 0) {
                this.stars[i][0] = 2;
            } else {
                this.stars[i][0] = 3;
            }
            this.stars[i][1] = Math.abs(GameCanvas.random.nextInt() % 128);
            // Not wrapped in abs, so starting y falls in -127..127 and some stars begin above the
            // screen.
            this.stars[i][2] = GameCanvas.random.nextInt() % 128;
        }
    }

    /**
     * Scrolls tiles and stars by scrollSpeed. A star that passes y 150 is sent back to a random x
     * and a y of -157..-30, which spaces out the refills.
     */
    public final void updateStars() {
        this.bgScrollY += GameCanvas.scrollSpeed;
        if (this.bgScrollY >= 0) {
            this.bgScrollY = -32;
        }
        this.enemyRow = 0;
        while (this.enemyRow < this.starCount) {
            this.stars[this.enemyRow][2] += GameCanvas.scrollSpeed;
            if (this.stars[this.enemyRow][2] > 150) {
                this.stars[this.enemyRow][1] = Math.abs(GameCanvas.random.nextInt() % 128);
                this.stars[this.enemyRow][2] = -30 - Math.abs(GameCanvas.random.nextInt() % 128);
            }
            ++this.enemyRow;
        }
    }

    public final void drawBackground(final Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Stages 0 and 1 draw a 4 by 5 grid of 32-pixel tiles from slot 1, covering 128 by 160 to
        // hide the scroll offset. Stage 2 loads nothing into slot 1 and paints black instead.
        if (this.stage != 2) {
            for (this.loopI = 0; this.loopI < 4; ++this.loopI) {
                for (int i = 0; i < 5; ++i) {
                    graphics.drawImage(GameData.images[this.bgTile], this.loopI * 32, i * 32 + this.bgScrollY, 20);
                }
            }
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        for (this.loopI = 0; this.loopI < this.starCount; ++this.loopI) {
            // Anchor 3 is HCENTER | VCENTER, so each star image is centred on its point.
            graphics.drawImage(GameData.images[this.stars[this.loopI][0]], this.stars[this.loopI][1], this.stars[this.loopI][2], 3);
        }
    }

    public final void initEnemyShots() {
        this.enemyShots = new Missile[80];
        for (int i = 0; i < 80; ++i) {
            this.enemyShots[i] = new Missile();
        }
    }

    /**
     * Launches into the first free enemy-shot slot. When all 80 are live the shot is dropped.
     */
    public final void fireEnemyShot(final int n, final int n2, final int n3, final int n4, final int n5) {
        for (int i = 0; i < 80; ++i) {
            if (!this.enemyShots[i].alive) {
                this.enemyShots[i].launch(n, n2, n3, n4, n5, 1);
                return;
            }
        }
    }

    public final void drawEnemyShots(final Graphics graphics) {
        for (this.loopJ = 0; this.loopJ < 80; ++this.loopJ) {
            if (this.enemyShots[this.loopJ].alive) {
                this.enemyShots[this.loopJ].draw(graphics);
            }
        }
    }

    /**
     * Runs one fire-pattern row {time, op, kind, ...} from origin (n, n2). Op 0 fires kind a[2]
     * from offset (a[3], a[4]) with velocity (a[5], a[6]). Ops 1 to 3 aim at the player at speed
     * a[7] from offset (a[3], a[4]).
     */
    public final void runBulletScript(final byte[] array, final int n, final int n2) {
        if (array[1] == 0) {
            this.fireEnemyShot(array[2], n + array[3], n2 + array[4], array[5], array[6]);
            return;
        }
        if (array[1] == 1) {
            // Op 1 adds a random aim bias of up to ±(a[5]-1) and ±(a[6]-1). The zero checks keep %
            // from dividing by zero, which would throw an ArithmeticException.
            this.randX = ((array[5] == 0) ? 0 : (GameCanvas.random.nextInt() % array[5]));
            this.randY = ((array[6] == 0) ? 0 : (GameCanvas.random.nextInt() % array[6]));
            this.spawnAimedBullet(n, n2, array[2], array[3], array[4], this.randX, this.randY, array[7]);
            return;
        }
        if (array[1] == 2) {
            // Op 2 uses a[5] and a[6] as a fixed aim bias.
            this.spawnAimedBullet(n, n2, array[2], array[3], array[4], array[5], array[6], array[7]);
            return;
        }
        if (array[1] == 3) {
            // Op 3 randomises both the origin offset (from a[3], a[4]) and the aim bias (from
            // a[5], a[6]).
            this.velX = ((array[3] == 0) ? 0 : (GameCanvas.random.nextInt() % array[3]));
            this.velY = ((array[4] == 0) ? 0 : (GameCanvas.random.nextInt() % array[4]));
            this.randX = ((array[5] == 0) ? 0 : (GameCanvas.random.nextInt() % array[5]));
            this.randY = ((array[6] == 0) ? 0 : (GameCanvas.random.nextInt() % array[6]));
            this.spawnAimedBullet(n, n2, array[2], this.velX, this.velY, this.randX, this.randY, array[7]);
        }
    }

    /**
     * Aims a shot of kind n3 from (n + n4, n2 + n5) at the player with speed n8. The dominant axis
     * gets the full speed, and the other axis is scaled by the ratio and clamped to ±n8. For
     * example, at speed 4 with dx = 20 and dy = 80, vy = 4 and vx = 4 * 20 / 80 = 1. The bias n6
     * or n7 is added only on the scaled axis.
     */
    public final void spawnAimedBullet(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        this.tmpDx = this.player.x - n - n4;
        this.tmpDy = this.player.y - n2 - n5;
        if (Math.abs(this.tmpDx) > Math.abs(this.tmpDy)) {
            this.tmpDx = ((this.tmpDx == 0) ? 1 : this.tmpDx);
            this.velX = ((this.tmpDx < 0) ? (-n8) : n8);
            this.velY = this.velX * (this.tmpDy + n7) / this.tmpDx;
            this.velY = ((this.velY > n8) ? n8 : this.velY);
            this.velY = ((this.velY < -n8) ? (-n8) : this.velY);
        } else {
            // If the shot starts exactly on the player, dy becomes 1 and it flies straight down at
            // full speed, sideways only by the bias.
            this.tmpDy = ((this.tmpDy == 0) ? 1 : this.tmpDy);
            this.velY = ((this.tmpDy < 0) ? (-n8) : n8);
            this.velX = this.velY * (this.tmpDx + n6) / this.tmpDy;
            this.velX = ((this.velX > n8) ? n8 : this.velX);
            this.velX = ((this.velX < -n8) ? (-n8) : this.velX);
        }
        this.fireEnemyShot(n3, n + n4, n2 + n5, this.velX, this.velY);
    }

    /**
     * The spawn table must be loaded before runStageScript reads it, and both counters restart
     * with it.
     */
    public final void loadStage(final int n) {
        GameData.loadSpawnTable(n);
        this.scriptIndex = 0;
        this.scriptTime = 0;
    }

    /**
     * Spawns every row whose time has come. A row is {time, group, then four values passed to
     * Enemy.spawn}, and -1 ends the table. Rows must be in time order, because the loop stops at
     * the first row that is not yet due.
     */
    public final void runStageScript() {
        while (GameData.spawnTable[this.scriptIndex][0] <= this.scriptTime && GameData.spawnTable[this.scriptIndex][0] != -1) {
            this.spawnEnemy(GameData.spawnTable[this.scriptIndex][1], GameData.spawnTable[this.scriptIndex][2], GameData.spawnTable[this.scriptIndex][3], GameData.spawnTable[this.scriptIndex][4], GameData.spawnTable[this.scriptIndex][5], this.scriptIndex);
            ++this.scriptIndex;
        }
        ++this.scriptTime;
    }

    /**
     * Starts an Effect that replays fire pattern patternId from enemy [group][index]. When all 20
     * effects are busy the request is dropped.
     */
    public final void startFirePattern(final int group, final int index, final int serial, final int patternId, final int offsetX, final int offsetY) {
        // The first free slot wins. The effect starts at row 0 and time 0, so a row with time 0
        // fires on the next updateEffects.
        for (int i = 0; i < 20; ++i) {
            if (!this.effects[i].alive) {
                this.effects[i].time = 0;
                this.effects[i].patternRow = 0;
                this.effects[i].alive = true;
                this.effects[i].enemyGroup = group;
                this.effects[i].enemyIndex = index;
                this.effects[i].enemySerial = serial;
                this.effects[i].patternId = patternId;
                this.effects[i].offsetX = offsetX;
                this.effects[i].offsetY = offsetY;
                return;
            }
        }
    }

    public final void updateEffects() {
        this.enemyRow = 0;
        while (this.enemyRow < 20) {
            if (this.effects[this.enemyRow].alive) {
                // The serial is the spawnTable row index stamped by spawnEnemy, and by
                // spawnFollower from the anchor. A mismatch means the owner's slot was reused by a
                // different enemy, so the pattern must not keep firing from it. The later effects
                // still run this tick.
                if (this.enemies[this.effects[this.enemyRow].enemyGroup][this.effects[this.enemyRow].enemyIndex].serial != this.effects[this.enemyRow].enemySerial || !this.enemies[this.effects[this.enemyRow].enemyGroup][this.effects[this.enemyRow].enemyIndex].alive) {
                    this.effects[this.enemyRow].alive = false;
                    ++this.enemyRow;
                    continue;
                }
                // Pattern rows are {time, op, ...}. The -1 terminator is always due (-1 <= time),
                // so reaching it ends the effect. Shots come from the owner's current position
                // plus the stored offset.
                while (GameData.firePatterns[this.effects[this.enemyRow].patternId][this.effects[this.enemyRow].patternRow][0] <= this.effects[this.enemyRow].time && this.effects[this.enemyRow].alive) {
                    if (GameData.firePatterns[this.effects[this.enemyRow].patternId][this.effects[this.enemyRow].patternRow][0] == -1) {
                        this.effects[this.enemyRow].alive = false;
                        break;
                    }
                    this.runBulletScript(GameData.firePatterns[this.effects[this.enemyRow].patternId][this.effects[this.enemyRow].patternRow], this.enemies[this.effects[this.enemyRow].enemyGroup][this.effects[this.enemyRow].enemyIndex].x + this.effects[this.enemyRow].offsetX, this.enemies[this.effects[this.enemyRow].enemyGroup][this.effects[this.enemyRow].enemyIndex].y + this.effects[this.enemyRow].offsetY);
                    ++this.effects[this.enemyRow].patternRow;
                }
                // Time advances after the due rows run, in the same way an enemy's stateTimer
                // does.
                ++this.effects[this.enemyRow].time;
            }
            ++this.enemyRow;
        }
    }

    public final void initPlayerShots() {
        // Clears the fire pacing so a new stage fires its first shot after three ticks.
        this.volleyTimer = 0;
        this.volleyIndex = 0;
        this.playerShots = new Missile[20];
        for (int i = 0; i < 20; ++i) {
            this.playerShots[i] = new Missile();
        }
    }

    /**
     * The pool of 20 is used as a ring: the next slot is overwritten even if its shot is still
     * alive. volleyTier 0 to 3 picks missile kinds 3 to 6 and a damage of 14, 18, 22 or
     * 36.
     */
    public final void fireVolley() {
        if (this.player.volleyTier == 0) {
            this.playerShots[this.volleyIndex].launch(3, this.player.x, this.player.y, 0, -8, 14);
        }
        if (this.player.volleyTier == 1) {
            this.playerShots[this.volleyIndex].launch(4, this.player.x, this.player.y, 0, -8, 18);
        }
        if (this.player.volleyTier == 2) {
            this.playerShots[this.volleyIndex].launch(5, this.player.x, this.player.y, 0, -8, 22);
        }
        if (this.player.volleyTier == 3) {
            this.playerShots[this.volleyIndex].launch(6, this.player.x, this.player.y, 0, -8, 36);
        }
        ++this.volleyIndex;
        if (this.volleyIndex >= 20) {
            this.volleyIndex = 0;
        }
    }

    /**
     * Fires one shot every third tick unless the player is respawning, then moves live shots and
     * removes those above y -15.
     */
    public final void updatePlayerShots() {
        ++this.volleyTimer;
        if (!this.entering && this.volleyTimer > 2) {
            this.fireVolley();
            this.volleyTimer = 0;
        }
        this.tmpDx = 0;
        while (this.tmpDx < 20) {
            if (this.playerShots[this.tmpDx].alive) {
                this.playerShots[this.tmpDx].advance();
                if (this.playerShots[this.tmpDx].y < -15) {
                    this.playerShots[this.tmpDx].alive = false;
                }
            }
            ++this.tmpDx;
        }
    }

    public final void drawPlayerShots(final Graphics graphics) {
        for (this.loopI = 0; this.loopI < 20; ++this.loopI) {
            if (this.playerShots[this.loopI].alive) {
                this.playerShots[this.loopI].draw(graphics);
            }
        }
    }

    /**
     * Explosions use a ring like player shots: spawnExplosion always takes the next slot, so a
     * 21st explosion restarts the oldest.
     */
    public final void initExplosions() {
        this.explosionIndex = 0;
        this.explosions = new Explosion[20];
        for (int i = 0; i < 20; ++i) {
            this.explosions[i] = new Explosion();
        }
    }

    public final void spawnExplosion(final int kind, final int x, final int y) {
        this.explosions[this.explosionIndex].start(kind, x, y);
        ++this.explosionIndex;
        if (this.explosionIndex >= 20) {
            this.explosionIndex = 0;
        }
    }

    public final void drawExplosions(final Graphics graphics) {
        for (this.loopI = 0; this.loopI < 20; ++this.loopI) {
            if (this.explosions[this.loopI].alive) {
                this.explosions[this.loopI].draw(graphics);
            }
        }
    }

    public final void updateExplosions() {
        this.enemyRow = 0;
        while (this.enemyRow < 20) {
            if (this.explosions[this.enemyRow].alive) {
                this.explosions[this.enemyRow].update();
            }
            ++this.enemyRow;
        }
    }

    public final void resetPower() {
        // A new stage starts with 16, exactly enough for the cheapest bomb or laser.
        this.power = 16;
    }

    public final void drawPowerBar(final Graphics graphics) {
        // Image 22 is clipped to 27 + power pixels from the left edge, so at power 16 the first 43
        // pixels show. Image 23 is then drawn unclipped on top. Anchor 33 is HCENTER | BOTTOM.
        graphics.setClip(0, 0, 27 + this.power, GameCanvas.screenHeight);
        graphics.drawImage(GameData.images[22], 64, 126, 33);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(GameData.images[23], 64, 126, 33);
    }

    /**
     * Adds one power every 16 ticks, about 0.8 seconds, capped at 76.
     */
    public final void updatePower() {
        ++this.powerTick;
        if (this.powerTick > 15) {
            ++this.power;
            this.powerTick = 0;
            this.power = ((this.power > 76) ? 76 : this.power);
        }
    }

    public final void initBomb() {
        // A hit box used only to catch enemy shots. Its edges lie -7/+7 across and -13/+5 down
        // around its x and y, which updateBomb places 5 pixels below the player.
        this.bombArea = new Sprite();
        this.bombArea.boxLeft = -7;
        this.bombArea.boxRight = 7;
        this.bombArea.boxTop = -13;
        this.bombArea.boxBottom = 5;
        this.bombActive = false;
    }

    /**
     * Spends power by tier. At 76 or more the bomb lasts 76 ticks for 36 power, at 40 or more 40
     * ticks for 24, and at 16 or more 16 ticks for 16. Below 16 nothing happens. It is not blocked
     * while a bomb is active, so pressing again restarts the timer and charges again.
     */
    public final void activateBomb() {
        if (this.power >= 76) {
            this.bombDuration = 76;
            this.power -= 36;
        } else if (this.power >= 40) {
            this.bombDuration = 40;
            this.power -= 24;
        } else {
            if (this.power < 16) {
                return;
            }
            this.bombDuration = 16;
            this.power -= 16;
        }
        this.bombActive = true;
        this.bombTimer = 0;
    }

    /**
     * The bomb stays active until bombTimer passes bombDuration and tracks the player each tick.
     * This is why the shield set up by hitPlayer follows the respawning player up the screen.
     */
    public final void updateBomb() {
        if (this.bombActive) {
            ++this.bombTimer;
            if (this.bombTimer > this.bombDuration) {
                this.bombActive = false;
            }
            this.bombArea.x = this.player.x;
            this.bombArea.y = this.player.y + 5;
        }
    }

    public final void drawBomb(final Graphics graphics) {
        // Drawn only on even ticks, which makes it flicker. bombTimer % 8 / 2 gives frames 0..3 of
        // a strip of 17-pixel-wide frames, shown through a 17 by 36 clip by shifting the image
        // left 17 pixels per frame.
        if (this.bombActive && this.bombTimer % 2 == 0) {
            this.loopI = this.bombTimer % 8 / 2;
            graphics.setClip(this.player.x - 8, this.player.y - 13, 17, 36);
            graphics.drawImage(GameData.images[24], this.player.x - 8 - 17 * this.loopI, this.player.y - 13, 20);
        }
    }

    public final void initLaser() {
        // A beam box 6 pixels wide reaching 128 pixels upward from its origin. checkCollisions
        // moves it to each beam in turn.
        this.laserArea = new Sprite();
        this.laserArea.boxLeft = -3;
        this.laserArea.boxRight = 3;
        this.laserArea.boxTop = -128;
        this.laserArea.boxBottom = 0;
        this.laserActive = false;
    }

    /**
     * The laser lasts until laserTimer passes 50, about 2.5 seconds. laserFrame cycles 0..7 to
     * scroll the beam texture.
     */
    public final void updateLaser() {
        if (!this.laserActive) {
            return;
        }
        ++this.laserTimer;
        if (this.laserTimer > 50) {
            this.laserActive = false;
        }
        ++this.laserFrame;
        if (this.laserFrame >= 8) {
            this.laserFrame = 0;
        }
    }

    /**
     * Unlike the bomb, it cannot be restarted while active. Costs match activateBomb: 36 power for
     * 4 beams, 24 for 3, 16 for 2, and nothing below 16.
     */
    public final void fireLaser() {
        if (this.laserActive) {
            return;
        }
        if (this.power >= 76) {
            this.laserCount = 4;
            this.power -= 36;
        } else if (this.power >= 40) {
            this.laserCount = 3;
            this.power -= 24;
        } else {
            if (this.power < 16) {
                return;
            }
            this.laserCount = 2;
            this.power -= 16;
        }
        this.laserTimer = 0;
        this.laserFrame = 0;
        this.laserActive = true;
    }

    public final void drawLaser(final Graphics graphics) {
        if (!this.laserActive) {
            return;
        }
        this.loopI = 0;
        while (this.loopI < this.laserCount) {
            // Each beam is built from image 25 through three clips: two 72-pixel segments stacked
            // upward and offset by laserFrame to scroll, then an 11-pixel base at the beam's
            // origin. The clip is reset afterwards for the draws that follow.
            graphics.setClip(this.player.x + this.laserOffsets[this.laserCount - 1][this.loopI][0] - 3, this.player.y + this.laserOffsets[this.laserCount - 1][this.loopI][1] - 72, 7, 72);
            graphics.drawImage(GameData.images[25], this.player.x + this.laserOffsets[this.laserCount - 1][this.loopI][0], this.player.y + this.laserOffsets[this.laserCount - 1][this.loopI][1] + 8 + 11 + this.laserFrame, 33);
            graphics.setClip(this.player.x + this.laserOffsets[this.laserCount - 1][this.loopI][0] - 3, this.player.y + this.laserOffsets[this.laserCount - 1][this.loopI][1] - 72 - 72 + 11 + 8, 7, 72);
            graphics.drawImage(GameData.images[25], this.player.x + this.laserOffsets[this.laserCount - 1][this.loopI][0], this.player.y + this.laserOffsets[this.laserCount - 1][this.loopI][1] + 8 + 11 + 8 - 72 + this.laserFrame, 33);
            graphics.setClip(this.player.x + this.laserOffsets[this.laserCount - 1][this.loopI][0] - 3, this.player.y + this.laserOffsets[this.laserCount - 1][this.loopI][1] - 11, 7, 11);
            graphics.drawImage(GameData.images[25], this.player.x + this.laserOffsets[this.laserCount - 1][this.loopI][0], this.player.y + this.laserOffsets[this.laserCount - 1][this.loopI][1], 33);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.laserArea.x = this.player.x + this.laserOffsets[this.laserCount - 1][this.loopI][0];
            this.laserArea.y = this.player.y + this.laserOffsets[this.laserCount - 1][this.loopI][1];
            ++this.loopI;
        }
    }

    public final void initPowerUps() {
        // Every slot holds a Bullet, so spawnPowerUp only needs to check the alive flags.
        this.powerUps = new Bullet[20];
        for (int i = 0; i < 20; ++i) {
            this.powerUps[i] = new Bullet();
        }
    }

    public final void updatePowerUps() {
        this.enemyRow = 0;
        while (this.enemyRow < 20) {
            if (this.powerUps[this.enemyRow].alive) {
                this.powerUps[this.enemyRow].update();
                this.powerUps[this.enemyRow].deactivateIfOffscreen();
            }
            ++this.enemyRow;
        }
    }

    /**
     * Uses the first free slot, and when all 20 are live the pickup is dropped. Score pickups
     * (kind 2) fall straight down at 1. Other kinds get a random velocity of -2..2 on each axis.
     */
    public final void spawnPowerUp(final int n, final int n2, final int n3) {
        for (int i = 0; i < 20; ++i) {
            if (!this.powerUps[i].alive) {
                if (n == 2) {
                    this.powerUps[i].spawn(n, n2, n3, 0, 1);
                    return;
                }
                this.powerUps[i].spawn(n, n2, n3, GameCanvas.random.nextInt() % 3, GameCanvas.random.nextInt() % 3);
                return;
            }
        }
    }

    public final void drawPowerUps(final Graphics graphics) {
        for (this.loopI = 0; this.loopI < 20; ++this.loopI) {
            if (this.powerUps[this.loopI].alive) {
                this.powerUps[this.loopI].draw(graphics);
            }
        }
    }

    /**
     * The current item is drawn in black at four 1-pixel offsets and then in white on top,
     * producing an outline over a black strip along the bottom 8 rows. Anchor 65 is HCENTER |
     * BASELINE.
     */
    public final void drawMenu(final Graphics graphics) {
        graphics.drawImage(GameData.images[29], 0, 0, 20);
        graphics.setFont(Font.getFont(32, 0, 8));
        graphics.setColor(0);
        graphics.fillRect(0, 120, 128, 8);
        graphics.drawString(this.menuItems[this.menuIndex], 64, 115, 65);
        graphics.drawString(this.menuItems[this.menuIndex], 64, 113, 65);
        graphics.drawString(this.menuItems[this.menuIndex], 65, 114, 65);
        graphics.drawString(this.menuItems[this.menuIndex], 63, 114, 65);
        graphics.setColor(16777215);
        graphics.drawString(this.menuItems[this.menuIndex], 64, 114, 65);
        // The arrows sit 40 pixels each side of centre and move outward with menuArrowOffset. The
        // right one uses anchor 24, TOP | RIGHT, so both move symmetrically.
        graphics.drawImage(GameData.images[32], GameCanvas.screenWidth / 2 - 40 - this.menuArrowOffset, GameCanvas.screenHeight - 20, 20);
        graphics.drawImage(GameData.images[33], GameCanvas.screenWidth / 2 + 40 + this.menuArrowOffset, GameCanvas.screenHeight - 20, 24);
    }

    public final void drawHelp(final Graphics graphics) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(73, 109, 76);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setColor(78, 121, 65);
        for (int i = 0; i < 128; i += 5) {
            graphics.drawLine(i, 0, i, 128);
        }
        for (int j = 0; j < 128; j += 5) {
            graphics.drawLine(0, j, 128, j);
        }
        graphics.setFont(Font.getFont(32, 0, 8));
        graphics.setColor(16777215);
        for (this.loopI = 0; this.loopI < 9; ++this.loopI) {
            graphics.drawString(this.helpLines[this.loopI], 2, 2 + this.loopI * 13, 20);
        }
        graphics.drawString(this.helpLines[9], 64, 127, 33);
    }

    public final void drawLives(final Graphics graphics) {
        // Draws lives - 1 icons right-aligned from x 127, 8 pixels apart, so the life in play is
        // not shown. For example, 5 lives gives 4 icons at 127, 119, 111 and 103.
        for (this.loopI = 0; this.loopI < this.lives - 1; ++this.loopI) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.drawImage(GameData.images[30], 127 - this.loopI * 8, 1, 24);
        }
    }

    /**
     * Takes a life and clears the held key. On the last life it ends the game. Otherwise the
     * player is placed 30 pixels below the screen at the centre to rise back, and the volley tier
     * drops to 0.
     */
    public final void hitPlayer() {
        this.keyCode = -1000;
        --this.lives;
        if (this.lives <= 0) {
            this.endGame();
            return;
        }
        this.entering = true;
        this.enterTimer = 0;
        this.player.x = GameCanvas.screenWidth / 2;
        this.player.y = GameCanvas.screenHeight + 30;
        this.player.volleyTier = 0;
        // Trigger a full shield and stretch it to cover the respawn.
        this.power = 76;
        // Clearing the flags first means activateBomb starts fresh. Power 76 picks the top tier,
        // which sets duration 76 and leaves power at 40. Both values are then overwritten: 120
        // ticks of shield and power back to 16.
        this.bombActive = false;
        this.laserActive = false;
        this.activateBomb();
        this.bombDuration = 120;
        this.power = 16;
    }

    public final void endGame() {
        // run counts this timer to 20 before returning to the menu. The score line is built now
        // because it is fixed once play stops.
        this.gameOverTimer = 0;
        this.gameOver = true;
        this.scoreText = new StringBuffer().append("您的分数:").append(this.player.score).toString();
    }

    public final void drawGameOver(final Graphics graphics) {
        this.drawOutlinedString(graphics, this.gameOverTitle, 64, 60, 17);
        this.drawOutlinedString(graphics, this.scoreText, 64, 74, 17);
    }

    /**
     * Draws s in white over four black copies offset by one pixel. The clip is reset first because
     * earlier draws, such as drawBomb, can leave it narrowed.
     */
    public final void drawOutlinedString(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        graphics.setFont(Font.getFont(32, 0, 8));
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0);
        graphics.drawString(s, n + 1, n2, n3);
        graphics.drawString(s, n - 1, n2, n3);
        graphics.drawString(s, n, n2 + 1, n3);
        graphics.drawString(s, n, n2 - 1, n3);
        graphics.setColor(16777215);
        graphics.drawString(s, n, n2, n3);
    }

    public final void drawQuitPrompt(final Graphics graphics) {
        this.drawOutlinedString(graphics, this.quitPrompt, 64, 60, 17);
        // The confirm label sits bottom-left with anchor 36 (BOTTOM | LEFT) and the cancel label
        // bottom-right with anchor 40 (BOTTOM | RIGHT).
        this.drawOutlinedString(graphics, this.okLabel, 1, 127, 36);
        this.drawOutlinedString(graphics, this.cancelLabel, 127, 127, 40);
    }

    /**
     * Fills the image slots shared by every stage, then the stage-specific ones. Draw code refers
     * to slots by number: 1 for background tiles, 2 and 3 for stars, 22 and 23 for the power bar,
     * 24 for the bomb, 25 for the laser and 30 for lives.
     */
    public final void loadImages(final int n) {
        GameData.loadImage("/zj.png", 0);
        GameData.loadImage("/eb1.png", 4);
        GameData.loadImage("/eb2.png", 5);
        GameData.loadImage("/es1.png", 6);
        GameData.loadImage("/es2.png", 7);
        GameData.loadImage("/s1.png", 8);
        GameData.loadImage("/s2.png", 9);
        GameData.loadImage("/esj.png", 10);
        GameData.loadImage("/tks.png", 11);
        GameData.loadImage("/pt1.png", 12);
        GameData.loadImage("/pt2.png", 13);
        GameData.loadImage("/ps0.png", 14);
        GameData.loadImage("/ps1.png", 15);
        GameData.loadImage("/ps2.png", 16);
        GameData.loadImage("/ps3.png", 17);
        GameData.loadImage("/bh.png", 18);
        GameData.loadImage("/ex.png", 19);
        GameData.loadImage("/eng0.png", 22);
        GameData.loadImage("/eng1.png", 23);
        GameData.loadImage("/pct.png", 24);
        GameData.loadImage("/pjg.png", 25);
        GameData.loadImage("/fa.png", 26);
        GameData.loadImage("/ea.png", 27);
        GameData.loadImage("/ma.png", 28);
        GameData.loadImage("/life.png", 30);
        // Stage 0 also loads slot 21. Stage 2 loads no tile into slot 1, which matches
        // drawBackground painting black for that stage.
        if (this.stage == 0) {
            GameData.loadImage("/bs0.png", 20);
            GameData.loadImage("/bs1.png", 21);
            GameData.loadImage("/bg00.png", 1);
            GameData.loadImage("/bg01.png", 2);
            GameData.loadImage("/bg02.png", 3);
        }
        if (this.stage == 1) {
            GameData.loadImage("/bs3.png", 20);
            GameData.loadImage("/bg10.png", 1);
            GameData.loadImage("/bg11.png", 2);
            GameData.loadImage("/bg12.png", 3);
        }
        if (this.stage == 2) {
            GameData.loadImage("/bs4.png", 20);
            GameData.loadImage("/bg21.png", 2);
            GameData.loadImage("/bg22.png", 3);
        }
    }
}
