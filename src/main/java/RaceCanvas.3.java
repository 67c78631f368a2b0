import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose paint work is a per-frame state machine on screenState. Key bits 1 and
 * 2 step a selection back and forward; 4 and 8 move up and down.
 */
public class RaceCanvas extends FullCanvas {
  static final int NONE_INDEX = 25;
  static final int BACK_INDEX = 14;

  static final int STATE_PRELOAD = -1;
  static final int STATE_LOADING = 0;
  static final int STATE_INTRO = 1;
  static final int STATE_SCROLL_TEXT = 2;
  static final int STATE_IN_GAME = 3;
  static final int STATE_RANKING_VIEW = 4;
  static final int STATE_MAIN_MENU = 5;
  static final int STATE_ADVENTURE_MENU = 6;
  static final int STATE_QUICK_MENU = 7;
  static final int STATE_CHARACTER_MENU = 8;
  static final int STATE_NAME_MENU = 9;
  static final int STATE_EDIT_SURNAME = 10;
  static final int STATE_EDIT_GIVEN_NAME = 11;
  static final int STATE_HELP_PAGE = 12;
  static final int STATE_CREDITS_PAGE = 13;
  static final int STATE_SETTINGS_PAGE = 14;
  static final int STATE_SETTINGS_SUB = 15;
  static final int STATE_SIZE_CUSTOM = 16;
  static final int STATE_SIZE_ADV = 17;
  static final int STATE_MODE_MENU = 18;
  static final int STATE_LOBBY = 19;
  static final int STATE_LOBBY_RANKING = 20;
  static final int STATE_EXTRA_MENU = 21;
  static final int STATE_LANGUAGE_MENU = 22;
  static final int STATE_SETTINGS_MENU = 23;
  static final int STATE_SPLASH = 24;

  Image arrowImage;
  Image portraitImage;
  Image backgroundImage2;
  Image splashImage;
  Image grassImage;
  Image buffer = null;
  Image arrowImage2;
  Image overlayImage;
  Image introImage;
  Image[] bodyFrames;
  Image[] levelImages;

  /**
   * Static, so all instances share the current screen.
   */
  public static int screenState;
  int loadProgress;
  int frameCounter;
  private boolean initialized;
  boolean selected;
  long baseTime;
  long playTime;
  long transitionEnd;

  public static int keyState;
  int keyCode;
  int gameAction;
  int currentTextIdx;
  int maxCount;
  int scrollOffset2;
  int scrollDelta;
  public static int frameCounter2;
  int choiceIndex;
  int lap;
  int eventFlag;
  long elapsedTime;
  long bestLap;
  int actionLatch;
  char[] nameBuffer;
  char[] altNameBuffer;
  int nameLength;
  int scrollPos;
  int scrollOffset;
  int cursorPos;
  int pendingChoice;
  int hitCount;
  int soundOn;
  int itemSelection;
  int waitTicks;
  int newChoice;
  int selectedSlot;
  int savedChoice;
  int pageIndex;
  int index;
  int pendingSteps;
  int[] stageTimes;
  int[] rowStats;
  int delayCounter;
  int levelIndex;
  int currentLane;
  int[] speed;
  int difficulty;
  int bonus;
  int bonusPoints;
  byte difficulty2;
  int[] flagTable;
  int lean;
  int[] scrollPositions;
  int[] laneSpeeds;
  int[] laneOffsets;
  int cooldown;
  int gameMode;
  String statusText;
  int baseline;
  int baseIndex;
  int baseX;
  int cameraY;
  int pendingCount;
  int[][] colorBands;
  int subState;
  int settingsChoice;
  int allowedLevel;
  int gamePaused;
  int screenWidth;
  int screenHeight;
  String[] labels;
  int[] hiddenFlags;
  int[] levelScores;
  int[] unlockFlags;
  int[] difficultyTable;
  static public int titleIndex;
  static public int subtitleIdx;
  public static int labelBase;
  public static int genderTextBase;
  public static int classTextBase;
  public static int moveTextBase;
  public static int colorTextBase;
  public static int playerNameBase;
  public static int saveTextIdx;
  public static int priceTextIdx;
  public static int menuTextBase;
  public static int warningTextBase;
  public static int beginTextBase;
  public static int titleTextIdx;
  public static int themeIndex;
  public static int helpTextIdx;
  public static int hintTextIdx;
  public static int keyLabelBase;
  public static int cancelTextBase;
  public static int helpLabelBase;
  public static int nameLabelBase;
  public static int hintLabelBase;
  public static int creditTextBase;
  public static int endTextBase;
  public static int avatarTextBase;
  public static int noticeTextBase;
  public static int confirmTextBase;
  public static int itemNameBase;
  public static int totalTextBase;
  public static int itemTitleBase;
  public static int statLabelBase;
  public static int rangeBase;
  public static int lobbyMenuBase;
  public static int choiceTextBase;
  public static int listTextBase;
  public static int lockedIndex;
  public static int optionBase;
  public static int menuCountB;
  public static int statTextBase;
  public static int buttonBase;
  public static int nameInputBase;
  public static int pageCountBase;
  public static int optionBase2;
  public static int itemTextBase;
  public static int savePromptIdx;
  int dialogStage;

  DirectGraphics directGraphics;
  SaveData flow;

  private void paintState(Graphics graphics) {
    int i = 0;
    // Nothing is painted until initialization has finished.
    if (!initialized) {
      return;
    }
    // Proportional, bold, small font. The loading screen below switches to large, and some pages
    // to plain.
    graphics.setFont(Font.getFont(64, 1, 8));
    // The DirectGraphics wrapper is fetched again each paint because it belongs to this Graphics.
    directGraphics = DirectUtils.getDirectGraphics(graphics);
    // playTime is subtracted so that every timer in this method runs on a shifted clock.
    baseTime = System.currentTimeMillis() - playTime;

    switch (screenState) {
      case STATE_PRELOAD:
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(buffer, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        if (frameCounter > 30) {
          flow.syncLanguage(this, 1);
          screenState = STATE_LOADING;
          // The preload image is dropped once the loading screen takes over.
          buffer = null;
          // Replaces the labels with the table loaded for the current language. labels must be at
          // least as long as StringTable.texts.
          for (i = 0; i < StringTable.texts.length; i++) {
            labels[i] = StringTable.texts[i];
          }
          frameCounter = 0;
        }
        frameCounter++;
        break;
      case STATE_LOADING:
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        graphics.setFont(Font.getFont(64, 1, 16));
        graphics.setColor(87, 187, 231);
        // The bar width is p + p/2 + p/4, about 1.75 * p. At the final step, p = 86 gives 86 + 43
        // + 21 = 150 px, inside the 158 px frame drawn below.
        graphics.fillRect(9 + 1, 107, loadProgress + (loadProgress >> 1) + (loadProgress >> 2), 5);
        drawLabel(graphics, "加载中", 60, 60, 0);
        drawLabel(graphics, "", 116, 60, 0xc00000);
        graphics.setFont(Font.getFont(64, 1, 8));
        graphics.setFont(Font.getFont(64, 0, 8));
        drawLabel(graphics, statusText, 6, 190, 0);
        graphics.drawRect(9, 106, 158, 5);
        graphics.drawRect(8, 105, 160, 7);
        // loadImage is called with each step 0..85, one per frame. The switch to the intro happens
        // only when the counter is exactly 86.
        if (loadProgress < 86) {
          flow.loadImage(this, loadProgress);
          loadProgress++;
          break;
        }
        if (loadProgress != 86) {
          break;
        }
        try {
          screenState = STATE_INTRO;
          // The intro ends 5000 ms later, or earlier on any new key press (see the condition
          // below, where && binds before ||).
          transitionEnd = baseTime + 5000L;
        } catch (Exception err) {
          break;
        }
        break;
      case STATE_INTRO:
        graphics.drawImage(introImage, 0, 0, 0);
        if (cooldown == 0 && keyCode != 0 || transitionEnd < baseTime) {
          initRace(STATE_MAIN_MENU);
          stopSound();
        }
        break;
      case STATE_SCROLL_TEXT: {
        // These three tables are indexed by difficulty2, so difficulty2 must be 0..4.
        int[] menuOffset = {490, 530, 600, 580, 580};
        int[] menuWidth = {-42, -45, -50, -50, -50};
        int[] visibleCount = {36, 36, 42, 42, 42};
        paintMenu(graphics, 1, 0, 0);

        drawLabel(graphics, labels[themeIndex], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        int step = 0;
        for (i = 0; i < 7; i++) {
          int x = 50 + menuOffset[difficulty2] + scrollDelta * 14 + i * 30;
          drawOutlinedText(graphics, labels[optionBase + i], x, 0xe0e0e0);
          drawOutlinedText(graphics, labels[optionBase2 + i], x + 14, 0xffffff);
          step++;
        }
        for (i = 0; i < visibleCount[difficulty2]; i++) {
          drawOutlinedText(graphics, labels[listTextBase + i], 50 + scrollDelta * 14 + i * 14, 0xffffff);
        }

        if (cooldown == 0) {
          // Set on every input frame here, even without a key. It is cleared again at the end when
          // no key is down.
          cooldown = 1;
          if (keyCode == -7) {
            initRace(STATE_MAIN_MENU);
            stopSound();
          }
          // scrollDelta ranges from menuWidth[difficulty2] up to 0. For difficulty2 = 0 that is
          // -42..0, and each step moves the text 14 px.
          if ((keyState & 4) == 4 && scrollDelta < 0) {
            scrollDelta++;
          }
          if ((keyState & 8) == 8 && scrollDelta > menuWidth[difficulty2]) {
            scrollDelta--;
          }
        }
        // The selector flags change at each end of the scroll range, so the end already reached is
        // marked differently.
        if (scrollDelta == 0) {
          drawSelector(graphics, 100, 0, 1);
          break;
        }
        if (scrollDelta == menuWidth[difficulty2]) {
          drawSelector(graphics, 100, 1, 0);
          break;
        }
        drawSelector(graphics, 100, 1, 1);
        break;
      }
      case STATE_IN_GAME: {
        if (gamePaused != 1) {
          startSound();
        }
        baseline = 88 + 44;
        // laneOffsets must have at least 81 entries. With laneOffsets[80] = 0, this gives (132 +
        // 30) / 3 - 45 = 9.
        int rollOffset = (baseline + 30 + laneOffsets[80]) / 3 - 45;
        // The background layer repeats every tiltOffset pixels. Each image is drawn at prefix and
        // again at prefix + tiltOffset so the strip never shows a gap.
        int tiltOffset = screenWidth * 2;
        // While paused, only paintGame runs. Script, track, car and physics updates are skipped,
        // so the race stands still.
        if (gamePaused == 1) {
          paintGame(graphics);
          break;
        }
        int cloudCount = 12;
        int skyProgress = 0;
        if (difficulty == 0) {
          scrollPositions[1] = scrollPositions[0];
          // Wraps values below -194 forward by 352, which is 2 * 176.
          if (scrollPositions[1] < -194) {
            scrollPositions[1] = scrollPositions[1] + 352;
          }
          // Mirrors the wrapped first layer position into the second layer (130 minus it). The
          // next lines fold skyProgress to |value - 88|: 60 gives 28, and 120 gives 32.
          scrollPositions[1] = 110 - scrollPositions[1] + 20;
          skyProgress = scrollPositions[1];
          if (skyProgress < 88) {
            skyProgress = 88 - skyProgress + 88;
          }
          skyProgress -= 88;
        }
        // sky drawn as horizontal colour bands, darkened by skyProgress
        for (int rowY = 110; rowY >= -2; rowY -= 10) {
          graphics.setColor(colorBands[0][cloudCount] - (skyProgress >> 2) * 0x010101);
          graphics.fillRect(0, rowY, 176, 10);
          graphics.drawLine(0, rowY + 11, 176, rowY + 11);
          graphics.drawLine(0, rowY + 13, 176, rowY + 13);
          cloudCount--;
        }
        int prefix = scrollPositions[0] + 80 + baseX;
        int prefix2 = scrollPositions[1] + 80 + baseX;
        graphics.drawImage(bodyFrames[levelIndex], prefix, baseline - rollOffset - bodyFrames[levelIndex].getHeight() + 9, 0);
        graphics.drawImage(bodyFrames[levelIndex], prefix + tiltOffset, baseline - rollOffset - bodyFrames[levelIndex].getHeight() + 9, 0);
        // Only levels above 0 draw the extra copies shifted by 176.
        if (levelIndex > 0) {
          graphics.drawImage(bodyFrames[levelIndex], prefix + 176, baseline - rollOffset - bodyFrames[levelIndex].getHeight() + 9, 0);
          graphics.drawImage(bodyFrames[levelIndex], prefix + 176 + tiltOffset, baseline - rollOffset - bodyFrames[levelIndex].getHeight() + 9, 0);
        }
        // On difficulty 0 the arc and grass are always drawn. On difficulty 1 they appear only
        // while prefix lies in one of three narrow windows.
        if (difficulty == 0 || (difficulty == 1 && ((prefix > -325 && prefix < -313) || (prefix > -238 && prefix < -218) || (prefix > -70 && prefix < -50)))) {
          if (prefix > -52 && prefix <= 0 || prefix < -194) {
            graphics.setColor(colorBands[0][12] - (skyProgress >> 1) * 0x010101 + 0x100000);
            graphics.drawArc(prefix2, 70, 40, 40, 0, 360);
          }
          // The dot's x is 2.5 * prefix2 - 90. For prefix2 = 40 that is 10.
          graphics.fillArc(prefix2 + (prefix2 + (prefix2 >> 1)) - 90, 70, 8, 8, 0, 360);
          // Indexed by levelIndex, so it needs an entry for each of the 9 levels chosen in the
          // quick menu.
          int[] pScale2 = {0, 0, 0, 0, -8, -4, 0, -4, 0};
          graphics.drawImage(grassImage, prefix + 20, baseline - 36 - rollOffset + pScale2[levelIndex], 0);
          graphics.drawImage(grassImage, prefix + tiltOffset + 20, baseline - 36 - rollOffset + pScale2[levelIndex], 0);
        }

        // The layer drifts only once baseIndex reaches 90 and speed[0] is positive.
        if (baseIndex >= 90 && speed[0] > 0) {
          // Horizontal drift is lean * speed / 2000. For example, lean 10 at speed 400 moves the
          // layer 2 px.
          int sc = (lean * speed[0]) / 2000;
          scrollPositions[0] += sc;
          // Keeps scrollPositions[0] between -tiltOffset and 0, so the two copies drawn above
          // always cover the screen.
          if (scrollPositions[0] < -tiltOffset) {
            scrollPositions[0] += tiltOffset;
          }
          if (scrollPositions[0] > 0) {
            scrollPositions[0] -= tiltOffset;
          }
        }
        runScript();
        updateTrack();
        updateCars(graphics);
        // On difficulty 2 the top 132 rows flash white on frames 10 and 12 of every 128-frame
        // cycle.
        if (difficulty == 2 && ((frameCounter2 & 0x7f) == 10 || (frameCounter2 & 0x7f) == 12)) {
          graphics.setColor(0xffffff);
          graphics.fillRect(0, 0, 176, 132);
        }
        drawRoad(graphics);
        paintSlots(graphics, 0, cameraY);
        updatePhysics();

        int steerState = 0;
        // scrollPos stays within 0..24.
        if ((keyState & 2) == 2 && scrollPos < 24) {
          scrollPos++;
        }
        if ((keyState & 1) == 1 && scrollPos > 0) {
          scrollPos--;
        }
        graphics.setColor(0xff00);

        if (difficulty > 0) {
          drawParticles(graphics);
        }
        paintGame(graphics);
        break;
      }
      case STATE_RANKING_VIEW:
      case STATE_LOBBY_RANKING:
        drawScoreList(graphics);
        graphics.setFont(Font.getFont(64, 1, 8));
        if (screenState == STATE_RANKING_VIEW) {
          drawTitle(graphics, labels[titleIndex], 10, 2, 0xffffff);
        } else {
          drawTitle(graphics, labels[itemNameBase], 10, 2, 0xffffff);
        }
        drawLabel(graphics, labels[playerNameBase + levelIndex], 10, 16, 0xffffff);
        // High scores are synced before leaving. The ranking view returns to the mode menu, and
        // the lobby ranking returns to the lobby.
        if (keyCode == -7 && cooldown == 0) {
          flow.syncHighScores(this, 1);
          if (screenState == STATE_RANKING_VIEW) {
            initRace(STATE_MODE_MENU);
            break;
          }
          initRace(STATE_LOBBY);
        }
        break;
      case STATE_MAIN_MENU:
        // Key 53 (digit 5), -5 (centre soft key) and -6 (left soft key) confirm. -7 (right soft
        // key) goes back.
        if (cooldown == 0 && (keyCode == 53 || keyCode == -5 || keyCode == -6)) {
          // pendingCount > 0 means the prompt about an existing table is open. Choice 1 starts
          // afresh with a reset; any other choice calls syncTable with 0 and opens the custom size
          // screen.
          if (pendingCount > 0) {
            if (hitCount == 1) {
              initRace(STATE_NAME_MENU);
              eventFlag = 0;
              resetRace();
            } else {
              eventFlag = 0;
              currentLane = 8;
              delayCounter = 8;
              flow.syncTable(this, 0);
              initRace(STATE_SIZE_CUSTOM);
            }
          } else if (pendingChoice == 1) {
            if (hitCount == 1) {
              pendingChoice = 0;
            } else {
              Car.running = false;
            }
            cooldown = 1;
          } else if (gameMode == 0) {
            initRace(STATE_ADVENTURE_MENU);
          } else if (gameMode == 2) {
            initRace(STATE_MODE_MENU);
          } else if (gameMode == 3) {
            initRace(STATE_LOBBY);
          } else if (gameMode == 4) {
            initRace(STATE_EXTRA_MENU);
          } else if (gameMode == 5) {
            initRace(STATE_SCROLL_TEXT);
            scrollDelta = 0;
          } else if (gameMode == 6) {
            initRace(STATE_LANGUAGE_MENU);
          } else if (flow.hasTable(this)) {
            pendingCount = 1;
            cooldown = 1;
          } else {
            initRace(STATE_NAME_MENU);
            eventFlag = 0;
            resetRace();
          }
        }
        paintMenu(graphics, 0, 0, 1);

        if (pendingCount > 0) {
          drawOutlinedText(graphics, labels[savePromptIdx], 54, 0xfffff0);
          hitCount = drawMenuItems(graphics, hitCount, menuCountB, 2, 54 + 20, 90, 16);
        } else if (pendingChoice > 0) {
          drawOutlinedText(graphics, labels[hintTextIdx], 64, 0xffffff);
          drawOutlinedText(graphics, labels[subtitleIdx], 76, 0xffffff);
          hitCount = drawMenuItems(graphics, hitCount, menuCountB, 2, 54 + 20, 90, 16);
        } else {
          Font font = graphics.getFont();
          drawLabel(graphics, labels[helpTextIdx], screenWidth - font.stringWidth(labels[helpTextIdx]) - 4, 188, 0xffffff);
          // gameMode is the highlighted entry of the 7-item main menu. The returned selection
          // replaces it each frame.
          gameMode = drawMenuItems(graphics, gameMode, buttonBase, 7, 1 + 15, 45, 18);
        }
        if (keyCode == -7 && cooldown == 0) {
          pendingChoice = 1;
          // The exit prompt opens with choice 1 highlighted, so confirming at once just closes it.
          hitCount = 1;
          stopSound();
        }
        break;
      case STATE_ADVENTURE_MENU:
      case STATE_MODE_MENU:
      case STATE_LOBBY:
        paintMenu(graphics, 1, 0, 1);
        for (i = 0; i < 4; i++) {
          // Stats are halved for display, so a stat of 100 becomes 50.
          rowStats[i] = GameTables.characterStats[currentTextIdx][i] >> 1;
        }
        if (screenState == STATE_ADVENTURE_MENU) {
          drawLabel(graphics, labels[buttonBase + 0], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        } else if (screenState == STATE_MODE_MENU) {
          drawLabel(graphics, labels[buttonBase + 2], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        } else {
          drawLabel(graphics, labels[buttonBase + 3], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        }
        if (screenState == STATE_LOBBY) {
          subState = drawMenuItems(graphics, subState, lobbyMenuBase, 4, 16, 42, 16);
        } else {
          subState = drawMenuItems(graphics, subState, rangeBase, 4, 16, 42, 16);
        }
        if (keyCode == -7 && cooldown == 0) {
          initRace(STATE_MAIN_MENU);
          stopSound();
        }
        if (hiddenFlags[3] == 0) {
          graphics.setColor(0);
          graphics.fillRect(16, 120, 160, 60);
          drawLabel(graphics, labels[labelBase + 0] + labels[playerNameBase + levelIndex], 20, 124, 0xffffff);
          drawLabel(graphics, labels[labelBase + 1] + labels[genderTextBase + difficulty], 20, 138, 0xffffff);
          drawLabel(graphics, labels[labelBase + 2] + GameTables.characterNames[currentTextIdx], 20, 152, 0xffffff);
          if (screenState != STATE_LOBBY && screenState != STATE_MODE_MENU) {
            drawLabel(graphics, labels[labelBase + 3] + labels[avatarTextBase + maxCount], 20, 166, 0xffffff);
          }
        }
        if (cooldown == 0 && (keyCode == 53 || keyCode == -5 || keyCode == -6)) {
          switch (subState) {
            // Starting from entry 0 clears the stored score for the current level first.
            case 0:
              currentLane = 8;
              delayCounter = 8;
              levelScores[levelIndex] = 0;
              initGame(graphics);
              break;
            case 1:
              initRace(STATE_QUICK_MENU);
              break;
            case 2:
              initRace(STATE_CHARACTER_MENU);
              break;
            case 3:
              if (screenState == STATE_LOBBY) {
                initRace(STATE_LOBBY_RANKING);
                break;
              }
              initRace(STATE_SETTINGS_PAGE);
              break;
            default:
              break;
          }
        }
        break;
      case STATE_QUICK_MENU:
      case STATE_SIZE_CUSTOM: {
        paintMenu(graphics, 0, 0, 1);
        graphics.setFont(Font.getFont(64, 1, 8));
        Font font = graphics.getFont();
        if (screenState == STATE_QUICK_MENU) {
          levelIndex = drawMenuItems(graphics, levelIndex, playerNameBase, 9, 1 + 0, 36, 16);
          drawLabel(graphics, labels[titleTextIdx], screenWidth - font.stringWidth(labels[titleTextIdx]) - 4, 188, 0xffffff);
          drawLabel(graphics, labels[rangeBase + 1], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        } else {
          if (dialogStage == 0) {
            levelIndex = drawMenuItems(graphics, levelIndex, playerNameBase, 9, 1 + 0, 36, 16);
            drawLabel(graphics, labels[priceTextIdx], screenWidth - font.stringWidth(labels[priceTextIdx]) - 4, 188, 0xffffff);
            drawLabel(graphics, labels[warningTextBase], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
          }
        }
        if (dialogStage > 0) {
          paintMenu(graphics, 0, 0, 1);
          drawOutlinedText(graphics, labels[beginTextBase], 54, 0xfffff0);
          hitCount = drawMenuItems(graphics, hitCount, menuCountB, 2, 54, 90, 16);
        } else {
          if (hiddenFlags[8] == 0) {
            if (screenState == STATE_QUICK_MENU) {
              // Levels 2 and 8 use a different image offset from the others.
              if (levelIndex != 2 && levelIndex != 8) {
                graphics.drawImage(levelImages[levelIndex], 94, 40, 0);
              } else {
                graphics.drawImage(levelImages[levelIndex], 100, 33, 0);
              }
              // arrowImage is a strip of 32 px frames. The clip shows frame levelIndex by shifting
              // the strip 32 px per index.
              graphics.setClip(90, 86, 32, 22);
              graphics.drawImage(arrowImage, 90 - 32 * levelIndex, 86, 0);
              graphics.setClip(0, 0, screenWidth, screenHeight);
              drawLabel(graphics, labels[playerNameBase + levelIndex], 90, 110, 0xffffff);
              drawLabel(graphics, labels[colorTextBase + levelIndex], 90, 124, 0xc0c0c0);
              graphics.drawImage(arrowImage2, 86, 144, 0);
              graphics.setColor(0xffff00);
              graphics.drawRect(86 + difficulty * 30, 144, 27, 28);
              if (unlockFlags[levelIndex] == 1) {
                drawLabel(graphics, labels[lockedIndex], 90, 50, 0xffff00);
              }
            } else {
              drawHeader(graphics);
            }
          }
        }
        // Confirm keys act here only in game mode 1. With the dialog open, choice 0 calls
        // syncTable with 1 before returning to the main menu.
        if ((keyCode == -5 || keyCode == -6) && cooldown == 0 && gameMode == 1) {
          if (dialogStage > 0) {
            if (hitCount == 0) {
              flow.syncTable(this, 1);
            }
            initRace(STATE_MAIN_MENU);
            stopSound();
            eventFlag = 0;
            resetRace();
          } else if (allowedLevel == levelIndex + 1) {
            initRace(STATE_SIZE_ADV);
          }
        }
        // && binds before ||: -7 always applies, and -6 applies only on the quick menu. On the
        // custom screen this opens the dialog instead of leaving.
        if ((keyCode == -7 || keyCode == -6 && screenState == STATE_QUICK_MENU) && cooldown == 0) {
          if (screenState == STATE_SIZE_CUSTOM) {
            dialogStage = 1;
          } else if (gameMode < 2) {
            initRace(STATE_ADVENTURE_MENU);
          } else if (gameMode == 2) {
            initRace(STATE_MODE_MENU);
          } else {
            initRace(STATE_LOBBY);
          }
        }
        // difficulty stays within 0..2.
        if (cooldown == 0) {
          if ((keyState & 2) == 2) {
            if (difficulty < 2) {
              difficulty++;
            }
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            if (difficulty > 0) {
              difficulty--;
            }
            cooldown = 1;
          }
        }
        break;
      }
      case STATE_CHARACTER_MENU: {
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[rangeBase + 2], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        graphics.setClip(8, 40, 32, 32);
        // Same strip technique as above: portrait frame currentTextIdx is 32 px wide.
        graphics.drawImage(portraitImage, 8 - 32 * currentTextIdx, 40, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawLabel(graphics, GameTables.characterNames[currentTextIdx], 50, 38, 0xffffff);
        graphics.drawImage(backgroundImage2, 74 + scrollOffset, 88, 0);
        graphics.setFont(Font.getFont(64, 0, 8));

        graphics.fillArc(10, 78, 26, 16, 0, 360);
        graphics.fillArc(10, 96, 26, 16, 0, 360);
        drawLabel(graphics, labels[classTextBase + (currentTextIdx << 1)], 15, 81, 0);
        drawLabel(graphics, labels[classTextBase + (currentTextIdx << 1) + 1], 17, 99, 0);
        int scale = 0;
        int colorIndex = 0;
        // For any nonzero difficulty2 the stat bars shift 56 px right.
        if (difficulty2 > 0) {
          scale = 56;
        }

        if (scrollOffset == 0) {
          for (i = 0; i < 4; i++) {
            drawLabel(graphics, labels[statLabelBase + i], 4, 120 + i * 12, 0xc0c0c0);
            graphics.setColor(0x404040);
            graphics.fillRect(66 + scale, 123 + i * 12, 50, 8);
            graphics.setColor(0xf0f000);
            // The bar fill is half the stat, so stats 0..100 map to 0..50 px within the 50 px
            // background.
            graphics.fillRect(67 + scale, 123 + i * 12 + 1, GameTables.characterStats[currentTextIdx][colorIndex] >> 1, 6);
            colorIndex++;
          }
        }

        for (i = 0; i < 3; i++) {
          drawTitle(graphics, labels[moveTextBase + currentTextIdx * 3 + i], 50, 52 + i * 12, 0xffffff);
        }
        if ((keyCode == -7 || keyCode == -6) && cooldown == 0) {
          if (gameMode < 2) {
            initRace(STATE_ADVENTURE_MENU);
          } else if (gameMode == 2) {
            initRace(STATE_MODE_MENU);
          } else {
            initRace(STATE_LOBBY);
          }
        }
        drawArrows(graphics, 70);

        if (cooldown == 0) {
          if ((keyState & 2) == 2) {
            currentTextIdx++;
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            currentTextIdx--;
            cooldown = 1;
          }
        }
        // Wraps the character index to 0..7: 7 + 1 becomes 0, and 0 - 1 becomes 7.
        currentTextIdx &= 7;
        break;
      }
      case STATE_NAME_MENU:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[creditTextBase], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        graphics.drawImage(backgroundImage2, 74 + scrollOffset, 88, 0);
        graphics.setFont(Font.getFont(64, 0, 8));
        choiceIndex = drawMenuItems(graphics, choiceIndex, choiceTextBase, 5, 4, 36, 20);

        if (keyCode == -7 && cooldown == 0) {
          initRace(STATE_MAIN_MENU);
          stopSound();
        }
        if (cooldown == 0) {
          if (keyCode == -5 || keyCode == -6) {
            // Each edit screen opens with the cursor on cell 41.
            cursorPos = 41;
            if (choiceIndex == 0) {
              initRace(STATE_SETTINGS_PAGE);
            } else if (choiceIndex == 1) {
              initRace(STATE_EDIT_SURNAME);
            } else if (choiceIndex == 2) {
              initRace(STATE_EDIT_GIVEN_NAME);
            } else if (choiceIndex == 3) {
              initRace(STATE_HELP_PAGE);
            } else {
              initRace(STATE_CREDITS_PAGE);
            }
          }
        }
        currentTextIdx &= 7;
        break;
      case STATE_EDIT_SURNAME:
      case STATE_EDIT_GIVEN_NAME: {
        paintMenu(graphics, 1, 0, 1);

        Font font = graphics.getFont();
        int charIndex;
        int i2;
        int cx;
        if (screenState == STATE_EDIT_SURNAME) {
          charIndex = nameLength;
          drawLabel(graphics, labels[nameLabelBase], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
          drawLabel(graphics, String.valueOf(nameBuffer), 20, 160, 0xff0000);
        } else {
          charIndex = savedChoice;
          drawLabel(graphics, labels[keyLabelBase], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
          drawLabel(graphics, String.valueOf(altNameBuffer), 20, 160, 0xff0000);
        }
        int op = 0;
        // Four rows of ten key cells. The fourth row shows only six boxes, so character cells are
        // 0..35. keyboardChars must hold at least 40 entries.
        for (i = 0; i < 10; i++) {
          cx = 17 + i * 14;
          i2 = i;
          graphics.setColor(0);
          graphics.fillRect(cx, 48, 12, 14);
          graphics.fillRect(cx, 68, 12, 14);
          graphics.fillRect(cx, 88, 12, 14);
          if (i2 < 6) {
            graphics.fillRect(cx, 108, 12, 14);
          }
          drawLabel(graphics, GameTables.keyboardChars[op], 20 + i * 14, 50, 0xffffff);
          drawLabel(graphics, GameTables.keyboardChars[op + 10], 20 + i * 14, 70, 0xffffff);
          drawLabel(graphics, GameTables.keyboardChars[op + 20], 20 + i * 14, 90, 0xffffff);
          drawLabel(graphics, GameTables.keyboardChars[op + 30], 20 + i * 14, 110, 0xffffff);
          op++;
        }

        // keyboardActions holds a pair of labels per difficulty2 value, at indices 2 * difficulty2
        // and 2 * difficulty2 + 1.
        drawLabel(graphics, GameTables.keyboardActions[0 + (difficulty2 << 1)], 20, 130, 0xffffff);
        drawLabel(graphics, GameTables.keyboardActions[1 + (difficulty2 << 1)], 20 + font.stringWidth(GameTables.keyboardActions[0 + (difficulty2 << 1)]) + 6, 130, 0xffffff);
        graphics.setColor(0xff0000);
        // Cursor 40 is the space action and 41 is delete. Values 0..35 are grid cells.
        if (cursorPos == 40) {
          graphics.drawRect(19, 129, font.stringWidth(GameTables.keyboardActions[0 + (difficulty2 << 1)]) + 2, 14);
        } else if (cursorPos == 41) {
          graphics.drawRect(19 + font.stringWidth(GameTables.keyboardActions[0 + (difficulty2 << 1)]) + 6, 129, font.stringWidth(GameTables.keyboardActions[1 + (difficulty2 << 1)]) + 2, 14);
        } else {
          // Row is cursorPos / 10 and column is cursorPos mod 10. Cell 23 is drawn at x 59, y 88.
          graphics.drawRect(17 + (cursorPos - cursorPos / 10 * 10) * 14, 48 + cursorPos / 10 * 20, 11, 14);
        }

        if (cooldown == 0) {
          if (keyCode == -5 || keyCode == -6) {
            cooldown = 1;
            char[] word = new char[1];
            if (cursorPos == 40) {
              //space
              if (charIndex < 12) {
                if (screenState == STATE_EDIT_SURNAME) {
                  nameBuffer[charIndex] = ' ';
                } else {
                  altNameBuffer[charIndex] = ' ';
                }
                charIndex++;
              }
            } else if (cursorPos == 41) {
              //backspace del
              if (charIndex > 0) {
                charIndex--;
              }
              if (screenState == STATE_EDIT_SURNAME) {
                nameBuffer[charIndex] = ' ';
              } else {
                altNameBuffer[charIndex] = ' ';
              }
            } else {
              int op2 = cursorPos;
              // Only the first character of the key label is entered.
              char[] op3 = GameTables.keyboardChars[op2].toCharArray();
              if (charIndex < 12) {
                if (screenState == STATE_EDIT_SURNAME) {
                  nameBuffer[charIndex] = op3[0];
                } else {
                  altNameBuffer[charIndex] = op3[0];
                }
              }
              if (charIndex < 12) {
                charIndex++;
              }
            }
          }
          if ((keyState & 2) == 2) {
            if (cursorPos < 41) {
              cursorPos++;
            }
            // Moving right from 35 skips the empty cells 36..39 and lands on 40.
            if (cursorPos == 40 - 4) {
              cursorPos = 40;
            }
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            if (cursorPos > 0) {
              cursorPos--;
            }
            // Moving left from 40 skips the empty cells and lands on 35.
            if (cursorPos == 40 - 1) {
              cursorPos = 40 - 5;
            }
            cooldown = 1;
          }
          if ((keyState & 8) == 8) {
            if (cursorPos < 40) {
              cursorPos += 10;
            }
            // Moving down from row 3 or from either action lands on 40. Moving up from 40 or 41
            // lands on 30 or 31.
            if (cursorPos > 35) {
              cursorPos = 40;
            }
            cooldown = 1;
          }
          if ((keyState & 4) == 4) {
            if (cursorPos >= 10) {
              cursorPos -= 10;
            }
            cooldown = 1;
          }
        }
        // cursor blink phase; nothing is drawn here
        long cursorTime = baseTime;
        if ((cursorTime & 511L) < 256L) {
          graphics.getFont();
          if (screenState == STATE_EDIT_SURNAME) {
          }
        }

        // The edited length is stored back in the field that belongs to the buffer being edited.
        if (screenState == STATE_EDIT_SURNAME) {
          nameLength = charIndex;
        } else {
          savedChoice = charIndex;
        }
        if (keyCode == -7 && cooldown == 0) {
          initRace(STATE_NAME_MENU);
        }
        break;
      }
      case STATE_HELP_PAGE:
        paintMenu(graphics, 1, 0, 1);

        drawLabel(graphics, labels[helpLabelBase], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);

        if (scrollOffset == 0) {
          graphics.setColor(0xffff00);
          graphics.drawRect(20, 38, 136, 44);
          graphics.drawRect(21, 39, 134, 42);
          i = 1;
          do {
            // Draws the first two of the three text lines for selectedSlot.
            drawOutlinedText(graphics, labels[moveTextBase + selectedSlot * 3 + i - 1], 26 + i * 20, 0xffffff);
            i++;
          } while (i < 3);
        }
        graphics.drawImage(backgroundImage2, 40 + (scrollOffset << 1), 88, 0);
        if ((keyCode == -7 || keyCode == -6) && cooldown == 0) {
          initRace(STATE_NAME_MENU);
        }
        drawArrows(graphics, 70);
        if (cooldown == 0) {
          if ((keyState & 2) == 2) {
            // Slots 4..6 are skipped in both directions. Right from 3 lands on 7, and left from 7
            // lands on 3, so only 0..3 and 7 are reachable.
            if (selectedSlot < 7) {
              selectedSlot++;
            }
            if (selectedSlot == 0 + 4) {
              selectedSlot = 7;
            }
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            if (selectedSlot > 0) {
              selectedSlot--;
            }
            if (selectedSlot == 7 - 1) {
              selectedSlot = (7 - 1) - 3;
            }
            cooldown = 1;
          }
        }
        break;
      case STATE_CREDITS_PAGE:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[endTextBase], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        graphics.setClip(32, 50, 32, 22);
        graphics.drawImage(arrowImage, 32 - 32 * scrollOffset2, 50, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawLabel(
            graphics,
            labels[colorTextBase + scrollOffset2],
            72,
            56,
            0xffff00
        );
        if (scrollOffset == 0) {
          graphics.setColor(0xffff00);
          graphics.drawRect(20, 38, 136, 44);
          graphics.drawRect(21, 39, 134, 42);
        }
        graphics.drawImage(backgroundImage2, 40 + (scrollOffset << 1), 88, 0);
        if ((keyCode == -7 || keyCode == -6) && cooldown == 0) {
          initRace(STATE_NAME_MENU);
        }
        drawArrows(graphics, 70);
        if (cooldown == 0) {
          if ((keyState & 2) == 2) {
            scrollOffset2++;
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            scrollOffset2--;
            cooldown = 1;
          }
        }
        // Wraps the shown entry to 0..7.
        scrollOffset2 &= 7;
        break;
      case STATE_SETTINGS_PAGE:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[hintLabelBase], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        settingsChoice = drawMenuItems(graphics, settingsChoice, noticeTextBase, 4, 40, 56, 20);

        // In modes 0 and 2, any of the three keys returns to the caller's menu. Otherwise confirm
        // opens the points screen and back returns to the name menu.
        if (keyCode == -5 || keyCode == -7 || keyCode == -6) {
          if (cooldown == 0) {
            if (gameMode == 0 || gameMode == 2) {
              if (gameMode == 0) {
                initRace(STATE_ADVENTURE_MENU);
              } else {
                initRace(STATE_MODE_MENU);
              }
            } else if (keyCode == -5 || keyCode == -6) {
              index = 0;
              initRace(STATE_SETTINGS_SUB);
            } else {
              initRace(STATE_NAME_MENU);
            }
          }
        }
        break;
      case STATE_SETTINGS_SUB:
        if (index == 0) {
          paintMenu(graphics, 1, 0, 0);
        } else {
          paintMenu(graphics, 0, 0, 0);
        }
        if (bonusPoints == 0) {
          drawLabel(graphics, "确定", 8, 188, 0xffffff);
        }
        drawLabel(graphics, labels[confirmTextBase], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        drawLabel(graphics, labels[cancelTextBase], 10, 42, 0xffffff);
        drawLabel(graphics, labels[totalTextBase], 10, 58, 0xffffff);
        drawLabel(graphics, "".concat(String.valueOf(bonus)), 146, 42, 0xffffff);
        drawLabel(graphics, "".concat(String.valueOf(bonusPoints)), 146, 58, 0xffffff);
        pendingSteps = drawMenuItems(graphics, pendingSteps, statTextBase, 4, 1 + 0, 86, 18);
        graphics.setFont(Font.getFont(64, 0, 8));
        if (hiddenFlags[3] == 0) {
          for (i = 0; i < 4; i++) {
            if (difficulty2 != 3) {
              graphics.setColor(0xffff00);
              // Bars are 50 px: the filled part is stageTimes[i] wide and the rest is dark.
              graphics.fillRect(106, 90 + 18 * i, stageTimes[i], 12);
              graphics.setColor(0);
              graphics.fillRect(106 + stageTimes[i], 90 + 18 * i, 50 - stageTimes[i], 12);

              graphics.setColor(0xff0000);
              graphics.drawRect(105, 89 + 18 * i, 51, 14);
            }
            drawLabel(graphics, "".concat(String.valueOf(stageTimes[i])), 160, 90 + 18 * i, 0xffffff);
          }
        }
        if (keyCode == -7 && cooldown == 0) {
          if (index == 0) {
            initRace(STATE_SETTINGS_PAGE);
          }
        }
        // Continuing needs every point spent. difficultyTable is indexed by frameCounter2 & 3, so
        // it needs 4 entries.
        if (keyCode == -6 && cooldown == 0) {
          if (bonusPoints == 0) {
            currentLane = 8;
            int frame = frameCounter2 & 3;
            difficulty = difficultyTable[frame];
            initRace(STATE_SIZE_CUSTOM);
          }
        }
        if (cooldown == 0) {
          // Points move one at a time between the pool and a stage, so the sum of stageTimes plus
          // bonusPoints stays constant. A stage never drops below 0.
          if ((keyState & 2) == 2 && bonusPoints > 0) {
            stageTimes[pendingSteps]++;
            bonusPoints--;
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            if (stageTimes[pendingSteps] > 0) {
              stageTimes[pendingSteps]--;
              bonusPoints++;
            }
            cooldown = 1;
          }
        }
        drawArrows(graphics, 90);
        for (i = 0; i < 4; i++) {
          rowStats[i] = stageTimes[i];
        }
        break;
      case STATE_SIZE_ADV:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[itemTextBase], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        itemSelection = drawMenuItems(graphics, itemSelection, itemTitleBase, 3, 1 + 3, 116, 16);
        // While eventFlag is 1, item 1 cannot stay selected and moves on to 2.
        if (itemSelection == 1 && eventFlag == 1) {
          itemSelection = 2;
        }
        if (hiddenFlags[2] == 0) {
          graphics.drawImage(levelImages[levelIndex], 2, 40, 0);
          drawHeader(graphics);
        }

        if ((keyCode == -5 || keyCode == -6) && cooldown == 0) {
          if (itemSelection == 1) {
            eventFlag = 0;
            bestLap = 0L;
          }
          initGame(graphics);
        }
        if (keyCode == -7 && cooldown == 0) {
          initRace(STATE_SIZE_CUSTOM);
        }
        break;
      case STATE_EXTRA_MENU:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[saveTextIdx], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        newChoice = drawMenuItems(graphics, newChoice, nameInputBase, 2, 16, 62, 16);
        // No confirm this frame, so no menu action runs.
        if (cooldown != 0 || (keyCode != -5 && keyCode != -6)) {
        } else if (newChoice == 0) {
          initRace(STATE_SETTINGS_MENU);
        } else if (newChoice == 1) {
          // soundOn toggles between 0 and 1, and syncLanguage is called with 1 right after.
          soundOn = 1 - soundOn;
          flow.syncLanguage(this, 1);
          cooldown = 1;
        } else {
          waitTicks = 100;
          initRace(STATE_LANGUAGE_MENU);
        }
        if (keyCode == -7 && cooldown == 0) {
          initRace(STATE_MAIN_MENU);
          stopSound();
        }
        break;
      case STATE_LANGUAGE_MENU:
        flow.drawMenu(this, graphics);
        break;
      case STATE_SETTINGS_MENU:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[nameInputBase + 0], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        pageIndex = drawMenuItems(graphics, pageIndex, pageCountBase, 4, 16, 62, 16);
        // maxCount runs from 1 to 4 and picks the avatar text shown in the adventure menu.
        maxCount = pageIndex + 1;
        if ((keyCode == -7 || keyCode == -6) && cooldown == 0) {
          initRace(STATE_EXTRA_MENU);
        }
        break;
      case STATE_SPLASH:
        // 1 | 2 is HCENTER | VCENTER, which centres the splash at (88, 104) like the preload
        // image.
        graphics.drawImage(splashImage, 88, 104, 1 | 2);
        if (frameCounter > 30) {
          screenState = STATE_PRELOAD;
          overlayImage = null;
          frameCounter = 0;
        }
        frameCounter++;
        // A confirm key skips the rest of the 30-frame splash.
        if (keyCode != -6 && keyCode != 53 && keyCode != -5) {
          break;
        }
        screenState = STATE_PRELOAD;
        overlayImage = null;
        break;
      default:
        break;
    }
    // Cooldown is cleared only at the end of a frame in which no key is held. Every handler above
    // has already seen this frame's value, so a held key acts once and must be released before it
    // acts again.
    if (keyCode == 0) {
      cooldown = 0;
    }
  }
}
