import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen Nokia canvas: soft-key presses arrive as key codes rather than commands, so their
 * codes are kept among the constants below.
 */
public class RaceCanvas extends FullCanvas {
    public static int label83;
    int scrollOffset;
    int[] barX;
    int lapCount;
    static final int ID_23 = 23;
    long lastTickTime;
    int[] lapTimes;
    int currentLap;
    public static int label78;
    int[][] trackLayers;
    Image backgroundImage;
    int roadCurve;
    static final int ID_18 = 18;
    /**
     * These mirror Nokia FullCanvas key codes: -1 to -4 are the arrows, -5 the third (select) soft
     * key, -6 and -7 the left and right soft keys. 42 and 35 are the '*' and '#' codes that Canvas
     * also uses.
     */
    static final byte KEY_RIGHT = -4;
    int skidTimer;
    int steerAngle;
    public static int label4;
    int roadWidth;
    Image backdropImage;
    int roadHill;
    static final int ID_17 = 17;
    static final byte KEY_LEFT = -3;
    int[] particleData;
    int playerX;
    public static int label79;
    int[] trackCurves;
    short[][] lapRecords;
    int roadPitch;
    static final int ID_19 = 19;
    static final byte KEY_FIRE = -5;
    int particleCount;
    int fieldOfView;
    public static int label84;
    int[] segmentX;
    int[] stepSizes;
    int bonusCount;
    static final int ID_24 = 24;
    long raceStartTime;
    public static int keyState;
    int gear;
    public static int label80;
    int[] sceneryX;
    int[] bandOffsets;
    int[] opponentLaps;
    static final int ID_20 = 20;
    static final byte KEY_STAR = 42;
    int bounceTimer;
    int defaultFieldOfView;
    public static int label85;
    int[] segmentY;
    int[] widths;
    int boostTimer;
    static final int ID_25 = 25;
    long lastFrameTime;
    int checkpointIndex;
    int playerLane;
    public static int label86;
    int[] segmentZ;
    int[] laneSpeeds;
    int resultRank;
    static final int ID_26 = 26;
    int score;
    int trackLength;
    int laneChange;
    String statusText;
    int loadProgress;
    Image titleImage;
    int menuCursor;
    static final int ID_15 = 15;
    static final byte KEY_UP = -1;
    public static int fireRequested;
    int raceTime;
    public static int label81;
    int[] sceneryY;
    int[] power;
    int[] opponentSpeeds;
    static final int ID_21 = 21;
    static final byte KEY_POUND = 35;
    int[] fixedScales;
    int[] stageTimes;
    public static int label87;
    int lineCount;
    int[] bandColors;
    int crashTimer;
    static final int ID_27 = 27;
    int highScore;
    int opponentCount;
    int laneTarget;
    public static int label88;
    int[] lineStartX;
    int[] objX;
    int rankTimer;
    static final int ID_28 = 28;
    int bestScore;
    long pauseTime;
    int[] trackScores;
    public static int label89;
    int[] lineEndX;
    int[] objY;
    static final byte STATE_0 = 0;
    static final int ID_29 = 29;
    int totalScore;
    long finishTime;
    int[] trackOrder;
    public static int label90;
    int titleY;
    int[] objZ;
    static final byte STATE_1 = 1;
    static final int ID_30 = 30;
    int unlockedTracks;
    int screenWidth;
    int[] lapSplits;
    public static int label91;
    int[][] trackTable;
    int[] objType;
    static final byte STATE_2 = 2;
    static final int ID_31 = 31;
    int selectedTrack;
    int screenHeight;
    int menuTop;
    public static int label92;
    int countdown;
    int[] objState;
    static final byte STATE_3 = 3;
    static final int ID_32 = 32;
    long countdownTime;
    int textScroll;
    int pickupCount;
    public static int label93;
    int messageTimer;
    int[] objSpeed;
    static final byte STATE_4 = 4;
    static final int ID_33 = 33;
    long messageTime;
    int messageIndex;
    int collisionCount;
    public static int label94;
    int[] replayData;
    int[] objFrame;
    static final byte STATE_5 = 5;
    static final int ID_34 = 34;
    long blinkTime;
    int blinkState;
    int nearMissCount;
    public static int label82;
    int[] splitRecords;
    int[] lineOffsets;
    int selectedCar;
    static final int ID_22 = 22;
    String[] labels;
    int[] highlightColors;
    int[] ranking;
    public static int label95;
    int replayLength;
    int[] objTimer;
    static final byte STATE_6 = 6;
    static final int ID_35 = 35;
    long replayTime;
    public static int frameCounter2;
    int overtakeCount;
    public static int label96;
    int replayPos;
    int[] objLane;
    static final byte STATE_7 = 7;
    static final int ID_36 = 36;
    long soundTime;
    int soundIndex;
    int jumpCount;
    public static int label97;
    int replayMode;
    int[] objDir;
    static final byte STATE_8 = 8;
    int finishLine;
    long totalTime;
    int pendingSound;
    int bestLapIndex;
    public static int label98;
    int ghostIndex;
    int[] objWidth;
    static final byte STATE_9 = 9;
    long bestLap;
    long sessionMs;
    long deadline;
    int[] trackBestTimes;
    public static int label99;
    int ghostLap;
    int[] objHeight;
    static final byte STATE_10 = 10;
    int menuItemCount;
    int menuSelection;
    long elapsedMs;
    int[] trackBestLaps;
    public static int label100;
    int ghostFrame;
    int[] objColor;
    static final byte STATE_11 = 11;
    int menuHeight;
    byte state;
    short[] cosTable;
    int[] trackMedals;
    public static int rightSoftLabel;
    int roadOffset;
    Image hudImage;
    int hudBlink;
    static final int ID_16 = 16;
    static final byte KEY_DOWN = -2;
    int fadeLevel;
    int playerY;
    public static int altRightSoftLabel;
    int shakeAmount;
    int[] opponentX;
    static final byte STATE_20 = 20;
    DirectGraphics directGraphics;
    int frameCounter;
    int opponentTotal;
    int soundVolume;
    public static int globalFlag = 0;
    public static int label114;
    int[] sparkX;
    int[] objScale;
    static final byte STATE_15 = 15;
    Image[] carImages;
    int maxSpeed;
    Image[] sceneryImages;
    int soundOn;
    Image bboxImage = null;
    public static int label112;
    int[] opponentLanes;
    int[] objAngle;
    static final byte STATE_14 = 14;
    Image[] digitImages;
    int horizon;
    Image[] spriteImages;
    int soundCue;
    public static int displayMode = 1;
    public static int label3;
    public static int leftSoftLabel;
    public static int label117;
    int[] sparkY;
    int[] objPrevX;
    static final byte STATE_16 = 16;
    Image[] opponentImages;
    int acceleration;
    Sound[] sounds;
    int soundPending;
    public static int label6;
    public static int label7;
    public static int label8;
    public static int label9;
    public static int label10;
    public static int label128;
    int skidAmount;
    int[] opponentY;
    static final byte STATE_21 = 21;
    Random random;
    int textLines;
    int[] trackUnlocks;
    public static int label118;
    int fuel;
    int[] objPrevY;
    static final byte STATE_17 = 17;
    int[] keyBuffer;
    int brakeDistance;
    int loadStep;
    int soundDelay;
    public static int label11;
    public static int label12;
    public static int label13;
    public static int label132;
    int[] smokeData;
    int[] opponentZ;
    static final byte STATE_22 = 22;
    Image roadImage;
    int textLinesMax;
    int[] carStats;
    public static int label22;
    public static int label23;
    public static int label25;
    public static int label27;
    public static int label34;
    public static int label41;
    public static int label136;
    int smokeCount;
    int[] opponentSteer;
    static final byte STATE_23 = 23;
    Image skyImage;
    int listRows;
    int[] carAccel;
    public static int label101;
    int ghostTimer;
    int[] objLife;
    static final byte STATE_12 = 12;
    int topSpeed;
    int[] cooldowns;
    short[] sinTable;
    char[] playerName;
    public static int label46;
    public static int label119;
    int lives;
    int[] objOwner;
    static final byte STATE_18 = 18;
    GameTables gameTables;
    int brakeLimit;
    int textBase;
    public static int label145;
    int smokeIndex;
    int[] opponentState;
    static final byte STATE_24 = 24;
    Image flagImage;
    int listRowsMax;
    int[] carHandling;
    public static int label154;
    int arrowFrame;
    int carIndex;
    static final int ID_2 = 2;
    Image[] carSelectImages;
    int menuScrollX;
    int[] carWeight;
    public static int label49;
    Image logoImage;
    public static int label163;
    int[] sceneryType;
    int carColor;
    static final int ID_3 = 3;
    Image speedometerImage;
    int menuScrollY;
    int[] pathPoints;
    public static int label166;
    int[] slideOffsets;
    int carPaint;
    static final int ID_4 = 4;
    Image needleImage;
    int listScroll;
    int[] pathWidths;
    public static int label53;
    public static int label172;
    int sceneryCount;
    int steerInput;
    static final int ID_5 = 5;
    Image lapImage;
    int listOffset;
    int poolCount;
    public static int label176;
    int sceneryIndex;
    int steerSensitivity;
    static final int ID_6 = 6;
    Image timeImage;
    int pageIndex;
    int poolSize;
    Player engineSound;
    public static int label59;
    public static int label180;
    int sceneryOffset;
    int[] roadSegments;
    static final int ID_7 = 7;
    Image posImage;
    int pageOffset;
    long lastSpawnTime;
    public static int label196;
    int segmentIndex;
    int[] roadHeights;
    static final int ID_8 = 8;
    Image[] hudIcons;
    int tabIndex;
    short[] trackLimits;
    public static int label63;
    public static int label120;
    int damage;
    int[] opponentProgress;
    static final byte STATE_19 = 19;
    HUD hud;
    int menuFrame;
    int opponentMax;
    public static int label67;
    public static int label68;
    public static int label69;
    public static int label70;
    public static int label71;
    public static int label72;
    public static int label73;
    public static int label74;
    public static int label220;
    int curveIndex;
    int curveOffset;
    static final int ID_9 = 9;
    Image[] signImages;
    int tabCount;
    Image[] treeImages;
    public static int label75;
    public static int label76;
    public static int label221;
    int hillIndex;
    int leftRoadEnd;
    static final int ID_10 = 10;
    public static int screenState;
    long bonusTime;
    Image[] leftSideImages;
    public static int label222;
    int hillOffset;
    int leftRoadStart;
    static final int ID_11 = 11;
    int flashTimer;
    int comboCount;
    Image[] rightSideImages;
    public static int label77;
    public static int label223;
    int tunnelIndex;
    int rightRoadEnd;
    static final int ID_12 = 12;
    long flashTime;
    int comboTimer;
    Image shadowImage;
    static final byte KEY_SOFT_LEFT = -6;
    int tunnelOffset;
    int rightRoadStart;
    static final int ID_13 = 13;
    int introStep;
    int introFrame;
    Image finishImage;
    static final byte KEY_SOFT_RIGHT = -7;
    int introTimer;
    int introState;
    static final int ID_14 = 14;
    boolean paused;
    int bonusScore;
    Image introImage;
    public static int label110;
    int[] opponentLapTimes;
    int[] objFlag;
    static final byte STATE_13 = 13;
    long lastLapTime;
    int lapFrame;
    private boolean initialized;
    char[] nameBuffer;

    static {
        // Each label field holds the labels index equal to the number in its name. The soft-key
        // ones differ: rightSoftLabel is 2, leftSoftLabel 5 and altRightSoftLabel 123. All of
        // these are non-final statics, set once at class load and shared by every instance, as are
        // screenState, fireRequested, keyState and frameCounter2.
        rightSoftLabel = 2;
        label3 = 3;
        label4 = 4;
        leftSoftLabel = 5;
        label6 = 6;
        label7 = 7;
        label8 = 8;
        label9 = 9;
        label10 = 10;
        label11 = 11;
        label12 = 12;
        label13 = 13;
        label22 = 22;
        label23 = 23;
        label25 = 25;
        label27 = 27;
        label34 = 34;
        label41 = 41;
        label46 = 46;
        label49 = 49;
        label53 = 53;
        label59 = 59;
        label63 = 63;
        label67 = 67;
        label68 = 68;
        label69 = 69;
        label70 = 70;
        label71 = 71;
        label72 = 72;
        label73 = 73;
        label74 = 74;
        label75 = 75;
        label76 = 76;
        label77 = 77;
        label78 = 78;
        label79 = 79;
        label80 = 80;
        label81 = 81;
        label82 = 82;
        label83 = 83;
        label84 = 84;
        label85 = 85;
        label86 = 86;
        label87 = 87;
        label88 = 88;
        label89 = 89;
        label90 = 90;
        label91 = 91;
        label92 = 92;
        label93 = 93;
        label94 = 94;
        label95 = 95;
        label96 = 96;
        label97 = 97;
        label98 = 98;
        label99 = 99;
        label100 = 100;
        label101 = 101;
        label110 = 110;
        label112 = 112;
        label114 = 114;
        label117 = 117;
        label118 = 118;
        label119 = 119;
        label120 = 120;
        altRightSoftLabel = 123;
        label128 = 128;
        label132 = 132;
        label136 = 136;
        label145 = 145;
        label154 = 154;
        label163 = 163;
        label166 = 166;
        label172 = 172;
        label176 = 176;
        label180 = 180;
        label196 = 196;
        label220 = 220;
        label221 = 221;
        label222 = 222;
        label223 = 223;
        screenState = 0;
        fireRequested = 0;
        keyState = 0;
        frameCounter2 = 0;
    }

    public RaceCanvas() {
        this.soundVolume = 0;
        this.cooldowns = new int[]{0, 0, 1, 2};
        this.stageTimes = new int[]{0, 0, 0, 0};
        this.ranking = new int[]{0, 0, 0, 0};
        this.trackScores = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        this.trackOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        this.trackLimits = new short[]{600, 450, 300, 480};
        this.bandOffsets = new int[]{0, 50, 50, 0};
        this.power = new int[]{80, 80, 130, 130};
        this.lineOffsets = new int[]{50, 140, 10, 80};
        this.barX = new int[]{50, 120, 70, 80};
        this.stepSizes = new int[]{5, 2, 3, 4};
        this.widths = new int[]{50, 80, 30, 60};
        this.laneSpeeds = new int[]{30, 50, 10, 40};
        this.bandColors = new int[]{1887, 2155, 2189, 1734};
        this.slideOffsets = new int[]{0, -80, 0};
        this.fixedScales = new int[]{32768, 24576};
        this.highlightColors = new int[]{255, 14737632};
        // If either image fails to load, initResources is skipped as well and the exception is
        // dropped. Construction always completes, but logoImage or bboxImage may stay null.
        try {
            this.logoImage = Image.createImage("/gfx/logo.png");
            this.bboxImage = Image.createImage("/gfx/bbox.png");
            // Every field assigned after this try block replaces whatever initResources stored in
            // it, because those assignments run later.
            initResources();
        } catch (Exception e) {}
        this.statusText = "v1.00";
        // Entries start null and are indexed by the label fields. Their largest value is 223, so
        // 400 leaves room. paintMenu reads entries 2, 5 and 123.
        this.labels = new String[400];
        this.score = 0;
        this.highScore = 0;
        this.bestScore = 0;
        this.totalScore = 0;
        this.unlockedTracks = 0;
        this.selectedTrack = 1;
        this.totalTime = 0L;
        this.sessionMs = 0L;
        this.menuSelection = 0;
        this.state = 0;
        this.horizon = 132;
        this.maxSpeed = 400;
        this.acceleration = 150;
        this.brakeDistance = 500;
        this.brakeLimit = 500;
        this.menuFrame = 0;
        this.frameCounter = 0;
        this.textLines = 8;
        this.textLinesMax = 8;
        this.listRows = 8;
        this.listRowsMax = 8;
        this.menuScrollX = 0;
        this.menuScrollY = 0;
        this.listScroll = 0;
        this.listOffset = 0;
        this.pageIndex = 0;
        this.pageOffset = 0;
        this.tabIndex = 0;
        this.tabCount = 1;
        this.bonusTime = 0L;
        this.comboCount = 0;
        this.comboTimer = 0;
        this.introFrame = 0;
        this.bonusScore = 0;
        this.raceTime = 0;
        this.playerY = 0;
        this.playerX = 0;
        this.steerAngle = 0;
        this.fieldOfView = 18;
        this.defaultFieldOfView = 18;
        this.currentLap = 1;
        this.gear = 0;
        this.playerLane = 0;
        this.laneChange = 0;
        this.laneTarget = 0;
        this.lapSplits = new int[9];
        this.pickupCount = 0;
        this.collisionCount = 0;
        this.nearMissCount = 0;
        this.overtakeCount = 0;
        this.jumpCount = 0;
        this.bestLapIndex = 0;
        this.trackBestTimes = new int[9];
        this.trackBestLaps = new int[9];
        this.trackMedals = new int[9];
        this.playerName = new char[12];
        this.nameBuffer = new char[12];
        this.soundCue = 0;
        this.soundOn = 0;
        this.soundPending = 0;
        this.soundDelay = 0;
        this.textBase = 41;
        this.opponentMax = 6;
        this.opponentTotal = 6;
        this.trackUnlocks = new int[9];
        this.carStats = new int[8];
        this.carAccel = new int[8];
        this.carHandling = new int[8];
        this.carWeight = new int[8];
        this.poolCount = 0;
        // poolSize must be set before the obj arrays and particleData below, since all of them are
        // sized from it: 30 slots, and 30 * 3 = 90 particle entries.
        this.poolSize = 30;
        this.lastSpawnTime = 0L;
        this.treeImages = new Image[6];
        this.leftSideImages = new Image[12];
        this.rightSideImages = new Image[12];
        this.lapRecords = new short[4][];
        this.objX = new int[this.poolSize];
        this.objY = new int[this.poolSize];
        this.objZ = new int[this.poolSize];
        this.objType = new int[this.poolSize];
        this.objState = new int[this.poolSize];
        this.objSpeed = new int[this.poolSize];
        this.objFrame = new int[this.poolSize];
        this.objTimer = new int[this.poolSize];
        this.objLane = new int[this.poolSize];
        this.objDir = new int[this.poolSize];
        this.objWidth = new int[this.poolSize];
        this.objHeight = new int[this.poolSize];
        this.objColor = new int[this.poolSize];
        this.objLife = new int[this.poolSize];
        this.objFlag = new int[this.poolSize];
        this.objAngle = new int[this.poolSize];
        this.objScale = new int[this.poolSize];
        this.objPrevX = new int[this.poolSize];
        this.objPrevY = new int[this.poolSize];
        this.objOwner = new int[this.poolSize];
        this.opponentProgress = new int[6];
        this.opponentX = new int[6];
        this.opponentY = new int[6];
        this.opponentZ = new int[6];
        this.opponentSteer = new int[6];
        this.opponentState = new int[6];
        this.carIndex = 0;
        this.carColor = 1;
        this.carPaint = 0;
        this.steerInput = 0;
        this.steerSensitivity = 1;
        this.roadSegments = new int[1024];
        this.roadHeights = new int[1024];
        this.curveOffset = 0;
        this.leftRoadEnd = 310;
        this.leftRoadStart = 0;
        this.rightRoadEnd = 310;
        this.rightRoadStart = 0;
        this.trackLayers = new int[12][470];
        this.trackCurves = new int[470];
        this.sceneryX = new int[120];
        this.sceneryY = new int[120];
        this.splitRecords = new int[9];
        this.scrollOffset = 0;
        this.segmentX = new int[110];
        this.segmentY = new int[110];
        this.segmentZ = new int[110];
        this.lineCount = 0;
        this.lineStartX = new int[720];
        this.lineEndX = new int[720];
        this.titleY = -80;
        this.trackTable = new int[8][13];
        this.countdown = 0;
        this.messageTimer = 0;
        this.replayData = new int[1000];
        this.replayLength = 0;
        this.replayPos = 0;
        this.replayMode = 0;
        this.ghostIndex = 0;
        this.ghostLap = 0;
        this.ghostFrame = 0;
        this.ghostTimer = 0;
        this.opponentLapTimes = new int[4];
        this.opponentLanes = new int[4];
        this.sparkX = new int[8];
        this.sparkY = new int[8];
        this.fuel = 50;
        this.lives = 5;
        this.damage = 0;
        this.shakeAmount = 0;
        this.skidAmount = 0;
        this.smokeData = new int[32];
        this.smokeCount = 0;
        this.smokeIndex = 0;
        this.sceneryType = new int[120];
        this.sceneryCount = 0;
        this.sceneryIndex = 0;
        this.sceneryOffset = 0;
        this.segmentIndex = 0;
        this.curveIndex = 0;
        this.hillIndex = 0;
        this.hillOffset = 0;
        this.tunnelIndex = 0;
        this.tunnelOffset = 0;
        this.introTimer = 0;
        this.menuCursor = 0;
        this.hudBlink = 0;
        this.roadHill = 0;
        this.roadCurve = 0;
        this.roadPitch = 0;
        this.opponentLaps = new int[4];
        this.opponentSpeeds = new int[4];
        this.selectedCar = 0;
        this.lapCount = 0;
        this.bonusCount = 0;
        this.boostTimer = 0;
        this.resultRank = 0;
        this.crashTimer = 0;
        this.rankTimer = 0;
        this.finishLine = 330;
        this.bestLap = 0L;
        this.topSpeed = 200;
        this.lastLapTime = 0L;
        this.digitImages = new Image[10];
        this.carImages = new Image[2];
        this.opponentImages = new Image[8];
        this.keyBuffer = new int[16];
        this.gameTables = new GameTables();
        this.hud = new HUD();
        this.random = new Random();
        this.carSelectImages = new Image[9];
        this.hudIcons = new Image[6];
        this.signImages = new Image[9];
        this.flashTimer = 0;
        this.flashTime = 0L;
        this.introStep = 0;
        this.paused = false;
        this.fadeLevel = 0;
        this.particleData = new int[this.poolSize * 3];
        this.skidTimer = 0;
        this.particleCount = 0;
        this.bounceTimer = 0;
        this.lapTimes = new int[4];
        this.checkpointIndex = 0;
        this.trackLength = 0;
        this.opponentCount = 0;
        this.blinkState = 0;
        this.soundIndex = 0;
        this.pendingSound = 0;
        this.deadline = 0L;
        this.elapsedMs = 0L;
        this.cosTable = new short[360];
        this.sinTable = new short[360];
        this.initialized = false;
        this.spriteImages = new Image[32];
        this.sceneryImages = new Image[12];
        this.loadStep = 0;
    }

    public static final void drawLabel(Graphics g, String s, int x, int y,
            int color) {
        g.setColor(198, 195, 198);
        // MIDP treats anchor 0 as top-left, so x is the left edge and y the top of the text.
        // Callers right-align by subtracting stringWidth themselves. The text is always drawn in
        // the fixed grey set above.
        g.drawString(s, x, y, 0);
    }

    public final void drawCenteredText(Graphics g, String text, int y, int color) {
        // screenState is static, so this clipping applies to every instance. While it is 2, text
        // with y below 40 or beyond screenHeight - 40 is skipped rather than drawn.
        if (this.screenState == 2 && (y < 40 || y > this.screenHeight - 40)) {
            return;
        }
        Font f = g.getFont();
        g.setColor(color);
        // Centring uses the current font's width: 60-pixel text on a 176-pixel screen starts at x
        // 58. Text wider than the screen gets a negative x and is cut on both sides.
        g.drawString(text, (this.screenWidth - f.stringWidth(text)) / 2, y, 0);
    }

    /**
     * Draws the menu backdrop, the stripes, four drifting bands and the soft-key labels. Painting
     * also advances the band positions and scrollOffset, so calling it more than once per frame
     * speeds those up.
     */
    public final void paintMenu(Graphics g, int mode, int titleKey,
            int bottomKey) {
        g.drawImage(this.backdropImage, 0, 0, 0);
        // Both images must be loaded before this runs. backgroundImage sits flush with the bottom
        // edge, so a 60-pixel image on a 208-pixel screen starts at y 148.
        g.drawImage(this.backgroundImage, 0,
                this.screenHeight - this.backgroundImage.getHeight(), 0);
        // vertical stripes with a slowly brightening colour
        int bandDx = 0;
        int bandX = 0;
        // The bound is a fixed 176, not screenWidth. This gives six stripes at x 0, 32, ..., 160,
        // the last reaching x 191.
        while (bandX < 176) {
            // setColor(int) reads the value as 0xRRGGBB, so the step of 16 per stripe lands in the
            // low byte. The six colours run 2651, 2667, ..., 2731.
            g.setColor(2651 + bandDx * 1);
            // Stripes cover y 35 to 183, ending above the soft-label row drawn at y 188.
            g.fillRect(bandX, 35, 32, 149);
            // Three 1-pixel lines, 2, 5 and 9 pixels left of each stripe, take its colour and cut
            // into the previous stripe. For the first stripe they fall at negative x and are
            // clipped.
            g.fillRect(bandX - 2, 35, 1, 149);
            g.fillRect(bandX - 5, 35, 1, 149);
            g.fillRect(bandX - 9, 35, 1, 149);
            bandX += 32;
            bandDx += 16;
        }

        // slanted bands drifting to the right, wrapping around
        int band = 0;
        while (band < 4) {
            g.setColor(this.bandColors[band]);
            // All five arrays are indexed by band and must hold at least four entries. laneSpeeds
            // gives the row count, widths the line length, barX the top y, lineOffsets the left x
            // and stepSizes the drift per paint.
            int lines = this.laneSpeeds[band];
            int bandSlant = this.widths[band];
            for (int i = 0; i < lines; i++) {
                // Each row starts one pixel further left for every two rows down (i >> 1), which
                // slants the band. Band 0 with offset 50, 30 rows, length 50 and top 50 runs from
                // x 50..100 at y 50 to x 36..86 at y 79.
                g.drawLine(this.lineOffsets[band] - (i >> 1), this.barX[band] + i,
                        this.lineOffsets[band] + bandSlant - (i >> 1),
                        this.barX[band] + i);
            }
            // lineOffsets moves here, inside painting. The drift speed therefore follows how often
            // paintMenu runs, and the constructor values are only starting positions.
            this.lineOffsets[band] += this.stepSizes[band];
            // Past x 200 the band jumps back by 300, for example from 203 to -97. With lengths of
            // at most 80 it restarts fully left of the screen.
            if (this.lineOffsets[band] > 200) {
                this.lineOffsets[band] -= 300;
            }
            band++;
        }
        // Proportional, bold, small font. It stays set on g after return, so the caller's later
        // drawing uses it too.
        g.setFont(Font.getFont(64, 1, 8));
        Font font = g.getFont();
        if (mode == 1) {
            // Right-aligned with a 4-pixel margin: text 40 pixels wide on a 176-pixel screen
            // starts at x 132. Mode 2 swaps in the alternate label, and any other mode draws no
            // right label.
            drawLabel(g, this.labels[rightSoftLabel],
                    this.screenWidth - font.stringWidth(this.labels[rightSoftLabel]) - 4,
                    188, 16777215);
        } else if (mode == 2) {
            drawLabel(g, this.labels[altRightSoftLabel + 0],
                    this.screenWidth - font.stringWidth(this.labels[altRightSoftLabel + 0]) - 4,
                    188, 16777215);
        }
        if (bottomKey == 1) {
            drawLabel(g, this.labels[leftSoftLabel], 8, 188, 16777215);
        }
        // Eases scrollOffset toward zero by 10 per paint. It is not clamped, so 25 goes to 15,
        // then 5, then -5, and stays at -5.
        if (this.scrollOffset > 0) {
            this.scrollOffset -= 10;
        }
    }
}
