/*
 * Checks each game job from start to finish on one canvas. setUp empties the record stores through
 * Harness.firstRun and switches sound on. Each test then sets GameConfig.state, taps, presses keys
 * or paints frames, and asserts the state number, score, level or pixels that follow. Harness.play
 * reaches play (state 7) through a level select tap and the intro pan, so most tests begin there.
 * GameConfig.state is static, so tests set it before acting.
 */
package Lanka;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** One test for each job the game offers (../shared/PROJECT.md), driven through input where it reaches. */
public class GameJobsTest {
	GameCanvas2 c;

	@Before
	public void setUp() throws Exception {
		c = Harness.firstRun();
		// GameConfig.soundOn is static and outlives a test, so it is set each time; the sound
		// button test's first tap expects to turn it from on to off.
		GameConfig.soundOn = true;
	}

	@Test
	public void startShowsLogoThenSplashThenMenu() {
		assertTrue(Harness.started instanceof GameCanvas2);
		// Harness appends each new state seen while the MIDlet starts: 0, then 9, then 1 (the
		// menu), which ends its wait.
		assertEquals(",0,9,1", Harness.startStates);
	}

	@Test
	public void mainMenuTouchOpensEachScreenAndQuitEnds() throws Exception {
		// Touches at x 280 on menu rows 60, 108 and 156 should open level select (3), options (17)
		// and high score (11). Each pass resets to the menu first, because the tap leaves the new
		// screen current.
		int[] ys = { 60, 108, 156 };
		int[] states = { 3, 17, 11 };
		for (int i = 0; i < ys.length; i++) {
			GameConfig.state = 1;
			Harness.tap(c, 280, ys[i]);
			assertEquals(states[i], GameConfig.state);
		}
		GameConfig.state = 1;
		// The fourth row, y 204, quits; the MIDlet's destroyed flag is read by reflection.
		Harness.tap(c, 280, 204);
		java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertTrue(destroyed.getBoolean(Harness.midlet));
	}

	@Test
	public void optionsOpenHelpAndAboutAndBackFromEach() {
		GameConfig.state = 17;
		// From options, y 96 opens help (2) and y 132 opens about (10). The spot at (376, 216)
		// goes back to options from each, and from options to the menu.
		Harness.tap(c, 280, 96);
		assertEquals(2, GameConfig.state);
		Harness.tap(c, 376, 216);
		assertEquals(17, GameConfig.state);
		Harness.tap(c, 280, 132);
		assertEquals(10, GameConfig.state);
		Harness.tap(c, 376, 216);
		assertEquals(17, GameConfig.state);
		Harness.tap(c, 376, 216);
		assertEquals(1, GameConfig.state);
	}

	@Test
	public void highScoreShowsBestSavedScoreAndBackReturnsToMenu() {
		c.score = 1234;
		// saveScores stores the current score, so the high score screen has 1234 to show.
		c.controller.saveScores();
		GameConfig.state = 11;
		Harness.frames(c, 1);
		// The four digits of the 14 px high score strip are 10 px wide and start 0, 9, 19 and 28 px in.
		int[] screen = new int[400 * 240];
		Harness.screen.getRGB(screen, 0, 400, 0, 0, 400, 240);
		int digitPixels = 0;
		for (int i = 0; i < screen.length; i++)
			if ((screen[i] & 0xFFFFFF) == 0xE0E0E0)
				digitPixels++;
		// Four digits cover 28 + 10 = 38 px across and 14 px down, so 532 pixels of the digit
		// colour are expected.
		assertEquals((28 + 10) * 14, digitPixels);
		Harness.tap(c, 376, 216);
		assertEquals(1, GameConfig.state);
	}

	@Test
	public void levelSelectRefusesLockedSlotAndStartsAnOpenOne() {
		GameConfig.state = 3;
		// Slot 2 lies at x 122, one 72 px step right of slot 1 at 50. A first run unlocks only
		// level 1, so the tap should leave level select current.
		Harness.tap(c, 122, 72);
		assertEquals(3, GameConfig.state);
		Harness.play(c, 1);
		assertEquals(1, c.level);
		assertEquals(7, GameConfig.state);
	}

	@Test
	public void dragShowsAimDotsAndReleaseFiresAFallingShotWithATrail() {
		Harness.play(c, 1);
		Harness.aim(c, 100, 150, 120, 140);
		assertTrue(c.aimDotCount > 1);
		// The dots are evenly spaced, so each lies aimStepX right of the one before.
		assertEquals(c.aimDotX[0] + c.aimStepX, c.aimDotX[1], 0.001f);
		c.pointerReleased(120, 140);
		assertTrue(c.pointerLocked);
		assertEquals(0, c.aimDotCount);
		assertTrue(c.balls[0].vx > 0);
		float x = c.balls[0].x, vy = c.balls[0].vy;
		Harness.frames(c, 3);
		assertTrue(c.balls[0].x > x);
		// Three frames add 0.75 to vy, which is 0.25 a frame when each frame adds the same amount.
		// Slot 3 of the trail is the ball's newest position.
		assertEquals(vy + 0.75f, c.balls[0].vy, 0.001f);
		assertEquals(3, c.trailLength);
		assertEquals(c.balls[0].x, c.trailX[3], 0.001f);
	}

	@Test
	public void hitTakesAHitPointScoresAndStartsTheFall() {
		Harness.play(c, 1);
		Harness.shoot(c, 0);
		// Villain 0 loses its only hit point, the kill adds 5 and villainCount drops to 4.
		assertEquals(0, c.enemySprites[0].hitPoints);
		assertEquals(5, c.score);
		assertEquals(4, c.villainCount);
		int falling = c.enemySprites[0].state;
		assertTrue(falling > 0);
		Harness.frames(c, 1);
		// A nonzero state counts the fall and grows by one each frame.
		assertEquals(falling + 1, c.enemySprites[0].state);
	}

	@Test
	public void lastTargetComesBackEvery31FramesOffVillainZero() {
		Harness.play(c, 1);
		for (int i = 0; i < 4; i++) {
			c.enemySprites[i].hitPoints = 0;
			c.enemySprites[i].state = 20;
		}
		Bird target = c.enemySprites[3];
		// Villain 0 was laid out at (324, 228); the first place is 1.5 villain widths right of it.
		Harness.frames(c, 32);
		assertEquals(0, target.state);
		assertEquals(384, target.x, 0.001f);
		assertEquals(228 * 1.2f, target.y, 0.001f);
		target.x = 0;
		// Once moved, it stays put for 30 frames; the 31st puts it back at 384.
		Harness.frames(c, 30);
		assertEquals(0, target.x, 0.001f);
		Harness.frames(c, 1);
		assertEquals(384, target.x, 0.001f);
	}

	@Test
	public void enemyFiresBackWhenTheShotEndsThenTheTurnReturns() {
		Harness.play(c, 1);
		// No drag distance still fires a shot. The loop waits up to 200 frames for the turn to
		// pass to the enemy and back, then expects the shooter's angle in [158, 166).
		Harness.aim(c, 40, 200, 40, 200);
		c.pointerReleased(40, 200);
		assertTrue(c.pointerLocked);
		for (int i = 0; i < 200 && c.pointerLocked; i++)
			Harness.frames(c, 1);
		float angle = c.enemySprites[c.shooterIndex].angle;
		assertTrue(angle >= 158 && angle < 166);
		assertFalse(c.pointerLocked);
		assertEquals(0, c.enemyTurn);
	}

	@Test
	public void clearingALevelSavesScoresUnlocksTheNextAndShowsThePopup() {
		Harness.play(c, 1);
		// With one villain left the kill scores 10, so 40 becomes 50. That score is saved, and
		// level 2 is written and unlocked.
		c.score = 40;
		c.villainCount = 1;
		Harness.shoot(c, 0);
		assertEquals(2, c.saveData.readLevel());
		assertEquals(2, c.unlockedLevel);
		assertEquals(50, c.saveData.loadScore(1));
		// State 13 should give way within 200 frames to the level won popup, state 15.
		for (int i = 0; i < 200 && GameConfig.state == 13; i++)
			Harness.frames(c, 1);
		assertEquals(15, GameConfig.state);
		Harness.play(c, 2);
		assertEquals(2, c.level);

		// Clearing level 5 leads instead to state 16 and then to state 6.
		Harness.clear(c, 5);
		assertEquals(16, GameConfig.state);
		for (int i = 0; i < 200 && GameConfig.state == 16; i++)
			Harness.frames(c, 1);
		assertEquals(6, GameConfig.state);
	}

	@Test
	public void levelWonNextAddsTheTimeBonusAndMenuGoesToLevelSelect() {
		Harness.level(c, 1);
		GameConfig.state = 15;
		c.score = 50;
		c.timeLeft = 3;
		// Next adds 5 per second left (50 + 3 × 5 = 65) and starts level 2 in the intro pan, state
		// 14.
		Harness.tap(c, 260, 164);
		assertEquals(2, c.level);
		assertEquals(65, c.score);
		assertEquals(14, GameConfig.state);
		GameConfig.state = 15;
		// The left button at x 140 leads to level select from state 15 and to the main menu from
		// state 6.
		Harness.tap(c, 140, 164);
		assertEquals(3, GameConfig.state);
		GameConfig.state = 6;
		Harness.tap(c, 140, 164);
		assertEquals(1, GameConfig.state);
	}

	@Test
	public void timeRunsDownAndEndsInGameOver() {
		Harness.play(c, 1);
		c.timeLeft = 1;
		c.timeFrames = 3;
		// timeFrames drops by one a frame, so two frames take 3 to 1 while play goes on.
		Harness.frames(c, 2);
		assertEquals(1, c.timeFrames);
		assertEquals(7, GameConfig.state);
		// The HUD font draws the score, the time below it and the level number at the top right.
		int[][] places = { { 65, 15 }, { 65, 40 }, { 385, 15 } };
		for (int i = 0; i < places.length; i++)
			assertEquals(0xF0F0F0, Harness.pixel(places[i][0], places[i][1]));
		// The next frame ends the last second and sets timeFrames back to 60.
		Harness.frames(c, 1);
		assertEquals(0, c.timeLeft);
		assertEquals(60, c.timeFrames);
		// With no time left, play lasts 59 more frames before game over, state 5.
		Harness.frames(c, 58);
		assertEquals(7, GameConfig.state);
		Harness.frames(c, 1);
		assertEquals(5, GameConfig.state);
	}

	@Test
	public void gameOverRetryRestoresTheSavedScoreAndMenuGoesHome() {
		Harness.play(c, 2);
		c.level = 2;
		c.savedScore = 40;
		c.score = 70;
		GameConfig.state = 5;
		// Retry restores savedScore, the score at the level's start, and replays the same level
		// from the intro pan.
		Harness.tap(c, 260, 164);
		assertEquals(40, c.score);
		assertEquals(2, c.level);
		assertEquals(14, GameConfig.state);
		// A new game from level select retries from its own start, not the last game's score.
		Harness.play(c, 1);
		GameConfig.state = 5;
		Harness.tap(c, 260, 164);
		assertEquals(0, c.score);
		GameConfig.state = 5;
		Harness.tap(c, 140, 164);
		assertEquals(1, GameConfig.state);
	}

	@Test
	public void pauseByButtonKeyOrHidingThenPlayOrMenu() {
		Harness.play(c, 1);
		c.score = 30;
		// The pause button at (240, 216) opens pause (4) and saves the score, so 30 tops
		// bestScores.
		Harness.tap(c, 240, 216);
		assertEquals(4, GameConfig.state);
		assertEquals(30, c.bestScores[0]);
		Harness.frames(c, 1);
		// The next frame paints the pause panel colour at the screen centre.
		assertEquals(0x509050, Harness.pixel(200, 120));
		Harness.tap(c, 260, 164);
		assertEquals(7, GameConfig.state);
		// KEY_POUND toggles between pause and play.
		c.keyPressed(Canvas.KEY_POUND);
		assertEquals(4, GameConfig.state);
		c.keyPressed(Canvas.KEY_POUND);
		assertEquals(7, GameConfig.state);
		c.score = 60;
		// hideNotify also pauses and saves. The same game keeps one slot, so 60 replaces 30 and
		// slot 1 stays 0.
		c.hideNotify();
		assertEquals(4, GameConfig.state);
		assertEquals(60, c.bestScores[0]);
		assertEquals(0, c.bestScores[1]);
		Harness.tap(c, 140, 164);
		assertEquals(3, GameConfig.state);
	}

	@Test
	public void soundButtonTurnsMusicOffAndOn() {
		Harness.play(c, 1);
		Harness.tap(c, 160, 216);
		assertFalse(GameConfig.soundOn);
		Harness.frames(c, 1);
		Harness.tap(c, 160, 216);
		assertTrue(GameConfig.soundOn);
	}

	@Test
	public void keysDriveMenuLevelSelectBackAndNextLevel() {
		GameConfig.state = 1;
		c.keyPressed(c.getKeyCode(Canvas.DOWN));
		c.keyPressed(c.getKeyCode(Canvas.UP));
		// Menu items run from 1 to 4 and wrap: DOWN from 4 gives 1.
		assertEquals(4, c.selectedItem);
		c.keyPressed(c.getKeyCode(Canvas.DOWN));
		assertEquals(1, c.selectedItem);
		c.keyPressed(c.getKeyCode(Canvas.FIRE));
		assertEquals(3, GameConfig.state);
		// RIGHT moves to locked slot 2, so FIRE is refused; LEFT returns to slot 1, whose FIRE
		// starts level 1.
		c.keyPressed(c.getKeyCode(Canvas.RIGHT));
		c.keyPressed(c.getKeyCode(Canvas.FIRE));
		assertEquals(3, GameConfig.state);
		c.keyPressed(c.getKeyCode(Canvas.LEFT));
		c.keyPressed(c.getKeyCode(Canvas.FIRE));
		assertEquals(14, GameConfig.state);
		assertEquals(1, c.level);
		GameConfig.state = 3;
		// Key code -7 backs out to the menu; -6 in state 13 goes on to the next level.
		c.keyPressed(-7);
		assertEquals(1, GameConfig.state);
		GameConfig.state = 13;
		c.keyPressed(-6);
		assertEquals(2, c.level);
		assertEquals(14, GameConfig.state);
	}

	@Test
	public void firstRunSeedsTheStoresAndTheNextStartReadsThemBack() throws Exception {
		// A first run writes 1 to the Ravan and LEVEL stores and creates six score records.
		assertEquals(1, c.saveData.readRavan());
		assertEquals(1, c.unlockedLevel);
		assertEquals(6, c.saveData.scoreStore.getNumRecords());
		Harness.play(c, 1);
		c.score = 90;
		c.villainCount = 1;
		Harness.shoot(c, 0);
		// A fresh canvas on the same stores reads back level 2 and the best score of 90 + 10 =
		// 100. The count stays six, so the scores are overwritten and not appended.
		GameCanvas2 next = new GameCanvas2(Harness.midlet);
		assertEquals(2, next.unlockedLevel);
		assertEquals(100, next.bestScores[0]);
		assertEquals(6, next.saveData.scoreStore.getNumRecords());
	}
}
