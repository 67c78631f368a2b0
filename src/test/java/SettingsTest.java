/*
 * Checks the settings and info screens through menu keys on frame-stepped Phones. The sound
 * setting is written to record 1 of store "lang" and read back by a new Phone, and a 2-lap setting
 * gives a race that ends on the third crossing. The instructions scroll stays between 0 and -42.
 * The about screen counts waitTicks down to -382, ignores -7 and leaves only on -6.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {
	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot("Phone$Idle");
	}

	/** Moves the main-menu cursor down n items from the top and selects that item. */
	static void open(Phone p, int n) {
		// Counts from the top item, where a new Phone leaves the cursor.
		for (int i = 0; i < n; i++) p.press(-2);
		p.press(-5);
	}

	@Test
	public void soundSurvivesARestartAndTwoLapsMakeATwoLapRace() throws Exception {
		Phone p = new Phone();
		// Expects the flip of the current value, so it holds whatever an earlier test left.
		int sound = 1 - p.canvas.soundOn;
		open(p, 4); // 游戏设置
		assertEquals(RaceCanvas.STATE_OPTIONS_MENU, RaceCanvas.screenState);
		p.press(-2);
		p.press(-5); // 声音
		assertEquals(sound, p.canvas.soundOn);
		RecordStore lang = RecordStore.openRecordStore("lang", false);
		// Byte 1 of record 1 holds the sound flag.
		assertEquals(sound, lang.getRecord(1)[1]);
		lang.closeRecordStore();
		p.press(-7);
		assertEquals(RaceCanvas.STATE_MAIN_MENU, RaceCanvas.screenState);

		Phone q = new Phone(); // a restart reads the setting back from "lang"
		RaceCanvas c = q.canvas;
		assertEquals(sound, c.soundOn);
		open(q, 4);
		q.press(-5); // 圈数
		assertEquals(RaceCanvas.STATE_LAPS_MENU, RaceCanvas.screenState);
		// Moving the cursor to the second entry sets raceLaps at once, before any confirm.
		q.press(-2); // 2 圈
		assertEquals(2, c.raceLaps);
		q.press(-6);
		assertEquals(RaceCanvas.STATE_OPTIONS_MENU, RaceCanvas.screenState);
		q.press(-7);
		// Leaving the options puts the cursor back on 游戏设置, item 4, so four presses up reach 快速开始.
		for (int i = 0; i < 4; i++) q.press(-1);
		q.press(-5); // 快速开始
		assertEquals(RaceCanvas.STATE_QUICK_RACE_MENU, RaceCanvas.screenState);
		q.press(-5); // 开始比赛
		assertEquals(RaceCanvas.STATE_IN_GAME, RaceCanvas.screenState);
		for (int i = 0; i < 6000 && c.raceEndTime == 0; i++) {
			q.drive();
			q.frame();
		}
		q.release();
		assertTrue(c.raceEndTime > 0);
		// Three crossings: the start and the two laps.
		assertEquals(3, c.lineCrossings[0]); // finished on crossing the line a third time
		assertEquals(2, c.raceLaps);
	}

	@Test
	public void instructionsScrollToBothEndsAndStop() throws Exception {
		Phone p = new Phone();
		RaceCanvas c = p.canvas;
		open(p, 5); // 操作指南
		assertEquals(RaceCanvas.STATE_INSTRUCTIONS, RaceCanvas.screenState);
		assertEquals(0, c.scrollDelta);
		p.press(-1);
		// Up at the top leaves the scroll at 0.
		assertEquals(0, c.scrollDelta);
		for (int i = 0; i < 50; i++) p.press(-2);
		assertEquals(-42, c.scrollDelta); // 36 lines and 7 key pairs, 14 px a step
		p.press(-1);
		// Each press moves scrollDelta by one step, so one press up from the bottom gives -41.
		assertEquals(-41, c.scrollDelta);
		for (int i = 0; i < 50; i++) p.press(-1);
		assertEquals(0, c.scrollDelta);
		p.press(-7);
		assertEquals(RaceCanvas.STATE_MAIN_MENU, RaceCanvas.screenState);
	}

	@Test
	public void creditsScrollUpAndTheLeftSoftKeyLeaves() throws Exception {
		Phone p = new Phone();
		RaceCanvas c = p.canvas;
		open(p, 6); // 关于游戏
		assertEquals(RaceCanvas.STATE_ABOUT, RaceCanvas.screenState);
		assertEquals("关于", c.labels[RaceCanvas.headerLabelIdx]);
		int start = c.waitTicks;
		p.frames(50);
		// waitTicks drops one a frame: 50 frames take it from start to start - 50.
		assertEquals(start - 50, c.waitTicks);
		p.frames(600);
		assertEquals(-382, c.waitTicks); // stops there
		p.press(-7);
		// The right soft key does not leave this screen.
		assertEquals(RaceCanvas.STATE_ABOUT, RaceCanvas.screenState);
		p.press(-6);
		assertEquals(RaceCanvas.STATE_MAIN_MENU, RaceCanvas.screenState);
		p.press(-5);
		// The main-menu cursor is still on 关于游戏, so fire opens it again with the count reset.
		assertTrue("a second visit scrolls in again", c.waitTicks > 0);
	}
}
