import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that paints the race, its HUD, the sliding pause menu and the result tables.
 * keyCode and keyState hold the current key input; the latches stop one press from acting on every
 * frame.
 */
public class RaceCanvas extends FullCanvas {
    long baseTime;
    int lap;
    Image footerImage;
    int stepsDone;
    Image backgroundImage;
    int pendingSteps;
    public static int textIdxMain;
    long playTime;
    public static int keyState;
    int bonusPoints;
    public static int textIdxMode;
    int[] counts;
    int flag;
    long elapsedTime;
    int gearIndex;
    int[] entries;
    int[] slots;
    /**
     * 1 while the pause menu is open and 0 during play; key -7 toggles it and openPauseMenu sets
     * it.
     */
    int cooldown;
    int itemSelection;
    int keyLatch;
    int keyCode;
    int eventFlag;
    /**
     * Horizontal slide offset of the pause overlay: it grows by 20 up to 180 while paused and
     * falls by 60 once resumed.
     */
    int pauseFrames;
    int[] scoreValues;
    int menuCursor;
    int[] ranking;
    public static int textIdxHeader;
    int dialogState;
    int screenWidth;
    public static int textIdxTitle;
    int hitCount;
    int screenHeight;
    int carCount2;
    long baseTime2;
    public static int textIdxAlt;
    long bestLap;
    public static int textIdxBest;
    long deadline;
    int[] hiddenFlags;
    String[] labels;
    public static int textIdxNext;
    long bestTime;
    public static int frameCounter2;
    long bestScore;
    int[] levelScores;
    byte difficulty2;
    short[] sinTable;
    int[] laneValues;
    public static int menuCountMain;
    int[] ballIndex;
    int[] carDistances;
    public static int menuCountA;
    public static int helpTextIdx;
    public static int textIdxExit;
    public static int hintTextIdx;
    int[] phaseAccum;
    public static int textIdxLevel;
    int currentLane;
    public static int subtitleIdx;
    /**
     * Start-light countdown in frames. While nonzero the lights are drawn instead of the HUD and
     * the lap timer shows zero.
     */
    int brakeLock;
    int deathTics;
    public static int menuCountB;
    public static int textIdxBase;
    public static int playerNameBase;
    int previousLevel;
    int[] difficultyTable;
    short[] cosTable;
    char[] nameBuffer;
    public static int textIdxBack;
    int speedLimit;
    int[] bonus2;
    int gameMode;
    int levelIndex;
    int[] events;
    Image dialImage;
    int[] laneOffsets;
    int currentTextIdx;
    int crashCount;
    int[] laneOffsetsY;
    Image[] tiltImages;
    int difficulty;
    int actionLatch;
    int[] carActive;
    public static int textIdxWin;
    int cycleLength;
    Image[] levelImages;
    public static int screenState;
    long nextEvent;
    int eventIndex;
    int bonusPending;
    int baseY;
    int phase2;
    int index;
    Image backgroundImage2;
    int charIndex;
    static final int BACK_INDEX = 14;
    public static int menuCountC;
    int[] speed;

    /**
     * Chooses one screen per frame: the results table once the race is finished and the player's
     * car has stopped, then the pause overlay, then its slide-out, then the live HUD and map. Each
     * screen returns early, so only one is drawn.
     */
    private void paintGame(Graphics graphics) {
        // A nonzero nextEvent marks a finished race. The table waits until speed[0] has dropped to
        // zero.
        if (this.nextEvent > 0L && this.speed[0] == 0) {

            if (this.gameMode == 1 && this.itemSelection == 0) {
                this.initRace(17);
                this.currentLane = this.deathTics;
                return;
            }

            if (this.gameMode == 3) {
                addTimeEntry(String.valueOf(this.nameBuffer), (int) this.bestLap);
                this.initRace(20);
                return;
            }

            graphics.drawImage(this.backgroundImage, 0, 0, 0);
            graphics.drawImage(this.footerImage, 0, this.screenHeight - this.footerImage.getHeight(), 0);
            graphics.setFont(Font.getFont(64, 1, 8));
            if (this.gameMode == 2) {
                graphics.setColor(0);
                graphics.fillRect(0, 48, 176, 120);
                drawOutlinedText(graphics, this.labels[textIdxLevel], 10, 2, 16777215);
                drawLabel(graphics, this.labels[playerNameBase + this.levelIndex], 10, 16, 16777215);
                for (int i = 0; i < 5; i++) {
                    drawLabel(graphics, this.labels[textIdxBase + i], 6, 54 + i * 14, 16777215);
                    drawLabel(graphics, "".concat(String.valueOf(String.valueOf(this.bonus2[i]))), 136, 54 + i * 14, 16777215);
                }

                drawLabel(graphics, this.labels[textIdxNext], 26, 144, 16777215);
                drawLabel(graphics, "".concat(String.valueOf(String.valueOf(this.levelScores[this.levelIndex]))), 116,
                        144, 16777215);
                // Nothing is recorded until key -7 is pressed with the action latch clear, so this
                // screen stays up until then.
                if (keyCode != -7 || actionLatch != 0) {
                    return;
                }
                addNewRecord(String.valueOf(this.nameBuffer), this.levelScores[this.levelIndex]);
                this.initRace(4);
                return;
            }

            if (this.bonusPending > 0) {
                // Level 8 is the last one (levels 0..8), so it gets its own heading.
                if (this.levelIndex == 8) {
                    drawOutlinedText(graphics, this.labels[textIdxWin], 10, 2, 16777215);
                } else {
                    drawOutlinedText(graphics, this.labels[textIdxAlt], 10, 2, 16777215);
                }

            } else if (this.gameMode == 1 && this.itemSelection == 1) {
                drawOutlinedText(graphics, this.labels[textIdxMode], 10, 2, 16777215);
            } else {
                drawOutlinedText(graphics, this.labels[textIdxMain], 10, 2, 16777215);
            }

            drawLabel(graphics, this.labels[playerNameBase + this.levelIndex], 10, 16, 16777215);
            if (this.gameMode != 1 || this.itemSelection != 2) {
                drawLabel(graphics, this.labels[helpTextIdx], 144, 188, 16777215);
            }

            graphics.setFont(Font.getFont(64, 0, 8));
            // index of the next rival name to list, skipping the player's own entry
            int driverIdx = 0;
            // Eight rows, one per car. Row i shows place i.
            for (int i = 1; i < 9; i++) {
                graphics.setColor(8388608);
                graphics.fillRect(2, 30 + i * 16, 14, 14);
                drawLabel(graphics, "".concat(String.valueOf(String.valueOf(i))), 6, 32 + i * 16, 16777215);
                graphics.setColor(0);
                graphics.fillRect(20, 30 + i * 16, 112, 14);
                graphics.fillRect(134, 30 + i * 16, 40, 14);
                if (this.bonusPending > 0) {
                    if (this.ranking[i - 1] == 0) {
                        drawLabel(graphics, String.valueOf(this.nameBuffer), 23, 32 + i * 16, 16777215);
                        // Remembers the row where the player's own name was listed.
                        this.gearIndex = i;
                    } else {
                        drawLabel(graphics, RaceData.driverNames[this.ranking[i - 1]], 23, 32 + i * 16, 16777215);
                    }

                    drawLabel(graphics, "".concat(String.valueOf(String.valueOf(this.scoreValues[this.ranking[i - 1]]))),
                            136, 32 + i * 16, 16776960);
                } else if (i == this.currentLane) {
                    // Blinks the player's row: it is drawn while the low 8 bits of baseTime are
                    // below 128, which is half of every 256-unit period.
                    if ((this.baseTime & 255L) < 128L) {
                        if (this.gameMode == 0) {
                            drawLabel(graphics, RaceData.driverNames[this.currentTextIdx], 23, 32 + i * 16, 16777215);
                        } else {
                            drawLabel(graphics, String.valueOf(this.nameBuffer), 23, 32 + i * 16, 16777215);
                        }

                        if (this.gameMode == 1 && this.itemSelection == 2) {
                            drawLabel(graphics, "".concat(String.valueOf(String.valueOf(RaceData.pointsTable[this.currentLane - 1]))), 136, 32 + i * 16, 16776960);
                        } else {
                            drawLabel(graphics, "".concat(String.valueOf(String.valueOf(formatTime(this.bestLap)))), 136, 32 + i * 16, 16776960);
                        }
                    }
                } else {
                    // Skips the index that belongs to the player: currentTextIdx in mode 0, entry
                    // 0 in mode 1. Each rival index is then used once, in order.
                    if ((this.currentTextIdx == driverIdx && this.gameMode == 0) || (this.gameMode == 1 && driverIdx == 0)) {
                        ++driverIdx;
                    }

                    drawLabel(graphics, RaceData.driverNames[driverIdx], 23, 32 + i * 16, 16777215);
                    if (this.gameMode == 1 && this.itemSelection == 2) {
                        drawLabel(graphics, "".concat(String.valueOf(String.valueOf(RaceData.pointsTable[i - 1]))), 136, 32 + i * 16, 16776960);
                    } else {
                        drawLabel(graphics, "".concat(String.valueOf(String.valueOf(formatTime((long) this.laneValues[i - 1])))), 136, 32 + i * 16, 16776960);
                    }

                    ++driverIdx;
                }
            }

            if (keyCode == -7 && actionLatch == 0) {
                // Set so a held key cannot trigger this again on the next frame.
                actionLatch = 1;
                if (gameMode == 0) {
                    initRace(5);
                    this.stopSound();
                    return;
                }

                if (this.gameMode == 1 && this.itemSelection == 2) {
                    // The first press only switches the table to the ranking view (bonusPending >
                    // 0). The second press moves on.
                    if (this.bonusPending == 0) {
                        this.bonusPending = 1;
                        return;
                    }

                    this.bonusPoints = 0;
                    // Bonus for the first three places: 1st gives 3, 2nd gives 2, 3rd gives 1, any
                    // other place gives 0.
                    if (this.currentLane < 4) {
                        this.bonusPoints = 4 - this.currentLane;
                    }

                    this.pendingSteps = this.bonusPoints;
                    this.stepsDone = 0;
                    if (this.bonusPoints > 0) {
                        this.index = 1;
                        this.initRace(15);
                    } else {
                        this.initRace(17);
                    }

                    this.levelIndex++;
                    this.lap++;
                    // frameCounter2 & 3 picks one of the first four difficultyTable entries.
                    this.difficulty = this.difficultyTable[frameCounter2 & 3];
                    this.eventFlag = 0;
                    this.itemSelection = 0;
                    this.deathTics = 8;
                    this.currentLane = 8;
                    // Past the ninth level the run is over, so the race state is reset.
                    if (this.levelIndex > 8) {
                        this.resetRace();
                        this.initRace(5);
                        this.stopSound();
                    }
                } else {
                    if (this.gameMode == 1 && this.itemSelection == 1) {
                        this.initRace(17);
                    }

                }
            }
            return;
        }

        // keyLatch keeps a held -7 from toggling pause every frame. It clears only when no key is
        // reported.
        if (keyCode == -7 && keyLatch == 0) {
            cooldown = 1 - cooldown;
            keyLatch = 1;
            if (cooldown == 1) {
                openPauseMenu();
            } else {
                updateElapsed();
            }
        }

        if (keyCode == 0) {
            keyLatch = 0;
        }

        // The overlay slides in from x = 180 in steps of 20. The menu is drawn and accepts input
        // only once pauseFrames reaches 180.
        if (cooldown == 1) {
            graphics.drawImage(backgroundImage, 180 - pauseFrames, 0, 0);
            graphics.drawImage(footerImage, 180 - pauseFrames, screenHeight - footerImage.getHeight(), 0);
            graphics.setFont(Font.getFont(64, 1, 8));
            drawLabel(graphics, labels[textIdxHeader], 190 - pauseFrames, 16, 16777215);
            drawLabel(graphics, labels[textIdxExit], 188 - pauseFrames, 188, 16777215);
            if (pauseFrames < 180) {
                pauseFrames += 20;
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 60, 176, 70);
                // Highest cursor index: two entries by default, three for the longer menu.
                int maxCursor = 1;
                // dialogState 1 and 2 are confirmation dialogs. Option 0 of hitCount confirms, and
                // any other option closes the dialog.
                if (dialogState > 0) {
                    drawCenteredText(graphics, labels[hintTextIdx], 64, 16777215);
                    if (dialogState == 1) {
                        if ((keyCode == -5 || keyCode == -6) && actionLatch == 0) {
                            if (hitCount == 0) {
                                if (gameMode == 0) {
                                    initRace(6);
                                } else if (itemSelection == 1) {
                                    // Ends the race the same way a finish does: nextEvent becomes
                                    // nonzero and the pause closes.
                                    nextEvent = baseTime + 5000L;
                                    cooldown = 0;
                                    computeRank();
                                    initRows();
                                } else if (gameMode == 3) {
                                    addTimeEntry(String.valueOf(nameBuffer),
                                            (int) bestLap);
                                    initRace(20);
                                } else if (gameMode == 2) {
                                    initRace(18);
                                } else {
                                    currentLane = deathTics;
                                    initRace(17);
                                }
                            } else {
                                dialogState = 0;
                                actionLatch = 1;
                            }
                        }
                        drawCenteredText(graphics, labels[subtitleIdx], 78, 16777215);
                    } else {
                        if ((keyCode == -5 || keyCode == -6) && actionLatch == 0) {
                            actionLatch = 1;
                            if (hitCount == 0) {
                                if (gameMode == 0) {
                                    currentLane = 8;
                                } else {
                                    currentLane = deathTics;
                                }
                                // initGame replaces the whole state, so nothing more is drawn this
                                // frame.
                                initGame(graphics);

                                return;
                            }

                            dialogState = 0;
                            actionLatch = 1;
                        }
                        drawCenteredText(graphics, labels[textIdxBack], 78, 16777215);
                    }

                    hitCount = drawMenuItems(graphics, hitCount, menuCountB, 2, 74, 90, 16);
                } else if (gameMode == 1 && itemSelection == 0) {
                    menuCursor = drawMenuItems(graphics, menuCursor, menuCountA, 2, 8, 72, 16);
                } else if (gameMode == 1 && itemSelection == 1) {
                    menuCursor = drawMenuItems(graphics, menuCursor, menuCountC, 2, 8, 72, 16);
                } else if ((gameMode == 1 && itemSelection == 2) || gameMode == 0 || gameMode >= 2) {
                    menuCursor = drawMenuItems(graphics, menuCursor, menuCountMain, 3, 8, 64, 16);
                    maxCursor = 2;
                }

                if (actionLatch == 0) {
                    // Key bit 4 moves the cursor forward and bit 8 moves it back, clamped to
                    // 0..maxCursor.
                    if ((keyState & 4) == 4) {
                        if (menuCursor < maxCursor) {
                            ++menuCursor;
                        }
                        actionLatch = 1;
                    }

                    if ((keyState & 8) == 8) {
                        if (menuCursor > 0) {
                            --menuCursor;
                        }
                        actionLatch = 1;
                    }

                    if (keyCode == -5 || keyCode == -6) {
                        if (menuCursor == 0) {
                            // Adds the paused span to playTime. elapsedTime was set on pausing, so
                            // pausing at 10000 and resuming at 13500 adds 3500.
                            playTime += baseTime - elapsedTime;
                            cooldown = 0;
                        }
                        if (menuCursor == 1 && gameMode == 1 && itemSelection < 2) {
                            dialogState = 1;
                        }
                        if (menuCursor == 2 && ((gameMode == 1 && itemSelection == 2) ||
                                gameMode == 0 || gameMode >= 2)) {
                            dialogState = 1;
                        }
                        if (menuCursor == 1 && ((gameMode == 1 && itemSelection == 2) ||
                                gameMode == 0 || gameMode >= 2)) {
                            dialogState = 2;
                        }
                        actionLatch = 1;
                    }
                }

                if (keyCode == 0) {
                    actionLatch = 0;
                }
            }
            return;
        }

        // Slide-out: 180 reaches 0 in three frames. The race itself is not drawn until it is done.
        if (pauseFrames > 0) {
            graphics.drawImage(backgroundImage, 180 - pauseFrames, 0, 0);
            graphics.drawImage(footerImage, 180 - pauseFrames, screenHeight - footerImage.getHeight(), 0);
            pauseFrames -= 60;
            return;
        }

        // Rivals' distances are raised by rankOffset when ranked. Raw distances are compared only
        // while the player is under 1000 and eventFlag is 0.
        int rankOffset = 65036;
        if (carDistances[0] < 1000 && eventFlag == 0) {
            rankOffset = 0;
        }

        if (brakeLock == 0) {
            previousLevel = currentLane;
            if (nextEvent == 0L) {
                // Starts at first place and drops one place for each of the seven rivals at or
                // ahead of the player. Ties count against the player, so the range is 1..8.
                int position = 1;

                for (int i = 1; i < 8; i++) {
                    if (carDistances[i] + rankOffset >= carDistances[0]) {
                        ++position;
                    }
                }

                // A nonzero speedLimit holds the shown place and counts down first.
                if (speedLimit == 0) {
                    currentLane = position;
                } else {
                    --speedLimit;
                }

                // Outside the carCount2 hold, gaining a place (a smaller number) queues event 2.
                if (carCount2 == 0) {
                    if (currentLane < previousLevel) {
                        queueEvent(2, 25);
                    }
                } else {
                    --carCount2;
                }
            }
            graphics.drawImage(dialImage, 137, 169, 0);
            graphics.setFont(Font.getFont(64, 0, 8));
            drawLabel(graphics, "".concat(String.valueOf(String.valueOf(speed[0] >> 1))), 147, 193, 16757760);
            // speedometer needle angle in degrees, clamped past a full turn
            int degree = 150 + (speed[0] >> 1);
            if (degree >= 360) {
                degree -= 360;
                if (degree > 30) {
                    degree = 30;
                }
            }
            graphics.setColor(16728128);
            // Table values are divided by 16 to get the needle length in pixels.
            graphics.drawLine(156, 189, 156 + this.cosTable[degree] / 16, 189 + this.sinTable[degree] / 16);
            if ((this.gameMode != 1 || this.itemSelection != 0)) {
                if ((this.gameMode == 1 && this.itemSelection == 1) || this.gameMode == 2) {
                    graphics.setColor(0);
                    graphics.fillRect(2, 2, 90, 28);
                    drawLabel(graphics, this.labels[textIdxTitle], 3, 3, 16777215);
                    if (this.gameMode == 2) {
                        // In this mode bestScore is a time limit and bestScore - baseTime is the
                        // time left. Once it is passed the limit is pulled up to now, so the
                        // display stops at zero, and the race is finished only once.
                        if (this.baseTime > this.bestScore) {
                            this.bestScore = this.baseTime;
                            if (this.nextEvent == 0L) {
                                this.nextEvent = this.baseTime + 5000L;
                                // Clears only the first six entries of bonus2 and carActive.
                                for (int i = 0; i < 6; ++i) {
                                    this.bonus2[i] = 0;
                                    this.carActive[i] = 0;
                                }

                                this.levelScores[this.levelIndex] = 0;
                            }
                        }

                        drawLabel(graphics, "".concat(String.valueOf(String.valueOf(formatTime(this.bestScore -
                                this.baseTime)))), 3, 16, 16776960);
                        drawHeader(graphics, 30);
                        graphics.setColor(0);
                        graphics.fillRect(104, 2, 70, 32);
                        drawLabel(graphics, this.labels[textIdxBest], 108, 4, 16777215);
                        drawLabel(graphics, "".concat(String.valueOf(String.valueOf(this.levelScores[this.levelIndex]))), 108, 20, 16776960);
                        if (this.nextEvent == 0L) {
                            this.drawLabels(graphics);
                        }
                    } else {
                        // Same time-limit handling as above, using bestTime.
                        if (this.baseTime > this.bestTime) {
                            this.bestTime = this.baseTime;
                            if (this.nextEvent == 0L) {
                                this.nextEvent = this.baseTime + 5000L;
                                this.computeRank();
                                this.initRows();
                            }
                        }

                        drawLabel(graphics, "".concat(String.valueOf(String.valueOf(this.formatTime(this.bestTime - this.baseTime)))), 3, 16, 16776960);
                    }
                } else if (this.gameMode != 3) {
                    this.drawHeader(graphics, 0);
                }
            }

            if (this.gameMode != 2) {
                graphics.setColor(36, 57, 73);
                graphics.fillRect(108, 2, 66, 36);
                graphics.fillRect(108, 40, 66, 24);
                if (this.difficulty2 == 1) {
                    drawLabel(graphics, "", 110, 3, 16777215);
                    drawLabel(graphics, "", 110, 41, 16777215);
                } else {
                    drawLabel(graphics, "当前圈", 110, 3, 16777215);
                    drawLabel(graphics, "最快圈", 110, 41, 16777215);
                }

                graphics.setColor(48, 80, 120);
                graphics.drawLine(108, 14, 173, 14);
                graphics.drawLine(108, 52, 173, 52);
                // The current-lap time counts from baseTime2, which is set when the start lights
                // finish.
                if (this.brakeLock == 0) {
                    drawLabel(graphics, "".concat(String.valueOf(String.valueOf(formatTime(this.baseTime - this.baseTime2)))), 136, 16, 16776960);
                } else {
                    drawLabel(graphics, "".concat(String.valueOf(String.valueOf(formatTime(0L)))), 136, 16, 16776960);
                }

                if (this.bestLap > 0L) {
                    // a freshly set best lap blinks until the deadline passes
                    if (this.deadline <= this.baseTime || (this.baseTime & 0x1ffL) >= 256L) {
                        drawLabel(graphics, "".concat(String.valueOf(String.valueOf(formatTime(this.bestLap)))), 136, 52, 16776960);
                    }
                } else {
                    drawLabel(graphics, "--:--:--", 134, 52, 16776960);
                }
            }
        } else {
            graphics.setColor(16777215);
            graphics.fillRect(60, 60, 56, 56);
            graphics.setColor(6316128);
            graphics.fillRect(62, 62, 52, 52);
            graphics.setColor(0);
            graphics.fillRect(76, 64, 26, 48);
            // While brakeLock > 10 the top light gets 6 × 0x100000 more red and the bottom light 6
            // × 0x1000 less green. For example, 6291456 becomes 0xC00000 and 45056 becomes 0x5000.
            int dim = 0;
            if (this.brakeLock > 10) {
                dim = 6;
            }

            graphics.setColor(6291456 + dim * 1048576);
            graphics.fillArc(82, 66, 14, 14, 0, 360);
            graphics.setColor(10420224 + dim * 1048576);
            graphics.fillArc(85, 68, 8, 8, 0, 360);
            graphics.setColor(6299648);
            graphics.fillArc(82, 82, 14, 14, 0, 360);
            graphics.setColor(8404992);
            graphics.fillArc(85, 84, 8, 8, 0, 360);
            graphics.setColor(45056 - dim * 4096);
            graphics.fillArc(82, 98, 14, 14, 0, 360);
            graphics.setColor(61440 - dim * 4096);
            graphics.fillArc(85, 100, 8, 8, 0, 360);
            // On the frame it reaches zero, the lap timer starts from now.
            --this.brakeLock;
            if (this.brakeLock == 0) {
                this.baseTime2 = this.baseTime;
            }
        }

        // x,y pairs for each level's map image, nine levels. levelIndex must stay within 0..8.
        int[] mapPositions = new int[]{4, 180, 4, 162, 4, 150, 4, 166, 4, 166, 4, 166, 4, 156, 4, 160, 4, 152};
        graphics.drawImage(this.levelImages[this.levelIndex], mapPositions[this.levelIndex << 1], mapPositions[(this.levelIndex << 1) + 1], 0);
        int[] carColors = new int[]{16711680, 65280, 255, 16763904, 33023, 16711935, 8421504, 14721120};

        // Drawn from car 7 down to car 0, so the player's marker is painted last and on top. It
        // alternates between a 5×5 and a 3×3 square.
        for (int car = 7; car >= 0; --car) {
            graphics.setColor(0);
            graphics.fillRect(mapPositions[this.levelIndex << 1] + this.laneOffsets[this.ballIndex[car]] - 2, mapPositions[(this.levelIndex << 1) + 1] + this.laneOffsetsY[this.ballIndex[car]] - 2, 5, 5);
            graphics.setColor(carColors[car]);
            if ((this.baseTime & 255L) < 128L && car == 0) {
                graphics.fillRect(mapPositions[this.levelIndex << 1] + this.laneOffsets[this.ballIndex[car]] - 2, mapPositions[(this.levelIndex << 1) + 1] + this.laneOffsetsY[this.ballIndex[car]] - 2, 5, 5);
            } else {
                graphics.fillRect(mapPositions[this.levelIndex << 1] + this.laneOffsets[this.ballIndex[car]] - 1, mapPositions[(this.levelIndex << 1) + 1] + this.laneOffsetsY[this.ballIndex[car]] - 1, 3, 3);
            }

            // Each 1500 of accumulated speed moves a car one point along the map path, with the
            // remainder kept. At most one point is taken per frame. For example, speed 300 moves
            // one point every five frames.
            this.phaseAccum[car] += this.speed[car];
            if (this.phaseAccum[car] >= 1500) {
                this.phaseAccum[car] -= 1500;
                this.ballIndex[car]++;
                // Reaching cycleLength wraps to point 0. For the player this restarts the event
                // sequence and spawns the pattern of events[0].
                if (this.ballIndex[car] == this.cycleLength) {
                    this.ballIndex[car] = 0;
                    if (car == 0) {
                        this.phase2 = 0;
                        this.eventIndex = 0;
                        this.charIndex = 0;
                        for (int i = 0; i < RaceData.spawnPatterns[this.events[this.eventIndex]].length; i += 3) {
                            // + binds tighter than <<, so this is (baseY + offset) << 4. For
                            // example, baseY 10 and offset 2 give 192.
                            this.addSprite(RaceData.spawnPatterns[this.events[this.eventIndex]][i],
                                    this.baseY + RaceData.spawnPatterns[this.events[this.eventIndex]][i + 1] << 4,
                                    RaceData.spawnPatterns[this.events[this.eventIndex]][i + 2]);
                        }
                    }
                }
            }
        }

        if (this.crashCount != 0) {
            graphics.setColor(0);
            graphics.fillRect(79, 67, 18, 22);
            graphics.setColor(16777215);
            graphics.fillRect(80, 68, 16, 20);
            int tiltFrame = 0;
            // Negative crashCount picks frames 0..2 and positive picks 3..5, with larger
            // magnitudes at the outer frames. Zero skips this block.
            if (this.crashCount <= -100) {
                tiltFrame = 0;
            } else if (this.crashCount <= -60) {
                tiltFrame = 1;
            } else if (this.crashCount < 0) {
                tiltFrame = 2;
            } else if (this.crashCount >= 100) {
                tiltFrame = 5;
            } else if (this.crashCount >= 60) {
                tiltFrame = 4;
            } else if (this.crashCount > 0) {
                tiltFrame = 3;
            }

            // The tilt image is a strip of 12-pixel-wide frames. The clip shows only the selected
            // frame.
            graphics.setClip(82, 70, 12, 16);
            graphics.drawImage(this.tiltImages[0], 82 - tiltFrame * 12, 70, 0);
            // Restores the full-screen clip, or later drawing would be cut to the frame box.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

    }

    /**
     * When the canvas is hidden during play (screenState 3) and not already paused, it is paused.
     * In screenState 0, Car.running is cleared.
     */
    protected final void hideNotify() {
        if (screenState == 3 && cooldown == 0) {
            openPauseMenu();
        }
        if (screenState == 0) {
            Car.running = false;
        }
    }

    /**
     * Stores the pause start so resuming can add the paused span to playTime. It restarts the
     * slide-in from 0 with the cursor on the first entry.
     */
    private void openPauseMenu() {
        cooldown = 1;
        elapsedTime = baseTime;

        for (int i = 0; i < 4; i++) {
            hiddenFlags[i] = 0;
        }

        pauseFrames = 0;
        menuCursor = 0;
        stopSound();
    }
}
