/*
 * Plays career mode through the key codes a player would press, checking the static screen state
 * after each step. Both tests start from roundOne, which makes the rider ACE, spends all skill
 * points, then runs practice, qualifying and the race of round 1 and reaches the standings. One
 * test checks the points and the next round. The other saves from the calendar and resumes on a
 * second Phone, whose new canvas finds the career in the shared in-memory record store.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Career mode as a player goes through it: a new rider, round 1, the standings, the saved career. */
public class CareerTest {
	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot("Phone$Idle");
	}

	/**
	 * screenState is static, so once a second Phone exists this reads whichever canvas painted
	 * last.
	 */
	static int state() {
		return RaceCanvas.screenState;
	}

	/** Walks the name grid's cursor up and across to a cell of row 0 and enters its letter. */
	static void type(Phone p, int cell) {
		while (p.canvas.cursorPos >= 10) p.press(-1);
		while (p.canvas.cursorPos < cell) p.press(-4);
		while (p.canvas.cursorPos > cell) p.press(-3);
		// Row 0 holds cells 0 to 9, so the first loop climbs rows until the cursor is below 10,
		// and the next two step right (-4) or left (-3) one cell a press.
		p.press(-5);
	}

	/** Rides until the session has ended and the bike has stopped (or a lap is timed, if asked). */
	static void ride(Phone p, boolean oneLap) {
		RaceCanvas c = p.canvas;
		// The loop stops on whichever comes first: 5000 frames, the session ending with the bike
		// at speed 0, or, when oneLap is set, a timed lap.
		for (int i = 0; i < 5000 && !(c.raceEndTime > 0 && c.speed[0] == 0) && !(oneLap && c.bestLap > 0); i++) {
			p.drive();
			p.frame();
		}
		// Lets go of the held keys so they do not leak into the menu presses that follow.
		p.release();
	}

	/** From the main menu: rider ACE on 冠军, practice, qualifying and race of round 1, the standings. */
	static RaceCanvas roundOne(Phone p) {
		RaceCanvas c = p.canvas;
		p.press(-2);
		p.press(-5); // 生涯模式
		// A career saved by the other test is still in the in-memory record store, so this prompt
		// appears or not depending on test order.
		if (c.continuePrompt > 0) { // 继续 ? 否: a new rider over the saved one
			p.press(-2);
			p.press(-5);
		}
		assertEquals(RaceCanvas.STATE_NEW_RIDER_MENU, state());
		p.press(-2);
		p.press(-5); // 车手名字: the cursor opens on 删除
		// Six presses on 删除 empty the buffer, so the name compared below is exactly the three
		// letters typed.
		for (int i = 0; i < 6; i++) p.press(-5);
		// Cells 0, 2 and 4 of row 0 give A, C and E.
		type(p, 0);
		type(p, 2);
		type(p, 4);
		p.press(-7);
		assertEquals("ACE", String.valueOf(c.nameBuffer).trim());
		p.press(-1);
		p.press(-5); // 新建车手: 难度
		p.press(-2);
		p.press(-2);
		p.press(-5); // 冠军, then 能力分配
		// Eighteen right presses with a down after the fifth, tenth and fifteenth spend the points
		// over four rows, 5 + 5 + 5 + 3.
		for (int i = 0; i < 18; i++) {
			p.press(-4);
			if (i % 5 == 4) p.press(-2);
		}
		assertEquals(0, c.bonusPoints);
		p.press(-6);
		assertEquals(RaceCanvas.STATE_CHAMPIONSHIP, state()); // 冠军赛
		p.press(-5);
		assertEquals(RaceCanvas.STATE_GRAND_PRIX, state()); // round 1
		p.press(-5); // 练习, over when the lap is done
		ride(p, false);
		p.frame();
		assertEquals(RaceCanvas.STATE_GRAND_PRIX, state());
		p.press(-2);
		// After one timed lap: pause, wait ten frames for the menu, move down to 停止, select it,
		// answer 是, and let the bike stop.
		p.press(-5); // 取得资格: one timed lap, then 暂停菜单 停止, 是
		ride(p, true);
		p.press(-7);
		p.frames(10);
		p.press(-2);
		p.press(-5);
		p.press(-5);
		ride(p, false);
		assertEquals(1, c.qualified);
		p.press(-7);
		assertEquals(RaceCanvas.STATE_GRAND_PRIX, state());
		assertEquals(2, c.session); // 比赛
		p.press(-5);
		ride(p, false);
		assertEquals(RaceCanvas.STATE_IN_GAME, state()); // 比赛结果
		// The points table is indexed by place minus one, so a win reads points[0].
		assertEquals(GameTables.points[c.place - 1], c.riderPoints[0]);
		p.press(-7); // 成绩表
		p.frame();
		// Rider 0 is the player, so the player's row in the standings holds 0.
		assertEquals(0, c.ranking[c.championshipPlace - 1]); // the player's row, drawn with riderPoints[0]
		return c;
	}

	@Test
	public void newRiderRacesRoundOneAndScores() throws Exception {
		Phone p = new Phone();
		RaceCanvas c = roundOne(p);
		assertTrue(c.riderPoints[0] >= 8);
		p.press(-7);
		assertEquals(2, c.round); // round 2 comes next, after the skill points of a podium
		assertEquals(1, c.levelIndex);
		// The skill points screen comes only after a top-three place.
		assertEquals(c.place < 4 ? RaceCanvas.STATE_SKILL_POINTS : RaceCanvas.STATE_GRAND_PRIX, state());
	}

	@Test
	public void careerSavedFromTheCalendarResumes() throws Exception {
		Phone p = new Phone();
		RaceCanvas c = roundOne(p);
		p.press(-7);
		if (state() == RaceCanvas.STATE_SKILL_POINTS) {
			while (c.bonusPoints > 0) p.press(-4);
			// Either way of leaving the results reaches the calendar: spend the points and
			// confirm, or skip.
			p.press(-6);
		} else {
			p.press(-7);
		}
		assertEquals(RaceCanvas.STATE_CHAMPIONSHIP, state());
		int points = c.riderPoints[0];
		int place = c.championshipPlace;
		p.press(-7); // 保存 ?
		// Moves up from 否 to 是.
		p.press(-1);
		p.press(-5); // 是
		assertEquals(RaceCanvas.STATE_MAIN_MENU, state());

		// The record store lives in memory for the whole JVM, so the save made above is still
		// there for this new canvas.
		Phone q = new Phone(); // the phone started again
		RaceCanvas d = q.canvas;
		q.press(-2);
		q.press(-5); // 生涯模式: 继续 ?
		assertTrue(d.continuePrompt > 0);
		q.press(-5); // 是
		assertEquals(RaceCanvas.STATE_CHAMPIONSHIP, state());
		assertEquals("ACE", String.valueOf(d.nameBuffer).trim());
		assertEquals(2, d.round);
		assertEquals(1, d.levelIndex);
		assertEquals(points, d.riderPoints[0]);
		assertEquals(place, d.championshipPlace);
		assertEquals(2, d.difficulty); // 冠军
		q.press(-5);
		assertEquals(RaceCanvas.STATE_GRAND_PRIX, state()); // round 2 can be raced
	}
}
