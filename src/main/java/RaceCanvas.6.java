import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class RaceCanvas extends FullCanvas {
    long elapsedTime;
    int lives;
    int[] sprites;
    int startState;
    int[] trackOffsets;
    long playTime;
    public static int keyState;
    int gear;
    static final int NONE_INDEX = 25;
    long baseTime;
    int gameAction;
    int eventFlag;
    int[] laneSpeeds;
    int lean;
    int itemSelection;
    public static int fireRequested;
    int active;
    int keyCode;
    int gearIndex;
    int[] checkpointTimes;
    int[] carLaneIndex;
    int playing;
    int[] scoreValues;
    int[] flagTable;
    int[] carAngles;
    int[] ranking;
    int baseX;
    int[] lastPositions;
    long baseTime2;
    long bestLap;
    int[] distanceTable;
    int[] drawOrder;
    long deadline;
    int laneCount;
    int leftTimer;
    String[] labels;
    int period;
    int[] carStates;
    int armStep;
    int baseY;
    int bestIndex;
    int[] levelScores;
    short[] sinTable;
    int startRequested;
    int[] ballIndex;
    int[] carDistances;
    int phase;
    Image buffer = null;
    int[] distance2;
    int baseline;
    int[] sortKeys;
    int angle;
    public static int menuTextBase;
    Random random;
    int currentLane;
    int brakeLock;
    int[] distances;
    int scroll;
    int[] laneMarkers;
    int delayCounter;
    int[] carPrevStates;
    short[] cosTable;
    int[] carSpeeds;
    SaveData flow;
    int spin;
    int[] bonus2;
    int gameMode;
    int levelIndex;
    int[] events;
    int[] script;
    int baseIndex;
    int crashed;
    int elapsedTicks;
    int soundOn;
    int crashFlag;
    int carCount;
    Player engineSound;
    int pitStart;
    int crashCount;
    int raceTime;
    int pitEnd;
    int maxCount;
    int drift;
    public static int screenState;
    long nextEvent;
    int eventIndex;
    int bonusPending;
    int spawnBase;
    int targetSteer;
    int handlingMode;
    int phase2;
    int index;
    Image backgroundImage2;
    int charIndex;
    boolean drawn;
    int[] speed;
    private boolean initialized;

    private void computeRank() {
        currentLane = 1;
        // No lap recorded yet ranks last (8). Otherwise the rank is 1 plus the number of the
        // level's first 7 reference times that bestLap exceeds, giving 1..8.
        if (bestLap == 0) {
            currentLane = 8;
            gearIndex = 0;
            delayCounter = 8;
            return;
        }
        for (int i = 0; i < 7; i++) if (bestLap > GameTables.lapTimes[ levelIndex*8 + i]) {
            currentLane++;
        }
        gearIndex = 1;
        delayCounter = currentLane;
    }

    private void updateElapsed() {
        // Adds the span since baseTime. Calling this twice without moving baseTime counts that
        // span twice.
        playTime += elapsedTime - baseTime;
    }

    private void runScript() {
        int carSpeed = speed[0];
        // Spawns land 300 track units ahead of the player (carDistances is in 1/16 units).
        spawnBase = (carDistances[0] >> 4) + 300;
        // Separate cursor over the same pairs. A match on ballIndex[0]+1 with a value under 200
        // sets crashCount to minus that value.
        if (charIndex < script.length && script[charIndex] == ballIndex[0] + 1) {
            if (script[charIndex + 1] < 200) crashCount = -script[charIndex + 1];
            charIndex += 2;
        }
        // script is read as pairs (trigger, value). Only even-numbered pairs queue event 1, and
        // that is skipped once if crashFlag was set.
        if (script[phase2] == ballIndex[0]) {
            if (((phase2 >> 1) & 1) == 0) {
                if (crashFlag == 0) queueEvent(1, 75);
                crashFlag = 0;
            }
            if (script[phase2+1] != 0) {
                // Any value of 0x10000 or more is also at least 200, so it sets targetSteer from
                // its low 12 bits and then takes the first branch too, with raceTime holding the
                // whole value.
                if (script[phase2 + 1] >= 0x10000) targetSteer = script[phase2 + 1]&0xfff;
                if (script[phase2 + 1] >= 200) {
                    spin = 280;
                    angle = 290;
                    raceTime = script[phase2 + 1];
                } else {
                    active = 1;
                    lean = script[phase2 + 1];
                    baseIndex = 0;
                    elapsedTicks = 0;
                    pitStart = 100;
                    pitEnd = 270;
                }
            } else active = 0;
            phase2 += 2;
            if (phase2 >= script.length) {
                pitStart = 100;
                pitEnd = 270;
            }
        }
        elapsedTicks += carSpeed;
        for (int i =0; i < 16; i++) {
            laneMarkers[i] += carSpeed;
            // Markers count in 1/16 units. Subtracting period<<4 keeps the remainder instead of
            // resetting to zero, so no distance is lost on a wrap.
            if ((laneMarkers[i]>>4) >= period) {
                laneMarkers[i] -= period<<4;
                if (i == 0) {
                    eventIndex++;
                    // Only marker 0 advances the event list. Playing stops on its 63rd step.
                    if (eventIndex == 63) playing = 0;
                    // spawn the pattern's entries as triples of (type, offset, value)
                    if (eventIndex < events.length && events[eventIndex] != 0) {
                        for (int j = 0; j < GameTables.spawnPatterns[events[eventIndex]].length; j += 3) {
                            // The shift binds after the addition, so this is (spawnBase + offset)
                            // << 4, turning track units back into the 1/16 units carDistances
                            // uses.
                            addSprite(GameTables.spawnPatterns[events[eventIndex]][j], spawnBase + GameTables.spawnPatterns[events[eventIndex]][j+1]<<4, GameTables.spawnPatterns[events[eventIndex]][j + 2]);
                        }
                    }
                }
            }
        }
    }

    private void drawHeader(Graphics graphics, int screenY) {
        int zero = 0;
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(36, 57, 73);
        graphics.fillRect(2, 2 + screenY, 66, 14);
        graphics.setColor(16777215);
        graphics.fillRect(24+zero,2+screenY,12,14);
        graphics.setColor(99,1,14);
        graphics.fillRect(66, 2+screenY, 16, 14);

        RaceCanvas.drawLabel(graphics, "\u5708", 4, 4 + screenY, 0x00ffffff);
        if (carPrevStates[0] >= 1 && gameMode != 2) {
            // The lap shown never exceeds maxCount. Before the first line crossing, or in mode 2,
            // it shows 1.
            if (carPrevStates[0] > maxCount) RaceCanvas.drawLabel(graphics, ""+maxCount, 26+zero, 4 + screenY, 0);
            else RaceCanvas.drawLabel(graphics, ""+carPrevStates[0], 26+zero, 4 + screenY, 0);
        } else RaceCanvas.drawLabel(graphics, "1", 26+zero, 4 + screenY, 0);
        RaceCanvas.drawLabel(graphics, "\u4e4b", 56, 4 + screenY, 0x00ffffff);
        if (gameMode == 2) RaceCanvas.drawLabel(graphics, "1", 56, 4 + screenY, 0x00ffffff);
        else RaceCanvas.drawLabel(graphics, ""+maxCount, 40, 4 + screenY, 0x00ffffff);
        RaceCanvas.drawLabel(graphics, ""+currentLane, 72, 4 + screenY, 0x00ffffff);
    }

    private void loadMusic() {
        // A new player is only built when none exists or the current one is not playing. A missing
        // resource leaves things unchanged.
        if (engineSound == null || engineSound.getState() != Player.STARTED) {
            InputStream stream = this.getClass().getResourceAsStream("/sound/1.mid");
            if (stream != null) try {
                engineSound = Manager.createPlayer(stream, "audio/midi");
                engineSound.realize();
                engineSound.prefetch();
                // A loop count of -1 repeats the music without end.
                engineSound.setLoopCount(-1);
            } catch (Exception e) {}
        }
    }

    public final void keyPressed(int code) {
        keyCode = code;
        gameAction = getGameAction(code);
        // Leaves the start screen: labels must be at least as long as StringTable.texts, and
        // clearing buffer makes it be rebuilt.
        if (screenState == -1 && (keyCode == -6 || keyCode == 53 || keyCode == -5)) {
            flow.syncLanguage(this,1);
            screenState = 0;
            buffer = null;
            for (int i = 0; i < StringTable.texts.length; i++) labels[i] = StringTable.texts[i];
        }
        // Any key press cancels a pending start except on screens 3 and 24.
        if (!(screenState == 3 || screenState == 24) && startState == 1) startState = 0;
        if (keyCode == KEY_NUM5) {
            startRequested = 1;
            fireRequested = 1;
        }
        // Only one direction bit is set per press. Keypad digits and the negative codes are
        // alternatives.
        if (keyCode == KEY_NUM2 || keyCode == -1) keyState |= 4; // up
        else if (keyCode == KEY_NUM8 || keyCode == -2) keyState |= 8; // down
        else if (keyCode == KEY_NUM4 || keyCode == -3) keyState |= 1; // left
        else if (keyCode == KEY_NUM6 || keyCode == -4) keyState |= 2; // right
    }

    public final void keyReleased(int code) {
        // Each mask clears one direction bit and also any bit above the low byte.
        if (code == KEY_NUM2 || code == -1) keyState &= 0xfb; // up
        else if (code == KEY_NUM8 || code == -2) keyState &= 0xf7; // down
        else if (code == KEY_NUM4 || code == -3) keyState &= 0xfe; // left
        else if (code == KEY_NUM6 || code == -4) keyState &= 0xfd; // right
        keyCode = 0;
    }

    public final void paint(Graphics graphics) {
        // Draws nothing until setup has finished.
        if (!initialized) return;
        paintState(graphics);
    }

    private void updateTrack() {
        int selector = 1;
        int zero = 0;
        int neg1 = -1;
        int zero1 = 0;
        int l = this.laneCount;
        int i = 232;
        // keeps the divisor even when raceTime is reset to 0 below
        int divisor = this.raceTime;
        int i1;
        int old = -999;
        int mark = -1;
        int zero2 = 0;
        if (this.raceTime > 0) {
            for (i = 0; i < 110; i++) flagTable[i] = 0;
            int slope = speed[0]>>6;
            // Keep the hill moving at least one degree per frame while the car moves at all. Speed
            // 40 gives 0 and is raised to 1.
            if (slope == 0 && speed[0] > 0) slope = 1;
            phase = 0;
            angle -= slope;
            if (angle < 0) angle += 360;
            spin -= slope;
            // Running spin past -270 ends the hill section for the following frames.
            if (spin < -270) raceTime = 0;
            scroll = spin;
            l = angle;
            for (i = 230; i < 470; i++) {
                // Rows are only written where the distance table steps to a new value. Selector
                // wraps at 510, and only the first 110 rows are kept.
                if (distanceTable[i] != old) {
                    i1 = l - 90;
                    if (i1 < 0) i1 += 360;
                    if (i1 >= 360) i1 -= 360;
                    if (i1 >= 360) i1 -= 360;
                    selector = phase + distanceTable[i];
                    if (selector >= 510) selector -= 510;
                    if (selector < 110) {
                        if (scroll <= 330 && scroll >= 0) {
                            flagTable[selector] = -100*sinTable[i1]/divisor - (256*100)/divisor;
                            flagTable[selector+1] = -100*sinTable[i1]/divisor - (256*100)/divisor;
                            flagTable[selector+2] = -100*sinTable[i1]/divisor - (256*100)/divisor;
                            if (selector == 3) mark = l;
                        } else {
                            flagTable[selector] = 0;
                            flagTable[selector+1] = 0;
                            flagTable[selector+2] = 0;
                        }
                    }
                    old = distanceTable[i];
                }
                l++;
                scroll++;
            }
            // Back-fills rows 2, 1, 0 with the angle 5, 10 and 15 degrees before the one that
            // landed on row 3.
            if (mark != 0) {
                for (i1 = 2; i1 >= 0; i1--) {
                    mark -= 5;
                    i = mark - 90;
                    if (i < 0) i += 360;
                    if (i >= 360) i -= 360;
                    if (i >= 360) i -= 360;
                    flagTable[i1] = -100*sinTable[i]/divisor - (256*100)/divisor;
                }
            }
        }
        baseY = 132;
        bestIndex = 0;
        // Without a hill, baseY stays 132. Otherwise it is the highest screen point over the 110
        // rows, and bestIndex is that row.
        if (raceTime > 0) {
            baseY = 1000;
            for (i = 0; i < 110; i++) {
                if (baseline + flagTable[i] + i < baseY) {
                    baseY = baseline + flagTable[i] + i;
                    bestIndex = i;
                }
            }
        }
        for (i = 0; i < 90; i++) {
            l = lean*sinTable[i]/256;
            i1 = baseIndex*cosTable[i]/256;
            checkpointTimes[baseIndex-i1] = l - lean;
            checkpointTimes[baseIndex-i1+1] = l - lean;
        }
    }

    private void updateCars(Graphics graphics) {
        int a1 = 0;
        int a2 = 0;
        int a3 = 0;
        int a4 = 0;
        int a5 = 0;
        int a6 = flagTable[3];
        int[] powerX = { -11, -8, - 6, -4 };
        int[] powerY = { -15, -10, -6, -6 };
        int[] barX = { -66, -46, -36, -26 };
        for (int i = 0; i < carCount; i++) {
            int lane = i;
            if (carLaneIndex[lane] == -1) continue;

            switch (carLaneIndex[lane]) {
                case 0: {
                    carDistances[lane] += speed[lane];
                    carStates[0] = (drift+28)/4;
                    distances[lane] = 20;
                    distance2[0] += speed[0];
                }
                break;
                case 1: {
                    int[] rankDistances = {345000,455700,416500,384000,451000,367000,361700,521500,463500};
                    distances[lane] = (carDistances[lane]-carDistances[0])>>4;
                    // Gaps beyond the per-level length are folded back, so a car one length ahead
                    // or behind shows near the player. levelIndex must be 0..8.
                    if (carDistances[0] - carDistances[lane] >= rankDistances[levelIndex]) {
                        distances[lane] = (2000-(carDistances[0]-carDistances[lane]-rankDistances[levelIndex]))>>4;
                    }
                    if (carDistances[lane] - carDistances[0] >= rankDistances[levelIndex]) {
                        distances[lane] = (carDistances[lane]-carDistances[0]-rankDistances[levelIndex])>>4;
                    }
                    if (carDistances[lane] - carDistances[0] >= (rankDistances[levelIndex]<<1)) {
                        distances[lane] = (carDistances[lane]-carDistances[0]-(rankDistances[levelIndex]<<1))>>4;
                    }
                    a1 = distances[lane];
                    if (a1 < 0) a1 = 0;
                    else if (a1 > 300) a1 = 300;
                    // Clamping to 0..300 keeps the lookup within distanceTable[169..469].
                    a2 = distanceTable[469-a1];
                    int carX = 175 + a2*carSpeeds[lane]/100 + (carSpeeds[lane]>>5);
                    carAngles[lane] = carX + trackOffsets[(a2)]+ baseX;
                    if (distances[lane] >= 50 && baseIndex > 0) {
                        if (lean < 0) {
                            if (carSpeeds[lane] < 250) carSpeeds[lane] += 10;
                        } else if (lean > 0) {
                            if (carSpeeds[lane] > -250) carSpeeds[lane] -= 10;
                        }
                    }
                    // Contact only within 1..49 units ahead and less than 26 to either side of the
                    // player's x (88+lives).
                    if (distances[lane] > 0 && distances[lane] < 50 && brakeLock == 0 && carAngles[lane] - (88+lives) < 26 && carAngles[lane] - (88+lives) > -26) {
                        if (distances[lane] < 20) {
                            if (carSpeeds[lane] < 0) carSpeeds[lane] += 60;
                            else carSpeeds[lane] -= 60;
                        } else if (speed[0] > speed[lane]) {
                            int diff = random.nextInt()&0xf;
                            speed[0] = speed[lane]-16;
                            leftTimer = 0;
                            armStep = 0;
                            if (diff == 0 && crashed == 0) crashed = 1;
                        }
                        // A side hit happens only when the car was outside the window last frame.
                        // The player is thrown 40 plus its own last sideways move, away from the
                        // car.
                        if ((lastPositions[lane] - (88+lives) >= 26 || lastPositions[lane] - (88+lives) <= -26) && distances[lane] >= 20) {
                            leftTimer = 0;
                            armStep = 0;
                            a1 = lastPositions[0]-carAngles[0];
                            if (a1 < 0) a1 = -a1;
                            if (carAngles[lane] - (88+lives) >= 0) {
                                carAngles[0] -= 40+a1;
                                drift = -4;
                            } else {
                                carAngles[0] += 40+a1;
                                drift = 4;
                            }
                        }
                    }
                    carDistances[lane] += speed[lane];
                    // Speed-up step shrinks near 450. Speed 300 gives 5, speed 420 gives 1, and 0
                    // is raised to 1 so the car still moves.
                    a2 = (450-speed[lane])/30;
                    if (a2 == 0) a2 = 1;
                    a1 = lean;
                    if (handlingMode == 0) a1 = lean*2;
                    if (a1 < 0) a1 = -a1;
                    if (distances[7] > 200) a1 += 200;
                    if (a1 > 250) a1 = 250;
                    // Target speed falls with curve sharpness (capped at 250) and gives lower car
                    // indexes more. Lean 0, index 3: 350 + 75 = 425.
                    a3 = 350-a1+(8-lane)*15;
                    if (brakeLock == 0) {
                        if (speed[lane] < a3) speed[lane] += a2;
                        else if (speed[lane] > a3) speed[lane] -= a2;
                    }
                    lastPositions[lane] = carAngles[lane];
                }
                break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 9:
                case 10:
                case 11:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 32:
                case 33:
                case 34:
                case 36: {
                    a1 = distances[lane];
                    distances[lane] = (carDistances[lane]-carDistances[0])>>4;

                    // passing the finish line completes a lap
                    if (carLaneIndex[lane] == 24 && (distances[lane] < 20 && a1 >= 20)) {
                        carPrevStates[0]++;
                        if (carPrevStates[0] > 1) {
                            if (elapsedTime - baseTime2 < bestLap || bestLap == 0) {
                                bestLap = elapsedTime-baseTime2;
                            }
                            baseTime2 = elapsedTime;
                            deadline = elapsedTime + 4000;
                        }

                        // The race ends after maxCount laps (counter maxCount+1), or after one lap
                        // in mode 2, except in mode 1 with itemSelection 1.
                        if ((gameMode != 1 || itemSelection != 1) && (carPrevStates[0] == maxCount+1 || (carPrevStates[0] == 2 && gameMode == 2))) {
                            initRows();

                            nextEvent = elapsedTime+5000;
                            if ((gameMode != 1 || itemSelection != 0) && gameMode != 3) {
                                if (gameMode != 2) {
                                    bonusPending = 0;
                                    scoreValues[0] += GameTables.points[currentLane-1];
                                    int position = 0;
                                    // The other seven cars take the remaining places in order,
                                    // skipping the player's. With currentLane 3 the player gets
                                    // points[2] and the rest get points[0], [1], [3] to [7].
                                    for (int i2 = 1; i2 < 8; i2++) {
                                        if (position == currentLane-1) position++;
                                        scoreValues[i2] += GameTables.points[position];
                                        position++;
                                    }
                                    for (int i2 = 0; i2 < 8; i2++) ranking[i2] = i2;
                                    for (lane = 0; lane < 8; lane++) {
                                        // Bubble sort, highest score first. Strict < leaves tied
                                        // cars in their current order.
                                        for (int i2 = 0; i2 < 7; i2++) if (scoreValues[ranking[i2]] < scoreValues[ranking[i2+1]])  {
                                            int r = ranking[i2];
                                            ranking[i2] = ranking[i2+1];
                                            ranking[i2+1] = r;
                                        }
                                    }
                                } else {
                                    bonus2[0] = GameTables.points[currentLane-1]*100;
                                    levelScores[levelIndex] += bonus2[0];
                                }
                            }
                        }
                    }
                    if (distances[lane] < 0) {
                        carLaneIndex[lane] = -1;
                        // Each object owns three entries in sprites. Clearing the first one hides
                        // it.
                        sprites[lane*3] = 0;
                    }
                } break;
                case 7:
                case 8:
                case 12:
                case 30:
                case 31:
                case 35: {
                    distances[lane] = (carDistances[lane]-carDistances[0])>>4;
                    if (distances[lane] < 0) carLaneIndex[lane] = -1;
                }
                break;
            }
        }
        for (int i = 0; i < carCount; i++) {
            sortKeys[i] = carDistances[i];
            drawOrder[i] = i;
        }
        // Sorted farthest first, so later entries paint over earlier ones. The player's key is
        // raised so objects up to speed[0]+100 ahead of it are still drawn after it.
        sortKeys[0] += speed[0] + 100;
        for (int i = 0; i < carCount; i++) {
            for (int i2 = 0; i2 < carCount-1; i2++) {
                if (sortKeys[drawOrder[i2]] <= sortKeys[drawOrder[i2+1]]) {
                    int a = drawOrder[i2];
                    drawOrder[i2] = drawOrder[i2+1];
                    drawOrder[i2+1] = a;
                }
            }
        }
    }

    public final void startSound() {
        if (soundOn == 0) {
            return;
        }
        try {
            // Needs a player from loadMusic. Any exception here is printed and play continues
            // silently.
            engineSound.start();
        } catch (Exception e) {
            System.err.println("can't play sound");
        }
    }

    private final String formatTime(long millis) {
        String sep1;
        String sep2;
        // 75340 ms gives 7534 centis, so 1 minute, 15 s and 34 hundredths: "1:15:34". Seconds and
        // hundredths are zero-padded, minutes are not.
        long centis = millis / 10;
        long minutes = centis / 6000;
        long seconds = centis / 100 - minutes*60;
        long hundredths = centis - seconds*100 - minutes*6000;
        if (seconds >= 10) sep1 = ":";
        else sep1 = ":0";
        if (hundredths >= 10) sep2 = ":";
        else sep2 = ":0";
        // From 60000 centis (ten minutes) on, the hundredths are dropped.
        if (centis > 60000) return "".concat(String.valueOf(minutes)).concat(String.valueOf(sep1)).concat(String.valueOf(seconds));
        return "".concat(String.valueOf(minutes)).concat(String.valueOf(sep1)).concat(String.valueOf(seconds)).concat(String.valueOf(sep2)).concat(String.valueOf(hundredths));
    }
}
