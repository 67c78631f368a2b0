/*
 * Covers stunt mode and time trial and their score tables. The tables are static GameTables arrays
 * with eight rows per track, starting at levelIndex × 8, so entries persist between tests in one
 * JVM. Runs play through the keys. Private addHighScore and addTimeEntry are called by reflection
 * to test ranking and ties. The last test saves both tables, wipes them in memory and has a new
 * Phone read them back.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class StuntTimeTest {
	/**
	 * The default name as the tables store it, padded with spaces to 12 characters.
	 */
	static final String ME = "PLAYER      ";

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot("Phone$Idle");
	}

	static Phone phone() throws Exception {
		Phone p = new Phone();
		p.frame(); // lets the menu's key latch clear
		return p;
	}

	static void keys(Phone p, int... codes) {
		for (int k : codes) p.press(k);
	}

	static int state() {
		return RaceCanvas.screenState;
	}

	/** Drives n frames (n = 0: until the run ends), '*' for wheelies now and then, and lets the bike roll out. */
	static void ride(Phone p, int n) {
		RaceCanvas c = p.canvas;
		// With n = 0 the loop runs until raceEndTime is set, capped at 5000 frames. Key 42 ('*')
		// goes down in the first 10 frames of every 40 while speed is under 380.
		for (int i = 0; n > 0 ? i < n : c.raceEndTime == 0 && i < 5000; i++) {
			p.drive();
			if (i % 40 < 10 && c.speed[0] < 380) c.keyPressed(42);
			p.frame();
		}
		p.release();
		// Only for n = 0: up to 300 more frames for the bike to roll to a stop.
		for (int i = 0; n == 0 && c.speed[0] > 0 && i < 300; i++) p.frame();
	}

	/** Pause menu item 1 重新开始 or 2 停止比赛, answered 是. */
	static void pauseMenu(Phone p, int item) {
		keys(p, -7);
		// Waits twelve frames for the pause menu, moves down item times, then selects and answers
		// 是.
		p.frames(12);
		for (int i = 0; i < item; i++) keys(p, -2);
		keys(p, -5, -5);
	}

	static void add(RaceCanvas c, String method, String name, int value) throws Exception {
		// Finds the private (String, int) method by name, so a changed signature fails here.
		Method m = RaceCanvas.class.getDeclaredMethod(method, String.class, int.class);
		m.setAccessible(true);
		m.invoke(c, name, value);
	}

	@Test
	public void stuntLapScoresThePlaceAndEntersTheScoreTable() throws Exception {
		Phone p = phone();
		RaceCanvas c = p.canvas;
		// a look at career qualifying (取得资格) first, left unraced: session stays 1
		keys(p, -2, -5, -5, -5);
		for (int i = 0; i < 18; i++) keys(p, -4);
		keys(p, -6, -5, -2, -7, -7, -2, -5);
		assertEquals(1, c.session);
		keys(p, -2, -5); // 特技模式
		assertEquals(RaceCanvas.STATE_STUNT_MENU, state());
		keys(p, -5);
		ride(p, 300);
		pauseMenu(p, 2); // 停止比赛: back to the menu, nothing shown or entered
		assertEquals(RaceCanvas.STATE_STUNT_MENU, state());
		keys(p, -5);
		assertEquals(0, c.gamePaused);
		ride(p, 300);
		pauseMenu(p, 1); // 重新开始: a fresh run, not paused, no points kept
		assertEquals(0, c.gamePaused);
		// Restarting clears the score kept so far.
		assertEquals(0, c.stuntScores[0]);
		ride(p, 0);
		assertEquals(2, c.lineCrossings[0]); // one lap within the limit
		int total = c.stuntScores[0];
		// Place points ×100: first place gives points[0] × 100.
		assertEquals(GameTables.points[c.place - 1] * 100, c.trickScores[0]);
		assertTrue(c.trickScores[1] + c.trickScores[2] + c.trickScores[3] + c.trickScores[4] > 0);
		int at = 0;
		while (at < 8 && GameTables.highScores[at] >= total) at++;
		keys(p, -7); // the results (表演形式) store the total
		assertEquals(RaceCanvas.STATE_STUNT_TABLE, state());
		assertEquals(total, GameTables.highScores[at]);
		assertEquals(ME, GameTables.highNames[at]);
		int[] table = GameTables.highScores.clone();
		keys(p, -7, -5);
		ride(p, 100);
		// Moving the deadline behind the clock ends the run at once, which must score nothing and
		// leave the table unchanged.
		c.stuntDeadline = c.baseTime - 1; // the 2 minutes are up
		ride(p, 0);
		assertEquals(0, c.stuntScores[0]);
		keys(p, -7);
		assertEquals(RaceCanvas.STATE_STUNT_TABLE, state());
		assertArrayEquals(table, GameTables.highScores);
	}

	@Test
	public void timeTrialBestLapGoesToTheLapTimeTable() throws Exception {
		Phone p = phone();
		RaceCanvas c = p.canvas;
		keys(p, -2, -2, -2, -5, -5); // 计时模式, 开始比赛
		// A rival slot of -1 is empty.
		assertEquals(-1, c.objectType[1]); // no rivals
		int[] before = GameTables.timeValues.clone();
		ride(p, 0);
		assertEquals(RaceCanvas.STATE_TIME_TABLE, state());
		int round = (int) c.bestLap, at = 0;
		assertTrue(round > 0);
		while (at < 8 && before[at] <= round) at++;
		assertEquals(round, GameTables.timeValues[at]);
		assertEquals(ME, GameTables.timeNames[at]);
		int[] table = GameTables.timeValues.clone();
		keys(p, -7, -5);
		pauseMenu(p, 2); // stopped before a lap: the table opens, nothing is entered
		assertEquals(RaceCanvas.STATE_TIME_TABLE, state());
		assertArrayEquals(table, GameTables.timeValues);
		keys(p, -7, -5); // the next run starts unpaused
		ride(p, 80); // past the start lights
		// Past the start lights the bike has moved, yet stopping before a lap must still enter
		// nothing.
		assertTrue(c.carDistances[0] > 2000);
		pauseMenu(p, 2);
		keys(p, -7, -2, -2, -2, -5); // 最好名次
		assertEquals(RaceCanvas.STATE_TIME_TABLE, state());
		assertEquals(round, GameTables.timeValues[at]);
	}

	@Test
	public void tiesStayBelowAndEmptyRunsAreNotEntered() throws Exception {
		RaceCanvas c = new RaceCanvas();
		// Level 8 uses rows 64 to 71 (8 × 8).
		c.levelIndex = 8; // rows 64..71
		for (int i = 0; i < 8; i++) {
			GameTables.highScores[64 + i] = 800 - 100 * i;
			GameTables.timeValues[64 + i] = 1000 + 100 * i;
		}
		// Scores start at 800, 700, 600, 500, 400, 300, 200, 100. The tied 500 lands at row 68,
		// under the old 500, and 100 drops off. A score of 0 is not entered.
		add(c, "addHighScore", "TIE", 500);
		add(c, "addHighScore", "ZERO", 0);
		// Times start at 1000 to 1700. The tied 1300 lands at row 68 and 1700 drops off. Then 900
		// goes to row 64, pushing TIE down to 69.
		add(c, "addTimeEntry", "TIE", 1300);
		add(c, "addTimeEntry", "ZERO", 0);
		add(c, "addTimeEntry", "FAST", 900);
		assertArrayEquals(new int[] {800, 700, 600, 500, 500, 400, 300, 200}, Arrays.copyOfRange(GameTables.highScores, 64, 72));
		assertEquals("TIE", GameTables.highNames[68]);
		assertArrayEquals(new int[] {900, 1000, 1100, 1200, 1300, 1300, 1400, 1500}, Arrays.copyOfRange(GameTables.timeValues, 64, 72));
		assertEquals("FAST", GameTables.timeNames[64]);
		assertEquals("TIE", GameTables.timeNames[69]);
		assertFalse(Arrays.asList(GameTables.highNames).contains("ZERO"));
		assertFalse(Arrays.asList(GameTables.timeNames).contains("ZERO"));
	}

	@Test
	public void bothTablesAreSavedAndReadBack() throws Exception {
		Phone p = phone();
		RaceCanvas c = p.canvas;
		keys(p, -2, -2, -2, -5, -2, -2, -2, -5); // 计时模式, 最好名次
		assertEquals(RaceCanvas.STATE_TIME_TABLE, state());
		// levelIndex 4 uses rows 32 to 39.
		c.levelIndex = 4;
		add(c, "addHighScore", "SAVED  SCORE", 99999);
		add(c, "addTimeEntry", "SAVED  TIME ", 1);
		keys(p, -7); // leaving the table saves both
		assertEquals(RaceCanvas.STATE_TIME_TRIAL_MENU, state());
		// The tables are wiped in memory, so only a reload from the record store can bring the
		// values back.
		Arrays.fill(GameTables.highScores, 0);
		Arrays.fill(GameTables.timeValues, 0);
		Arrays.fill(GameTables.highNames, "");
		Arrays.fill(GameTables.timeNames, "");
		phone(); // a restart reads the record store
		assertEquals(99999, GameTables.highScores[32]);
		assertEquals("SAVED  SCORE", GameTables.highNames[32]);
		assertEquals(1, GameTables.timeValues[32]);
		assertEquals("SAVED  TIME ", GameTables.timeNames[32]);
		// The new top entries pushed the former row-32 entries down to row 33.
		assertEquals(3000, GameTables.highScores[33]);
		assertEquals("CARL        ", GameTables.timeNames[33]);
	}
}
