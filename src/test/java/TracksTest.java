/*
 * Races every track from 0 to 8, chosen through the quick-race track menu and steered to the
 * finish. It checks that curves bend the road, the rider's path index nears the end, the path
 * closes on itself and the script's last trigger lies past the path. A second test checks the
 * distance and angle helpers.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TracksTest {
	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot("Phone$Idle");
	}

	@Test
	public void everyTrackRacesOneClosedLap() throws Exception {
		for (int level = 0; level < 9; level++) {
			Phone p = new Phone();
			RaceCanvas c = p.canvas;
			p.press(-5); // 快速开始
			p.press(-2);
			p.press(-5); // 选择赛道
			for (int i = 0; i < level; i++) p.press(-2);
			// -6 confirms the track, and -1 moves back up to 开始比赛.
			p.press(-6);
			p.press(-1);
			p.press(-5); // 开始比赛
			assertEquals(RaceCanvas.STATE_IN_GAME, RaceCanvas.screenState);
			assertEquals(level, c.levelIndex);
			int maxBall = 0, frames = 0, curves = 0;
			while (c.raceEndTime == 0 && frames++ < 6000) {
				p.drive();
				p.frame();
				// Keeps the furthest path index the rider reached and the number of frames with a
				// nonzero curve.
				if (c.pathIndex[0] > maxBall) maxBall = c.pathIndex[0];
				if (c.curve != 0) curves++;
			}
			p.release();
			assertTrue("race " + level + " ends", c.raceEndTime > 0);
			assertTrue("curves bend the road on " + level, curves > 0);
			assertTrue("the walk reaches the end of " + level, maxBall >= c.pathLength - 2);
			// The first and last path points may be at most 2 apart in summed x and y distance.
			assertTrue("the path of " + level + " closes", Math.abs(c.pathX[c.pathLength - 1] - c.pathX[0]) + Math.abs(c.pathY[c.pathLength - 1] - c.pathY[0]) <= 2);
			assertTrue("the script of " + level + " ends in a trigger never reached", c.script[c.script.length - 2] > c.pathLength);
		}
	}

	@Test
	public void aSegmentToTheRightHeadsAtZeroDegrees() {
		assertEquals(10, RaceCanvas.approxDistance(0, 0, 10, 0));
		// computeAngle takes coordinates shifted left by 8. Heading right gives 0 degrees and
		// heading left gives 180.
		assertEquals(0, RaceCanvas.computeAngle(0, 0, 10 << 8, 0));
		assertEquals(180, RaceCanvas.computeAngle(10 << 8, 0, 0, 0));
	}
}
