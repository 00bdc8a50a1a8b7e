/*
 * Checks the rules beneath the jobs directly: RecordStorage reads and writes, the sorted score
 * table, hitTest, Bird.angleTo, the toPixel mapping, scaleImage and the kill bonus. Each test
 * starts from stores that Harness.firstRun has emptied, and the private scaleImage is reached by
 * reflection.
 */
package Lanka;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on: save data, score table, geometry, scaling and the kill bonus. */
public class GameRulesTest {
	GameCanvas2 c;

	@Before
	public void setUp() throws Exception {
		c = Harness.firstRun();
	}

	@Test
	public void storageReadsTheLastLevelRecordAndScoresByRecordIdFromOne() throws Exception {
		RecordStorage s = c.saveData;
		s.appendLevel("3");
		assertEquals(3, s.readLevel());
		// The array is appended after the six first-run records, so 70 becomes record 7 and record
		// 1 stays 0.
		s.saveScores(new int[] { 70 });
		assertEquals(0, s.loadScore(1));
		assertEquals(70, s.loadScore(7));
		// There is no record 0: the value read last stands.
		assertEquals(70, s.loadScore(0));
		// An empty level store keeps the last level read, never the Ravan value.
		s.appendRavan("7");
		assertEquals(7, s.readRavan());
		// With both level records deleted, readLevel returns 3, the value it read before.
		s.levelStore.deleteRecord(1);
		s.levelStore.deleteRecord(2);
		assertEquals(3, s.readLevel());
	}

	@Test
	public void scoreTableStaysSortedHighestFirstAndEachGameKeepsOneSlot() {
		int[] scores = { 30, 50, 10, 40, 5, 7, 3 };
		// Each play starts a new game with its own slot, so seven scores leave the five highest in
		// descending order.
		for (int i = 0; i < scores.length; i++) {
			Harness.play(c, 1);
			c.score = scores[i];
			c.controller.saveScores();
		}
		assertArrayEquals(new int[] { 50, 40, 30, 10, 7 }, c.bestScores);
		// Saved again, a game moves its own slot up and takes no other.
		Harness.play(c, 1);
		// In one game, the 20 slot becomes 45 and 7 drops out.
		c.score = 20;
		c.controller.saveScores();
		c.score = 45;
		c.controller.saveScores();
		assertArrayEquals(new int[] { 50, 45, 40, 30, 10 }, c.bestScores);
		for (int i = 0; i < 5; i++)
			assertEquals(c.bestScores[i], c.saveData.loadScore(i + 1));
	}

	@Test
	public void clearingALevelStoresOnlyAHigherUnlockedLevel() throws Exception {
		// A stored 4 stays after clearing level 1; clearing level 4 writes 5.
		c.saveData.levelStore.setRecord(1, "4".getBytes(), 0, 1);
		Harness.clear(c, 1);
		assertEquals(4, c.saveData.readLevel());
		assertEquals(4, c.unlockedLevel);
		Harness.clear(c, 4);
		assertEquals(5, c.saveData.readLevel());
	}

	@Test
	public void killBonusIsFiveUntilFewAreLeftThenTen() {
		Harness.level(c, 3);
		// At 4 villains a kill scores 5; the next kill, with 3 left, scores 10.
		c.villainCount = 4;
		Harness.shoot(c, 0);
		assertEquals(5, c.score);
		Harness.shoot(c, 1);
		assertEquals(15, c.score);
	}

	@Test
	public void hitTestCountsTheEdgeAndRefusesPastIt() {
		// Points within 20 across and 10 down of (100, 100) hit, edges included. 121 and 89 are
		// one past, and a margin of 0.5 lets 110.5 in.
		assertTrue(GameCanvas.hitTest(100, 100, 20, 10, 120, 110, 0));
		assertTrue(GameCanvas.hitTest(100, 100, 20, 10, 80, 90, 0));
		assertFalse(GameCanvas.hitTest(100, 100, 20, 10, 121, 100, 0));
		assertFalse(GameCanvas.hitTest(100, 100, 20, 10, 100, 89, 0));
		assertTrue(GameCanvas.hitTest(100, 100, 20, 10, 100, 110.5f, 0.5f));
	}

	@Test
	public void angleToMatchesAtan2InEachQuadrantAndOnTheAxes() {
		// One point per quadrant plus four on the axes, passed as (y, x) as atan2 takes them.
		double[][] points = { { 1, 2 }, { 2, -1 }, { -1, -3 }, { -2, 1 }, { 0, 1 }, { 1, 0 }, { 0, -1 }, { -1, 0 } };
		for (int i = 0; i < points.length; i++)
			assertEquals(Math.atan2(points[i][0], points[i][1]), Bird.angleTo(points[i][0], points[i][1]), 1e-6);
	}

	@Test
	public void toPixelMapsMinusOneToOneOntoTheScreenWithYUp() {
		// x maps as (x + 1) × 200, so 0.88 gives 376; y maps as (1 − y) × 120, so −0.8 gives 216.
		assertEquals(0, c.controller.toPixelX(-1));
		assertEquals(200, c.controller.toPixelX(0));
		assertEquals(376, c.controller.toPixelX(0.88f));
		assertEquals(0, c.controller.toPixelY(1));
		assertEquals(216, c.controller.toPixelY(-0.8f));
	}

	@Test
	public void scaleImageSizesAndAZeroSizeThrowsWhichDrawSceneCatches() throws Exception {
		Method scale = GameCanvas.class.getDeclaredMethod("scaleImage", Image.class, double.class, double.class);
		scale.setAccessible(true);
		// A 40 by 40 villain becomes 60 by 20, and an 8 by 4 bar becomes 32 by 4.
		Image big = (Image) scale.invoke(null, c.villainImgs[0], 1.5, 0.5);
		assertEquals(60, big.getWidth());
		assertEquals(20, big.getHeight());
		Image bar = (Image) scale.invoke(null, c.barImgs[1], 4.0, 1.0);
		assertEquals(32, bar.getWidth());
		assertEquals(4, bar.getHeight());
		try {
			// 0.01 × 40 is 0.4, below one pixel, and the call fails with an ArithmeticException
			// wrapped by reflection.
			scale.invoke(null, c.villainImgs[0], 0.01, 0.01);
			fail();
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof ArithmeticException);
		}
		Harness.level(c, 1);
		c.enemySprites[0].state = 1;
		// The tiny dyingScale makes the draw fail, yet the frame still moves the fall to state 2
		// and play stays on.
		c.dyingScale = 0.03f;
		Harness.frames(c, 1);
		assertEquals(2, c.enemySprites[0].state);
		assertEquals(7, GameConfig.state);
	}
}
