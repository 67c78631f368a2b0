import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RaceCanvas extends FullCanvas {
    int scrollOffset;
    int lap;
    int veh2d[][];
    int finishOffset;
    int rowShift[];
    int bonus;
    int edgeFlags[];
    int cursorRow;
    int rowDelay[];
    int pointerState[];
    int bonusPoints;
    int gearIndex;
    int auxValues[];
    int auxFlags[];
    int lean;
    int year;
    int leftSpriteIndex;
    int penaltyTimes[];
    int stageTimes[];
    int crashCount;
    int checkpointTimes[];
    int carLaneIndex[];
    long frameStartMs;
    int score[];
    int flagTable[];
    int carAngles[];
    long frameEndMs;
    int screenWidth;
    int colorBands[][];
    int screenHeight;
    int carCount2;
    int boostActive;
    long raceTime;
    int distanceTable[];
    int hiddenFlags[];
    String labels[];
    int rowStats[];
    int period;
    int carStates[];
    public static int frameCounter2;
    int blinkStep;
    long fpsWindowStart;
    int levelScores[];
    int fpsLast;
    int startAngle;
    int fpsCounter;
    byte difficulty2;
    short sinTable[];
    int rightSpriteIndex;
    int carOwners[];
    int ballIndex[];
    int carDistances[];
    Image carImages[];
    int phase;
    int carOffsets[];
    Image carImages2[];
    Image carSprites[];
    int launchPenalties[];
    Image backdropImages[];
    int angle;
    int pendingCount;
    int popupValues[];
    Random random;
    int currentLane;
    int brakeLock;
    int scroll;
    int dialogStage;
    int laneMarkers[];
    int labelYs[];
    Image overlayImage;
    public static int textIdxBase;
    int popupTimers[];
    int carPrevStates[];
    short cosTable[];
    int speedLimitTimer;
    int carSpeeds[];
    int spin;
    int bonus2[];
    Image introImage;
    int extraCarBase;
    int carXPositions[];
    Image bodyFrames[];
    int gameMode;
    Image grassImage;
    int level;
    int events[];
    Image pitImage;
    int script[];
    int baseIndex;
    Image dialImage;
    Image finishImage;
    int carCount;
    int pitStart;
    int offsetX[];
    int brakeTimer;
    int offsetY[];
    int weatherMode;
    int actionLatch;
    int carActive[];
    int distance;
    int cycleLength;
    Image barImages[];
    public static int screenState;
    long nextEvent;
    Image numberImages[];
    int eventIndex;
    int stage;
    int phase2;
    int index;
    int charIndex;
    int leftRoadIndex;
    int newChoice;
    int carDepths[];
    int speed[];

    public final void tick() {
        frameStartMs = System.currentTimeMillis();
        repaint(0, 0, screenWidth, screenHeight);
        frameCounter2++;
        frameEndMs = System.currentTimeMillis();
        try {
            // The fixed 40 ms sleep on top of paint time caps the loop at about 25 frames per
            // second.
            Thread.sleep(40L);
        } catch(Exception exception) {
        }
        // Frames counted over the last second
        if( ( System.currentTimeMillis() - fpsWindowStart ) >= 1000 ) {
            fpsWindowStart = System.currentTimeMillis();
            fpsLast  = fpsCounter;
            fpsCounter = 0;
        } else {
            fpsCounter++;
        }
    }

    public static final void drawOutlinedText(Graphics graphics, String string, int offsetX, int offsetY, int color) {
        graphics.setColor(0);
        // The black copy one pixel left and one down acts as a shadow behind the coloured text.
        graphics.drawString(string, offsetX-1, offsetY+1, 0);
        graphics.setColor(color);
        graphics.drawString(string, offsetX, offsetY, 0);
    }

    public final void clearImages(Image images[]) {
        for(int i = 0; i < images.length; i++)
            images[i] = null;
    }

    public final void releaseImages() {
        // The arrays themselves are kept and only their entries are dropped, so later loads can
        // refill them. gc is requested once every reference is gone.
        Car.running = false;
        clearImages(carSprites);
        clearImages(carImages2);
        clearImages(carImages);
        clearImages(barImages);
        clearImages(backdropImages);
        clearImages(numberImages);
        bodyFrames = null;
        grassImage = null;
        pitImage = null;
        dialImage = null;
        finishImage = null;
        overlayImage = null;
        introImage = null;
        System.gc();
    }

    /**
     * Needs at least 9 entries in hiddenFlags; values run from 80 for i = 0 to 720 for i = 8.
     */
    public final void initRace(int initialState) {
        for(int i = 0; i < 9; i++)
            hiddenFlags[i] = 4 * (20 + i * 20) ;
        pendingCount = 0;
        dialogStage = 0;
        scrollOffset = 100;
        actionLatch = 1;
        screenState = initialState;
    }

    /**
     * Takes the first slot that is free or already held by this owner. A free slot earlier in the
     * array wins over the owner's own slot further on. If all six are busy with other owners, the
     * event is dropped.
     */
    public final void queueEvent(int owner, int value) {
        int maxY = 60;

        for(int i = 0; i < 6; i++) {
            if(carActive[i] == 0 || carActive[i] > 0 && carOwners[i] == owner) {
                if(carActive[i] > 0 && carOwners[i] == owner) {
                    // A held slot adds to its value only while its timer is still running. Once
                    // the timer has reached zero the value is already draining, and the new value
                    // is ignored.
                    if(popupTimers[i] > 0) {
                        popupValues[i]+= value;
                        if(owner > 2) {
                            popupTimers[i]++;
                            if(boostActive > 0)
                                carActive[i] = 0;
                        }
                    }
                    break;
                }
                carActive[i] = 1;
                popupTimers[i] = 50;
                carOwners[i] = owner;
                popupValues[i] = value;
                for(int j = 0; j < 6; j++)
                    if(i != j && carActive[j] > 0 && labelYs[j] > maxY)
                        maxY = labelYs[j];

                // A new label starts 12 below the lowest active one, so never above 72.
                labelYs[i] = maxY + 12;
                return;
            }
        }
    }

    private void resetRace() {
        level = 0;
        lap = 1;
        bonus = 18;
        bonusPoints = 18;
        for(int i = 0; i < 8; i++)
            score[i] = 0;
        for(int i = 0; i < 4; i++) {
            stageTimes[i] = 0;
            rowStats[i] = 0;
        }
        cursorRow = 0;
        gearIndex = 0;
    }

    public final void drawLabels(Graphics graphics) {
        int yOffset = 0;
        int maxY3 = 0;
        int xOffset = 0;
        if(difficulty2 == 2)
            xOffset = -20;
        for(int i = 0; i < 6; i++) {
            int yOffset2 = 0;
            if(carActive[i] > 0) {
                for(int j = 0; j < 6; j++)
                    if(i != j && carActive[j] > 0 && labelYs[j] < labelYs[i])
                        yOffset2+=12;
                // Colour brightens as the label rises: at y = 72 it is 0xffffff - 0x909090 =
                // 0x6f6f6f, and at y = 0 it is white.
                drawLabel(graphics, labels[textIdxBase + carOwners[i]] + popupValues[i], 70 + xOffset, 50 + labelYs[i], 0xffffff - labelYs[i] * 0x20202 );
                if(labelYs[i] > yOffset2)
                    labelYs[i]-= 2;
                // Labels start at even heights and move by 2, so only the topmost label lands
                // exactly on 0 and starts counting down.
                if(labelYs[i] == 0) {
                    if(popupTimers[i] > 0) {
                        popupTimers[i]--;
                        if(popupTimers[i] == 0)
                            bonus2[carOwners[i]]+= popupValues[i];
                    }
                    if(popupTimers[i] == 0) {
                        // After crediting bonus2, the value drains 5 per frame into the level
                        // score. The slot is freed only when the value hits exactly zero.
                        popupValues[i]-= 5;
                        levelScores[level]+= 5;
                        if(popupValues[i] == 0)
                            carActive[i] = 0;
                    }
                }
            }
        }
    }

    private void loadTrack() {
        nextEvent = 0;
        phase2 = 0;
        charIndex = 0;
        eventIndex = 0;
        stage = 0;
        carCount2 = 4;
        blinkStep = 0;
        period = 0;
        brakeLock = 30;
        speedLimitTimer = 2;
        lean = 0;
        baseIndex = 0;
        pitStart = 0;
        crashCount = 0;
        brakeTimer = 0;
        phase = 400;
        angle = 150;
        scroll = 500;
        spin = 500;
        distance = 0;
        raceTime = 0;
        boostActive = 0;
        for(int i = 0; i < 4; i++) {
            // Depths use 4 fractional bits: car 0 starts at 280 << 4 = 4480.
            carDepths[i] = (280 + i * 50) << 4;
            // Offsets are random in -250..261.
            carOffsets[i] = -250 + (random.nextInt() & 0x1ff) ;
            hiddenFlags[i] = 4 * (20 + i * 20) ;
        }
        for(int i = 0; i < 6; i++) {
            bonus2[i] = 0;
            carActive[i] = 0;
        }
        for(int i = 0; i < 8; i++) {
            ballIndex[i] = 0;
            launchPenalties[i] = 0;
            carXPositions[i] = i * 20 + 150;
        }
        events = GameTables.levelEvents[level];
        script = GameTables.levelScripts[level];
        // levelLayout holds four entries per level.
        leftRoadIndex = GameTables.levelLayout[level << 2];
        leftSpriteIndex = GameTables.levelLayout[(level << 2) + 1];
        rightSpriteIndex = GameTables.levelLayout[(level << 2) + 2];
        finishOffset = GameTables.levelLayout[(level << 2) + 3];
        int l5 = GameTables.trackPoints[level][0] << 8;
        int i6 = GameTables.trackPoints[level][1] << 8;
        int j6 = GameTables.trackPoints[level][2] << 8;
        int k6 = GameTables.trackPoints[level][3] << 8;
        int k5 = 0;
        int j5 = computeAngle(l5, i6, j6, k6) + 0;
        if(j5 >= 360)
            j5 -= 360;
        short primary_tech = cosTable[j5];
        short secondary_tech = sinTable[j5];
        boolean done = true;
        cycleLength = 0;
        // Walk the track polyline in 8.8 fixed point, recording every point
        while(done == true) {
            offsetX[cycleLength] = l5 >> 8;
            offsetY[cycleLength] = i6 >> 8;
            if((l5 >> 8) != (j6 >> 8))
                l5+= primary_tech;
            if((i6 >> 8) != (k6 >> 8))
                i6+= secondary_tech;
            // The cycleLength cap also forces a segment switch if a target is never matched
            // exactly.
            if(((l5 >> 8) == (j6 >> 8) && (i6 >> 8) == (k6 >> 8)) || (cycleLength > 500)) {
                k5 += 2;
                // Reaching the last point in trackPoints ends the walk. Points are x,y pairs, so
                // k5 steps by 2.
                if(k5 >= GameTables.trackPoints[level].length - 2) {
                    k5 = 0;
                    done = false;
                }
                j6 = GameTables.trackPoints[level][k5 + 2] << 8;
                k6 = GameTables.trackPoints[level][k5 + 3] << 8;
                int l2 = computeAngle(l5, i6, j6, k6);
                primary_tech = cosTable[l2];
                secondary_tech = sinTable[l2];
            }
            cycleLength++;
        }
        carStates[0] = 1;
        carAngles[0] = -180;
        startAngle = -180;
        for(int i = 0; i < carCount; i++) {
            carStates[i] = 7;
            carDistances[i] = 0;
            speed[i] = 0;
            carLaneIndex[i] = -1;
            carPrevStates[i] = 0;
        }
        int ai[] = {
            120, 118, 80, 78, 76, 40, 38, 36
        };
        int ai1[] = {
            50, 43, 30, 28, 26, 10, 8, 6
        };
        int ai2[] = {
            20, 240, -180, 20, 240, -180, 20, 240
        };
        // currentLane is 1-based (1..8). Lanes 1-2 pull opponents back by 40, lanes 3-5 by 20, and
        // lanes 6-8 by 0.
        int l6 = 0;
        if(currentLane < 6)
            l6 = 20;
        if(currentLane < 3)
            l6 = 40;
        carLaneIndex[0] = 0;
        carDistances[0] = ai1[currentLane - 1] << 4;
        carAngles[0] = ai2[currentLane - 1];
        if((gameMode != 1 || year >= 2) && gameMode != 3) {
            int j4 = 1;
            for(int j3 = 1; j3 < 8; j3++) {
                // Skipping the player's own grid slot gives seven opponents the remaining slots.
                // With lane 1, the first opponent gets (118 - 40) << 4 = 1248.
                if(j4 == currentLane)
                    j4++;
                carDistances[j3] = (ai[j4 - 1] - l6) << 4;
                carSpeeds[j3] = ai2[j4 - 1];
                carLaneIndex[j3] = 1;
                j4++;
            }
        }
        int k4 = 0;
        // eventCars entries are triples of lane, distance and speed. Distance is stored relative
        // to the player's start.
        for(int k3 = 0; k3 < GameTables.eventCars[events[0]].length; k3+=3) {
            carLaneIndex[extraCarBase + k4] = GameTables.eventCars[events[0]][k3];
            carDistances[extraCarBase + k4] = (GameTables.eventCars[events[0]][k3 + 1] << 4) - carDistances[0];
            carSpeeds[extraCarBase + k4] = GameTables.eventCars[events[0]][k3 + 2];
            k4++;
        }
        int i1 = level * 9;
        // levelColors holds nine entries per level. Weather replaces only the first two colours;
        // the last three always come from the level.
        if(weatherMode == 0)
            buildGradient(GameTables.levelColors[i1], GameTables.levelColors[i1 + 1], GameTables.levelColors[i1 + 2], GameTables.levelColors[i1 + 3], GameTables.levelColors[i1 + 4], GameTables.levelColors[i1 + 5], GameTables.levelColors[i1 + 6], GameTables.levelColors[i1 + 7], GameTables.levelColors[i1 + 8]);
        else
        if(weatherMode == 1)
            buildGradient(120, 120, 120, 140, 140, 140, GameTables.levelColors[i1 + 6], GameTables.levelColors[i1 + 7], GameTables.levelColors[i1 + 8]);
        else
            buildGradient(30, 30, 30, 30, 30, 30, GameTables.levelColors[i1 + 6], GameTables.levelColors[i1 + 7], GameTables.levelColors[i1 + 8]);
        for(int i = 0; i < 4; i++) {
            pointerState[i] = 0;
            penaltyTimes[i] = 0;
        }
    }

    // Fills 13 colours: six steps from the first colour to the second, then on towards the third
    private void buildGradient(int r0, int g0, int b0, int r1, int g1, int b1, int r2, int g2, int b2) {
        int red = r0 << 8;
        int green = g0 << 8;
        int blue = b0 << 8;
        int endRed = r2 << 8;
        int endGreen = g2 << 8;
        int endBlue = b2 << 8;
        int midRed = r1 << 8;
        int midGreen = g1 << 8;
        int midBlue = b1 << 8;
        // The 8.8 steps truncate. For 120 to 140 the delta is 5120 / 6 = 853, so band 6 is 139
        // rather than 140.
        int redDelta = (midRed - red) / 6;
        int greenDelta = (midGreen - green) / 6;
        int blueDelta = (midBlue - blue) / 6;
        for(int i = 0; i < 13; i++) {

            colorBands[0][i] = ((red >> 8) << 16) + ((green >> 8) << 8) + (blue >> 8);

            red+= redDelta;
            green+= greenDelta;
            blue+= blueDelta;
            if(i == 5) {
                redDelta = (endRed - red) / 6;
                greenDelta = (endGreen - green) / 6;
                blueDelta = (endBlue - blue) / 6;
            }
        }
    }

    // Integer square root of the squared distance, found by counting up from the longer side
    public static final int approxDistance(int aX, int aY, int bX, int bY) {
        int i = (aY - bY) * (aY - bY);
        int j = (aX - bX) * (aX - bX);
        int k = i + j;
        int l = i <= j ? aX - bX : aY - bY;
        int i1;
        // The result is never shorter than the longer side, so counting starts there to keep the
        // loop short.
        for(i1 = l; i1 * i1 < k; i1++);
        return i1;
    }

    // Direction in degrees (0..359) from the first point to the second
    public static final int computeAngle(int i, int j, int k, int l) {
        int j1 = 0;
        int k1 = 0;
        int l1 = 0;
        int i2 = approxDistance(i, j, k, l);
        if(i2 != 0)
            j1 = ((i - k) * 1000) / i2;
        if(j1 < 0) {
            j1 = -j1;
            l1 = 1;
        }
        if(j1 >= GameTables.acosTable.length)
            j1 = GameTables.acosTable.length - 1;
        k1 = GameTables.acosTable[j1];
        if(l1 != 0)
            k1 = 180 - k1;
        if(j - l < 0)
            k1 = 360 - k1;
        // The differences are taken first minus second; the 180 turn makes the result point from
        // the first point towards the second.
        k1-= 180;
        if(k1 < 0)
            k1 += 360;
        return k1;
    }

    private void initTables() {
        int ai[] = {
            0, 25, 50, 75, 100, 150, 200, 272
        };
        int k3 = 0;
        int k4 = 0;
        int l4 = 0;
        int i5 = 0;
        for(int i = 0; i < 110; i++) {
            // Row pairs spread symmetrically around 175. At i = 100, k3 is 31000, giving 166 - 310
            // = -144 and 184 + 310 = 494.
            veh2d[0][i] = 166 - k3 / 100;
            veh2d[3][i] = 184 + k3 / 100;
            veh2d[1][i] = 158 - k4 / 100;
            veh2d[2][i] = 182 + k4 / 100;
            veh2d[4][i] = 170 - l4 / 100;
            veh2d[5][i] = 174 - i5 / 100;
            veh2d[6][i] = 166 - k3 / 100;
            veh2d[7][i] = 184 + k3 / 100;
            veh2d[8][i] = 158 - k3 / 70;
            veh2d[9][i] = 192 + k3 / 70;
            rowShift[i] = 0;
            k3+= 310;
            k4+= 330;
            l4+= 80;
            i5+= 75;
        }
        for(int j = 0; j < 1000; j++)
            distanceTable[j] = 0;
        int k5 = 233;
        for(int l3 = 0; l3 < GameTables.trackProfile.length; l3++) {
            distanceTable[k5] = GameTables.trackProfile[l3];
            k5++;
        }
        // This overwrites whatever the profile put at 470.
        distanceTable[470] = 110;
        // period is 233 plus the profile length. The 16 markers below are spaced by period / 16,
        // truncated, in << 4 units.
        period = k5;
        for(int k = 0; k < 16; k++)
            laneMarkers[k] = (k * (period / 16)) << 4;
        int j2 = 6000;
        int l1 = 1000;
        for(int i2 = 0; i2 < 110; i2++) {
            // Grows by 60 per row: 10 for row 0 and 6550 for row 109.
            rowDelay[i2] = l1 / 100;
            l1+= 1 * j2;
        }
        for(int j3 = 0; j3 < 110; j3++)
            edgeFlags[j3] = 0;
        for(int l2 = 0; l2 < checkpointTimes.length; l2++) {
            checkpointTimes[l2] = 0;
            flagTable[l2] = 0;
        }
    }
}
