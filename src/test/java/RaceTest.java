/*
 * Runs quick races on a frame-stepped canvas. It checks that seven rivals of type 1 move along
 * with the player and that steering right raises x. A race ends after the start crossing and one
 * lap and then returns to the menu. A pause keeps its wall-clock time out of baseTime, and place
 * follows the distances.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RaceTest {
	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot("Phone$Idle");
	}

	/** A quick race from the main menu: 快速开始, 开始比赛. */
	static Phone quickRace() throws Exception {
		Phone p = new Phone();
		p.press(-5);
		assertEquals(RaceCanvas.STATE_QUICK_RACE_MENU, RaceCanvas.screenState);
		p.press(-5);
		assertEquals(RaceCanvas.STATE_IN_GAME, RaceCanvas.screenState);
		return p;
	}

	@Test
	public void raceRunsWithRivalsAndTheRiderSteers() throws Exception {
		Phone p = quickRace();
		RaceCanvas c = p.canvas;
		for (int i = 0; i < 300; i++) {
			p.drive();
			p.frame();
		}
		// After 300 frames the player and every rival 1 to 7 must have covered ground.
		assertTrue(c.carDistances[0] > 50000);
		for (int i = 1; i < 8; i++) {
			assertEquals(1, c.objectType[i]);
			assertTrue(c.carDistances[i] > 10000);
		}
		p.release();
		int x = c.objectX[0];
		c.keyPressed(-4);
		p.frames(10);
		// A right key (-4) held for ten frames raises objectX.
		assertTrue(c.objectX[0] > x);
		c.keyReleased(-4);
	}

	@Test
	public void quickRaceFinishesToItsResultsAndBackToTheMenu() throws Exception {
		Phone p = quickRace();
		RaceCanvas c = p.canvas;
		int crossings = 0, laps = c.lineCrossings[0];
		for (int i = 0; i < 5000 && c.raceEndTime == 0; i++) {
			p.drive();
			p.frame();
			// Counts changes of the crossing counter, so the crossing at the start counts as one.
			if (c.lineCrossings[0] != laps) {
				laps = c.lineCrossings[0];
				crossings++;
			}
		}
		p.release();
		assertTrue(c.raceEndTime > 0);
		assertEquals("the start and one lap", 2, crossings);
		long end = System.currentTimeMillis() + 10000;
		// Waits for the bike to roll to a stop, sleeping between frames, for at most 10 s of real
		// time.
		while (c.speed[0] > 0 && System.currentTimeMillis() < end) {
			p.frame();
			Thread.sleep(5);
		}
		assertEquals(0, c.speed[0]);
		assertTrue(c.bestLap > 0);
		p.press(-7);
		assertEquals(RaceCanvas.STATE_MAIN_MENU, RaceCanvas.screenState);
	}

	@Test
	public void pauseStopsTheClockAndPlaceFollowsDistance() throws Exception {
		Phone p = quickRace();
		RaceCanvas c = p.canvas;
		for (int i = 0; i < 200; i++) {
			p.drive();
			p.frame();
		}
		p.release();
		long before = c.baseTime;
		p.press(-7);
		assertEquals(1, c.gamePaused);
		// A full second passes while paused, yet baseTime must grow by less than 500 after
		// resuming.
		Thread.sleep(1000);
		p.frames(12);
		p.press(-5); // 继续比赛
		assertEquals(0, c.gamePaused);
		assertTrue("paused time is not counted", c.baseTime - before < 500);
		p.frames(5);

		// Cleared before each check so that the next frame may compute the place again.
		c.placeHold = 0;
		// All seven rivals 2000 ahead makes the player 8th; all 2000 behind makes the player 1st.
		for (int i = 1; i < 8; i++) c.carDistances[i] = c.carDistances[0] + 2000;
		p.frame();
		assertEquals(8, c.place);
		c.placeHold = 0;
		for (int i = 1; i < 8; i++) c.carDistances[i] = c.carDistances[0] - 2000;
		p.frame();
		assertEquals(1, c.place);
	}
}
