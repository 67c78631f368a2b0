import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class RaceCanvas extends FullCanvas {
	Random random;
	Image backgroundImage2;
	char[] nameBuffer;
	char[] altNameBuffer;
	Image[] carImages;
	Image[] carImages2;
	Image[] numberImages;
	Image[] carSprites2;
	private boolean initialized;
	int screenWidth;
	int screenHeight;
	int centerX;
	int centerY;
	int baseline;
	int newChoice;
	SaveData flow;
	public static int screenState;
	int[] laneValues;
	int currentLane;
	int soundOn;
	int[] carAngles;
	int baseX;
	int startState;
	int targetSteer;
	int turn;
	int[] speed;
	int[] carSpeeds;
	int[] carDistances;
	int[] carLaneIndex;
	int[] carOffsets;
	int[] carDepths;
	int lastTurn;
	int[][] tiers;
	int crashCount;
	int difficulty;
	int carCount;
	int extraCarBase;
	int bestY;
	int[] drawnY;
	int cameraY;
	int[] segmentOffsets;
	int[] distanceTable;
	int bestIndex;
	int[] checkpointTimes;
	int baseIndex;
	int pendingEvent;
	int lean;
	int pitStart;
	int pitEnd;
	int levelIndex;
	int[] flagTable;
	int[] segmentPitch;
	int[] lapColors;
	int[] laneMarkers;
	int[] edgeFlags;
	int rightSpriteIndex;
	int leftSpriteIndex;
	int leftRoadIndex;
	int finishOffset;
	int distance;
	int active;
	int lineShade;
	int elapsedTicks;
	Player engineSound;
	long elapsedTime;
	long bestLap;
	int[] lapTimes;
	public static int frameCounter2;

	protected final void showNotify() {
		if (!initialized) {
			try {
				screenState = 24;
				nameBuffer = "PLAYER      ".toCharArray();
				altNameBuffer = "PLAYER      ".toCharArray();
				// The screen size is fixed rather than queried, giving centerX 88 and centerY 104.
				screenWidth = 176;
				screenHeight = 208;
				centerX = screenWidth / 2;
				centerY = screenHeight / 2;
				flow.initAngleTables(this);
				initTables();
				flow.syncLanguage(this, 0);
				flow.syncHighScores(this, 0);
				// screenState is set to 24 again after the sync calls, so the first screen is 24
				// whatever they leave it at.
				screenState = 24;
				initialized = true;
			} catch (Exception exception) {
				// Returning here leaves initialized false, so the next showNotify retries the
				// whole setup, and Car.running is not set.
				return;
			}
		} else {
			startState = 1;
		}
		Car.running = true;
	}

	// Spreads the lane values around the current lane, starting from the best lap time.
	private void initRows() {
		// The step between slots is 238, 476, 714 or 952, chosen by the low two bits of
		// frameCounter2.
		int i = 238 * ((frameCounter2 & 3) + 1);
		long l = bestLap;
		// A bestLap of zero means no lap is recorded yet, so the first default time is used
		// instead.
		if (l == 0L) {
			l = GameTables.defaultTimes[0];
		}
		for (int j = 0; j < 9; j++) {
			// Slot currentLane - 1 gets exactly l. With currentLane 3 and step 238, slot 0 gets l
			// - 476.
			int k = j - (currentLane - 1);
			laneValues[j] = (int) l + k * i;
		}

	}

	private void addHighScore(String name, int score) {
		int i = 0;
		int j = 0;
		// Each level owns eight slots starting at levelIndex * 8, kept in descending score order.
		j = levelIndex * 8;
		for (i = 0; i < 8; i++) {
			// A tie does not displace an entry, so an equal new score ranks below the older one. A
			// score beating none of the eight is dropped.
			if (GameTables.highScores[j + i] >= score) {
				continue;
			}
			// Shifting from the bottom up copies each entry before it is overwritten, and slot 7
			// falls off.
			for (int k = 7; k >= i + 1; k--) {
				GameTables.highScores[j + k] = GameTables.highScores[(j + k) - 1];
				GameTables.highNames[j + k] = GameTables.highNames[(j + k) - 1];
			}

			GameTables.highScores[j + i] = score;
			GameTables.highNames[j + i] = name;
			return;
		}

	}

	private void addTimeEntry(String name, int time) {
		int i = 0;
		int j = 0;
		j = levelIndex * 8;
		// A zero time is never recorded. Times are kept in ascending order, lowest first.
		if (time == 0) {
			return;
		}
		for (i = 0; i < 8; i++) {
			if (GameTables.timeValues[j + i] <= time) {
				continue;
			}
			for (int k = 7; k >= i + 1; k--) {
				GameTables.timeValues[j + k] = GameTables.timeValues[(j + k) - 1];
				GameTables.timeNames[j + k] = GameTables.timeNames[(j + k) - 1];
			}

			GameTables.timeValues[j + i] = time;
			GameTables.timeNames[j + i] = name;
			return;
		}

	}

	public final void stopSound() {
		// 400 is Player.STARTED, so stop is only tried while the engine sound is playing. A
		// failure is only logged.
		if (soundOn == 1 && engineSound.getState() == 400) {
			try {
				engineSound.stop();
			} catch (Exception exception) {
				System.err.println("can't stop sound");
			}
		}
	}

	private void drawScoreList(Graphics d) {
		int i = 0;
		int j = levelIndex * 8;
		paintMenu(d, 0, 0, 0);
		for (int k = 0; k < 8; k++) {
			d.setColor(0x800000);
			// Rows are 16 pixels apart with 14-pixel boxes, leaving a 2-pixel gap.
			d.fillRect(2, 40 + k * 16, 14, 14);
			drawLabel(d, (new StringBuffer("")).append(k + 1).toString(), 6, 42 + k * 16, 0xffffff);
			d.setColor(0);
			d.fillRect(20, 40 + k * 16, 112, 14);
			d.fillRect(134, 40 + k * 16, 40, 14);
			i = k;
			// State 20 lists times for the level, and any other state lists scores.
			if (screenState == 20) {
				drawLabel(d, GameTables.timeNames[k + j], 23, 42 + k * 16, 0xffffff);
				drawLabel(d, (new StringBuffer(String.valueOf(formatTime((long) GameTables.timeValues[i + j])))).toString(), 134, 42 + k * 16, 0xffff00);
				continue;
			}
			drawLabel(d, GameTables.highNames[k + j], 23, 42 + k * 16, 0xffffff);
			drawLabel(d, (new StringBuffer("")).append(GameTables.highScores[k + j]).toString(), 136, 42 + k * 16, 0xffff00);
		}

	}

	private void drawRoad(Graphics d) {
		int rowBase = 0;
		int side = segmentPitch[0];
		int[] sideAt = new int[210];
		int[] colorAt = new int[210];
		int farLimit = 1000000;
		cameraY = flagTable[0 + rowBase];
		int horizonStep = (208 - bestY) / 10;
		int leftDrawn = 0;
		int rightDrawn = 0;
		int linesDrawn = 0;
		int horizonHits = 0;
		int skipRows = 0;
		for (int j = 0; j < 16; j++) {
			// The marker is shifted right by four to get a distance index, and distanceTable maps
			// that to a screen row. Zero entries mean no change at that row.
			sideAt[distanceTable[laneMarkers[j] >> 4]] = segmentPitch[j & 1];
			colorAt[distanceTable[laneMarkers[j] >> 4]] = lapColors[j & 1];
			if (j == 0) {
				int first = 0;
			}
		}

		int row;
		for (row = 0; row < 110 && baseline + row + cameraY < 208; row++) {
			if (baseline + row + flagTable[row + rowBase] == bestY) {
				int reached = 0;
				// The background band is drawn and distance advanced only on the first row that
				// reaches bestY.
				if (horizonHits == 0) {
					d.setColor(66, 82, 82);
					if (speed[0] > 0) {
						d.fillRect(0, bestY, 176, 120);
						d.drawImage(carImages[frameCounter2 & 1], 0, bestY, 0);
					} else {
						d.setColor(66, 82, 82);
						d.fillRect(0, bestY, 176, 120);
						d.drawImage(carImages[0], 0, bestY, 0);
					}
					distance += speed[0];
				}
				horizonHits++;
			}
			if (sideAt[row] != 0) {
				side = sideAt[row];
			}
			if (colorAt[row] != 0) {
				int color = colorAt[row];
			}
			drawnY[row] = cameraY;
			int done = 0;
			int leftSlope = 0;
			int leftShift = 0;
			int rightSlope = 0;
			int rightShift = 0;
			if (cameraY - flagTable[row + rowBase] != 0) {
				// Slopes are 8.8 fixed point per vertical pixel. An x change of 3 over 2 pixels
				// gives 384 per step, and the shift sums >> 8 give 1, then 3.
				leftSlope = (((tiers[0][row] + segmentOffsets[row]) - (tiers[0][row + 1] + segmentOffsets[row + 1])) << 8) / (cameraY - flagTable[row + rowBase]);
				rightSlope = (((tiers[3][row] + segmentOffsets[row]) - (tiers[3][row + 1] + segmentOffsets[row + 1])) << 8) / (cameraY - flagTable[row + rowBase]);
			}
			int edgeBase = GameTables.edgeImageBase[levelIndex];
			int sceneryBase = GameTables.sceneryImageBase[levelIndex];
			if (turn != lastTurn) {
				// These are rebuilt only when turn changed last frame. With turn 64 at row 50, the
				// left edge is 175 - 32 - 2 = 141 and the right is 209.
				tiers[0][row] = 175 + (((-turn * row) / 100) + (-turn >> 5));
				tiers[3][row] = 175 + (((turn * row) / 100) + (turn >> 5));
			}
			if (row > 0 && row >= bestIndex) {
				// Steps the camera row towards this row's height, drawing at each step.
				while (done == 0) {
					if (skipRows == 0) {
						int leftX = (((tiers[0][row] + segmentOffsets[row]) + baseX) + (leftShift >> 8));
						int rightX = (((tiers[3][row] + segmentOffsets[row]) + baseX) + (rightShift >> 8));
						// Side 255 uses sprite variant 0 and draws the right edge before the left.
						// Other values use variant 1 in the reverse order.
						if (side == 255) {
							if (rightX < 176) {
								if ((edgeFlags[row] & 2) == 2) {
									int objectX = (((tiers[2][row] + segmentOffsets[row]) + baseX) + (leftShift >> 8));
									d.drawImage(carSprites2[0 + sceneryBase], objectX, 91 - ((104 - baseline) + row + cameraY), 0);
								}
								// Pit sprites replace the edge only between the pitEnd and
								// pitStart rows. They go on the right when crashCount is positive
								// and on the left when it is negative.
								if (pitStart > 0 && crashCount > 0 && row < distanceTable[pitStart] && row > distanceTable[pitEnd]) {
									if (rightX + 176 < 176) {
										d.drawImage(numberImages[leftSpriteIndex], rightX + 160, baseline + row + cameraY, 0);
									}
									d.drawImage(numberImages[leftSpriteIndex], rightX, baseline + row + cameraY, 0);
								} else {
									if (rightX + 176 < 176) {
										d.drawImage(carImages2[0 + edgeBase], rightX + 160, baseline + row + cameraY, 0);
									}
									d.drawImage(carImages2[0 + edgeBase], rightX, baseline + row + cameraY, 0);
								}
							}
							if (leftX >= 0) {
								if ((edgeFlags[row] & 1) == 1) {
									int objectX = (((tiers[1][row] + segmentOffsets[row]) + baseX) + (leftShift >> 8));
									d.drawImage(carSprites2[0 + sceneryBase], objectX - 176, 90 - ((104 - baseline) + row + cameraY), 0);
								}
								if (pitStart > 0 && crashCount < 0 && row < distanceTable[pitStart] && row > distanceTable[pitEnd]) {
									if (leftX - 176 > 0) {
										d.drawImage(numberImages[leftRoadIndex], leftX - 340, baseline + row + cameraY, 0);
									}
									d.drawImage(numberImages[leftRoadIndex], leftX - 176, baseline + row + cameraY, 0);
								} else {
									if (leftX - 176 > 0) {
										d.drawImage(carImages2[2], leftX - 340, baseline + row + cameraY, 0);
									}
									d.drawImage(carImages2[2], leftX - 176, baseline + row + cameraY, 0);
								}
							}
						} else {
							if (leftX >= 0) {
								if ((edgeFlags[row] & 1) == 1) {
									int objectX = (((tiers[1][row] + segmentOffsets[row]) + baseX) + (leftShift >> 8));
									d.drawImage(carSprites2[1 + sceneryBase], objectX - 176, 91 - ((104 - baseline) + row + cameraY), 0);
								}
								if (pitStart > 0 && crashCount < 0 && row < distanceTable[pitStart] && row > distanceTable[pitEnd]) {
									if (leftX - 176 > 0) {
										d.drawImage(numberImages[rightSpriteIndex], leftX - 340, baseline + row + cameraY, 0);
									}
									d.drawImage(numberImages[rightSpriteIndex], leftX - 176, baseline + row + cameraY, 0);
								} else {
									if (rightX + 176 < 176) {
										d.drawImage(carImages2[3], leftX - 340, baseline + row + cameraY, 0);
									}
									d.drawImage(carImages2[3], leftX - 176, baseline + row + cameraY, 0);
								}
							}
							if (rightX < 176) {
								if ((edgeFlags[row] & 2) == 2) {
									int objectX = (((tiers[2][row] + segmentOffsets[row]) + baseX) + (leftShift >> 8));
									d.drawImage(carSprites2[1 + sceneryBase], objectX, 91 - ((104 - baseline) + row + cameraY), 0);
								}
								if (pitStart > 0 && crashCount > 0 && row < distanceTable[pitStart] && row > distanceTable[pitEnd]) {
									if (rightX + 176 < 176) {
										d.drawImage(numberImages[finishOffset], rightX + 160, baseline + row + cameraY, 0);
									}
									d.drawImage(numberImages[finishOffset], rightX, baseline + row + cameraY, 0);
								} else {
									if (rightX + 176 < 176) {
										d.drawImage(carImages2[1 + edgeBase], rightX + 160, baseline + row + cameraY, 0);
									}
									d.drawImage(carImages2[1 + edgeBase], rightX, baseline + row + cameraY, 0);
								}
							}
						}
					}
					if (cameraY - flagTable[row + rowBase] == 0) {
						done = 1;
					} else {
						if (cameraY < flagTable[row + rowBase]) {
							cameraY++;
						} else if (cameraY > flagTable[row + rowBase]) {
							cameraY--;
						}
						leftShift += leftSlope;
						rightShift += rightSlope;
					}
					// Clearing inside the loop means a row's scenery object is drawn only on the
					// first step.
					edgeFlags[row] = 0;
				}
			}
			// cameraY snaps to this row's height even when the stepping loop was skipped.
			cameraY = flagTable[row + rowBase];
			if (lineShade == 0) {
				d.setColor(0);
			} else {
				d.setColor(0x606070);
			}
			for (int car = 0; car < 4; car++) {
				if (row <= 1 || row != distanceTable[carDepths[car] >> 4]) {
					continue;
				}
				// Car streaks lengthen with depth: row 40 gives a span of 11.
				int span = (row >> 2) + 1;
				if (span > 106) {
					span = 106;
				}
				int startX = 175 + (row * carOffsets[car]) / 100;
				int endX = (175 + ((row + span) * carOffsets[car]) / 100);
				// Row 40 draws three lines, at w 0, 2 and 4, offset by 0, 1 and 2 pixels.
				for (int w = 0; w < (row >> 3) + 1; w += 2) {
					d.drawLine(((((startX + segmentOffsets[row] + baseX) + (leftShift >> 8)) + w) - (w >> 1)), (baseline + row + cameraY), ((((endX + segmentOffsets[row + span] + baseX) + (leftShift >> 8)) + w) - (w >> 1)), (baseline + row + span + flagTable[row + rowBase + span]));
				}

			}

		}

		for (; row < 110; row++) {
			edgeFlags[row] = 0;
		}

		for (int car = 0; car < 4; car++) {
			carDepths[car] += speed[0];
			// A car past index 460 is recycled to 4480, which is index 280, with a new offset
			// between -256 and 255.
			if (carDepths[car] >> 4 >= 460) {
				carDepths[car] = 4480;
				carOffsets[car] = -256 + (random.nextInt() & 0x1ff);
			}
		}

		int drift = 0;
		for (int j = 0; j < 110; j++) {
			// Drift builds up per row, so with carAngles[0] at 10, row 50 is shifted by -5.
			segmentOffsets[j] = checkpointTimes[j] + (drift / 100);
			drift -= carAngles[0];
		}

		int step = speed[0] >> 4;
		// Any nonzero speed advances at least one index, even below 16.
		if (speed[0] > 0 && step == 0) {
			step = 1;
		}
		if (lean != 0) {
			if (pitStart < 460) {
				pitStart += step;
			} else {
				pitStart = 470;
			}
		} else if (pitEnd < 460) {
			pitEnd += step;
		} else {
			pitStart = 0;
			pitEnd = 0;
		}
		if (active == 1 && baseIndex < 90) {
			baseIndex = distanceTable[elapsedTicks >> 4];
			if (elapsedTicks >> 4 >= 440) {
				// Past index 440 baseIndex jumps to 110, which ends this branch.
				baseIndex = 110;
			}
		} else if (active == 0) {
			if (lean > 0) {
				// lean decays toward zero by speed >> 4 and is clamped so it never changes sign.
				lean -= speed[0] >> 4;
				if (lean < 0) {
					lean = 0;
				}
			} else if (lean < 0) {
				lean += speed[0] >> 4;
				if (lean > 0) {
					lean = 0;
				}
			}
		}
		pendingEvent = 0;
		// Saving lastTurn before turn moves makes the next frame rebuild the edge tiers.
		lastTurn = turn;
		// turn eases toward targetSteer and is clamped so it never passes it. It stays put when
		// speed is zero.
		if (turn != targetSteer) {
			int turnStep = speed[0] >> 4;
			if (turnStep == 0 && speed[0] > 0) {
				turnStep = 1;
			}
			if (turn > targetSteer) {
				turn -= turnStep;
				if (turn < targetSteer) {
					turn = targetSteer;
				}
			}
			if (turn < targetSteer) {
				turn += turnStep;
				if (turn > targetSteer) {
					turn = targetSteer;
				}
			}
		}
	}

	private void addSprite(int level, int dist, int speed) {
		// Fills the first free slot, marked -1, in the range extraCarBase to carCount. With none
		// free, the car is dropped. The speed parameter hides the speed field.
		for (int i = extraCarBase; i < carCount; i++) {
			if (carLaneIndex[i] == -1) {
				carLaneIndex[i] = level;
				carDistances[i] = dist;
				carSpeeds[i] = speed;
				return;
			}
		}

	}
}
