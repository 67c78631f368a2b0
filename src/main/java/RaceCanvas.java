/*
 * Runs a bike racing game on one full-screen canvas, drawing every screen and handling its keys
 * from paint. paint calls paintState, which switches on the static screenState. keyPressed and
 * keyReleased only record keyCode and the keyState bits, and the cooldown flag, cleared once
 * keyCode returns to 0, lets each press act once before showScreen moves to another screen. A race
 * frame calls runScript, updateTrack, updateCars, drawRoad, drawObjects, updateRider and paintGame
 * in that order over parallel arrays indexed by slot: slot 0 is the player, slots 1 to 7 are
 * rivals, and slots from extraCarBase up hold track objects. Levels, strings and saved data come
 * from GameTables, StringTable and SaveData.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import com.nokia.mid.ui.DirectUtils;
import java.io.InputStream;
import javax.microedition.media.Manager;

/**
 * The screens compare raw key codes with KEY_SOFT_LEFT (-6), KEY_SOFT_RIGHT (-7), KEY_FIRE (-5),
 * the direction codes declared here and the KEY_NUMn codes inherited from Canvas.
 */
public class RaceCanvas extends FullCanvas {
    public static int grandPrixLabel;
    /**
     * Slide-in offset for screen titles. showScreen sets it to 100 and each paintMenu call lowers
     * it by 10. A title drawn at x 16 + scrollOffset in colour 0xffffff - scrollOffset * 0x020202
     * therefore moves 100 px and brightens from 0x373737 to white over ten paints.
     */
    int scrollOffset;
    int[] bandTops;
    int lapCount;
    static final int ID_23 = 23;
    long lastTickTime;
    int[] lapTimes;
    int raceLaps;
    public static int raceOpenLabel;
    Image footerImage;
    int roadCurve;
    static final int ID_18 = 18;
    static final byte KEY_RIGHT = -4;
    int skidTimer;
    int steerAngle;
    public static int blankLabel;
    public static int headerLabelIdx;
    int roadWidth;
    Image headerImage;
    int roadHill;
    static final int ID_17 = 17;
    static final byte KEY_LEFT = -3;
    int[] sprites;
    int playerX;
    public static int label79;
    /**
     * Per-row horizontal shift of the road, rebuilt by drawRoad each frame from curveX plus the
     * player's accumulated lateral offset. drawRoad, updateCars and drawObjects add it to every x
     * they place on a road row.
     */
    int[] offsets;
    short[][] lapRecords;
    int roadPitch;
    static final int ID_19 = 19;
    static final byte KEY_FIRE = -5;
    int particleCount;
    int fieldOfView;
    public static int resultsLabel;
    int[] bandSteps;
    int bonusCount;
    static final int ID_24 = 24;
    long raceStartTime;
    public static int keyState;
    int gear;
    public static int championshipLabel;
    /**
     * Camera height that drawRoad recorded for each road row it reached this frame. drawObjects
     * reads it as roadY, so objects rise and fall with hills.
     */
    int[] drawnY;
    int[] polyX;
    int[] streakDepths;
    static final int ID_20 = 20;
    static final byte KEY_STAR = 42;
    int bounceTimer;
    int defaultFieldOfView;
    public static int standingsLabel;
    int[] bandLengths;
    int boostTimer;
    static final int ID_25 = 25;
    long lastFrameTime;
    int checkpointIndex;
    int playerLane;
    public static int lockedLabel;
    int[] edgeFlags;
    int[] bandRows;
    int resultRank;
    static final int ID_26 = 26;
    int score;
    int trackLength;
    int laneChange;
    String versionText;
    int loadProgress;
    Image titleImage;
    int menuCursor;
    static final int ID_15 = 15;
    static final byte KEY_UP = -1;
    public static int fireRequested;
    int hillDivisor;
    public static int placeLabel;
    int[] sceneryY;
    int[] polyY;
    int[] streakOffsets;
    static final int ID_21 = 21;
    static final byte KEY_POUND = 35;
    int[] lapColors;
    int[] skills;
    public static int doneLabel;
    int lineCount;
    int[] bandColors;
    int crashTimer;
    static final int ID_27 = 27;
    int highScore;
    int opponentCount;
    int laneTarget;
    public static int stuntResultsLabel;
    int[] objectX;
    int rankTimer;
    static final int ID_28 = 28;
    long pauseTime;
    int[] riderPoints;
    public static int timesheetLabel;
    int[] distances;
    static final byte STATE_0 = 0;
    static final int ID_29 = 29;
    int totalScore;
    long finishTime;
    /**
     * Championship order after a points race: rider numbers sorted by riderPoints, highest first.
     * Rider 0 is the player, shown with nameBuffer instead of a character name.
     */
    int[] ranking;
    public static int pauseMenuLabel;
    int baseX;
    /**
     * Distance along the track per slot in 1/16 units. Table values are shifted left by 4 when
     * stored, and differences are shifted right by 4 before they are used as screen distances.
     */
    int[] carDistances;
    static final byte STATE_1 = 1;
    static final int ID_30 = 30;
    int unlockedTracks;
    int screenWidth;
    int[] itemSlide;
    public static int timeLeftLabel;
    /**
     * Only row 0 is written and read. buildGradient fills its 13 sky colours, and the race screen
     * paints entries 12 down to 1 as the sky bands.
     */
    int[][] colorBands;
    int[] objectType;
    static final byte STATE_2 = 2;
    static final int ID_31 = 31;
    int selectedTrack;
    int screenHeight;
    int menuTop;
    public static int label92;
    int countdown;
    int[] lineCrossings;
    static final byte STATE_3 = 3;
    static final int ID_32 = 32;
    long countdownTime;
    int textScroll;
    int pickupCount;
    public static int stopChampionshipLabel;
    int messageTimer;
    /**
     * Per-slot speed, added to carDistances each frame. speed[0] is the player's and also drives
     * scrolling, streaks, the minimap and the speedometer.
     */
    int[] speed;
    static final byte STATE_4 = 4;
    static final int ID_33 = 33;
    long messageTime;
    int messageIndex;
    int collisionCount;
    public static int scoreLabel;
    /**
     * Maps a distance index to a road row. initTables leaves it zero below index 233, copies
     * trackProfile in from 233 and sets entry 470 to 110. Objects look up distanceTable[469 -
     * distance], so nearer objects take higher indices.
     */
    int[] distanceTable;
    int[] carStates;
    static final byte STATE_5 = 5;
    static final int ID_34 = 34;
    long blinkTime;
    int blinkState;
    int nearMissCount;
    public static int pointsLabel;
    /**
     * Times shown for the rival rows of the results table, filled by initRivalTimes around the
     * player's best lap.
     */
    int[] rivalTimes;
    int[] bandLefts;
    int selectedCar;
    static final int ID_22 = 22;
    String[] labels;
    int[] segmentPitch;
    int[] riderStats;
    public static int totalLabel;
    int replayLength;
    int[] distance2;
    static final byte STATE_6 = 6;
    static final int ID_35 = 35;
    long replayTime;
    public static int tickCount;
    int overtakeCount;
    public static int fastestLabel;
    int replayPos;
    int[] objectOffset;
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
    public static int optionsLabel;
    int ghostIndex;
    int[] objWidth;
    static final byte STATE_9 = 9;
    long bestLap;
    long sessionMs;
    long bestLapBlinkEnd;
    int[] stuntScores;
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
    /**
     * Angle tables with 360 entries, filled by SaveData.initAngleTables. Callers divide products
     * by 256 or shift them by 8, treating each entry as a fraction over 256.
     */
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
    int fallSlide;
    static final byte STATE_20 = 20;
    DirectGraphics directGraphics;
    int frameCounter;
    int teamNameLength;
    int soundVolume;
    public static int globalFlag = 0;
    public static int pauseMenuBase;
    int[] particleX;
    /**
     * sortKeys and drawOrder hold the far-to-near slot order that updateCars builds at the end of
     * each frame and drawObjects walks.
     */
    int[] sortKeys;
    static final byte STATE_15 = 15;
    Image[] roadImages;
    int maxSpeed;
    Image[] rivalSprites;
    int soundOn;
    Image bboxImage = null;
    public static int continueStopBase;
    int[] spreadY;
    int[] spinAngle;
    static final byte STATE_14 = 14;
    Image[] bendImages;
    int horizonY;
    Image[] riderSprites;
    int soundCue;
    public static int displayMode = 1;
    public static int exitLabel;
    public static int leftSoftLabel;
    public static int areYouSureLabel;
    int[] particleY;
    int[] lastPositions;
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
    public static int statLabelBase;
    int skidAmount;
    static final byte STATE_21 = 21;
    Random random;
    int gridPlace;
    int[] lockedTracks;
    public static int quitQuestionLabel;
    int fuel;
    int[] objPrevY;
    static final byte STATE_17 = 17;
    /**
     * Sixteen distance markers in 1/16 units, spaced period/16 apart. runScript advances them by
     * the player's speed and wraps them at period. drawRoad turns each marker into the row where
     * the edge style switches.
     */
    int[] laneMarkers;
    int brakeDistance;
    int loadStep;
    int soundDelay;
    public static int keyHelpLabel;
    public static int label13;
    public static int quickInfoBase;
    int[] smokeData;
    int[] trickScores;
    static final byte STATE_22 = 22;
    Image roadImage;
    int textLinesMax;
    /**
     * Per-car index into pathX/pathY for the minimap. pathProgress collects speed, and each 1500
     * of it moves the car on by one path point.
     */
    int[] pathIndex;
    public static int label22;
    public static int yesNoBase;
    public static int offOnBase;
    public static int keyNameBase;
    public static int keyActionBase;
    public static int trickTextBase;
    public static int trackNameBase;
    int smokeCount;
    static final byte STATE_23 = 23;
    Image skyImage;
    /**
     * First pool slot for track objects. The slots below it are the player and seven rivals, so
     * loadTrack and addSprite never place objects there.
     */
    int extraCarBase;
    int[] pathProgress;
    public static int ordinalBase;
    int ghostTimer;
    int[] objLife;
    static final byte STATE_12 = 12;
    int topSpeed;
    /**
     * Random weather picks index this table with tickCount & 3, giving two chances in four of
     * weather 0 and one chance each of weather 1 and 2.
     */
    int[] weatherTable;
    short[] sinTable;
    char[] playerName;
    public static int optionsMenuBase;
    public static int restartQuestionLabel;
    int bodyShift;
    int[] drawOrder;
    static final byte STATE_18 = 18;
    GameTables gameTables;
    int brakeLimit;
    public static int countryNameBase;
    int smokeIndex;
    int[] popupActive;
    static final byte STATE_24 = 24;
    Image flagImage;
    int listRowsMax;
    public static int label154;
    int arrowFrame;
    int carIndex;
    static final int ID_2 = 2;
    Image[] trackMapImages;
    int menuScrollX;
    public static int lapChoiceBase;
    Image logoImage;
    Image thqImage;
    public static int weatherNameBase;
    int[] sceneryType;
    int carColor;
    static final int ID_3 = 3;
    Image speedometerImage;
    int menuScrollY;
    int[] pathPoints;
    public static int numberWordBase;
    int[] scrollPositions;
    int carPaint;
    static final int ID_4 = 4;
    Image needleImage;
    int listScroll;
    int[] pathWidths;
    public static int mainMenuBase;
    public static int difficultyNameBase;
    int sceneryCount;
    int steerInput;
    static final int ID_5 = 5;
    Image lapImage;
    int listOffset;
    int poolCount;
    public static int skillNameBase;
    int sceneryIndex;
    int steerSensitivity;
    static final int ID_6 = 6;
    Image timeImage;
    int lapsChoice;
    /**
     * Number of object slots shared by every per-slot array. The constructor sizes all of those
     * arrays from it.
     */
    int poolSize;
    Player music;
    public static int quickRaceMenuBase;
    public static int riderCodeBase;
    int sceneryOffset;
    /**
     * Bend offset per road row, written by updateTrack for the rows up to baseIndex. Together with
     * hillY it shapes the rows 0..109 that drawRoad draws.
     */
    int[] curveX;
    static final int ID_7 = 7;
    Image posImage;
    int pageOffset;
    long lastSpawnTime;
    public static int bikeTextBase;
    int segmentIndex;
    /**
     * Vertical offset per road row. It is negative where the road rises, and updateTrack rewrites
     * it while a hill runs.
     */
    int[] hillY;
    static final int ID_8 = 8;
    Image[] arrowImages;
    int tabIndex;
    short[] trackLimits;
    public static int timeTrialMenuBase;
    public static int sessionBase;
    int damage;
    static final byte STATE_19 = 19;
    SaveData saveData;
    int menuFrame;
    int nameLength;
    public static int newRiderMenuBase;
    public static int riderNameLabel;
    public static int teamNameLabel;
    public static int bikeLabel;
    public static int countryLabel;
    public static int difficultyLabel;
    public static int skillLevelLabel;
    public static int skillGainedLabel;
    public static int finalResultsLabel;
    int curveIndex;
    int curveOffset;
    static final int ID_9 = 9;
    Image[] horizonImages;
    int tabCount;
    Image[] edgeImages;
    public static int skillPointsLabel;
    public static int statusLabel;
    public static int continueQuestionLabel;
    int hillIndex;
    /**
     * Road width factor from which drawRoad rebuilds tiers[0] and tiers[3]. At 310 the rebuild
     * gives 165 - 3.1 * row, close to the 166 - 3.1 * row that initTables built. It eases toward
     * targetRoadSpread.
     */
    int roadSpread;
    static final int ID_10 = 10;
    long bonusTime;
    Image[] leftSideImages;
    public static int saveQuestionLabel;
    int hillOffset;
    int lastRoadSpread;
    static final int ID_11 = 11;
    int flashTimer;
    int comboCount;
    Image[] rightSideImages;
    public static int roundLabel;
    public static int instructionsBase;
    int tunnelIndex;
    int targetRoadSpread;
    static final int ID_12 = 12;
    long flashTime;
    int comboTimer;
    Image treeImage;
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
    int[] spreadX;
    int[] objFlag;
    static final byte STATE_13 = 13;
    long lastLapTime;
    int lapFrame;
    /**
     * Becomes true only after showNotify's setup has finished. paint and paintState draw nothing
     * before that.
     */
    private boolean initialized;
    char[] nameBuffer;

    static {
        // Each label field holds the labels index of the text it names (a ...Base field the first
        // of a run), and each labelN field holds N. All of these are non-final statics, set once
        // at class load and shared by every instance, as are screenState, fireRequested, keyState
        // and tickCount.
        rightSoftLabel = 2;
        exitLabel = 3;
        blankLabel = 4;
        leftSoftLabel = 5;
        label6 = 6;
        label7 = 7;
        label8 = 8;
        label9 = 9;
        label10 = 10;
        keyHelpLabel = 11;
        scoreTableLabel = 12;
        label13 = 13;
        label22 = 22;
        // yesNoBase starts the two-entry list used by every confirmation menu. offOnBase starts a
        // pair read as offOnBase + soundOn on the options screen.
        yesNoBase = 23;
        offOnBase = 25;
        // keyNameBase and keyActionBase each start the seven rows of the instructions key table,
        // ending at 33 and 40.
        keyNameBase = 27;
        keyActionBase = 34;
        // trickTextBase + owner names a popup. Owners 1 to 4 are queued, and the stunt results
        // list entries 41 to 45.
        trickTextBase = 41;
        optionsMenuBase = 46;
        headerLabelIdx = 48;
        lapChoiceBase = 49;
        // The main menu reads labels 53 to 58. Its seventh row is drawn from a literal in
        // drawMenuItems, and index 59 starts quickRaceMenuBase.
        mainMenuBase = 53;
        quickRaceMenuBase = 59;
        timeTrialMenuBase = 63;
        newRiderMenuBase = 67;
        riderNameLabel = 68;
        teamNameLabel = 69;
        bikeLabel = 70;
        countryLabel = 71;
        difficultyLabel = 72;
        skillLevelLabel = 73;
        skillGainedLabel = 74;
        skillPointsLabel = 75;
        statusLabel = 76;
        roundLabel = 77;
        raceOpenLabel = 78;
        label79 = 79;
        championshipLabel = 80;
        placeLabel = 81;
        pointsLabel = 82;
        grandPrixLabel = 83;
        resultsLabel = 84;
        standingsLabel = 85;
        lockedLabel = 86;
        doneLabel = 87;
        stuntResultsLabel = 88;
        timesheetLabel = 89;
        pauseMenuLabel = 90;
        timeLeftLabel = 91;
        label92 = 92;
        stopChampionshipLabel = 93;
        scoreLabel = 94;
        totalLabel = 95;
        fastestLabel = 96;
        label97 = 97;
        optionsLabel = 98;
        label99 = 99;
        label100 = 100;
        // ordinalBase + championshipPlace gives the suffix shown after a place of 1 to 8, so
        // entries 102 to 109 are read.
        ordinalBase = 101;
        label110 = 110;
        continueStopBase = 112;
        pauseMenuBase = 114;
        areYouSureLabel = 117;
        quitQuestionLabel = 118;
        restartQuestionLabel = 119;
        sessionBase = 120;
        altRightSoftLabel = 123;
        statLabelBase = 128;
        quickInfoBase = 132;
        // trackNameBase and countryNameBase each start nine entries, one per level: 136 to 144 and
        // 145 to 153.
        trackNameBase = 136;
        countryNameBase = 145;
        label154 = 154;
        weatherNameBase = 163;
        numberWordBase = 166;
        difficultyNameBase = 172;
        skillNameBase = 176;
        // riderCodeBase holds two entries per rider (180 to 195 for eight riders). bikeTextBase
        // holds three lines per index (196 to 219) and ends just before finalResultsLabel.
        riderCodeBase = 180;
        bikeTextBase = 196;
        finalResultsLabel = 220;
        continueQuestionLabel = 221;
        saveQuestionLabel = 222;
        instructionsBase = 223;
        screenState = 0;
        fireRequested = 0;
        keyState = 0;
        tickCount = 0;
    }

    public RaceCanvas() {
        this.soundVolume = 0;
        this.weatherTable = new int[]{0, 0, 1, 2};
        this.skills = new int[]{0, 0, 0, 0};
        this.riderStats = new int[]{0, 0, 0, 0};
        this.riderPoints = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        // ranking starts in identity order, so standings drawn before any race list riders in slot
        // order.
        this.ranking = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        this.trackLimits = new short[]{600, 450, 300, 480};
        this.polyX = new int[]{0, 50, 50, 0};
        this.polyY = new int[]{80, 80, 130, 130};
        // Starting x positions of the four slanted menu bands. Their drift steps are in bandSteps,
        // and paintMenu moves them on every call.
        this.bandLefts = new int[]{50, 140, 10, 80};
        this.bandTops = new int[]{50, 120, 70, 80};
        this.bandSteps = new int[]{5, 2, 3, 4};
        this.bandLengths = new int[]{50, 80, 30, 60};
        this.bandRows = new int[]{30, 50, 10, 40};
        this.bandColors = new int[]{1887, 2155, 2189, 1734};
        // scrollPositions[0] is the horizon scroll, kept between -352 and 0 while racing.
        // scrollPositions[1] holds the sun position derived from it in dry weather.
        this.scrollPositions = new int[]{0, -80, 0};
        this.lapColors = new int[]{32768, 24576};
        // The two edge styles that drawRoad alternates at marker rows. drawRoad tests only for
        // 255, the first one.
        this.segmentPitch = new int[]{255, 14737632};
        // If loading either image throws, the exception is swallowed and initResources is skipped,
        // so the arrays it creates stay null.
        try {
            this.logoImage = Image.createImage("/gfx/logo.png");
            this.bboxImage = Image.createImage("/gfx/bbox.png");
            initResources();
        } catch (Exception e) {}
        this.versionText = "v1.00";
        // Must hold every entry of StringTable.texts, which is copied in when the preload screen
        // ends.
        this.labels = new String[400];
        this.score = 0;
        this.highScore = 0;
        this.stuntDeadline = 0;
        this.totalScore = 0;
        this.unlockedTracks = 0;
        this.selectedTrack = 1;
        this.totalTime = 0L;
        this.sessionMs = 0L;
        this.menuSelection = 0;
        this.state = 0;
        this.horizonY = 132;
        this.maxSpeed = 400;
        this.acceleration = 150;
        this.brakeDistance = 500;
        this.brakeLimit = 500;
        this.menuFrame = 0;
        this.frameCounter = 0;
        this.gridPlace = 8;
        this.textLinesMax = 8;
        this.extraCarBase = 8;
        this.listRowsMax = 8;
        this.menuScrollX = 0;
        this.menuScrollY = 0;
        this.listScroll = 0;
        this.listOffset = 0;
        this.lapsChoice = 0;
        this.pageOffset = 0;
        this.tabIndex = 0;
        this.tabCount = 1;
        this.bonusTime = 0L;
        this.comboCount = 0;
        this.comboTimer = 0;
        this.introFrame = 0;
        this.bonusScore = 0;
        this.hillDivisor = 0;
        this.playerY = 0;
        this.playerX = 0;
        this.steerAngle = 0;
        this.fieldOfView = 18;
        this.defaultFieldOfView = 18;
        this.raceLaps = 1;
        this.gear = 0;
        this.playerLane = 0;
        this.laneChange = 0;
        this.laneTarget = 0;
        this.itemSlide = new int[9];
        this.pickupCount = 0;
        this.collisionCount = 0;
        this.nearMissCount = 0;
        this.overtakeCount = 0;
        this.jumpCount = 0;
        this.bestLapIndex = 0;
        this.stuntScores = new int[9];
        this.trackBestLaps = new int[9];
        this.trackMedals = new int[9];
        // Twelve-character name buffers; showNotify replaces both with PLAYER padded with spaces.
        this.playerName = new char[12];
        this.nameBuffer = new char[12];
        this.soundCue = 0;
        this.soundOn = 0;
        this.soundPending = 0;
        this.soundDelay = 0;
        // Assigns the static trickTextBase through this. The static block has already given it the
        // same value.
        this.trickTextBase = 41;
        this.nameLength = 6;
        this.teamNameLength = 6;
        this.lockedTracks = new int[9];
        this.pathIndex = new int[8];
        this.pathProgress = new int[8];
        this.launchPenalties = new int[8];
        this.carXPositions = new int[8];
        this.poolCount = 0;
        // poolSize must be set before the per-object arrays and sprites below, since all of them are
        // sized from it: 30 slots, and 30 * 3 = 90 particle entries.
        this.poolSize = 30;
        this.lastSpawnTime = 0L;
        this.edgeImages = new Image[6];
        this.leftSideImages = new Image[12];
        this.rightSideImages = new Image[12];
        this.lapRecords = new short[4][];
        this.objectX = new int[this.poolSize];
        this.distances = new int[this.poolSize];
        this.carDistances = new int[this.poolSize];
        this.objectType = new int[this.poolSize];
        this.lineCrossings = new int[this.poolSize];
        this.speed = new int[this.poolSize];
        this.carStates = new int[this.poolSize];
        this.distance2 = new int[this.poolSize];
        this.objectOffset = new int[this.poolSize];
        this.objDir = new int[this.poolSize];
        this.objWidth = new int[this.poolSize];
        this.objHeight = new int[this.poolSize];
        this.objColor = new int[this.poolSize];
        this.objLife = new int[this.poolSize];
        this.objFlag = new int[this.poolSize];
        this.spinAngle = new int[this.poolSize];
        this.sortKeys = new int[this.poolSize];
        this.lastPositions = new int[this.poolSize];
        this.objPrevY = new int[this.poolSize];
        this.drawOrder = new int[this.poolSize];
        this.popupValues = new int[6];
        this.popupOwners = new int[6];
        this.labelYs = new int[6];
        this.trickScores = new int[6];
        this.popupTimers = new int[6];
        this.popupActive = new int[6];
        this.carIndex = 0;
        this.carColor = 1;
        this.carPaint = 0;
        this.steerInput = 0;
        this.steerSensitivity = 1;
        // curveX and hillY are indexed by road row. The shown code reaches only low rows, so 1024
        // entries leave ample room.
        this.curveX = new int[1024];
        this.hillY = new int[1024];
        this.curveOffset = 0;
        this.roadSpread = 310;
        this.lastRoadSpread = 0;
        this.targetRoadSpread = 310;
        this.rightRoadStart = 0;
        // Twelve tables of per-row x positions, 470 columns each. initTables fills rows 0 to 9 for
        // the first 110 columns.
        this.tiers = new int[12][470];
        this.offsets = new int[470];
        this.drawnY = new int[120];
        this.sceneryY = new int[120];
        this.rivalTimes = new int[9];
        this.scrollOffset = 0;
        this.rowShift = new int[110];
        this.rowDelay = new int[110];
        this.edgeFlags = new int[110];
        this.lineCount = 0;
        // Room for 720 minimap points, filled by loadTrack's walk along the track polyline.
        this.pathX = new int[720];
        this.pathY = new int[720];
        this.baseX = -80;
        this.colorBands = new int[8][13];
        this.countdown = 0;
        this.messageTimer = 0;
        // One entry per distance index. Lookups reach index 469 for objects and higher indices for
        // streaks and bend timing.
        this.distanceTable = new int[1000];
        this.replayLength = 0;
        this.replayPos = 0;
        this.replayMode = 0;
        this.ghostIndex = 0;
        this.ghostLap = 0;
        this.ghostFrame = 0;
        this.ghostTimer = 0;
        this.spreadX = new int[4];
        this.spreadY = new int[4];
        this.particleX = new int[8];
        this.particleY = new int[8];
        this.fuel = 50;
        this.bodyShift = 5;
        this.damage = 0;
        this.fallSlide = 0;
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
        this.streakDepths = new int[4];
        this.streakOffsets = new int[4];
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
        this.bendImages = new Image[10];
        this.roadImages = new Image[2];
        this.opponentImages = new Image[8];
        this.laneMarkers = new int[16];
        this.gameTables = new GameTables();
        this.saveData = new SaveData();
        this.random = new Random();
        this.trackMapImages = new Image[9];
        this.arrowImages = new Image[6];
        this.horizonImages = new Image[9];
        this.flashTimer = 0;
        this.flashTime = 0L;
        this.introStep = 0;
        this.paused = false;
        this.fadeLevel = 0;
        this.sprites = new int[this.poolSize * 3];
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
        this.bestLapBlinkEnd = 0L;
        this.elapsedMs = 0L;
        // Filled by SaveData.initAngleTables from showNotify before any race reads them.
        this.cosTable = new short[360];
        this.sinTable = new short[360];
        this.initialized = false;
        this.riderSprites = new Image[32];
        this.rivalSprites = new Image[12];
        this.loadStep = 0;
    }

    /**
     * Creates the arrays that no constructor assignment covers: the six rain drops of
     * drawRain, which respawn once their age passes 130, and the image slots that
     * SaveData.loadImage fills for the roofs (lroof0..3) and the tunnels (tun, tun2, wat).
     */
    private void initResources() {
        this.particleAge = new int[6];
        this.particleDir = new int[6];
        for (int i = 0; i < 6; i++) {
            this.particleAge[i] = 131;
        }
        this.roofImages = new Image[4];
        this.sceneryImages = new Image[3];
    }

    public static final void drawLabel(Graphics g, String s, int x, int y,
            int color) {
        g.setColor(color);
        // MIDP treats anchor 0 as top-left, so x is the left edge and y the top of the text.
        // Callers right-align by subtracting stringWidth themselves.
        g.drawString(s, x, y, 0);
    }

    public final void drawCenteredText(Graphics g, String text, int y, int color) {
        // On the instructions screen, lines whose y lies outside 40..screenHeight-40 (40..168 on
        // this screen) are skipped. Scrolled lines therefore disappear past either band instead of
        // overlapping the header and footer.
        if (this.screenState == STATE_INSTRUCTIONS && (y < 40 || y > this.screenHeight - 40)) {
            return;
        }
        Font f = g.getFont();
        g.setColor(color);
        g.drawString(text, (this.screenWidth - f.stringWidth(text)) / 2, y, 0);
    }

    public final void paintMenu(Graphics g, int rightLabelMode, int titleKey,
            int showLeftLabel) {
        // rightLabelMode 1 draws rightSoftLabel and 2 draws altRightSoftLabel at the lower right,
        // and 0 draws neither. showLeftLabel 1 draws leftSoftLabel at the lower left.
        g.drawImage(this.headerImage, 0, 0, 0);
        // Both images must be loaded before this runs. footerImage sits flush with the bottom
        // edge, so a 60-pixel image on a 208-pixel screen starts at y 148.
        g.drawImage(this.footerImage, 0,
                this.screenHeight - this.footerImage.getHeight(), 0);
        // vertical stripes with a slowly brightening colour
        int bandDx = 0;
        int bandX = 0;
        // Six 32-pixel stripes from x 0 to 191, each with three one-pixel lines to its left. Their
        // colour rises from 2651 (0x0A5B) by 16 per stripe to 0x0AAB, which changes only the blue
        // byte.
        while (bandX < 176) {
            g.setColor(2651 + bandDx * 1);
            g.fillRect(bandX, 35, 32, 149);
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
            // All five arrays are indexed by band and must hold at least four entries. bandRows
            // gives the row count, bandLengths the line length, bandTops the top y, bandLefts the
            // left x and bandSteps the drift per paint.
            int lines = this.bandRows[band];
            int bandSlant = this.bandLengths[band];
            for (int i = 0; i < lines; i++) {
                g.drawLine(this.bandLefts[band] - (i >> 1), this.bandTops[band] + i,
                        this.bandLefts[band] + bandSlant - (i >> 1),
                        this.bandTops[band] + i);
            }
            // bandLefts moves here, inside painting. The drift speed therefore follows how often
            // paintMenu runs, and the constructor values are only starting positions.
            this.bandLefts[band] += this.bandSteps[band];
            if (this.bandLefts[band] > 200) {
                this.bandLefts[band] -= 300;
            }
            band++;
        }
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        Font font = g.getFont();
        if (rightLabelMode == 1) {
            drawLabel(g, this.labels[rightSoftLabel],
                    this.screenWidth - font.stringWidth(this.labels[rightSoftLabel]) - 4,
                    188, 16777215);
        } else if (rightLabelMode == 2) {
            drawLabel(g, this.labels[altRightSoftLabel + 0],
                    this.screenWidth - font.stringWidth(this.labels[altRightSoftLabel + 0]) - 4,
                    188, 16777215);
        }
        if (showLeftLabel == 1) {
            drawLabel(g, this.labels[leftSoftLabel], 8, 188, 16777215);
        }
        // Starting from showScreen's 100, ten calls bring the title offset exactly to 0.
        if (this.scrollOffset > 0) {
            this.scrollOffset -= 10;
        }
    }

    int round;
    int rightBendImageAlt;
    int rowShift[];
    int bonus;
    int difficulty;
    int rowDelay[];
    int bonusPoints;
    int championshipPlace;
    int auxValues[];
    int auxFlags[];
    int curve;
    int session;
    int rightBendImage;
    int bendWarning;
    long frameStartMs;
    long frameEndMs;
    int overtakeHold;
    int fallFrames;
    int period;
    int winStep;
    long fpsWindowStart;
    int fpsLast;
    int startAngle;
    int fpsCounter;
    byte language;
    int leftBendImageAlt;
    int popupOwners[];
    int phase;
    int launchPenalties[];
    Image sceneryImages[];
    int angle;
    int continuePrompt;
    int popupValues[];
    int place;
    int scroll;
    int dialogStage;
    int labelYs[];
    Image overlayImage;
    int popupTimers[];
    int placeHold;
    int spin;
    int carXPositions[];
    int gameMode;
    Image sunImage;
    int levelIndex;
    int events[];
    Image pitImage;
    int script[];
    int baseIndex;
    Image dialImage;
    int pitStart;
    int pathX[];
    int brakeTimer;
    int pathY[];
    int weather;
    int cooldown;
    int distance;
    int pathLength;
    Image roofImages[];
    long raceEndTime;
    int eventIndex;
    int stage;
    int scriptCursor;
    int skillsAfterRace;
    int warningCursor;
    int leftBendImage;
    int optionsChoice;

    public final void tick() {
        frameStartMs = System.currentTimeMillis();
        // All game logic runs inside paint, so each repaint that gets served is one frame of play.
        repaint(0, 0, screenWidth, screenHeight);
        tickCount++;
        frameEndMs = System.currentTimeMillis();
        try {
            // The fixed 40 ms sleep after each repaint request limits the loop to about 25 frames
            // a second, fewer when painting takes longer.
            Thread.sleep(40L);
        } catch(Exception exception) {
        }
        // Frames counted over the last second
        if( ( System.currentTimeMillis() - fpsWindowStart ) >= 1000 ) {
            fpsWindowStart = System.currentTimeMillis();
            // fpsLast keeps the number of ticks counted in the last full second. fpsCounter then
            // restarts.
            fpsLast  = fpsCounter;
            fpsCounter = 0;
        } else {
            fpsCounter++;
        }
    }

    public static final void drawOutlinedText(Graphics graphics, String string, int x, int y, int color) {
        graphics.setColor(0);
        // A black copy one pixel left and one pixel down is drawn first, then the coloured text on
        // top, which leaves a shadow.
        graphics.drawString(string, x-1, y+1, 0);
        graphics.setColor(color);
        graphics.drawString(string, x, y, 0);
    }

    public final void clearImages(Image images[]) {
        for(int i = 0; i < images.length; i++)
            images[i] = null;
    }

    public final void releaseImages() {
        // Car.running is set false before the image references are dropped. Clearing the arrays
        // and fields lets System.gc reclaim the images; horizonImages is dropped as a whole array
        // instead of being cleared.
        Car.running = false;
        clearImages(riderSprites);
        clearImages(edgeImages);
        clearImages(roadImages);
        clearImages(roofImages);
        clearImages(sceneryImages);
        clearImages(bendImages);
        horizonImages = null;
        sunImage = null;
        pitImage = null;
        dialImage = null;
        finishImage = null;
        overlayImage = null;
        introImage = null;
        System.gc();
    }

    /**
     * Needs at least 9 entries in itemSlide; values run from 80 for i = 0 to 720 for i = 8.
     */
    public final void showScreen(int initialState) {
        // Item i starts 80 + 80i px to the right, and drawMenuItems removes 16 per paint, so item
        // 0 arrives after 5 paints and item 8 after 45, in a staggered slide.
        for(int i = 0; i < 9; i++)
            itemSlide[i] = 4 * (20 + i * 20) ;
        // Closes the main menu's continue prompt and the championship save dialog, so neither
        // reopens when their screen is shown again.
        continuePrompt = 0;
        dialogStage = 0;
        scrollOffset = 100;
        // Set so that the key which chose this screen does not also act on it. It clears only
        // after keyReleased has set keyCode to 0.
        cooldown = 1;
        screenState = initialState;
    }

    public final void queuePopup(int owner, int value) {
        // Base height for a new popup. It stacks 12 below the lowest active popup, or starts at 72
        // when none is active.
        int maxY = 60;

        // The first slot that is either free or already held by this owner wins. A free slot
        // earlier in the array is therefore claimed even when the owner has an active popup
        // further on. When no slot matches, the popup is dropped.
        for(int i = 0; i < 6; i++) {
            if(popupActive[i] == 0 || popupActive[i] > 0 && popupOwners[i] == owner) {
                if(popupActive[i] > 0 && popupOwners[i] == owner) {
                    if(popupTimers[i] > 0) {
                        popupValues[i]+= value;
                        // Owners 3 and 4 are queued every fourth frame while a wheelie or stoppie
                        // is held. Each call adds 5 and one frame to the timer, and a running fall
                        // cancels the popup.
                        if(owner > 2) {
                            popupTimers[i]++;
                            if(fallFrames > 0)
                                popupActive[i] = 0;
                        }
                    }
                    // An active popup of the same owner absorbs the value, and no new slot is
                    // taken.
                    break;
                }
                popupActive[i] = 1;
                // The 50-frame timer counts down only once the popup has risen to the top (labelYs
                // 0) in drawPopups.
                popupTimers[i] = 50;
                popupOwners[i] = owner;
                popupValues[i] = value;
                for(int j = 0; j < 6; j++)
                    if(i != j && popupActive[j] > 0 && labelYs[j] > maxY)
                        maxY = labelYs[j];

                labelYs[i] = maxY + 12;
                return;
            }
        }
    }

    private void resetCareer() {
        levelIndex = 0;
        round = 1;
        // A new career starts at round 1 with 18 skill points to spend on the skill screen.
        bonus = 18;
        bonusPoints = 18;
        for(int i = 0; i < 8; i++)
            riderPoints[i] = 0;
        for(int i = 0; i < 4; i++) {
            skills[i] = 0;
            riderStats[i] = 0;
        }
        difficulty = 0;
        championshipPlace = 0;
    }

    public final void drawPopups(Graphics graphics) {
        int xOffset = 0;
        // Language 2 moves popup text 20 px to the left.
        if(language == 2)
            xOffset = -20;
        for(int i = 0; i < 6; i++) {
            int yOffset2 = 0;
            if(popupActive[i] > 0) {
                // yOffset2 becomes 12 times the number of active popups above this one. Each popup
                // stops 12 px below the one above it, and only the top one reaches 0 and runs its
                // timer.
                for(int j = 0; j < 6; j++)
                    if(i != j && popupActive[j] > 0 && labelYs[j] < labelYs[i])
                        yOffset2+=12;
                // Text is drawn 50 px below labelYs and brightens as it rises: at labelYs 72 the
                // colour is 0xffffff - 0x909090 = 0x6F6F6F, and at 0 it is white.
                drawLabel(graphics, labels[trickTextBase + popupOwners[i]] + popupValues[i], 70 + xOffset, 50 + labelYs[i], 0xffffff - labelYs[i] * 0x20202 );
                // Heights are 60 plus multiples of 12, always even, so moving up by 2 lands
                // exactly on each stop height.
                if(labelYs[i] > yOffset2)
                    labelYs[i]-= 2;
                if(labelYs[i] == 0) {
                    if(popupTimers[i] > 0) {
                        popupTimers[i]--;
                        if(popupTimers[i] == 0)
                            trickScores[popupOwners[i]]+= popupValues[i];
                    }
                    if(popupTimers[i] == 0) {
                        // After crediting trickScores, the value drains 5 per frame into the level
                        // score. The slot is freed only when the value hits exactly zero.
                        popupValues[i]-= 5;
                        stuntScores[levelIndex]+= 5;
                        // Values arrive from queuePopup as 5, 25, 75 or sums of them, so draining
                        // by 5 does reach 0. A 75 drains in 15 frames.
                        if(popupValues[i] == 0)
                            popupActive[i] = 0;
                    }
                }
            }
        }
    }

    private void loadTrack() {
        raceEndTime = 0;
        scriptCursor = 0;
        warningCursor = 0;
        eventIndex = 0;
        stage = 0;
        // overtakeHold 4 and placeHold 2 keep the overtake popup and the place display still for
        // the first frames after the lights.
        overtakeHold = 4;
        winStep = 0;
        period = 0;
        // Thirty frames of start lights. paintGame counts them down, and driving, rival speed and
        // lap timing wait until 0.
        startLights = 30;
        placeHold = 2;
        curve = 0;
        baseIndex = 0;
        pitStart = 0;
        bendWarning = 0;
        brakeTimer = 0;
        // Hill values at rest. No hill runs until runScript gives hillDivisor a value.
        phase = 400;
        angle = 150;
        scroll = 500;
        spin = 500;
        distance = 0;
        hillDivisor = 0;
        fallFrames = 0;
        for(int i = 0; i < 4; i++) {
            // Road streaks start at distance indices 280, 330, 380 and 430 (stored << 4), with
            // random lateral offsets from -250 to 261.
            streakDepths[i] = (280 + i * 50) << 4;
            streakOffsets[i] = -250 + (random.nextInt() & 0x1ff) ;
            // The first four menu items get their slide offsets 80, 160, 240 and 320 again.
            itemSlide[i] = 4 * (20 + i * 20) ;
        }
        for(int i = 0; i < 6; i++) {
            trickScores[i] = 0;
            popupActive[i] = 0;
        }
        for(int i = 0; i < 8; i++) {
            pathIndex[i] = 0;
            launchPenalties[i] = 0;
            // All eight cars restart at path point 0 with no penalty. carXPositions become 150,
            // 170 and so on up to 290.
            carXPositions[i] = i * 20 + 150;
        }
        // levelIndex must name a level that these GameTables arrays contain, since every per-level
        // table is indexed by it.
        events = GameTables.levelEvents[levelIndex];
        script = GameTables.levelScripts[levelIndex];
        // levelLayout holds four bend image numbers per level: left, right, then the left and
        // right alternates that drawRoad uses when the edge style is not 255.
        leftBendImage = GameTables.levelLayout[levelIndex << 2];
        rightBendImage = GameTables.levelLayout[(levelIndex << 2) + 1];
        leftBendImageAlt = GameTables.levelLayout[(levelIndex << 2) + 2];
        rightBendImageAlt = GameTables.levelLayout[(levelIndex << 2) + 3];
        // The walk starts at the first trackPoints pair and heads for the second, all in 8.8 fixed
        // point (<< 8).
        int walkX = GameTables.trackPoints[levelIndex][0] << 8;
        int walkY = GameTables.trackPoints[levelIndex][1] << 8;
        int targetX = GameTables.trackPoints[levelIndex][2] << 8;
        int targetY = GameTables.trackPoints[levelIndex][3] << 8;
        int pointIndex = 0;
        // The + 0 and the wrap keep heading within 0..359 before it indexes the 360-entry tables.
        int heading = computeAngle(walkX, walkY, targetX, targetY) + 0;
        if(heading >= 360)
            heading -= 360;
        // stepX and stepY are the movement per step, one table entry per axis. Each is added only
        // while that axis has not yet reached its target pixel.
        short stepX = cosTable[heading];
        short stepY = sinTable[heading];
        boolean done = true;
        pathLength = 0;
        // Walk the track polyline in 8.8 fixed point, recording every point
        while(done == true) {
            pathX[pathLength] = walkX >> 8;
            pathY[pathLength] = walkY >> 8;
            // An axis that already matches the target pixel stops moving, so the walk slides along
            // the other axis until both match.
            if((walkX >> 8) != (targetX >> 8))
                walkX+= stepX;
            if((walkY >> 8) != (targetY >> 8))
                walkY+= stepY;
            // The pathLength cap also forces a segment switch if a target is never matched
            // exactly.
            if(((walkX >> 8) == (targetX >> 8) && (walkY >> 8) == (targetY >> 8)) || (pathLength > 500)) {
                pointIndex += 2;
                // Reaching the last point in trackPoints ends the walk. Points are x,y pairs, so
                // pointIndex steps by 2.
                if(pointIndex >= GameTables.trackPoints[levelIndex].length - 2) {
                    pointIndex = 0;
                    done = false;
                }
                targetX = GameTables.trackPoints[levelIndex][pointIndex + 2] << 8;
                targetY = GameTables.trackPoints[levelIndex][pointIndex + 3] << 8;
                int segmentHeading = computeAngle(walkX, walkY, targetX, targetY);
                stepX = cosTable[segmentHeading];
                stepY = sinTable[segmentHeading];
            }
            pathLength++;
        }
        carStates[0] = 1;
        objectX[0] = -180;
        startAngle = -180;
        // Every slot starts empty (type -1) with zero distance, speed and laps. The player and
        // rivals receive their types again below.
        for(int i = 0; i < poolSize; i++) {
            carStates[i] = 7;
            carDistances[i] = 0;
            speed[i] = 0;
            objectType[i] = -1;
            lineCrossings[i] = 0;
        }
        // Grid tables by slot 1 to 8. rivalStarts and playerStarts are distances, and gridOffsets
        // gives each slot's lateral position.
        int rivalStarts[] = {
            120, 118, 80, 78, 76, 40, 38, 36
        };
        int playerStarts[] = {
            50, 43, 30, 28, 26, 10, 8, 6
        };
        int gridOffsets[] = {
            20, 240, -180, 20, 240, -180, 20, 240
        };
        // place is the 1-based grid slot here (1..8). Slots 1-2 pull opponents back by 40,
        // slots 3-5 by 20, and slots 6-8 by 0.
        int pullBack = 0;
        if(place < 6)
            pullBack = 20;
        if(place < 3)
            pullBack = 40;
        objectType[0] = 0;
        // Worked: place 8 puts the player at distance 6 << 4 = 96 and lateral position
        // gridOffsets[7] = 240.
        carDistances[0] = playerStarts[place - 1] << 4;
        objectX[0] = gridOffsets[place - 1];
        // Rivals are placed in every mode except career sessions 0 and 1 and time trials. In those
        // the player runs alone among track objects.
        if((gameMode != 1 || session >= 2) && gameMode != 3) {
            int gridSlot = 1;
            for(int rival = 1; rival < 8; rival++) {
                // Skipping the player's own grid slot gives seven opponents the remaining slots.
                // With slot 1, the first opponent gets (118 - 40) << 4 = 1248.
                if(gridSlot == place)
                    gridSlot++;
                carDistances[rival] = (rivalStarts[gridSlot - 1] - pullBack) << 4;
                objectOffset[rival] = gridOffsets[gridSlot - 1];
                objectType[rival] = 1;
                gridSlot++;
            }
        }
        int spawned = 0;
        // spawnPatterns entries are triples of type, distance and offset. Distance is stored
        // relative to the player's start.
        for(int entry = 0; entry < GameTables.spawnPatterns[events[0]].length; entry+=3) {
            // Pattern entries fill slots upward from extraCarBase, so the pattern for events[0]
            // must have at most poolSize - extraCarBase (22) triples to fit the pool.
            objectType[extraCarBase + spawned] = GameTables.spawnPatterns[events[0]][entry];
            carDistances[extraCarBase + spawned] = (GameTables.spawnPatterns[events[0]][entry + 1] << 4) - carDistances[0];
            objectOffset[extraCarBase + spawned] = GameTables.spawnPatterns[events[0]][entry + 2];
            spawned++;
        }
        // levelColors holds nine values per level: three RGB triples for the sky gradient. Drizzle
        // and heavy rain replace the first two triples with greys and keep the third.
        int colorBase = levelIndex * 9;
        if(weather == 0)
            buildGradient(GameTables.levelColors[colorBase], GameTables.levelColors[colorBase + 1], GameTables.levelColors[colorBase + 2], GameTables.levelColors[colorBase + 3], GameTables.levelColors[colorBase + 4], GameTables.levelColors[colorBase + 5], GameTables.levelColors[colorBase + 6], GameTables.levelColors[colorBase + 7], GameTables.levelColors[colorBase + 8]);
        else
        if(weather == 1)
            buildGradient(120, 120, 120, 140, 140, 140, GameTables.levelColors[colorBase + 6], GameTables.levelColors[colorBase + 7], GameTables.levelColors[colorBase + 8]);
        else
            buildGradient(30, 30, 30, 30, 30, 30, GameTables.levelColors[colorBase + 6], GameTables.levelColors[colorBase + 7], GameTables.levelColors[colorBase + 8]);
        for(int i = 0; i < 4; i++) {
            spreadX[i] = 0;
            spreadY[i] = 0;
        }
    }

    // Fills 13 colours: six steps from the first colour to the second, then on towards the third
    private void buildGradient(int r0, int g0, int b0, int r1, int g1, int b1, int r2, int g2, int b2) {
        // Every channel is held in 8.8 fixed point, so the sixth-steps keep their fractions.
        int red = r0 << 8;
        int green = g0 << 8;
        int blue = b0 << 8;
        int endRed = r2 << 8;
        int endGreen = g2 << 8;
        int endBlue = b2 << 8;
        int midRed = r1 << 8;
        int midGreen = g1 << 8;
        int midBlue = b1 << 8;
        int redDelta = (midRed - red) / 6;
        int greenDelta = (midGreen - green) / 6;
        int blueDelta = (midBlue - blue) / 6;
        for(int i = 0; i < 13; i++) {

            // Each channel must stay within 0..255, or it carries into the neighbouring byte of
            // the packed colour.
            colorBands[0][i] = ((red >> 8) << 16) + ((green >> 8) << 8) + (blue >> 8);

            red+= redDelta;
            green+= greenDelta;
            blue+= blueDelta;
            // After six steps the value sits at the second colour, and fresh deltas lead on to the
            // third. Entry 0 is the first colour, entry 6 the second and entry 12 the third, up to
            // truncation.
            if(i == 5) {
                redDelta = (endRed - red) / 6;
                greenDelta = (endGreen - green) / 6;
                blueDelta = (endBlue - blue) / 6;
            }
        }
    }

    // Integer square root of the squared distance, found by counting up from the longer side
    public static final int approxDistance(int aX, int aY, int bX, int bY) {
        int dySquared = (aY - bY) * (aY - bY);
        int dxSquared = (aX - bX) * (aX - bX);
        int squared = dySquared + dxSquared;
        // The root is at least the longer side, so counting starts there. Worked: (0,0) to (3,4)
        // gives squared 25 and long side 4; 16 < 25 steps the root to 5, which is returned.
        int longSide = dySquared <= dxSquared ? Math.abs(aX - bX) : Math.abs(aY - bY);
        int root;
        // Stops at the first root whose square reaches squared, so inexact results round up: (0,0)
        // to (1,1) returns 2.
        for(root = longSide; root * root < squared; root++);
        return root;
    }

    // Direction in degrees (0..359) from the first point to the second
    public static final int computeAngle(int fromX, int fromY, int toX, int toY) {
        int cosine = 0;
        int angle = 0;
        int flipped = 0;
        int span = approxDistance(fromX, fromY, toX, toY);
        if(span != 0)
            cosine = ((fromX - toX) * 1000) / span;
        if(cosine < 0) {
            cosine = -cosine;
            flipped = 1;
        }
        // approxDistance rounds up, so the index is at most 1000. The cap also covers a table
        // shorter than that.
        if(cosine >= GameTables.acosTable.length)
            cosine = GameTables.acosTable.length - 1;
        angle = GameTables.acosTable[cosine];
        // A negative cosine was folded to its absolute value above and is mirrored here.
        if(flipped != 0)
            angle = 180 - angle;
        // The table covers one half-turn. A target with the larger y takes the other half.
        if(fromY - toY < 0)
            angle = 360 - angle;
        // The cosine was taken from fromX - toX, which points from the target back to the start.
        // Turning by 180 degrees gives the direction from start to target.
        angle-= 180;
        if(angle < 0)
            angle += 360;
        return angle;
    }

    private void initTables() {
        int k3 = 0;
        int k4 = 0;
        int l4 = 0;
        int i5 = 0;
        // Builds the per-row x tables for 110 rows. k3 grows by 310 per row, so tiers[0] and
        // tiers[3] run 166 - 3.1i and 184 + 3.1i; at row 100 they are -144 and 494.
        for(int i = 0; i < 110; i++) {
            tiers[0][i] = 166 - k3 / 100;
            tiers[3][i] = 184 + k3 / 100;
            // tiers[1] and tiers[2] widen by 3.3 per row and place roadside scenery and blocks on
            // the left and right.
            tiers[1][i] = 158 - k4 / 100;
            tiers[2][i] = 182 + k4 / 100;
            tiers[4][i] = 170 - l4 / 100;
            tiers[5][i] = 174 - i5 / 100;
            // tiers[6] and tiers[7] copy the road edges. drawObjects uses their gap as a nearness
            // measure for rivals and trees, while drawRoad rebuilds only tiers[0] and tiers[3].
            tiers[6][i] = 166 - k3 / 100;
            tiers[7][i] = 184 + k3 / 100;
            tiers[8][i] = 158 - k3 / 70;
            tiers[9][i] = 192 + k3 / 70;
            rowShift[i] = 0;
            k3+= 310;
            k4+= 330;
            l4+= 80;
            i5+= 75;
        }
        // Indices below 233 stay 0, so any distance whose lookup lands there maps to row 0.
        for(int j = 0; j < 1000; j++)
            distanceTable[j] = 0;
        int k5 = 233;
        for(int l3 = 0; l3 < GameTables.trackProfile.length; l3++) {
            distanceTable[k5] = GameTables.trackProfile[l3];
            k5++;
        }
        distanceTable[470] = 110;
        // period becomes 233 plus the profile length. runScript wraps the markers at it.
        period = k5;
        // The 16 markers start evenly spread over one period, in 1/16 units.
        for(int k = 0; k < 16; k++)
            laneMarkers[k] = (k * (period / 16)) << 4;
        int j2 = 6000;
        int l1 = 1000;
        // rowDelay[i] comes to 10 + 60i: 10, 70, 130 and so on.
        for(int i2 = 0; i2 < 110; i2++) {
            rowDelay[i2] = l1 / 100;
            l1+= 1 * j2;
        }
        for(int j3 = 0; j3 < 110; j3++)
            edgeFlags[j3] = 0;
        // curveX and hillY are flattened over their full length, so a new race starts straight and
        // level.
        for(int l2 = 0; l2 < curveX.length; l2++) {
            curveX[l2] = 0;
            hillY[l2] = 0;
        }
    }

  static final int NONE_INDEX = 25;
  static final int BACK_INDEX = 14;

  /**
   * Values of screenState, switched on by paintState. showNotify starts at STATE_SPLASH, which
   * leads through STATE_PRELOAD and STATE_LOADING to STATE_INTRO and then the main menu.
   */
  static final int STATE_PRELOAD = -1;
  static final int STATE_LOADING = 0;
  static final int STATE_INTRO = 1;
  static final int STATE_INSTRUCTIONS = 2;
  static final int STATE_IN_GAME = 3;
  static final int STATE_STUNT_TABLE = 4;
  static final int STATE_MAIN_MENU = 5;
  static final int STATE_QUICK_RACE_MENU = 6;
  static final int STATE_TRACK_MENU = 7;
  static final int STATE_RIDER_MENU = 8;
  static final int STATE_NEW_RIDER_MENU = 9;
  static final int STATE_EDIT_RIDER_NAME = 10;
  static final int STATE_EDIT_TEAM_NAME = 11;
  static final int STATE_BIKE_PAGE = 12;
  static final int STATE_COUNTRY_PAGE = 13;
  static final int STATE_DIFFICULTY_PAGE = 14;
  static final int STATE_SKILL_POINTS = 15;
  static final int STATE_CHAMPIONSHIP = 16;
  static final int STATE_GRAND_PRIX = 17;
  static final int STATE_STUNT_MENU = 18;
  static final int STATE_TIME_TRIAL_MENU = 19;
  static final int STATE_TIME_TABLE = 20;
  static final int STATE_OPTIONS_MENU = 21;
  static final int STATE_ABOUT = 22;
  static final int STATE_LAPS_MENU = 23;
  static final int STATE_SPLASH = 24;

  /**
   * flagsImage is a strip of 32 px frames indexed by level or country and shown through a 32 px
   * clip.
   */
  Image flagsImage;
  Image portraitImage;
  Image bikeImage;
  Image weatherIcons;

  public static int screenState;
  boolean selected;
  long playTime;
  long transitionEnd;

  /**
   * Last pressed key code. keyPressed sets it and keyReleased sets it to 0. gameAction is stored
   * next to it, but the screens compare raw codes.
   */
  int keyCode;
  int gameAction;
  int riderIndex;
  int countryIndex;
  int scrollDelta;
  int choiceIndex;
  /**
   * 1 once session 1 has given a timed lap. It moves the session menu off item 1, and while it is
   * 1 the ranking keeps its 500 margin from the start.
   */
  int qualified;
  long pauseStart;
  int actionLatch;
  char[] teamNameBuffer;
  /**
   * Changed by right and left during a race and kept within 0..24.
   */
  int scrollPos;
  /**
   * Name editor cursor: 0 to 39 are the 10 × 4 character grid, numbered row by row, and 40 and 41
   * are the two action buttons.
   */
  int cursorPos;
  int quitPrompt;
  int yesNoChoice;
  /**
   * Set to 100 before the about screen is shown; SaveData.drawAbout draws that screen.
   */
  int waitTicks;
  int bikeIndex;
  int skillRow;
  /**
   * Left by drawRoad at the hill height of the last row it reached.
   */
  int cameraY;
  int modeMenuChoice;
  static public int scoreTableLabel;
  public static int menuTextBase;


  private void paintState(Graphics graphics) {
    int i = 0;
    // Nothing is drawn until showNotify has finished its setup.
    if (!initialized) {
      return;
    }
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    directGraphics = DirectUtils.getDirectGraphics(graphics);
    // Game clock: wall time minus playTime. Resuming adds each paused span to playTime, so after a
    // pause baseTime continues from where the pause began.
    baseTime = System.currentTimeMillis() - playTime;

    switch (screenState) {
      case STATE_PRELOAD:
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(bboxImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        // After 31 paints the strings are copied into labels and loading starts. A confirm key
        // takes the same path earlier through keyPressed.
        if (frameCounter > 30) {
          saveData.syncLanguage(this, 1);
          screenState = STATE_LOADING;
          bboxImage = null;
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

        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        graphics.setColor(87, 187, 231);
        // Bar width is loadProgress times 1.75, rounded down by the shifts. At step 86 it is 86 +
        // 43 + 21 = 150 px inside the 158 px frame.
        graphics.fillRect(9 + 1, 107, loadProgress + (loadProgress >> 1) + (loadProgress >> 2), 5);
        drawLabel(graphics, "加载中", 60, 60, 0);
        drawLabel(graphics, "", 116, 60, 0xc00000);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawLabel(graphics, versionText, 6, 190, 0);
        graphics.drawRect(9, 106, 158, 5);
        graphics.drawRect(8, 105, 160, 7);
        // One resource is loaded per paint, for steps 0 to 85, so the bar grows as loading
        // proceeds.
        if (loadProgress < 86) {
          saveData.loadImage(this, loadProgress);
          loadProgress++;
          break;
        }
        if (loadProgress != 86) {
          break;
        }
        try {
          screenState = STATE_INTRO;
          // The intro shows for five seconds of game clock unless a key ends it sooner.
          transitionEnd = baseTime + 5000L;
        } catch (Exception err) {
          break;
        }
        break;
      case STATE_INTRO:
        graphics.drawImage(introImage, 0, 0, 0);
        // A key pressed while cooldown is 0, or the five-second deadline, moves on to the main
        // menu.
        if (cooldown == 0 && keyCode != 0 || transitionEnd < baseTime) {
          showScreen(STATE_MAIN_MENU);
          stopSound();
        }
        break;
      case STATE_INSTRUCTIONS: {
        // These three tables are indexed by language, so language must be 0..4.
        int[] menuOffset = {490, 530, 600, 580, 580};
        int[] menuWidth = {-42, -45, -50, -50, -50};
        int[] visibleCount = {36, 36, 42, 42, 42};
        paintMenu(graphics, 1, 0, 0);

        drawLabel(graphics, labels[keyHelpLabel], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        for (i = 0; i < 7; i++) {
          // Key names and their actions sit 14 px apart in pairs spaced 30 px, after a
          // per-language offset. All lines move 14 px per scrollDelta step.
          int x = 50 + menuOffset[language] + scrollDelta * 14 + i * 30;
          drawCenteredText(graphics, labels[keyNameBase + i], x, 0xe0e0e0);
          drawCenteredText(graphics, labels[keyActionBase + i], x + 14, 0xffffff);
        }
        for (i = 0; i < visibleCount[language]; i++) {
          drawCenteredText(graphics, labels[instructionsBase + i], 50 + scrollDelta * 14 + i * 14, 0xffffff);
        }

        if (cooldown == 0) {
          cooldown = 1;
          if (keyCode == KEY_SOFT_RIGHT) {
            showScreen(STATE_MAIN_MENU);
            stopSound();
          }
          // scrollDelta ranges from menuWidth[language] up to 0. For language = 0 that is
          // -42..0, and each step moves the text 14 px.
          if ((keyState & 4) == 4 && scrollDelta < 0) {
            scrollDelta++;
          }
          if ((keyState & 8) == 8 && scrollDelta > menuWidth[language]) {
            scrollDelta--;
          }
        }
        // drawSelector's first flag draws an up arrow at x 100 and its second a down arrow at x
        // 90. At the top only down is offered, and at the bottom only up.
        if (scrollDelta == 0) {
          drawSelector(graphics, 100, 0, 1);
          break;
        }
        if (scrollDelta == menuWidth[language]) {
          drawSelector(graphics, 100, 1, 0);
          break;
        }
        drawSelector(graphics, 100, 1, 1);
        break;
      }
      case STATE_IN_GAME: {
        // The music is restarted on every unpaused frame. startSound returns at once when sound is
        // off.
        if (gamePaused != 1) {
          startSound();
        }
        horizonY = 88 + 44;
        // With hillY[80] at 0, rollOffset is (132 + 30) / 3 - 45 = 9, and the horizon image's
        // bottom lands at 132 - 9 + 9 = 132. A hill at row 80 shifts it by a third of its height.
        int rollOffset = (horizonY + 30 + hillY[80]) / 3 - 45;
        // The background layer repeats every repeatWidth pixels. Each image is drawn at horizonX
        // and again at horizonX + repeatWidth so the strip never shows a gap.
        int repeatWidth = screenWidth * 2;
        // While paused only paintGame runs, so the race is neither updated nor redrawn.
        if (gamePaused == 1) {
          paintGame(graphics);
          break;
        }
        int skyBand = 12;
        int skyProgress = 0;
        if (weather == 0) {
          // Dry weather derives the sun position and a darkening amount. Worked: with
          // scrollPositions[0] at 0 the value is 130, so skyProgress = 130 - 88 = 42 and each sky
          // band loses 42 >> 2 = 10 per channel. Other weathers keep skyProgress at 0.
          scrollPositions[1] = scrollPositions[0];
          if (scrollPositions[1] < -194) {
            scrollPositions[1] = scrollPositions[1] + 352;
          }
          scrollPositions[1] = 110 - scrollPositions[1] + 20;
          skyProgress = scrollPositions[1];
          if (skyProgress < 88) {
            skyProgress = 88 - skyProgress + 88;
          }
          skyProgress -= 88;
        }
        // sky drawn as horizontal colour bands, darkened by skyProgress
        for (int rowY = 110; rowY >= -2; rowY -= 10) {
          graphics.setColor(colorBands[0][skyBand] - (skyProgress >> 2) * 0x010101);
          graphics.fillRect(0, rowY, 176, 10);
          graphics.drawLine(0, rowY + 11, 176, rowY + 11);
          graphics.drawLine(0, rowY + 13, 176, rowY + 13);
          skyBand--;
        }
        int horizonX = scrollPositions[0] + 80 + baseX;
        int sunX = scrollPositions[1] + 80 + baseX;
        graphics.drawImage(horizonImages[levelIndex], horizonX, horizonY - rollOffset - horizonImages[levelIndex].getHeight() + 9, 0);
        graphics.drawImage(horizonImages[levelIndex], horizonX + repeatWidth, horizonY - rollOffset - horizonImages[levelIndex].getHeight() + 9, 0);
        // Levels after the first draw two more copies 176 px further right.
        if (levelIndex > 0) {
          graphics.drawImage(horizonImages[levelIndex], horizonX + 176, horizonY - rollOffset - horizonImages[levelIndex].getHeight() + 9, 0);
          graphics.drawImage(horizonImages[levelIndex], horizonX + 176 + repeatWidth, horizonY - rollOffset - horizonImages[levelIndex].getHeight() + 9, 0);
        }
        // In dry weather (0) the sun and its arc are always drawn. In drizzle (1) they appear only
        // while horizonX lies in one of three narrow windows.
        if (weather == 0 || (weather == 1 && ((horizonX > -325 && horizonX < -313) || (horizonX > -238 && horizonX < -218) || (horizonX > -70 && horizonX < -50)))) {
          if (horizonX > -52 && horizonX <= 0 || horizonX < -194) {
            graphics.setColor(colorBands[0][12] - (skyProgress >> 1) * 0x010101 + 0x100000);
            graphics.drawArc(sunX, 70, 40, 40, 0, 360);
          }
          // The dot's x is 2.5 * sunX - 90. For sunX = 40 that is 10.
          graphics.fillArc(sunX + (sunX + (sunX >> 1)) - 90, 70, 8, 8, 0, 360);
          // Indexed by levelIndex, so it needs an entry for each of the 9 levels chosen in the
          // track menu.
          int[] sunYOffsets = {0, 0, 0, 0, -8, -4, 0, -4, 0};
          graphics.drawImage(sunImage, horizonX + 20, horizonY - 36 - rollOffset + sunYOffsets[levelIndex], 0);
          graphics.drawImage(sunImage, horizonX + repeatWidth + 20, horizonY - 36 - rollOffset + sunYOffsets[levelIndex], 0);
        }

        // The background drifts only in the second half of a bend (baseIndex 90 or more) and only
        // while the player moves.
        if (baseIndex >= 90 && speed[0] > 0) {
          // Horizontal drift is curve * speed / 2000. For example, curve 10 at speed 400 moves the
          // layer 2 px.
          int sc = (curve * speed[0]) / 2000;
          scrollPositions[0] += sc;
          // Keeps scrollPositions[0] between -repeatWidth and 0, so the two copies drawn above
          // always cover the screen.
          if (scrollPositions[0] < -repeatWidth) {
            scrollPositions[0] += repeatWidth;
          }
          if (scrollPositions[0] > 0) {
            scrollPositions[0] -= repeatWidth;
          }
        }
        // runScript sets curve, hills and spawns before updateTrack builds curveX and hillY from
        // them. updateCars then places the objects that drawRoad and drawObjects draw. updateRider
        // runs after drawing, so input shows on the next frame.
        runScript();
        updateTrack();
        updateCars(graphics);
        // In heavy rain (weather 2) the top 132 rows flash white on frames 10 and 12 of every 128-frame
        // cycle.
        if (weather == 2 && ((tickCount & 0x7f) == 10 || (tickCount & 0x7f) == 12)) {
          graphics.setColor(0xffffff);
          graphics.fillRect(0, 0, 176, 132);
        }
        drawRoad(graphics);
        // drawObjects reads the drawnY and offsets that drawRoad left this frame, and it sets the
        // edgeFlags that drawRoad uses on the next frame.
        drawObjects(graphics, 0, cameraY);
        updateRider();

        if ((keyState & 2) == 2 && scrollPos < 24) {
          scrollPos++;
        }
        if ((keyState & 1) == 1 && scrollPos > 0) {
          scrollPos--;
        }
        graphics.setColor(0xff00);

        if (weather > 0) {
          drawRain(graphics);
        }
        paintGame(graphics);
        break;
      }
      case STATE_STUNT_TABLE:
      case STATE_TIME_TABLE:
        // The same list screen serves both tables; drawScoreList chooses times or scores from
        // screenState.
        drawScoreList(graphics);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (screenState == STATE_STUNT_TABLE) {
          drawOutlinedText(graphics, labels[scoreTableLabel], 10, 2, 0xffffff);
        } else {
          drawOutlinedText(graphics, labels[fastestLabel], 10, 2, 0xffffff);
        }
        drawLabel(graphics, labels[trackNameBase + levelIndex], 10, 16, 0xffffff);
        // High scores are synced before leaving. The stunt table returns to the stunt menu, and
        // the time table returns to the time trial menu.
        if (keyCode == KEY_SOFT_RIGHT && cooldown == 0) {
          saveData.syncHighScores(this, 1);
          if (screenState == STATE_STUNT_TABLE) {
            showScreen(STATE_STUNT_MENU);
            break;
          }
          showScreen(STATE_TIME_TRIAL_MENU);
        }
        break;
      case STATE_MAIN_MENU:
        // Confirmation is handled before the menu is drawn, so it acts on the row chosen in an
        // earlier frame.
        if (cooldown == 0 && (keyCode == KEY_NUM5 || keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT)) {
          // continuePrompt > 0 means the prompt about an existing table is open. Choice 1 starts
          // afresh with a reset; any other choice calls syncCareer with 0 and opens the championship
          // screen.
          if (continuePrompt > 0) {
            if (yesNoChoice == 1) {
              showScreen(STATE_NEW_RIDER_MENU);
              qualified = 0;
              resetCareer();
            } else {
              qualified = 0;
              place = 8;
              gridPlace = 8;
              saveData.syncCareer(this, 0);
              showScreen(STATE_CHAMPIONSHIP);
            }
          } else if (quitPrompt == 1) {
            // In the quit prompt, choice 1 closes it and any other choice sets Car.running false.
            if (yesNoChoice == 1) {
              quitPrompt = 0;
            } else {
              Car.running = false;
            }
            cooldown = 1;
          } else if (gameMode == 0) {
            showScreen(STATE_QUICK_RACE_MENU);
          } else if (gameMode == 2) {
            showScreen(STATE_STUNT_MENU);
          } else if (gameMode == 3) {
            showScreen(STATE_TIME_TRIAL_MENU);
          } else if (gameMode == 4) {
            showScreen(STATE_OPTIONS_MENU);
          } else if (gameMode == 5) {
            showScreen(STATE_INSTRUCTIONS);
            scrollDelta = 0;
          } else if (gameMode == 6) {
            waitTicks = 100;
            showScreen(STATE_ABOUT);
          } else if (saveData.hasCareer(this)) {
            continuePrompt = 1;
            cooldown = 1;
          } else {
            showScreen(STATE_NEW_RIDER_MENU);
            qualified = 0;
            resetCareer();
          }
        }
        paintMenu(graphics, 0, 0, 1);

        if (continuePrompt > 0) {
          drawCenteredText(graphics, labels[continueQuestionLabel], 54, 0xfffff0);
          yesNoChoice = drawMenuItems(graphics, yesNoChoice, yesNoBase, 2, 54 + 20, 90, 16);
        } else if (quitPrompt > 0) {
          drawCenteredText(graphics, labels[areYouSureLabel], 64, 0xffffff);
          drawCenteredText(graphics, labels[quitQuestionLabel], 76, 0xffffff);
          yesNoChoice = drawMenuItems(graphics, yesNoChoice, yesNoBase, 2, 54 + 20, 90, 16);
        } else {
          Font font = graphics.getFont();
          drawLabel(graphics, labels[exitLabel], screenWidth - font.stringWidth(labels[exitLabel]) - 4, 188, 0xffffff);
          // gameMode doubles as the main-menu cursor, so the mode of the last race stays selected
          // when the menu returns.
          gameMode = drawMenuItems(graphics, gameMode, mainMenuBase, 7, 1 + 15, 45, 18);
        }
        if (keyCode == KEY_SOFT_RIGHT && cooldown == 0) {
          // The quit prompt opens on choice 1, the one that closes it again.
          quitPrompt = 1;
          yesNoChoice = 1;
          stopSound();
        }
        break;
      case STATE_QUICK_RACE_MENU:
      case STATE_STUNT_MENU:
      case STATE_TIME_TRIAL_MENU:
        paintMenu(graphics, 1, 0, 1);
        // Rider stats are reloaded from the chosen character on every paint, halved. updateRider
        // reads them during the race.
        for (i = 0; i < 4; i++) {
          riderStats[i] = GameTables.characterStats[riderIndex][i] >> 1;
        }
        if (screenState == STATE_QUICK_RACE_MENU) {
          drawLabel(graphics, labels[mainMenuBase + 0], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        } else if (screenState == STATE_STUNT_MENU) {
          drawLabel(graphics, labels[mainMenuBase + 2], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        } else {
          drawLabel(graphics, labels[mainMenuBase + 3], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        }
        if (screenState == STATE_TIME_TRIAL_MENU) {
          modeMenuChoice = drawMenuItems(graphics, modeMenuChoice, timeTrialMenuBase, 4, 16, 42, 16);
        } else {
          modeMenuChoice = drawMenuItems(graphics, modeMenuChoice, quickRaceMenuBase, 4, 16, 42, 16);
        }
        if (keyCode == KEY_SOFT_RIGHT && cooldown == 0) {
          showScreen(STATE_MAIN_MENU);
          stopSound();
        }
        // The info panel waits until item 3 has finished sliding in.
        if (itemSlide[3] == 0) {
          graphics.setColor(0);
          graphics.fillRect(16, 120, 160, 60);
          drawLabel(graphics, labels[quickInfoBase + 0] + labels[trackNameBase + levelIndex], 20, 124, 0xffffff);
          drawLabel(graphics, labels[quickInfoBase + 1] + labels[weatherNameBase + weather], 20, 138, 0xffffff);
          drawLabel(graphics, labels[quickInfoBase + 2] + GameTables.characterNames[riderIndex], 20, 152, 0xffffff);
          if (screenState != STATE_TIME_TRIAL_MENU && screenState != STATE_STUNT_MENU) {
            drawLabel(graphics, labels[quickInfoBase + 3] + labels[numberWordBase + raceLaps], 20, 166, 0xffffff);
          }
        }
        if (cooldown == 0 && (keyCode == KEY_NUM5 || keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT)) {
          switch (modeMenuChoice) {
            case 0:
              // Row 0 starts a race from the back of the grid, with the level's stunt score
              // cleared.
              place = 8;
              gridPlace = 8;
              stuntScores[levelIndex] = 0;
              initGame(graphics);
              break;
            case 1:
              showScreen(STATE_TRACK_MENU);
              break;
            case 2:
              showScreen(STATE_RIDER_MENU);
              break;
            case 3:
              if (screenState == STATE_TIME_TRIAL_MENU) {
                showScreen(STATE_TIME_TABLE);
                break;
              }
              showScreen(STATE_DIFFICULTY_PAGE);
              break;
            default:
              break;
          }
        }
        break;
      case STATE_TRACK_MENU:
      case STATE_CHAMPIONSHIP: {
        paintMenu(graphics, 0, 0, 1);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        Font font = graphics.getFont();
        if (screenState == STATE_TRACK_MENU) {
          // On the track menu the cursor is levelIndex itself, so moving it changes the track used
          // by the next race.
          levelIndex = drawMenuItems(graphics, levelIndex, trackNameBase, 9, 1 + 0, 36, 16);
          drawLabel(graphics, labels[rightSoftLabel], screenWidth - font.stringWidth(labels[rightSoftLabel]) - 4, 188, 0xffffff);
          drawLabel(graphics, labels[quickRaceMenuBase + 1], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        } else {
          if (dialogStage == 0) {
            // On the championship screen the cursor also moves levelIndex, but a race starts only
            // from the track whose round is open.
            levelIndex = drawMenuItems(graphics, levelIndex, trackNameBase, 9, 1 + 0, 36, 16);
            drawLabel(graphics, labels[stopChampionshipLabel], screenWidth - font.stringWidth(labels[stopChampionshipLabel]) - 4, 188, 0xffffff);
            drawLabel(graphics, labels[championshipLabel], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
          }
        }
        if (dialogStage > 0) {
          paintMenu(graphics, 0, 0, 1);
          drawCenteredText(graphics, labels[saveQuestionLabel], 54, 0xfffff0);
          yesNoChoice = drawMenuItems(graphics, yesNoChoice, yesNoBase, 2, 54, 90, 16);
        } else {
          // Track details wait until item 8 has slid in.
          if (itemSlide[8] == 0) {
            if (screenState == STATE_TRACK_MENU) {
              if (levelIndex != 2 && levelIndex != 8) {
                graphics.drawImage(trackMapImages[levelIndex], 94, 40, 0);
              } else {
                graphics.drawImage(trackMapImages[levelIndex], 100, 33, 0);
              }
              // flagsImage is a strip of 32 px frames. The clip shows frame levelIndex by shifting
              // the strip 32 px per index.
              graphics.setClip(90, 86, 32, 22);
              graphics.drawImage(flagsImage, 90 - 32 * levelIndex, 86, 0);
              graphics.setClip(0, 0, screenWidth, screenHeight);
              drawLabel(graphics, labels[trackNameBase + levelIndex], 90, 110, 0xffffff);
              drawLabel(graphics, labels[countryNameBase + levelIndex], 90, 124, 0xc0c0c0);
              graphics.drawImage(weatherIcons, 86, 144, 0);
              graphics.setColor(0xffff00);
              // Weather icons are 30 px apart, and the yellow frame marks the chosen weather.
              graphics.drawRect(86 + weather * 30, 144, 27, 28);
              if (lockedTracks[levelIndex] == 1) {
                drawLabel(graphics, labels[lockedLabel], 90, 50, 0xffff00);
              }
            } else {
              drawRoundPanel(graphics);
            }
          }
        }
        // Confirm keys act here only in game mode 1. With the dialog open, choice 0 calls
        // syncCareer with 1 before returning to the main menu.
        if ((keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) && cooldown == 0 && gameMode == 1) {
          if (dialogStage > 0) {
            if (yesNoChoice == 0) {
              saveData.syncCareer(this, 1);
            }
            showScreen(STATE_MAIN_MENU);
            stopSound();
            qualified = 0;
            resetCareer();
          } else if (round == levelIndex + 1) {
            showScreen(STATE_GRAND_PRIX);
          }
        }
        // && binds before ||: -7 always applies, and -6 applies only on the track menu. On the
        // championship screen this opens the dialog instead of leaving.
        if ((keyCode == KEY_SOFT_RIGHT || keyCode == KEY_SOFT_LEFT && screenState == STATE_TRACK_MENU) && cooldown == 0) {
          if (screenState == STATE_CHAMPIONSHIP) {
            dialogStage = 1;
          } else if (gameMode < 2) {
            showScreen(STATE_QUICK_RACE_MENU);
          } else if (gameMode == 2) {
            showScreen(STATE_STUNT_MENU);
          } else {
            showScreen(STATE_TIME_TRIAL_MENU);
          }
        }
        // weather stays within 0..2.
        if (cooldown == 0) {
          // Right and left change weather on both the track menu and the championship screen.
          if ((keyState & 2) == 2) {
            if (weather < 2) {
              weather++;
            }
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            if (weather > 0) {
              weather--;
            }
            cooldown = 1;
          }
        }
        break;
      }
      case STATE_RIDER_MENU: {
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[quickRaceMenuBase + 2], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        graphics.setClip(8, 40, 32, 32);
        // Same strip technique as above: portrait frame riderIndex is 32 px wide.
        graphics.drawImage(portraitImage, 8 - 32 * riderIndex, 40, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawLabel(graphics, GameTables.characterNames[riderIndex], 50, 38, 0xffffff);
        graphics.drawImage(bikeImage, 74 + scrollOffset, 88, 0);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // Two ellipses sit behind the rider's two code labels.
        graphics.fillArc(10, 78, 26, 16, 0, 360);
        graphics.fillArc(10, 96, 26, 16, 0, 360);
        drawLabel(graphics, labels[riderCodeBase + (riderIndex << 1)], 15, 81, 0);
        drawLabel(graphics, labels[riderCodeBase + (riderIndex << 1) + 1], 17, 99, 0);
        int scale = 0;
        int colorIndex = 0;
        // For any nonzero language the stat bars shift 56 px right.
        if (language > 0) {
          scale = 56;
        }

        if (scrollOffset == 0) {
          for (i = 0; i < 4; i++) {
            drawLabel(graphics, labels[statLabelBase + i], 4, 120 + i * 12, 0xc0c0c0);
            graphics.setColor(0x404040);
            graphics.fillRect(66 + scale, 123 + i * 12, 50, 8);
            graphics.setColor(0xf0f000);
            // Bars are 50 px wide, and a stat fills stat >> 1 of them, so 100 would fill one.
            graphics.fillRect(67 + scale, 123 + i * 12 + 1, GameTables.characterStats[riderIndex][colorIndex] >> 1, 6);
            colorIndex++;
          }
        }

        for (i = 0; i < 3; i++) {
          drawOutlinedText(graphics, labels[bikeTextBase + riderIndex * 3 + i], 50, 52 + i * 12, 0xffffff);
        }
        if ((keyCode == KEY_SOFT_RIGHT || keyCode == KEY_SOFT_LEFT) && cooldown == 0) {
          if (gameMode < 2) {
            showScreen(STATE_QUICK_RACE_MENU);
          } else if (gameMode == 2) {
            showScreen(STATE_STUNT_MENU);
          } else {
            showScreen(STATE_TIME_TRIAL_MENU);
          }
        }
        // drawArrows(70) marks the choice with a right arrow at x 70..73 and a left arrow at x
        // 57..60.
        drawArrows(graphics, 70);

        if (cooldown == 0) {
          if ((keyState & 2) == 2) {
            riderIndex++;
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            riderIndex--;
            cooldown = 1;
          }
        }
        // Masking with 7 wraps the index over eight riders: stepping left from 0 gives -1 & 7 = 7.
        riderIndex &= 7;
        break;
      }
      case STATE_NEW_RIDER_MENU:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[newRiderMenuBase], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        graphics.drawImage(bikeImage, 74 + scrollOffset, 88, 0);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        choiceIndex = drawMenuItems(graphics, choiceIndex, newRiderMenuBase, 5, 4, 36, 20);

        if (keyCode == KEY_SOFT_RIGHT && cooldown == 0) {
          showScreen(STATE_MAIN_MENU);
          stopSound();
        }
        if (cooldown == 0) {
          if (keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) {
            // The name editor opens with its cursor on 41, the delete button.
            cursorPos = 41;
            if (choiceIndex == 0) {
              showScreen(STATE_DIFFICULTY_PAGE);
            } else if (choiceIndex == 1) {
              showScreen(STATE_EDIT_RIDER_NAME);
            } else if (choiceIndex == 2) {
              showScreen(STATE_EDIT_TEAM_NAME);
            } else if (choiceIndex == 3) {
              showScreen(STATE_BIKE_PAGE);
            } else {
              showScreen(STATE_COUNTRY_PAGE);
            }
          }
        }
        riderIndex &= 7;
        break;
      case STATE_EDIT_RIDER_NAME:
      case STATE_EDIT_TEAM_NAME: {
        paintMenu(graphics, 1, 0, 1);

        Font font = graphics.getFont();
        int nameCursor;
        int i2;
        int cx;
        if (screenState == STATE_EDIT_RIDER_NAME) {
          // nameCursor is the name's current length, written back at the end of this paint; the
          // buffer itself holds 12 characters.
          nameCursor = nameLength;
          drawLabel(graphics, labels[riderNameLabel], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
          drawLabel(graphics, String.valueOf(nameBuffer), 20, 160, 0xff0000);
        } else {
          nameCursor = teamNameLength;
          drawLabel(graphics, labels[teamNameLabel], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
          drawLabel(graphics, String.valueOf(teamNameBuffer), 20, 160, 0xff0000);
        }
        int op = 0;
        // Ten columns 14 px apart and four rows 20 px apart. keyboardChars needs 40 entries, one
        // per cell, read at column + 10 * row.
        for (i = 0; i < 10; i++) {
          cx = 17 + i * 14;
          i2 = i;
          graphics.setColor(0);
          graphics.fillRect(cx, 48, 12, 14);
          graphics.fillRect(cx, 68, 12, 14);
          graphics.fillRect(cx, 88, 12, 14);
          // The fourth row draws only six boxes, and the cursor moves below skip its columns 6 to
          // 9.
          if (i2 < 6) {
            graphics.fillRect(cx, 108, 12, 14);
          }
          drawLabel(graphics, GameTables.keyboardChars[op], 20 + i * 14, 50, 0xffffff);
          drawLabel(graphics, GameTables.keyboardChars[op + 10], 20 + i * 14, 70, 0xffffff);
          drawLabel(graphics, GameTables.keyboardChars[op + 20], 20 + i * 14, 90, 0xffffff);
          drawLabel(graphics, GameTables.keyboardChars[op + 30], 20 + i * 14, 110, 0xffffff);
          op++;
        }

        // keyboardActions holds a pair of labels per language value, at indices 2 * language
        // and 2 * language + 1.
        drawLabel(graphics, GameTables.keyboardActions[0 + (language << 1)], 20, 130, 0xffffff);
        drawLabel(graphics, GameTables.keyboardActions[1 + (language << 1)], 20 + font.stringWidth(GameTables.keyboardActions[0 + (language << 1)]) + 6, 130, 0xffffff);
        graphics.setColor(0xff0000);
        if (cursorPos == 40) {
          graphics.drawRect(19, 129, font.stringWidth(GameTables.keyboardActions[0 + (language << 1)]) + 2, 14);
        } else if (cursorPos == 41) {
          graphics.drawRect(19 + font.stringWidth(GameTables.keyboardActions[0 + (language << 1)]) + 6, 129, font.stringWidth(GameTables.keyboardActions[1 + (language << 1)]) + 2, 14);
        } else {
          // Grid cell outline at column cursorPos - cursorPos / 10 * 10 (cursorPos % 10) and row
          // cursorPos / 10. Cell 23 sits at x 59, y 88.
          graphics.drawRect(17 + (cursorPos - cursorPos / 10 * 10) * 14, 48 + cursorPos / 10 * 20, 11, 14);
        }

        if (cooldown == 0) {
          if (keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) {
            cooldown = 1;
            if (cursorPos == 40) {
              //space
              if (nameCursor < 12) {
                if (screenState == STATE_EDIT_RIDER_NAME) {
                  nameBuffer[nameCursor] = ' ';
                } else {
                  teamNameBuffer[nameCursor] = ' ';
                }
                nameCursor++;
              }
            } else if (cursorPos == 41) {
              //backspace del
              if (nameCursor > 0) {
                nameCursor--;
              }
              if (screenState == STATE_EDIT_RIDER_NAME) {
                nameBuffer[nameCursor] = ' ';
              } else {
                teamNameBuffer[nameCursor] = ' ';
              }
            } else {
              int op2 = cursorPos;
              char[] op3 = GameTables.keyboardChars[op2].toCharArray();
              // Names are capped at 12 characters; further keys are ignored once it is full.
              if (nameCursor < 12) {
                if (screenState == STATE_EDIT_RIDER_NAME) {
                  nameBuffer[nameCursor] = op3[0];
                } else {
                  teamNameBuffer[nameCursor] = op3[0];
                }
              }
              if (nameCursor < 12) {
                nameCursor++;
              }
            }
          }
          if ((keyState & 2) == 2) {
            if (cursorPos < 41) {
              cursorPos++;
            }
            // Moving right from 35 reaches 36 and jumps to 40, skipping the missing cells of the
            // last row. 41 is the rightmost stop.
            if (cursorPos == 40 - 4) {
              cursorPos = 40;
            }
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            if (cursorPos > 0) {
              cursorPos--;
            }
            // Moving left from 40 lands on 39 and jumps back to 35.
            if (cursorPos == 40 - 1) {
              cursorPos = 40 - 5;
            }
            cooldown = 1;
          }
          if ((keyState & 8) == 8) {
            if (cursorPos < 40) {
              cursorPos += 10;
            }
            // Down adds a row, and anything past 35 lands on button 40. Columns 6 to 9 of row 2,
            // all of row 3 and button 41 all go there.
            if (cursorPos > 35) {
              cursorPos = 40;
            }
            cooldown = 1;
          }
          if ((keyState & 4) == 4) {
            // Up subtracts 10 from any position of 10 or more, so button 40 goes to cell 30 and
            // button 41 to cell 31.
            if (cursorPos >= 10) {
              cursorPos -= 10;
            }
            cooldown = 1;
          }
        }
        // cursor blink phase; nothing is drawn here
        if ((baseTime & 511L) < 256L) {
          graphics.getFont();
          if (screenState == STATE_EDIT_RIDER_NAME) {
          }
        }

        if (screenState == STATE_EDIT_RIDER_NAME) {
          nameLength = nameCursor;
        } else {
          teamNameLength = nameCursor;
        }
        if (keyCode == KEY_SOFT_RIGHT && cooldown == 0) {
          showScreen(STATE_NEW_RIDER_MENU);
        }
        break;
      }
      case STATE_BIKE_PAGE:
        paintMenu(graphics, 1, 0, 1);

        drawLabel(graphics, labels[bikeLabel], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);

        if (scrollOffset == 0) {
          graphics.setColor(0xffff00);
          graphics.drawRect(20, 38, 136, 44);
          graphics.drawRect(21, 39, 134, 42);
          i = 1;
          do {
            // Draws the first two of the three text lines for bikeIndex.
            drawCenteredText(graphics, labels[bikeTextBase + bikeIndex * 3 + i - 1], 26 + i * 20, 0xffffff);
            i++;
          } while (i < 3);
        }
        graphics.drawImage(bikeImage, 40 + (scrollOffset << 1), 88, 0);
        if ((keyCode == KEY_SOFT_RIGHT || keyCode == KEY_SOFT_LEFT) && cooldown == 0) {
          showScreen(STATE_NEW_RIDER_MENU);
        }
        drawArrows(graphics, 70);
        if (cooldown == 0) {
          if ((keyState & 2) == 2) {
            // Right steps 0, 1, 2, 3, and then 4 jumps to 7. Left from 7 gives 6, which jumps back
            // to 3. So bikeIndex only ever takes 0 to 3 and 7.
            if (bikeIndex < 7) {
              bikeIndex++;
            }
            if (bikeIndex == 0 + 4) {
              bikeIndex = 7;
            }
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            if (bikeIndex > 0) {
              bikeIndex--;
            }
            if (bikeIndex == 7 - 1) {
              bikeIndex = (7 - 1) - 3;
            }
            cooldown = 1;
          }
        }
        break;
      case STATE_COUNTRY_PAGE:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[countryLabel], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        graphics.setClip(32, 50, 32, 22);
        // The flag strip is shifted 32 px per country behind a 32 px clip.
        graphics.drawImage(flagsImage, 32 - 32 * countryIndex, 50, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawLabel(
            graphics,
            labels[countryNameBase + countryIndex],
            72,
            56,
            0xffff00
        );
        if (scrollOffset == 0) {
          graphics.setColor(0xffff00);
          graphics.drawRect(20, 38, 136, 44);
          graphics.drawRect(21, 39, 134, 42);
        }
        graphics.drawImage(bikeImage, 40 + (scrollOffset << 1), 88, 0);
        if ((keyCode == KEY_SOFT_RIGHT || keyCode == KEY_SOFT_LEFT) && cooldown == 0) {
          showScreen(STATE_NEW_RIDER_MENU);
        }
        drawArrows(graphics, 70);
        if (cooldown == 0) {
          if ((keyState & 2) == 2) {
            countryIndex++;
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            countryIndex--;
            cooldown = 1;
          }
        }
        // Eight countries; the mask wraps in both directions.
        countryIndex &= 7;
        break;
      case STATE_DIFFICULTY_PAGE:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[difficultyLabel], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        difficulty = drawMenuItems(graphics, difficulty, difficultyNameBase, 4, 40, 56, 20);

        // In modes 0 and 2, any of the three keys returns to the caller's menu. Otherwise confirm
        // opens the points screen and back returns to the new rider menu.
        if (keyCode == KEY_FIRE || keyCode == KEY_SOFT_RIGHT || keyCode == KEY_SOFT_LEFT) {
          if (cooldown == 0) {
            if (gameMode == 0 || gameMode == 2) {
              if (gameMode == 0) {
                showScreen(STATE_QUICK_RACE_MENU);
              } else {
                showScreen(STATE_STUNT_MENU);
              }
            } else if (keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) {
              skillsAfterRace = 0;
              showScreen(STATE_SKILL_POINTS);
            } else {
              showScreen(STATE_NEW_RIDER_MENU);
            }
          }
        }
        break;
      case STATE_SKILL_POINTS:
        if (skillsAfterRace == 0) {
          paintMenu(graphics, 1, 0, 0);
        } else {
          paintMenu(graphics, 0, 0, 0);
        }
        // The left soft label appears only when bonusPoints is 0, the same condition under which
        // the left soft key continues below.
        if (bonusPoints == 0) {
          drawLabel(graphics, "确定", 8, 188, 0xffffff);
        }
        drawLabel(graphics, labels[skillPointsLabel], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        drawLabel(graphics, labels[skillLevelLabel], 10, 42, 0xffffff);
        drawLabel(graphics, labels[skillGainedLabel], 10, 58, 0xffffff);
        drawLabel(graphics, String.valueOf(bonus), 146, 42, 0xffffff);
        drawLabel(graphics, String.valueOf(bonusPoints), 146, 58, 0xffffff);
        skillRow = drawMenuItems(graphics, skillRow, skillNameBase, 4, 1 + 0, 86, 18);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (itemSlide[3] == 0) {
          for (i = 0; i < 4; i++) {
            // Language 3 shows only the numbers, without bars.
            if (language != 3) {
              graphics.setColor(0xffff00);
              // Bars are 50 px: the filled part is skills[i] wide and the rest is dark.
              graphics.fillRect(106, 90 + 18 * i, skills[i], 12);
              graphics.setColor(0);
              graphics.fillRect(106 + skills[i], 90 + 18 * i, 50 - skills[i], 12);

              graphics.setColor(0xff0000);
              graphics.drawRect(105, 89 + 18 * i, 51, 14);
            }
            drawLabel(graphics, String.valueOf(skills[i]), 160, 90 + 18 * i, 0xffffff);
          }
        }
        if (keyCode == KEY_SOFT_RIGHT && cooldown == 0) {
          if (skillsAfterRace == 0) {
            showScreen(STATE_DIFFICULTY_PAGE);
          }
        }
        // Continuing needs every point spent. weatherTable is indexed by tickCount & 3, so
        // it needs 4 entries.
        if (keyCode == KEY_SOFT_LEFT && cooldown == 0) {
          if (bonusPoints == 0) {
            place = 8;
            int frame = tickCount & 3;
            weather = weatherTable[frame];
            showScreen(STATE_CHAMPIONSHIP);
          }
        }
        if (cooldown == 0) {
          // Points move one at a time between the pool and a stage, so the sum of skills plus
          // bonusPoints stays constant. A stage never drops below 0.
          if ((keyState & 2) == 2 && bonusPoints > 0) {
            skills[skillRow]++;
            bonusPoints--;
            cooldown = 1;
          }
          if ((keyState & 1) == 1) {
            if (skills[skillRow] > 0) {
              skills[skillRow]--;
              bonusPoints++;
            }
            cooldown = 1;
          }
        }
        drawArrows(graphics, 90);
        // The allotted skills become the rider's stats at once, so the next race uses them.
        for (i = 0; i < 4; i++) {
          riderStats[i] = skills[i];
        }
        break;
      case STATE_GRAND_PRIX:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[grandPrixLabel], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        session = drawMenuItems(graphics, session, sessionBase, 3, 1 + 3, 116, 16);
        // While qualified is 1, item 1 cannot stay selected and moves on to 2.
        if (session == 1 && qualified == 1) {
          session = 2;
        }
        // The map and round panel wait until item 2 has slid in.
        if (itemSlide[2] == 0) {
          graphics.drawImage(trackMapImages[levelIndex], 2, 40, 0);
          drawRoundPanel(graphics);
        }

        if ((keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) && cooldown == 0) {
          if (session == 1) {
            // Starting session 1 clears the previous qualifying result and best lap.
            qualified = 0;
            bestLap = 0L;
          }
          initGame(graphics);
        }
        if (keyCode == KEY_SOFT_RIGHT && cooldown == 0) {
          showScreen(STATE_CHAMPIONSHIP);
        }
        break;
      case STATE_OPTIONS_MENU:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[optionsLabel], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        optionsChoice = drawMenuItems(graphics, optionsChoice, optionsMenuBase, 2, 16, 62, 16);
        if (cooldown != 0 || (keyCode != KEY_FIRE && keyCode != KEY_SOFT_LEFT)) {
        } else if (optionsChoice == 0) {
          showScreen(STATE_LAPS_MENU);
        } else if (optionsChoice == 1) {
          // Toggles soundOn between 0 and 1 and passes the new setting to SaveData.syncLanguage
          // with flag 1.
          soundOn = 1 - soundOn;
          saveData.syncLanguage(this, 1);
          cooldown = 1;
        } else {
          waitTicks = 100;
          showScreen(STATE_ABOUT);
        }
        if (keyCode == KEY_SOFT_RIGHT && cooldown == 0) {
          showScreen(STATE_MAIN_MENU);
          stopSound();
        }
        break;
      case STATE_ABOUT:
        saveData.drawAbout(this, graphics);
        break;
      case STATE_LAPS_MENU:
        paintMenu(graphics, 1, 0, 1);
        drawLabel(graphics, labels[optionsMenuBase + 0], 16 + scrollOffset, 16, 0xffffff - scrollOffset * 0x020202);
        lapsChoice = drawMenuItems(graphics, lapsChoice, lapChoiceBase, 4, 16, 62, 16);
        // raceLaps runs from 1 to 4 and picks the number word shown in the quick race menu.
        raceLaps = lapsChoice + 1;
        if ((keyCode == KEY_SOFT_RIGHT || keyCode == KEY_SOFT_LEFT) && cooldown == 0) {
          showScreen(STATE_OPTIONS_MENU);
        }
        break;
      case STATE_SPLASH:
        // The splash is centred at (88, 104) like the preload image.
        graphics.drawImage(logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        // The logo shows for 31 paints, or until a confirm key, and then the preload screen
        // follows.
        if (frameCounter > 30) {
          screenState = STATE_PRELOAD;
          overlayImage = null;
          frameCounter = 0;
        }
        frameCounter++;
        if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_NUM5 && keyCode != KEY_FIRE) {
          break;
        }
        screenState = STATE_PRELOAD;
        overlayImage = null;
        break;
      default:
        break;
    }
    // Every screen's key checks need cooldown 0. It returns to 0 only in a paint where keyCode is
    // 0, so a held key acts only once.
    if (keyCode == 0) {
      cooldown = 0;
    }
  }

    int startCounter;
    /**
     * Bounce offset of 1 to 4 while off the road or crashing, 0 otherwise. drawObjects adds it to
     * the rider's y and uses it to choose the dust colour.
     */
    int bump;
    int offRoadDistance;
    int step;
    int[] slotFlags;
    int warTimer;
    int health;
    int lifeTimer;
    /**
     * Wheelie and stoppie animation steps: 0 is idle, updateRider starts them at 1 and drawObjects
     * advances them.
     */
    int wheelieStep;
    /**
     * Time limits on the game clock: initGame sets them ten and two minutes ahead, and paintGame
     * shows the remainder and ends the race once baseTime passes them.
     */
    long qualifyingDeadline;
    long stuntDeadline;
    int stoppieStep;
    Image rainImage;
    int hitFlag;
    public static int sceneIndex;
    /**
     * Age of each rain drop; above 130 the drop is respawned by drawRain.
     */
    int[] particleAge;
    /**
     * Player speed of the previous frame, stored by drawObjects. updateRider compares against it
     * for wheelies, and drawObjects for dust.
     */
    int lastSpeed;
    int[] particleDir;
    /**
     * When 1, updateRider accelerates as if up were held.
     */
    int brakeState;
    /**
     * Set when the player leaves the road and cleared by runScript at each script point with an
     * even pair number. The 75-point popup there is queued only while it is 0.
     */
    int crashFlag;
    /**
     * Steering value, at most ±16 and limited by speed / 4. It moves the player sideways and
     * chooses the rider's lean sprite.
     */
    int drift;
    int mode;
    int counter;

    private void initGame(Graphics g) {
        // loadTrack needs place set to 1..8. initTables runs after it and rebuilds period and the
        // markers that runScript needs.
        loadTrack();
        initTables();
        // One pass of the race pipeline fills offsets, drawnY and object positions before the
        // first real frame.
        updateRider();
        updateTrack();
        runScript();
        updateCars(g);
        drawRoad(g);
        paintMenu(g, 0, 0, 0);

        screenState = STATE_IN_GAME;
        // cooldown is set to 1 so drawMenuItems ignores the up/down state until something clears it
        // back to 0.
        cooldown = 1;
        introFrame = 0;
        warTimer = 0;
        lifeTimer = 0;
        yesNoChoice = 0;
        health = 0;
        crashTimer = 0;
        startCounter = 0;
        drift = 0;
        gamePaused = 0;
        dialogState = 0;
        // bestLap restarts at 0, so the best-lap box shows dashes until a lap is completed.
        bestLap = 0L;
        stuntScores[levelIndex] = 0;
        // Both deadlines are set relative to baseTime, 600000 and 120000 ahead, so baseTime
        // must already be current when this runs.
        qualifyingDeadline = baseTime + 600000L;
        stuntDeadline = baseTime + 120000L;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private void drawRoundPanel(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        drawLabel(g, labels[roundLabel] + (levelIndex + 1),
                90, 40, 0xFFFFFF);
        if (language > 0) {
            drawLabel(g, labels[grandPrixLabel], 82, 60, 0xFFFFFF);
        } else {
            drawLabel(g, labels[grandPrixLabel], 90, 60, 0xFFFFFF);
        }
        drawLabel(g, labels[countryNameBase + levelIndex], 90, 74, 0xFFFFFF);

        g.setColor(0x000000);
        g.fillRect(86, 90, 100, 20);
        g.fillRect(94, 120, 100, 54);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Round state: the open round shows raceOpenLabel, later tracks lockedLabel, earlier ones
        // doneLabel.
        if (round == levelIndex + 1) {
            drawLabel(g, labels[raceOpenLabel], 90, 94, 0xFFFF00);
        } else if (round < levelIndex + 1) {
            drawLabel(g, labels[lockedLabel], 90, 94, 0xFF0000);
        } else {
            drawLabel(g, labels[doneLabel], 90, 94, 0xC0C0C0);
        }

        drawLabel(g, labels[statusLabel], 100, 124, 0xFFFFFF);
        // Before any race the place is shown as --. Afterwards ordinalBase + championshipPlace
        // supplies the suffix, so championshipPlace must be 1..8 by then.
        if (round == 1) {
            drawLabel(g, labels[placeLabel]+"--", 100, 144, 0xE0E0E0);
        } else {
            drawLabel(g, labels[placeLabel]+championshipPlace+labels[ordinalBase+championshipPlace], 100, 144, 0xE0E0E0);
        }
        drawLabel(g, labels[pointsLabel]+riderPoints[0], 100, 160, 0xE0E0E0);
    }

    private void drawArrows(Graphics g,int cx) {
        // Two filled triangles for a left or right choice. Vertical lines at x cx..cx+3 shrink
        // from 7 px to 1 px and point right; lines at cx-10..cx-13 point left; both span y
        // 190..196.
        g.setColor(0xFFFFFF);
        for (int i=0;i<4;i++) {
            g.drawLine(cx+i,190+i,cx+i,196-i);
            g.drawLine(cx-10-i,190+i,cx-10-i,196-i);
        }
    }
    public final void drawSelector(Graphics g,int cx,int dirL,int dirR) {
        // dirL == 1 draws a triangle that widens downward from (cx, 190) and points up. dirR == 1
        // draws one that narrows to (cx - 10, 194) and points down.
        g.setColor(0xFFFFF0);
        if (dirL==1) for (int i=0;i<4;i++) g.drawLine(cx+i,190+i,cx-i,190+i);
        if (dirR==1) { for (int i=0;i<4;i++) g.drawLine(cx-10+i,194-i,cx-10-i,194-i); }
    }

    // 雨天高速时从屏幕中心向外飞散的雨滴
    private void drawRain(Graphics g) {
        // Six drops in heavy rain and three in drizzle. At speed 40 or less none are drawn and
        // their ages stay as they are.
        int count = 6;
        if (weather == 1) {
            count = 3;
        }
        if (speed[0] > 40) {
            for (int i = 0; i < count; i++) {
                if (particleAge[i] > 130) {
                    // A respawned drop gets age i * 10, so drops restart at staggered distances.
                    // Its direction is random in 23-degree steps from 0 to 345.
                    particleAge[i] = i * 10;
                    particleDir[i] = (random.nextInt() & 0xf) * 23;
                    // Positions are 8.8 fixed point, starting from the screen centre (88, 104)
                    // pushed out along the direction by the age.
                    particleX[i] = ((screenWidth >> 1) << 8) + cosTable[particleDir[i]] * particleAge[i];
                    particleY[i] = ((screenHeight >> 1) << 8) + sinTable[particleDir[i]] * particleAge[i];
                }
                g.drawImage(rainImage, particleX[i] >> 8, particleY[i] >> 8, 0);
                // Drops move outward by speed / (128 * (i + 1)) table units per frame, so higher
                // slots drift more slowly.
                particleX[i] += cosTable[particleDir[i]] * speed[0] / ((i + 1) << 7);
                particleY[i] += sinTable[particleDir[i]] * speed[0] / ((i + 1) << 7);
                particleAge[i]++;
            }
        }
    }

    // 绘制菜单项并处理上下选择，返回新的选中项
    private int drawMenuItems(Graphics g,int sel,int labelIdx,int count,int cx,int cy,int itemH) {
        // cx and cy place the first row, itemH spaces the rows, and labelIdx is the first label of
        // the run. Item i is drawn itemSlide[i] px to the right until its slide ends.
        for (int i=0;i<count;i++) {
            int textColor;
            if (i==sel) {
                // The selected row gets a medium bold font only on language 0, and never on the
                // track and championship screens.
                if (screenState != STATE_TRACK_MENU && screenState != STATE_CHAMPIONSHIP && language == 0)
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                else
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                textColor = 16777215;
                if (itemSlide[i]==0) {
                    // The highlight is 50 rectangles 2 px apart in colour j * 255 for j = 0, 2,
                    // ..., 98, plus a red marker at the left. Confirmation lists get only the
                    // marker.
                    if (labelIdx!=yesNoBase) for (int j=0;j<100;j=j+2) {
                        g.setColor(j*255);
                        g.fillRect(cx+j-10,cy+i*itemH,10,20);
                    }
                    g.setColor(0xC00000); g.fillRect(cx-10,cy+i*itemH,4,20);
                }
            } else {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                textColor = 0xC0C0C0;
            }
            // The options menu appends the sound state, offOnBase + soundOn, to row 1.
            if (screenState==STATE_OPTIONS_MENU && i==1) {
                drawLabel(g,labels[labelIdx+i]+labels[offOnBase+soundOn],  cx+4+itemSlide[i]  ,cy+4+i*itemH,textColor);
            }
            // Rows 1 to 4 of the new rider menu append the rider name, team name, first bike text
            // line and a country flag clipped to one 32 px frame.
            if (screenState==STATE_NEW_RIDER_MENU && i>0 && i<5) {
                if (i==1) {
                    drawLabel(g,labels[labelIdx+i]+String.valueOf(nameBuffer),  cx+4+itemSlide[i]  ,cy+4+i*itemH,textColor);
                } else if (i==2) {
                    drawLabel(g,labels[labelIdx+i]+String.valueOf(teamNameBuffer),cx+4+itemSlide[i],cy+4+i*itemH,textColor);
                } else if (i==3) {
                    drawLabel(g,labels[labelIdx+i]+labels[bikeTextBase+bikeIndex*3],cx+4+itemSlide[i],cy+4+i*itemH,textColor);
                } else if (i==4) {
                    int nw = g.getFont().stringWidth(labels[labelIdx+i]);
                    // The clip leaves a 32-pixel window, so countryIndex picks one 32-pixel frame
                    // out of flagsImage; the full-screen clip is restored right after.
                    g.setClip(cx+7+itemSlide[i]+nw+30, cy+i*itemH-2, 32, 22);
                    g.drawImage(flagsImage, cx+7+itemSlide[i]+nw-32*countryIndex+30, cy+i*itemH-2, 0);
                    g.setClip(0,0,screenWidth,screenHeight);
                }
            } else if (i==3 && (screenState==STATE_QUICK_RACE_MENU||screenState==STATE_STUNT_MENU)) {
                if (language == 3) {
                    drawLabel(g,labels[labelIdx+i],   cx+4+itemSlide[i],   cy+4+i*itemH,   textColor);
                    drawLabel(g,labels[difficultyNameBase+difficulty],cx+4+itemSlide[i],cy+4+i*itemH+12,textColor);
                } else {
                    drawLabel(g,labels[labelIdx+i]+labels[difficultyNameBase+difficulty],cx+4+itemSlide[i],cy+4+i*itemH,textColor);
                }
            }
            if (screenState==STATE_MAIN_MENU) {
                // The seventh main-menu row is a literal instead of labels[mainMenuBase + 6],
                // which is quickRaceMenuBase.
                if (i<6) drawLabel(g,labels[labelIdx+i],cx+4+itemSlide[i],cy+4+i*itemH,textColor);
                else drawLabel(g,"关于游戏",cx+4+itemSlide[i],cy+4+i*itemH,textColor);
            } else {
                drawLabel(g,labels[labelIdx+i],cx+4+itemSlide[i],cy+4+i*itemH,textColor);
            }
            // 菜单项滑入动画
            if (itemSlide[i]>0) { itemSlide[i]-=16; if(itemSlide[i]<0) itemSlide[i]=0; }
        }
        // At most one step per press: the selection moves only while cooldown is 0, stays within
        // 0..count-1, and sets cooldown again.
        if (cooldown==0) {
            if ((keyState&8)==8) { if (sel<count-1) sel++; cooldown=1; }
            if ((keyState&4)==4) { if (sel>0)       sel--; cooldown=1; }
        }
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        return sel;
    }

    private void updateRider() {
        // cnt limits drift to a quarter of the speed and never beyond 16. At speed 40 drift stays
        // within -10..10.
        int cnt = speed[0]/4;
        // Once the race has ended, the car only coasts down 10 per call, never below 0, and
        // steering is skipped.
        if (raceEndTime>0L) {
            if (speed[0]>0) speed[0]-=10;
            if (speed[0]<0) speed[0]=0;
            return;
        }
        if (cnt>16) cnt=16; else if (cnt<-16) cnt=-16;
        lastPositions[0]=objectX[0];
        // There is no steering while a wheelie or stoppie plays.
        if (wheelieStep<=0 && stoppieStep<=0) {
            if ((keyState&1)==1) {
                if (drift>-cnt) drift-=2;
                // Pressing against the current lean removes 4 more per frame, so turning back is
                // faster than turning in.
                if (drift>0) { drift-=4; if(drift<0) drift=0; }
                if (drift<-cnt) drift=-cnt;
            } else if ((keyState&2)==2) {
                if (drift<cnt) drift+=2;
                if (drift<0){ drift+=4; if(drift>0) drift=0; }
                if (drift>cnt) drift=cnt;
            } else {
                // With no steering key, drift relaxes by 1 per frame toward 0.
                if (drift>0) drift--; else if (drift<0) drift++;
            }
        }
        // Down brakes by 6 + riderStats[1] / 5 per frame, never below 0. Braking and accelerating
        // both wait for the start lights.
        if ((keyState&8)==8 && speed[0]>0 && startLights==0) {
            speed[0]-=6+riderStats[1]/5;
            if(speed[0]<0) speed[0]=0;
        } else if (((keyState&4)==4||(brakeState==1&&speed[0]>0))&&speed[0]<450+riderStats[2]&&startLights==0&&crashTimer==0) {
            // The gain shrinks as speed nears the top: with riderStats at 0 and speed 150,
            // (450-150)/30 = 10. riderStats[3] must stay below 300 or the divisor reaches 0.
            int s=(450+riderStats[2]-speed[0])/(30-riderStats[3]/10); if(s==0)s=1;
            speed[0]+=s;
        } else if (speed[0]>0) {
            // Coasting loses 2 percent of speed per frame, at least 1.
            int s=speed[0]/50; if(s==0)s=1; speed[0]-=s;
        }
        // Steering bites less at speed: turnRate is (600 - speed) / 2, floored at 150, and 0 when
        // stopped. Worked: speed 200, drift 10 and riderStats[0] 0 move the player 10 * 200 / 100
        // = 20 per frame.
        int turnRate=(600-speed[0])/2; if(turnRate<150)turnRate=150; if(speed[0]==0)turnRate=0;
        // riderStats[0] must not be 100 or this divides by zero.
        int carY=drift*turnRate/(100-riderStats[0]);
        objectX[0]+=carY;
        // dv must not reach 0, which limits how large difficulty plus weather may get.
        if (curve!=0) { int side=curve*baseIndex/110; int dv=800-difficulty*100-weather*100; objectX[0]+=side*speed[0]/dv; }

        // 驶出路面或撞车时减速
        bump=0;
        // Beyond ±320 the player is off the road. Above speed 40 a tenth of the speed is lost per
        // frame, and crashFlag records the excursion.
        if (objectX[0]<-320||objectX[0]>320||crashTimer>0) {
            // bump cycles 1..4 from bits 6 and 7 of the distance covered off the road.
            offRoadDistance+=speed[0]; bump=(offRoadDistance>>6&3)+1;
            if (speed[0]>40) speed[0]-=speed[0]/10; crashFlag=1;
        }
        hitFlag=0;
        // baseX uses the angle before the ±610 clamp below, so it can follow an out-of-range
        // value for one frame.
        baseX=-80-objectX[0]/20;
        if(objectX[0]<-610) objectX[0]=-610;
        if(objectX[0]>610)  objectX[0]=610;
        if(drift==0){
            // wheelieStep wraps back to 8 past 12 and
            // stoppieStep to 4 past 6, and the event is queued on every fourth frame only.
            if(keyCode==KEY_STAR&&speed[0]>lastSpeed+4){
                if(wheelieStep==0) wheelieStep=1;
                if(wheelieStep>12) wheelieStep=8;
                if((tickCount&3)==0) queuePopup(3,5);
            }
            if(keyCode==KEY_POUND&&(keyState&8)==8&&speed[0]>0){
                if(stoppieStep==0) stoppieStep=1;
                if(stoppieStep>6) stoppieStep=4;
                if((tickCount&3)==0) queuePopup(4,5);
            }
        }
    }


    /**
     * Game clock read by every timer, recomputed at the top of each paint as wall time minus
     * playTime.
     */
    long baseTime;
    int[] counts;
    int flag;
    int[] entries;
    int[] slots;
    /**
     * 1 while the pause menu is up. keyLatch stops one soft key press from toggling it twice.
     */
    int gamePaused;
    int keyLatch;
    /**
     * Pause panel slide: it rises by 20 up to 180 while pausing and falls by 60 back to 0 after
     * resuming.
     */
    int pauseFrames;
    /**
     * Pause menu dialog: 0 none, 1 quit confirmation, 2 restart confirmation.
     */
    int dialogState;
    long lapStartTime;
    int startLights;
    int previousPlace;
    /**
     * After a points race, 0 shows the race result and 1 the championship standings.
     */
    int showStandings;
    /**
     * Spawn origin 300 units ahead of the player, recomputed by runScript on each frame.
     */
    int spawnBase;

    private void paintGame(Graphics graphics) {
        // A nonzero raceEndTime marks a finished race. The table waits until speed[0] has dropped to
        // zero.
        if (this.raceEndTime > 0L && this.speed[0] == 0) {

            // After a career session 0 race, play goes straight back to the grand prix screen, and
            // the grid place stays as it was.
            if (this.gameMode == 1 && this.session == 0) {
                this.showScreen(STATE_GRAND_PRIX);
                this.place = this.gridPlace;
                return;
            }

            if (this.gameMode == 3) {
                addTimeEntry(String.valueOf(this.nameBuffer), (int) this.bestLap);
                this.showScreen(STATE_TIME_TABLE);
                return;
            }

            graphics.drawImage(this.headerImage, 0, 0, 0);
            graphics.drawImage(this.footerImage, 0, this.screenHeight - this.footerImage.getHeight(), 0);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            if (this.gameMode == 2) {
                graphics.setColor(0);
                graphics.fillRect(0, 48, 176, 120);
                drawOutlinedText(graphics, this.labels[stuntResultsLabel], 10, 2, 16777215);
                drawLabel(graphics, this.labels[trackNameBase + this.levelIndex], 10, 16, 16777215);
                // The stunt table lists trickScores 0 to 4 and the level total. The right soft key
                // enters the total into the high scores.
                for (int i = 0; i < 5; i++) {
                    drawLabel(graphics, this.labels[trickTextBase + i], 6, 54 + i * 14, 16777215);
                    drawLabel(graphics, String.valueOf(this.trickScores[i]), 136, 54 + i * 14, 16777215);
                }

                drawLabel(graphics, this.labels[totalLabel], 26, 144, 16777215);
                drawLabel(graphics, String.valueOf(this.stuntScores[this.levelIndex]), 116,
                        144, 16777215);
                if (keyCode != KEY_SOFT_RIGHT || cooldown != 0) {
                    return;
                }
                addHighScore(String.valueOf(this.nameBuffer), this.stuntScores[this.levelIndex]);
                this.showScreen(STATE_STUNT_TABLE);
                return;
            }

            if (this.showStandings > 0) {
                if (this.levelIndex == 8) {
                    drawOutlinedText(graphics, this.labels[finalResultsLabel], 10, 2, 16777215);
                } else {
                    drawOutlinedText(graphics, this.labels[standingsLabel], 10, 2, 16777215);
                }

            } else if (this.gameMode == 1 && this.session == 1) {
                drawOutlinedText(graphics, this.labels[timesheetLabel], 10, 2, 16777215);
            } else {
                drawOutlinedText(graphics, this.labels[resultsLabel], 10, 2, 16777215);
            }

            drawLabel(graphics, this.labels[trackNameBase + this.levelIndex], 10, 16, 16777215);
            if (this.gameMode != 1 || this.session != 2) {
                drawLabel(graphics, this.labels[exitLabel], 144, 188, 16777215);
            }

            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // index of the next rival name to list, skipping the player's own entry
            int driverIdx = 0;
            for (int i = 1; i < 9; i++) {
                graphics.setColor(8388608);
                graphics.fillRect(2, 30 + i * 16, 14, 14);
                drawLabel(graphics, String.valueOf(i), 6, 32 + i * 16, 16777215);
                graphics.setColor(0);
                graphics.fillRect(20, 30 + i * 16, 112, 14);
                graphics.fillRect(134, 30 + i * 16, 40, 14);
                // Standings list riders in ranking order with their points. The row holding rider
                // 0, the player, records championshipPlace.
                if (this.showStandings > 0) {
                    if (this.ranking[i - 1] == 0) {
                        drawLabel(graphics, String.valueOf(this.nameBuffer), 23, 32 + i * 16, 16777215);
                        this.championshipPlace = i;
                    } else {
                        drawLabel(graphics, GameTables.characterNames[this.ranking[i - 1]], 23, 32 + i * 16, 16777215);
                    }

                    drawLabel(graphics, String.valueOf(this.riderPoints[this.ranking[i - 1]]),
                            136, 32 + i * 16, 16776960);
                } else if (i == this.place) {
                    // The player's row blinks on bit 7 of the clock: about 128 ms on and 128 ms
                    // off.
                    if ((this.baseTime & 255L) < 128L) {
                        if (this.gameMode == 0) {
                            drawLabel(graphics, GameTables.characterNames[this.riderIndex], 23, 32 + i * 16, 16777215);
                        } else {
                            drawLabel(graphics, String.valueOf(this.nameBuffer), 23, 32 + i * 16, 16777215);
                        }

                        if (this.gameMode == 1 && this.session == 2) {
                            // Session 2 shows points by place; other races show times.
                            drawLabel(graphics, String.valueOf(GameTables.points[this.place - 1]), 136, 32 + i * 16, 16776960);
                        } else {
                            drawLabel(graphics, formatTime(this.bestLap), 136, 32 + i * 16, 16776960);
                        }
                    }
                } else {
                    // Skips the index that belongs to the player: riderIndex in mode 0, entry
                    // 0 in mode 1. Each rival index is then used once, in order.
                    if ((this.riderIndex == driverIdx && this.gameMode == 0) || (this.gameMode == 1 && driverIdx == 0)) {
                        ++driverIdx;
                    }

                    drawLabel(graphics, GameTables.characterNames[driverIdx], 23, 32 + i * 16, 16777215);
                    if (this.gameMode == 1 && this.session == 2) {
                        drawLabel(graphics, String.valueOf(GameTables.points[i - 1]), 136, 32 + i * 16, 16776960);
                    } else {
                        drawLabel(graphics, formatTime(this.rivalTimes[i - 1]), 136, 32 + i * 16, 16776960);
                    }

                    ++driverIdx;
                }
            }

            if (keyCode == KEY_SOFT_RIGHT && cooldown == 0) {
                cooldown = 1;
                if (gameMode == 0) {
                    showScreen(STATE_MAIN_MENU);
                    this.stopSound();
                    return;
                }

                if (this.gameMode == 1 && this.session == 2) {
                    // The first press only switches the table to the standings (showStandings >
                    // 0). The second press moves on.
                    if (this.showStandings == 0) {
                        this.showStandings = 1;
                        return;
                    }

                    // Places 1, 2 and 3 earn 3, 2 and 1 skill points. With none, the next grand
                    // prix screen follows directly.
                    this.bonusPoints = 0;
                    if (this.place < 4) {
                        this.bonusPoints = 4 - this.place;
                    }

                    this.bonus = this.bonusPoints;
                    this.skillRow = 0;
                    if (this.bonusPoints > 0) {
                        this.skillsAfterRace = 1;
                        this.showScreen(STATE_SKILL_POINTS);
                    } else {
                        this.showScreen(STATE_GRAND_PRIX);
                    }

                    // showScreen only records the next screen, so the new levelIndex and round
                    // take effect from the next paint.
                    this.levelIndex++;
                    this.round++;
                    // tickCount & 3 picks one of the first four weatherTable entries.
                    this.weather = this.weatherTable[tickCount & 3];
                    this.qualified = 0;
                    this.session = 0;
                    this.gridPlace = 8;
                    this.place = 8;
                    // After the ninth track the career resets and the main menu returns.
                    if (this.levelIndex > 8) {
                        this.resetCareer();
                        this.showScreen(STATE_MAIN_MENU);
                        this.stopSound();
                    }
                } else {
                    if (this.gameMode == 1 && this.session == 1) {
                        this.showScreen(STATE_GRAND_PRIX);
                    }

                }
            }
            return;
        }

        // The right soft key toggles pause once per press; keyLatch holds until keyCode returns to
        // 0.
        if (keyCode == KEY_SOFT_RIGHT && keyLatch == 0) {
            gamePaused = 1 - gamePaused;
            keyLatch = 1;
            if (gamePaused == 1) {
                openPauseMenu();
            } else {
                updateElapsed();
            }
        }

        if (keyCode == 0) {
            keyLatch = 0;
        }

        if (gamePaused == 1) {
            // The pause panels slide in from x 180 by 20 per frame, and the menu appears nine
            // frames later, once they reach 0.
            graphics.drawImage(headerImage, 180 - pauseFrames, 0, 0);
            graphics.drawImage(footerImage, 180 - pauseFrames, screenHeight - footerImage.getHeight(), 0);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            drawLabel(graphics, labels[pauseMenuLabel], 190 - pauseFrames, 16, 16777215);
            drawLabel(graphics, labels[leftSoftLabel], 188 - pauseFrames, 188, 16777215);
            if (pauseFrames < 180) {
                pauseFrames += 20;
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 60, 176, 70);
                int maxCursor = 1;
                // dialogState 1 and 2 are confirmation dialogs. Option 0 of yesNoChoice confirms, and
                // any other option closes the dialog.
                if (dialogState > 0) {
                    drawCenteredText(graphics, labels[areYouSureLabel], 64, 16777215);
                    if (dialogState == 1) {
                        if ((keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) && cooldown == 0) {
                            if (yesNoChoice == 0) {
                                if (gameMode == 0) {
                                    showScreen(STATE_QUICK_RACE_MENU);
                                } else if (gameMode == 1 && session == 1) {
                                    // Ends the race the same way a finish does: raceEndTime becomes
                                    // nonzero and the pause closes.
                                    raceEndTime = baseTime + 5000L;
                                    gamePaused = 0;
                                    rankQualifying();
                                    initRivalTimes();
                                } else if (gameMode == 3) {
                                    addTimeEntry(String.valueOf(nameBuffer),
                                            (int) bestLap);
                                    showScreen(STATE_TIME_TABLE);
                                } else if (gameMode == 2) {
                                    showScreen(STATE_STUNT_MENU);
                                } else {
                                    place = gridPlace;
                                    showScreen(STATE_GRAND_PRIX);
                                }
                            } else {
                                dialogState = 0;
                                cooldown = 1;
                            }
                        }
                        drawCenteredText(graphics, labels[quitQuestionLabel], 78, 16777215);
                    } else {
                        if ((keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) && cooldown == 0) {
                            cooldown = 1;
                            if (yesNoChoice == 0) {
                                if (gameMode == 0) {
                                    place = 8;
                                } else {
                                    place = gridPlace;
                                }
                                initGame(graphics);

                                return;
                            }

                            dialogState = 0;
                            cooldown = 1;
                        }
                        drawCenteredText(graphics, labels[restartQuestionLabel], 78, 16777215);
                    }

                    yesNoChoice = drawMenuItems(graphics, yesNoChoice, yesNoBase, 2, 74, 90, 16);
                } else if (gameMode == 1 && session == 0) {
                    // Career sessions 0 and 1 offer two rows from continueStopBase; all other
                    // races offer three rows from pauseMenuBase.
                    menuCursor = drawMenuItems(graphics, menuCursor, continueStopBase, 2, 8, 72, 16);
                } else if (gameMode == 1 && session == 1) {
                    menuCursor = drawMenuItems(graphics, menuCursor, continueStopBase, 2, 8, 72, 16);
                } else if ((gameMode == 1 && session == 2) || gameMode == 0 || gameMode >= 2) {
                    menuCursor = drawMenuItems(graphics, menuCursor, pauseMenuBase, 3, 8, 64, 16);
                    maxCursor = 2;
                }

                if (cooldown == 0) {
                    if ((keyState & 4) == 4) {
                        if (menuCursor < maxCursor) {
                            ++menuCursor;
                        }
                        cooldown = 1;
                    }

                    if ((keyState & 8) == 8) {
                        if (menuCursor > 0) {
                            --menuCursor;
                        }
                        cooldown = 1;
                    }

                    if (keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) {
                        if (menuCursor == 0) {
                            // Adds the paused span to playTime. pauseStart was set on pausing, so
                            // pausing at 10000 and resuming at 13500 adds 3500.
                            playTime += baseTime - pauseStart;
                            gamePaused = 0;
                        }
                        // In the two-row menu, row 1 asks to quit. In the three-row menu, row 1
                        // asks to restart (dialogState 2) and row 2 to quit (dialogState 1).
                        if (menuCursor == 1 && gameMode == 1 && session < 2) {
                            dialogState = 1;
                        }
                        if (menuCursor == 2 && ((gameMode == 1 && session == 2) ||
                                gameMode == 0 || gameMode >= 2)) {
                            dialogState = 1;
                        }
                        if (menuCursor == 1 && ((gameMode == 1 && session == 2) ||
                                gameMode == 0 || gameMode >= 2)) {
                            dialogState = 2;
                        }
                        cooldown = 1;
                    }
                }

                if (keyCode == 0) {
                    cooldown = 0;
                }
            }
            return;
        }

        // After resuming, the panels slide back out at 60 per frame, and the race HUD waits until
        // they are gone.
        if (pauseFrames > 0) {
            graphics.drawImage(headerImage, 180 - pauseFrames, 0, 0);
            graphics.drawImage(footerImage, 180 - pauseFrames, screenHeight - footerImage.getHeight(), 0);
            pauseFrames -= 60;
            return;
        }

        // Rivals' distances are lowered by 500 when ranked, so a rival must lead by 500 to count as
        // ahead. Raw distances are compared only while the player is under 1000 and qualified is 0.
        int rankOffset = -500;
        if (carDistances[0] < 1000 && qualified == 0) {
            rankOffset = 0;
        }

        if (startLights == 0) {
            previousPlace = place;
            if (raceEndTime == 0L) {
                int position = 1;

                for (int i = 1; i < 8; i++) {
                    if (carDistances[i] + rankOffset >= carDistances[0]) {
                        ++position;
                    }
                }

                // A nonzero placeHold holds the shown place and counts down first.
                if (placeHold == 0) {
                    place = position;
                } else {
                    --placeHold;
                }

                // Outside the overtakeHold hold, gaining a place (a smaller number) queues event 2.
                if (overtakeHold == 0) {
                    if (place < previousPlace) {
                        queuePopup(2, 25);
                    }
                } else {
                    --overtakeHold;
                }
            }
            graphics.drawImage(dialImage, 137, 169, 0);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawLabel(graphics, String.valueOf(speed[0] >> 1), 147, 193, 16757760);
            // speedometer needle angle in degrees, clamped past a full turn
            int degree = 150 + (speed[0] >> 1);
            // The needle starts at 150 degrees: speed 300 points at 300, and speed 420 wraps to 0.
            // Past 30 degrees after the wrap, from speed 482 up, it is held at 30.
            if (degree >= 360) {
                degree -= 360;
                if (degree > 30) {
                    degree = 30;
                }
            }
            graphics.setColor(16728128);
            graphics.drawLine(156, 189, 156 + this.cosTable[degree] / 16, 189 + this.sinTable[degree] / 16);
            // Career session 0 shows no timer or lap box. Session 1 and stunt races show a
            // countdown, time trials no lap box, and other races lap and place.
            if ((this.gameMode != 1 || this.session != 0)) {
                if ((this.gameMode == 1 && this.session == 1) || this.gameMode == 2) {
                    graphics.setColor(0);
                    graphics.fillRect(2, 2, 90, 28);
                    drawLabel(graphics, this.labels[timeLeftLabel], 3, 3, 16777215);
                    if (this.gameMode == 2) {
                        // In this mode stuntDeadline is a time limit and stuntDeadline - baseTime is
                        // the time left. Once it is passed the limit is pulled up to now, so the
                        // display stops at zero, and the race is finished only once.
                        if (this.baseTime > this.stuntDeadline) {
                            this.stuntDeadline = this.baseTime;
                            if (this.raceEndTime == 0L) {
                                this.raceEndTime = this.baseTime + 5000L;
                                // Clears only the first six entries of trickScores and popupActive.
                                for (int i = 0; i < 6; ++i) {
                                    this.trickScores[i] = 0;
                                    this.popupActive[i] = 0;
                                }

                                this.stuntScores[this.levelIndex] = 0;
                            }
                        }

                        drawLabel(graphics, formatTime(this.stuntDeadline -
                                this.baseTime), 3, 16, 16776960);
                        drawLapAndPlace(graphics, 30);
                        graphics.setColor(0);
                        graphics.fillRect(104, 2, 70, 32);
                        drawLabel(graphics, this.labels[scoreLabel], 108, 4, 16777215);
                        drawLabel(graphics, String.valueOf(this.stuntScores[this.levelIndex]), 108, 20, 16776960);
                        if (this.raceEndTime == 0L) {
                            this.drawPopups(graphics);
                        }
                    } else {
                        // Same time-limit handling as above, using qualifyingDeadline.
                        if (this.baseTime > this.qualifyingDeadline) {
                            this.qualifyingDeadline = this.baseTime;
                            if (this.raceEndTime == 0L) {
                                this.raceEndTime = this.baseTime + 5000L;
                                this.rankQualifying();
                                this.initRivalTimes();
                            }
                        }

                        drawLabel(graphics, this.formatTime(this.qualifyingDeadline - this.baseTime), 3, 16, 16776960);
                    }
                } else if (this.gameMode != 3) {
                    this.drawLapAndPlace(graphics, 0);
                }
            }

            // All modes except stunt show the current-lap and best-lap boxes on the right.
            if (this.gameMode != 2) {
                graphics.setColor(36, 57, 73);
                graphics.fillRect(108, 2, 66, 36);
                graphics.fillRect(108, 40, 66, 24);
                if (this.language == 1) {
                    drawLabel(graphics, "", 110, 3, 16777215);
                    drawLabel(graphics, "", 110, 41, 16777215);
                } else {
                    drawLabel(graphics, "当前圈", 110, 3, 16777215);
                    drawLabel(graphics, "最快圈", 110, 41, 16777215);
                }

                graphics.setColor(48, 80, 120);
                graphics.drawLine(108, 14, 173, 14);
                graphics.drawLine(108, 52, 173, 52);
                // The current-lap time counts from lapStartTime, which is set when the start lights
                // finish.
                if (this.startLights == 0) {
                    drawLabel(graphics, formatTime(this.baseTime - this.lapStartTime), 136, 16, 16776960);
                } else {
                    drawLabel(graphics, formatTime(0L), 136, 16, 16776960);
                }

                if (this.bestLap > 0L) {
                    // a freshly set best lap blinks until bestLapBlinkEnd passes
                    if (this.bestLapBlinkEnd <= this.baseTime || (this.baseTime & 0x1ffL) >= 256L) {
                        drawLabel(graphics, formatTime(this.bestLap), 136, 52, 16776960);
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
            // While startLights > 10 the top light gets 6 × 0x100000 more red and the bottom light 6
            // × 0x1000 less green. For example, 6291456 becomes 0xC00000 and 45056 becomes 0x5000.
            int dim = 0;
            if (this.startLights > 10) {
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
            // lapStartTime is set when the countdown ends, so the first lap is timed from the
            // moment the lights finish.
            --this.startLights;
            if (this.startLights == 0) {
                this.lapStartTime = this.baseTime;
            }
        }

        // Minimap origin per level as x, y pairs, read at index levelIndex << 1.
        int[] mapPositions = new int[]{4, 180, 4, 162, 4, 150, 4, 166, 4, 166, 4, 166, 4, 156, 4, 160, 4, 152};
        graphics.drawImage(this.trackMapImages[this.levelIndex], mapPositions[this.levelIndex << 1], mapPositions[(this.levelIndex << 1) + 1], 0);
        int[] carColors = new int[]{16711680, 65280, 255, 16763904, 33023, 16711935, 8421504, 14721120};

        // Cars are drawn from 7 down to 0, so the player's dot is drawn last, on top, and blinks
        // between 5 px and 3 px.
        for (int car = 7; car >= 0; --car) {
            graphics.setColor(0);
            graphics.fillRect(mapPositions[this.levelIndex << 1] + this.pathX[this.pathIndex[car]] - 2, mapPositions[(this.levelIndex << 1) + 1] + this.pathY[this.pathIndex[car]] - 2, 5, 5);
            graphics.setColor(carColors[car]);
            if ((this.baseTime & 255L) < 128L && car == 0) {
                graphics.fillRect(mapPositions[this.levelIndex << 1] + this.pathX[this.pathIndex[car]] - 2, mapPositions[(this.levelIndex << 1) + 1] + this.pathY[this.pathIndex[car]] - 2, 5, 5);
            } else {
                graphics.fillRect(mapPositions[this.levelIndex << 1] + this.pathX[this.pathIndex[car]] - 1, mapPositions[(this.levelIndex << 1) + 1] + this.pathY[this.pathIndex[car]] - 1, 3, 3);
            }

            // Each car moves one path point per 1500 of accumulated speed; the minimap position
            // advances in paint.
            this.pathProgress[car] += this.speed[car];
            if (this.pathProgress[car] >= 1500) {
                this.pathProgress[car] -= 1500;
                this.pathIndex[car]++;
                // Reaching pathLength wraps to point 0. For the player this restarts the event
                // sequence and spawns the pattern of events[0].
                if (this.pathIndex[car] == this.pathLength) {
                    this.pathIndex[car] = 0;
                    if (car == 0) {
                        this.scriptCursor = 0;
                        this.eventIndex = 0;
                        this.warningCursor = 0;
                        for (int i = 0; i < GameTables.spawnPatterns[this.events[this.eventIndex]].length; i += 3) {
                            // The << 4 applies to the whole sum, since + binds before <<. The
                            // result is spawnBase plus the pattern distance, in 1/16 units.
                            this.addSprite(GameTables.spawnPatterns[this.events[this.eventIndex]][i],
                                    this.spawnBase + GameTables.spawnPatterns[this.events[this.eventIndex]][i + 1] << 4,
                                    GameTables.spawnPatterns[this.events[this.eventIndex]][i + 2]);
                        }
                    }
                }
            }
        }

        if (this.bendWarning != 0) {
            graphics.setColor(0);
            graphics.fillRect(79, 67, 18, 22);
            graphics.setColor(16777215);
            graphics.fillRect(80, 68, 16, 20);
            int warningFrame = 0;
            // Negative bendWarning picks frames 0..2 and positive picks 3..5, with larger
            // magnitudes at the outer frames. Zero skips this block.
            if (this.bendWarning <= -100) {
                warningFrame = 0;
            } else if (this.bendWarning <= -60) {
                warningFrame = 1;
            } else if (this.bendWarning < 0) {
                warningFrame = 2;
            } else if (this.bendWarning >= 100) {
                warningFrame = 5;
            } else if (this.bendWarning >= 60) {
                warningFrame = 4;
            } else if (this.bendWarning > 0) {
                warningFrame = 3;
            }

            // The arrow image is a strip of 12-pixel-wide frames. The clip shows only the selected
            // frame.
            graphics.setClip(82, 70, 12, 16);
            graphics.drawImage(this.arrowImages[0], 82 - warningFrame * 12, 70, 0);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

    }

    protected final void hideNotify() {
        // Going to the background in mid-race opens the pause menu, so the clock stops together
        // with the game.
        if (screenState == STATE_IN_GAME && gamePaused == 0) {
            openPauseMenu();
        }
        if (screenState == STATE_LOADING) {
            Car.running = false;
        }
    }

    private void openPauseMenu() {
        gamePaused = 1;
        // Resuming later adds baseTime - pauseStart to playTime.
        pauseStart = baseTime;

        // Items 0 to 3 skip their slide, so the pause menu rows appear at once.
        for (int i = 0; i < 4; i++) {
            itemSlide[i] = 0;
        }

        pauseFrames = 0;
        menuCursor = 0;
        stopSound();
    }

    int startState;
    int active;
    int playing;
    int laneCount;
    /**
     * Screen y of the highest visible road point and its row, from updateTrack. drawRoad draws the
     * road background there and hides rows above it.
     */
    int crestY;
    int crestRow;
    int startRequested;
    int crashed;
    /**
     * Distance the player has covered since the current bend began; drawRoad turns it into
     * baseIndex.
     */
    int elapsedTicks;
    int pitEnd;
    boolean drawn;

    private void rankQualifying() {
        place = 1;
        // Without a timed lap the player starts last and is not qualified.
        if (bestLap == 0) {
            place = 8;
            qualified = 0;
            gridPlace = 8;
            return;
        }
        // One place is lost for each of the level's seven reference times that the lap is slower
        // than. A lap slower than three of them gives place 4.
        for (int i = 0; i < 7; i++) if (bestLap > GameTables.lapTimes[ levelIndex*8 + i]) {
            place++;
        }
        qualified = 1;
        gridPlace = place;
    }

    private void updateElapsed() {
        playTime += baseTime - pauseStart;
    }

    private void runScript() {
        int carSpeed = speed[0];
        spawnBase = (carDistances[0] >> 4) + 300;
        // Separate cursor over the same pairs. A match on pathIndex[0]+1 with a value under 200
        // sets bendWarning to minus that value.
        if (warningCursor < script.length && script[warningCursor] == pathIndex[0] + 1) {
            if (script[warningCursor + 1] < 200) bendWarning = -script[warningCursor + 1];
            warningCursor += 2;
        }
        if (script[scriptCursor] == pathIndex[0]) {
            // Only pairs with an even pair number (cursor 0, 4, 8, ...) award the 75-point popup,
            // and only if the player stayed on the road since the last such pair.
            if (((scriptCursor >> 1) & 1) == 0) {
                if (crashFlag == 0) queuePopup(1, 75);
                crashFlag = 0;
            }
            if (script[scriptCursor+1] != 0) {
                // Any value of 0x10000 or more is also at least 200, so it sets targetRoadSpread from
                // its low 12 bits and then takes the first branch too, with hillDivisor holding the
                // whole value.
                if (script[scriptCursor + 1] >= 0x10000) targetRoadSpread = script[scriptCursor + 1]&0xfff;
                if (script[scriptCursor + 1] >= 200) {
                    spin = 280;
                    angle = 290;
                    hillDivisor = script[scriptCursor + 1];
                } else {
                    // A bend restarts its progress: baseIndex and elapsedTicks go to 0, and the
                    // bend-sign band is set to 100..270.
                    active = 1;
                    curve = script[scriptCursor + 1];
                    baseIndex = 0;
                    elapsedTicks = 0;
                    pitStart = 100;
                    pitEnd = 270;
                }
            } else active = 0;
            scriptCursor += 2;
            if (scriptCursor >= script.length) {
                pitStart = 100;
                pitEnd = 270;
            }
        }
        elapsedTicks += carSpeed;
        // All sixteen markers advance by the player's speed and wrap at period. Only marker 0's
        // wrap moves on to the next event.
        for (int i =0; i < 16; i++) {
            laneMarkers[i] += carSpeed;
            if ((laneMarkers[i]>>4) >= period) {
                laneMarkers[i] -= period<<4;
                if (i == 0) {
                    eventIndex++;
                    if (eventIndex == 63) playing = 0;
                    // spawn the pattern's entries as triples of (type, offset, value)
                    if (eventIndex < events.length && events[eventIndex] != 0) {
                        for (int j = 0; j < GameTables.spawnPatterns[events[eventIndex]].length; j += 3) {
                            addSprite(GameTables.spawnPatterns[events[eventIndex]][j], spawnBase + GameTables.spawnPatterns[events[eventIndex]][j+1]<<4, GameTables.spawnPatterns[events[eventIndex]][j + 2]);
                        }
                    }
                }
            }
        }
    }

    private void drawLapAndPlace(Graphics graphics, int screenY) {
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(36, 57, 73);
        // Three boxes: the lap number on white at x 24, the total laps after it, and the place on
        // dark red at x 66.
        graphics.fillRect(2, 2 + screenY, 66, 14);
        graphics.setColor(16777215);
        graphics.fillRect(24,2+screenY,12,14);
        graphics.setColor(99,1,14);
        graphics.fillRect(66, 2+screenY, 16, 14);

        RaceCanvas.drawLabel(graphics, "\u5708", 4, 4 + screenY, 0x00ffffff);
        if (lineCrossings[0] >= 1 && gameMode != 2) {
            // The lap shown never exceeds raceLaps. Before the first line crossing, or in mode 2,
            // it shows 1.
            if (lineCrossings[0] > raceLaps) RaceCanvas.drawLabel(graphics, ""+raceLaps, 26, 4 + screenY, 0);
            else RaceCanvas.drawLabel(graphics, ""+lineCrossings[0], 26, 4 + screenY, 0);
        } else RaceCanvas.drawLabel(graphics, "1", 26, 4 + screenY, 0);
        RaceCanvas.drawLabel(graphics, "\u4e4b", 56, 4 + screenY, 0x00ffffff);
        if (gameMode == 2) RaceCanvas.drawLabel(graphics, "1", 40, 4 + screenY, 0x00ffffff);
        else RaceCanvas.drawLabel(graphics, ""+raceLaps, 40, 4 + screenY, 0x00ffffff);
        RaceCanvas.drawLabel(graphics, ""+place, 72, 4 + screenY, 0x00ffffff);
    }

    private void loadMusic() {
        // A new player is only built when none exists or the current one is not playing; the old
        // one is closed first. A missing resource leaves things unchanged.
        if (music == null || music.getState() != Player.STARTED) {
            InputStream stream = this.getClass().getResourceAsStream("/sound/1.mid");
            if (stream != null) try {
                if (music != null) music.close();
                music = Manager.createPlayer(stream, "audio/midi");
                music.realize();
                music.prefetch();
                // A loop count of -1 repeats the MIDI indefinitely.
                music.setLoopCount(-1);
            } catch (Exception e) {}
        }
    }

    public final void keyPressed(int code) {
        keyCode = code;
        gameAction = getGameAction(code);
        // Leaves the start screen: labels must be at least as long as StringTable.texts, and
        // clearing bboxImage drops the preload image.
        if (screenState == STATE_PRELOAD && (keyCode == KEY_SOFT_LEFT || keyCode == KEY_NUM5 || keyCode == KEY_FIRE)) {
            saveData.syncLanguage(this,1);
            screenState = STATE_LOADING;
            bboxImage = null;
            for (int i = 0; i < StringTable.texts.length; i++) labels[i] = StringTable.texts[i];
        }
        // Any screen other than the race or the splash clears the resume flag that showNotify
        // sets.
        if (!(screenState == STATE_IN_GAME || screenState == STATE_SPLASH) && startState == 1) startState = 0;
        if (keyCode == KEY_NUM5) {
            startRequested = 1;
            fireRequested = 1;
        }
        if (keyCode == KEY_NUM2 || keyCode == KEY_UP) keyState |= 4; // up
        else if (keyCode == KEY_NUM8 || keyCode == KEY_DOWN) keyState |= 8; // down
        else if (keyCode == KEY_NUM4 || keyCode == KEY_LEFT) keyState |= 1; // left
        else if (keyCode == KEY_NUM6 || keyCode == KEY_RIGHT) keyState |= 2; // right
    }

    public final void keyReleased(int code) {
        if (code == KEY_NUM2 || code == KEY_UP) keyState &= 0xfb; // up
        else if (code == KEY_NUM8 || code == KEY_DOWN) keyState &= 0xf7; // down
        else if (code == KEY_NUM4 || code == KEY_LEFT) keyState &= 0xfe; // left
        else if (code == KEY_NUM6 || code == KEY_RIGHT) keyState &= 0xfd; // right
        // Any release clears keyCode, even while another key is still held, and that lets
        // paintState clear cooldown.
        keyCode = 0;
    }

    public final void paint(Graphics graphics) {
        if (!initialized) return;
        paintState(graphics);
    }

    private void updateTrack() {
        int selector = 1;
        int l;
        int i = 232;
        // keeps the divisor even when hillDivisor is reset to 0 below
        int divisor = this.hillDivisor;
        int i1;
        int old = -999;
        int mark = -1;
        // A hill runs while hillDivisor is nonzero. Its 110 row heights are rebuilt every frame
        // from a moving sine phase.
        if (this.hillDivisor > 0) {
            for (i = 0; i < 110; i++) hillY[i] = 0;
            // The phase speed is speed >> 6, at least 1 while moving. At speed 300, angle and spin
            // fall by 4 per frame.
            int slope = speed[0]>>6;
            if (slope == 0 && speed[0] > 0) slope = 1;
            phase = 0;
            angle -= slope;
            if (angle < 0) angle += 360;
            spin -= slope;
            // runScript sets spin to 280, and the hill ends once it drops below -270, after 551
            // units: about 138 frames at speed 300.
            if (spin < -270) hillDivisor = 0;
            scroll = spin;
            l = angle;
            // Each distance index from 230 to 469 that maps to a new road row gives that row one
            // height. l and scroll advance per index, so farther rows see later phases.
            for (i = 230; i < 470; i++) {
                // Several indices can map to the same row; only the first index of each row
                // writes.
                if (distanceTable[i] != old) {
                    i1 = l - 90;
                    if (i1 < 0) i1 += 360;
                    if (i1 >= 360) i1 -= 360;
                    if (i1 >= 360) i1 -= 360;
                    selector = phase + distanceTable[i];
                    if (selector >= 510) selector -= 510;
                    if (selector < 110) {
                        // Rows show the hill only while their scroll value lies in 0..330, so the
                        // hill moves down the road as spin falls.
                        if (scroll <= 330 && scroll >= 0) {
                            // Worked: divisor 400 with a zero sine entry gives 0 - 25600 / 400 =
                            // -64, raising the row by 64 px. The same value fills three rows.
                            hillY[selector] = -100*sinTable[i1]/divisor - (256*100)/divisor;
                            hillY[selector+1] = -100*sinTable[i1]/divisor - (256*100)/divisor;
                            hillY[selector+2] = -100*sinTable[i1]/divisor - (256*100)/divisor;
                            if (selector == 3) mark = l;
                        } else {
                            hillY[selector] = 0;
                            hillY[selector+1] = 0;
                            hillY[selector+2] = 0;
                        }
                    }
                    old = distanceTable[i];
                }
                l++;
                scroll++;
            }
            // Back-fills rows 2, 1, 0 with the angle 5, 10 and 15 degrees before the one that
            // landed on row 3, when one did.
            if (mark != -1) {
                for (i1 = 2; i1 >= 0; i1--) {
                    mark -= 5;
                    i = mark - 90;
                    if (i < 0) i += 360;
                    if (i >= 360) i -= 360;
                    if (i >= 360) i -= 360;
                    hillY[i1] = -100*sinTable[i]/divisor - (256*100)/divisor;
                }
            }
        }
        crestY = 132;
        crestRow = 0;
        // Without a hill, baseY stays 132. Otherwise it is the highest screen point over the 110
        // rows, and crestRow is that row.
        if (hillDivisor > 0) {
            crestY = 1000;
            for (i = 0; i < 110; i++) {
                if (horizonY + hillY[i] + i < crestY) {
                    crestY = horizonY + hillY[i] + i;
                    crestRow = i;
                }
            }
        }
        // For i 0..89, row baseIndex - baseIndex*cos(i)/256 receives curve*sin(i)/256 - curve. Row
        // 0 gets -curve, and the written rows climb toward baseIndex as i grows. Rows past
        // baseIndex keep their old values.
        for (i = 0; i < 90; i++) {
            l = curve*sinTable[i]/256;
            i1 = baseIndex*cosTable[i]/256;
            curveX[baseIndex-i1] = l - curve;
            curveX[baseIndex-i1+1] = l - curve;
        }
    }

    private void updateCars(Graphics graphics) {
        int a1 = 0;
        int a2 = 0;
        int a3 = 0;
        for (int slot = 0; slot < poolSize; slot++) {
            if (objectType[slot] == -1) continue;

            switch (objectType[slot]) {
                case 0: {
                    carDistances[slot] += speed[slot];
                    // carStates[0] maps drift -16..16 to 3..11.
                    carStates[0] = (drift+28)/4;
                    // The player's distance is held at 20, the nearest distance drawObjects draws,
                    // so the player is always shown.
                    distances[slot] = 20;
                    distance2[0] += speed[0];
                }
                break;
                case 1: {
                    // Lap length per level in 1/16 units. Distances are compared across a lap, so
                    // rivals a lap ahead or behind still appear near the player.
                    int[] lapLengths = {345000,455700,416500,384000,451000,367000,361700,521500,463500};
                    distances[slot] = (carDistances[slot]-carDistances[0])>>4;
                    if (carDistances[0] - carDistances[slot] >= lapLengths[levelIndex]) {
                        // A rival a lap or more behind shows as (2000 - overshoot) >> 4 ahead: 100
                        // sixteenths past a full lap gives 1900 >> 4 = 118.
                        distances[slot] = (2000-(carDistances[0]-carDistances[slot]-lapLengths[levelIndex]))>>4;
                    }
                    if (carDistances[slot] - carDistances[0] >= lapLengths[levelIndex]) {
                        distances[slot] = (carDistances[slot]-carDistances[0]-lapLengths[levelIndex])>>4;
                    }
                    if (carDistances[slot] - carDistances[0] >= (lapLengths[levelIndex]<<1)) {
                        distances[slot] = (carDistances[slot]-carDistances[0]-(lapLengths[levelIndex]<<1))>>4;
                    }
                    // The distance is clamped to 0..300 and turned into a screen row. x comes from
                    // objectOffset scaled by the row, plus that row's road offset and baseX.
                    a1 = distances[slot];
                    if (a1 < 0) a1 = 0;
                    else if (a1 > 300) a1 = 300;
                    a2 = distanceTable[469-a1];
                    int carX = 175 + a2*objectOffset[slot]/100 + (objectOffset[slot]>>5);
                    objectX[slot] = carX + offsets[(a2)]+ baseX;
                    // Rivals 50 or more ahead move 10 per frame against the bend, up to ±250.
                    if (distances[slot] >= 50 && baseIndex > 0) {
                        if (curve < 0) {
                            if (objectOffset[slot] < 250) objectOffset[slot] += 10;
                        } else if (curve > 0) {
                            if (objectOffset[slot] > -250) objectOffset[slot] -= 10;
                        }
                    }
                    // Contact only within 1..49 units ahead and less than 26 to either side of the
                    // player's x (88+bodyShift).
                    if (distances[slot] > 0 && distances[slot] < 50 && startLights == 0 && objectX[slot] - (88+bodyShift) < 26 && objectX[slot] - (88+bodyShift) > -26) {
                        // Within 20 a rival moves 60 sideways toward the centre. Farther out, a
                        // faster player is slowed to 16 below the rival, and one time in sixteen
                        // crashed is set.
                        if (distances[slot] < 20) {
                            if (objectOffset[slot] < 0) objectOffset[slot] += 60;
                            else objectOffset[slot] -= 60;
                        } else if (speed[0] > speed[slot]) {
                            int diff = random.nextInt()&0xf;
                            speed[0] = speed[slot]-16;
                            wheelieStep = 0;
                            stoppieStep = 0;
                            if (diff == 0 && crashed == 0) crashed = 1;
                        }
                        // Only an approach from the side knocks the player away: the rival must
                        // have been 26 or more off the player's x last frame. The push is 40 plus
                        // the player's own sideways move, with drift set to ±4 away from the
                        // rival.
                        if ((lastPositions[slot] - (88+bodyShift) >= 26 || lastPositions[slot] - (88+bodyShift) <= -26) && distances[slot] >= 20) {
                            wheelieStep = 0;
                            stoppieStep = 0;
                            a1 = lastPositions[0]-objectX[0];
                            if (a1 < 0) a1 = -a1;
                            if (objectX[slot] - (88+bodyShift) >= 0) {
                                objectX[0] -= 40+a1;
                                drift = -4;
                            } else {
                                objectX[0] += 40+a1;
                                drift = 4;
                            }
                        }
                    }
                    carDistances[slot] += speed[slot];
                    // Speed changes by (450 - speed) / 30 per frame, at least 1, so rivals
                    // approach their target gradually.
                    a2 = (450-speed[slot])/30;
                    if (a2 == 0) a2 = 1;
                    a1 = curve;
                    if (difficulty == 0) a1 = curve*2;
                    if (a1 < 0) a1 = -a1;
                    if (distances[7] > 200) a1 += 200;
                    if (a1 > 250) a1 = 250;
                    // Target speed is 350 minus the bend term, plus 15 per slot before 8. The bend
                    // term is |curve|, doubled on difficulty 0, raised by 200 when rival 7 is over
                    // 200 ahead, and capped at 250. On a straight slot 1 aims for 455 and slot 7
                    // for 365.
                    a3 = 350-a1+(8-slot)*15;
                    if (startLights == 0) {
                        if (speed[slot] < a3) speed[slot] += a2;
                        else if (speed[slot] > a3) speed[slot] -= a2;
                    }
                    lastPositions[slot] = objectX[slot];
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
                    a1 = distances[slot];
                    distances[slot] = (carDistances[slot]-carDistances[0])>>4;

                    // passing the finish line completes a lap
                    if (objectType[slot] == 24 && (distances[slot] < 20 && a1 >= 20)) {
                        lineCrossings[0]++;
                        if (lineCrossings[0] > 1) {
                            if (baseTime - lapStartTime < bestLap || bestLap == 0) {
                                bestLap = baseTime-lapStartTime;
                            }
                            // The first crossing only counts. Each later crossing closes a lap
                            // timed from lapStartTime, keeps the best and makes it blink for four
                            // seconds.
                            lapStartTime = baseTime;
                            bestLapBlinkEnd = baseTime + 4000;
                        }

                        // The race ends after raceLaps laps (counter raceLaps+1), or after one lap
                        // in mode 2, except in mode 1 with session 1.
                        if ((gameMode != 1 || session != 1) && (lineCrossings[0] == raceLaps+1 || (lineCrossings[0] == 2 && gameMode == 2))) {
                            initRivalTimes();

                            raceEndTime = baseTime+5000;
                            // Points are awarded except in career session 0 and time trials. Stunt
                            // mode turns its place into points[place - 1] * 100 instead.
                            if ((gameMode != 1 || session != 0) && gameMode != 3) {
                                if (gameMode != 2) {
                                    showStandings = 0;
                                    riderPoints[0] += GameTables.points[place-1];
                                    int position = 0;
                                    // The other seven cars take the remaining places in order,
                                    // skipping the player's. With place 3 the player gets
                                    // points[2] and the rest get points[0], [1], [3] to [7].
                                    for (int i2 = 1; i2 < 8; i2++) {
                                        if (position == place-1) position++;
                                        riderPoints[i2] += GameTables.points[position];
                                        position++;
                                    }
                                    // Eight passes of a bubble sort order ranking by points,
                                    // highest first. Equal points keep the lower slot first, so
                                    // the player leads a tie.
                                    for (int i2 = 0; i2 < 8; i2++) ranking[i2] = i2;
                                    for (int pass = 0; pass < 8; pass++) {
                                        for (int i2 = 0; i2 < 7; i2++) if (riderPoints[ranking[i2]] < riderPoints[ranking[i2+1]])  {
                                            int r = ranking[i2];
                                            ranking[i2] = ranking[i2+1];
                                            ranking[i2+1] = r;
                                        }
                                    }
                                } else {
                                    trickScores[0] = GameTables.points[place-1]*100;
                                    stuntScores[levelIndex] += trickScores[0];
                                }
                            }
                        }
                    }
                    // Objects the player has passed free their slot.
                    if (distances[slot] < 0) {
                        objectType[slot] = -1;
                        sprites[slot*3] = 0;
                    }
                } break;
                case 7:
                case 8:
                case 12:
                case 30:
                case 31:
                case 35: {
                    distances[slot] = (carDistances[slot]-carDistances[0])>>4;
                    if (distances[slot] < 0) objectType[slot] = -1;
                }
                break;
            }
        }
        for (int i = 0; i < poolSize; i++) {
            sortKeys[i] = carDistances[i];
            drawOrder[i] = i;
        }
        // The player's key is raised by speed + 100, so objects just ahead within that margin sort
        // after the player and are drawn over it.
        sortKeys[0] += speed[0] + 100;
        for (int i = 0; i < poolSize; i++) {
            for (int i2 = 0; i2 < poolSize-1; i2++) {
                // Swapping on <= sorts in descending order: far objects first, near objects last.
                // Empty slots take part too and are skipped when drawn.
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
            music.start();
        } catch (Exception e) {
            System.err.println("can't play sound");
        }
    }

    private final String formatTime(long millis) {
        String sep1;
        String sep2;
        // Worked: 83456 ms is 8345 centiseconds, that is 1 minute, 23 seconds and 45 hundredths,
        // shown as 1:23:45. Single digits get a leading 0.
        long centis = millis / 10;
        long minutes = centis / 6000;
        long seconds = centis / 100 - minutes*60;
        long hundredths = centis - seconds*100 - minutes*6000;
        if (seconds >= 10) sep1 = ":";
        else sep1 = ":0";
        if (hundredths >= 10) sep2 = ":";
        else sep2 = ":0";
        // From ten minutes up, the hundredths are dropped.
        if (centis > 60000) return minutes + sep1 + seconds;
        return minutes + sep1 + seconds + sep2 + hundredths;
    }

	int centerX;
	int centerY;
	int pendingEvent;

	protected final void showNotify() {
		// The first show runs setup once. An exception leaves initialized false, so paint draws
		// nothing and the next show tries again.
		if (!initialized) {
			try {
				screenState = STATE_SPLASH;
				// Both names start as PLAYER padded to 12 characters, which matches nameLength and
				// teamNameLength 6.
				nameBuffer = "PLAYER      ".toCharArray();
				teamNameBuffer = "PLAYER      ".toCharArray();
				// The screen size is fixed at 176 × 208 instead of being read from the canvas.
				screenWidth = 176;
				screenHeight = 208;
				centerX = screenWidth / 2;
				centerY = screenHeight / 2;
				saveData.initAngleTables(this);
				initTables();
				loadMusic();
				saveData.syncLanguage(this, 0);
				saveData.syncHighScores(this, 0);
				screenState = STATE_SPLASH;
				initialized = true;
			} catch (Exception exception) {
				return;
			}
		} else {
			// Later shows only set startState, which keyPressed clears outside the race and the
			// splash.
			startState = 1;
		}
		// Car.running is set true on every show, including after a failed setup.
		Car.running = true;
	}

	// Spreads the lane values around the current lane, starting from the best lap time.
	private void initRivalTimes() {
		// The spacing between slots is 238, 476, 714 or 952, chosen by the low two bits of
		// tickCount.
		int spacing = 238 * ((tickCount & 3) + 1);
		long lapTime = bestLap;
		if (lapTime == 0L) {
			lapTime = GameTables.defaultTimes[0];
		}
		for (int j = 0; j < 9; j++) {
			// Slot place - 1 gets exactly lapTime. With place 3 and spacing 238, slot 0 gets
			// lapTime - 476.
			int k = j - (place - 1);
			rivalTimes[j] = (int) lapTime + k * spacing;
		}

	}

	private void addHighScore(String name, int score) {
		int i = 0;
		int j = 0;
		j = levelIndex * 8;
		// Eight scores per level, highest first. The new score goes above the first lower one,
		// later entries move down and the last drops out, while equal scores stay above it.
		for (i = 0; i < 8; i++) {
			if (GameTables.highScores[j + i] >= score) {
				continue;
			}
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
		// A zero time means no lap was timed, so nothing is entered.
		if (time == 0) {
			return;
		}
		// Times are kept fastest first, and an equal time stays above the new one.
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
		// Stop is only tried while the music is playing. A failure is only logged.
		if (soundOn == 1 && music.getState() == Player.STARTED) {
			try {
				music.stop();
			} catch (Exception exception) {
				System.err.println("can't stop sound");
			}
		}
	}

	private void drawScoreList(Graphics d) {
		int j = levelIndex * 8;
		paintMenu(d, 0, 0, 0);
		for (int k = 0; k < 8; k++) {
			d.setColor(0x800000);
			d.fillRect(2, 40 + k * 16, 14, 14);
			drawLabel(d, String.valueOf(k + 1), 6, 42 + k * 16, 0xffffff);
			d.setColor(0);
			d.fillRect(20, 40 + k * 16, 112, 14);
			d.fillRect(134, 40 + k * 16, 40, 14);
			// The time table lists times for the level, and the stunt table lists scores.
			if (screenState == STATE_TIME_TABLE) {
				drawLabel(d, GameTables.timeNames[k + j], 23, 42 + k * 16, 0xffffff);
				drawLabel(d, formatTime(GameTables.timeValues[k + j]), 134, 42 + k * 16, 0xffff00);
				continue;
			}
			drawLabel(d, GameTables.highNames[k + j], 23, 42 + k * 16, 0xffffff);
			drawLabel(d, String.valueOf(GameTables.highScores[k + j]), 136, 42 + k * 16, 0xffff00);
		}

	}

	private void drawRoad(Graphics d) {
		int rowBase = 0;
		// side starts with segmentPitch[0] (255) and changes only at marker rows.
		int side = segmentPitch[0];
		int[] sideAt = new int[210];
		cameraY = hillY[0 + rowBase];
		int horizonHits = 0;
		int skipRows = 0;
		// Each of the 16 markers lands on a road row through distanceTable. That row gets the
		// alternating value 255 or 14737632, and side carries it down to later rows, so edge
		// styles alternate in bands that scroll with the markers.
		for (int j = 0; j < 16; j++) {
			sideAt[distanceTable[laneMarkers[j] >> 4]] = segmentPitch[j & 1];
		}

		int row;
		// Rows run until row 110 or until the shifted row reaches the 208 px screen bottom.
		for (row = 0; row < 110 && horizonY + row + cameraY < 208; row++) {
			if (horizonY + row + hillY[row + rowBase] == crestY) {
				// The background band is drawn and distance advanced only on the first row that
				// reaches crestY.
				if (horizonHits == 0) {
					d.setColor(66, 82, 82);
					if (speed[0] > 0) {
						d.fillRect(0, crestY, 176, 120);
						// While moving, the two road images alternate each tick to animate the
						// surface.
						d.drawImage(roadImages[tickCount & 1], 0, crestY, 0);
					} else {
						d.setColor(66, 82, 82);
						d.fillRect(0, crestY, 176, 120);
						d.drawImage(roadImages[0], 0, crestY, 0);
					}
					distance += speed[0];
				}
				horizonHits++;
			}
			if (sideAt[row] != 0) {
				side = sideAt[row];
			}
			// Camera height for this row, read later by drawObjects as roadY.
			drawnY[row] = cameraY;
			int done = 0;
			int leftSlope = 0;
			int leftShift = 0;
			int rightSlope = 0;
			int rightShift = 0;
			// On a hill two neighbouring rows can be several pixels apart. The slopes, in 8.8,
			// spread the edge's x change across those pixels.
			if (cameraY - hillY[row + rowBase] != 0) {
				leftSlope = (((tiers[0][row] + offsets[row]) - (tiers[0][row + 1] + offsets[row + 1])) << 8) / (cameraY - hillY[row + rowBase]);
				rightSlope = (((tiers[3][row] + offsets[row]) - (tiers[3][row + 1] + offsets[row + 1])) << 8) / (cameraY - hillY[row + rowBase]);
			}
			// Per-level first indices into edgeImages and sceneryImages.
			int edgeBase = GameTables.edgeImageBase[levelIndex];
			int sceneryBase = GameTables.sceneryImageBase[levelIndex];
			if (roadSpread != lastRoadSpread) {
				// These are rebuilt only when roadSpread changed last frame. With roadSpread 64 at row
				// 50, the left edge is 175 - 32 - 2 = 141 and the right is 209.
				tiers[0][row] = 175 + (((-roadSpread * row) / 100) + (-roadSpread >> 5));
				tiers[3][row] = 175 + (((roadSpread * row) / 100) + (roadSpread >> 5));
			}
			// Rows above the crest are hidden behind the hill, so nothing is drawn for them.
			if (row > 0 && row >= crestRow) {
				// Steps the camera row towards this row's height, drawing at each step.
				while (done == 0) {
					if (skipRows == 0) {
						int leftX = (((tiers[0][row] + offsets[row]) + baseX) + (leftShift >> 8));
						int rightX = (((tiers[3][row] + offsets[row]) + baseX) + (rightShift >> 8));
						// Style 255 uses the first edge set and scenery image 0; the other style
						// uses the alternates.
						if (side == 255) {
							if (rightX < 176) {
								// Bit 2 of edgeFlags (value 2 or 3 from drawObjects) puts roadside
								// images to the right of the road, and bit 1 to the left.
								if ((edgeFlags[row] & 2) == 2) {
									int sceneryX = (((tiers[2][row] + offsets[row]) + baseX) + (leftShift >> 8));
									d.drawImage(sceneryImages[0 + sceneryBase], sceneryX, 91 - ((104 - horizonY) + row + cameraY), 0);
								}
								// Bend signs replace the edge only between the pitEnd and
								// pitStart rows. They go on the right when bendWarning is positive
								// and on the left when it is negative.
								if (pitStart > 0 && bendWarning > 0 && row < distanceTable[pitStart] && row > distanceTable[pitEnd]) {
									// When the right edge lies left of x 0, a second copy 160 px
									// further right covers the screen.
									if (rightX + 176 < 176) {
										d.drawImage(bendImages[rightBendImage], rightX + 160, horizonY + row + cameraY, 0);
									}
									d.drawImage(bendImages[rightBendImage], rightX, horizonY + row + cameraY, 0);
								} else {
									if (rightX + 176 < 176) {
										d.drawImage(edgeImages[0 + edgeBase], rightX + 160, horizonY + row + cameraY, 0);
									}
									d.drawImage(edgeImages[0 + edgeBase], rightX, horizonY + row + cameraY, 0);
								}
							}
							if (leftX >= 0) {
								if ((edgeFlags[row] & 1) == 1) {
									int sceneryX = (((tiers[1][row] + offsets[row]) + baseX) + (leftShift >> 8));
									d.drawImage(sceneryImages[0 + sceneryBase], sceneryX - 176, 90 - ((104 - horizonY) + row + cameraY), 0);
								}
								if (pitStart > 0 && bendWarning < 0 && row < distanceTable[pitStart] && row > distanceTable[pitEnd]) {
									// Left images end at leftX - 176. When that is still on
									// screen, another copy at leftX - 340 fills the left margin.
									if (leftX - 176 > 0) {
										d.drawImage(bendImages[leftBendImage], leftX - 340, horizonY + row + cameraY, 0);
									}
									d.drawImage(bendImages[leftBendImage], leftX - 176, horizonY + row + cameraY, 0);
								} else {
									if (leftX - 176 > 0) {
										d.drawImage(edgeImages[2], leftX - 340, horizonY + row + cameraY, 0);
									}
									d.drawImage(edgeImages[2], leftX - 176, horizonY + row + cameraY, 0);
								}
							}
						} else {
							if (leftX >= 0) {
								if ((edgeFlags[row] & 1) == 1) {
									int sceneryX = (((tiers[1][row] + offsets[row]) + baseX) + (leftShift >> 8));
									d.drawImage(sceneryImages[1 + sceneryBase], sceneryX - 176, 91 - ((104 - horizonY) + row + cameraY), 0);
								}
								if (pitStart > 0 && bendWarning < 0 && row < distanceTable[pitStart] && row > distanceTable[pitEnd]) {
									if (leftX - 176 > 0) {
										d.drawImage(bendImages[leftBendImageAlt], leftX - 340, horizonY + row + cameraY, 0);
									}
									d.drawImage(bendImages[leftBendImageAlt], leftX - 176, horizonY + row + cameraY, 0);
								} else {
									if (leftX - 176 > 0) {
										d.drawImage(edgeImages[3], leftX - 340, horizonY + row + cameraY, 0);
									}
									d.drawImage(edgeImages[3], leftX - 176, horizonY + row + cameraY, 0);
								}
							}
							if (rightX < 176) {
								if ((edgeFlags[row] & 2) == 2) {
									int sceneryX = (((tiers[2][row] + offsets[row]) + baseX) + (leftShift >> 8));
									d.drawImage(sceneryImages[1 + sceneryBase], sceneryX, 91 - ((104 - horizonY) + row + cameraY), 0);
								}
								if (pitStart > 0 && bendWarning > 0 && row < distanceTable[pitStart] && row > distanceTable[pitEnd]) {
									if (rightX + 176 < 176) {
										d.drawImage(bendImages[rightBendImageAlt], rightX + 160, horizonY + row + cameraY, 0);
									}
									d.drawImage(bendImages[rightBendImageAlt], rightX, horizonY + row + cameraY, 0);
								} else {
									if (rightX + 176 < 176) {
										d.drawImage(edgeImages[1 + edgeBase], rightX + 160, horizonY + row + cameraY, 0);
									}
									d.drawImage(edgeImages[1 + edgeBase], rightX, horizonY + row + cameraY, 0);
								}
							}
						}
					}
					// The row is finished once the camera height matches it. Otherwise the height
					// moves one pixel and both edges shift by their slopes.
					if (cameraY - hillY[row + rowBase] == 0) {
						done = 1;
					} else {
						if (cameraY < hillY[row + rowBase]) {
							cameraY++;
						} else if (cameraY > hillY[row + rowBase]) {
							cameraY--;
						}
						leftShift += leftSlope;
						rightShift += rightSlope;
					}
					// edgeFlags are consumed as the row is drawn. drawObjects sets them again
					// later in the frame, so each flag acts on the next frame's road.
					edgeFlags[row] = 0;
				}
			}
			// The next row starts from this row's hill height.
			cameraY = hillY[row + rowBase];
			if (weather == 0) {
				d.setColor(0);
			} else {
				d.setColor(0x606070);
			}
			for (int streak = 0; streak < 4; streak++) {
				// A streak is drawn only on the one row its distance maps to, and never on rows 0
				// and 1.
				if (row <= 1 || row != distanceTable[streakDepths[streak] >> 4]) {
					continue;
				}
				// Streaks lengthen with depth: row 40 gives a span of 11.
				int span = (row >> 2) + 1;
				if (span > 106) {
					span = 106;
				}
				int startX = 175 + (row * streakOffsets[streak]) / 100;
				int endX = (175 + ((row + span) * streakOffsets[streak]) / 100);
				for (int w = 0; w < (row >> 3) + 1; w += 2) {
					d.drawLine(((((startX + offsets[row] + baseX) + (leftShift >> 8)) + w) - (w >> 1)), (horizonY + row + cameraY), ((((endX + offsets[row + span] + baseX) + (leftShift >> 8)) + w) - (w >> 1)), (horizonY + row + span + hillY[row + rowBase + span]));
				}

			}

		}

		// Rows below the screen bottom still have their flags cleared.
		for (; row < 110; row++) {
			edgeFlags[row] = 0;
		}

		for (int streak = 0; streak < 4; streak++) {
			streakDepths[streak] += speed[0];
			// A streak past index 460 is recycled to 4480, which is index 280, with a new offset
			// between -256 and 255.
			if (streakDepths[streak] >> 4 >= 460) {
				streakDepths[streak] = 4480;
				streakOffsets[streak] = -256 + (random.nextInt() & 0x1ff);
			}
		}

		int drift = 0;
		for (int j = 0; j < 110; j++) {
			// Drift builds up per row, so with objectX[0] at 10, row 50 is shifted by -5.
			offsets[j] = curveX[j] + (drift / 100);
			drift -= objectX[0];
		}

		// step is speed / 16, at least 1 while moving. The bend-sign band moves down the road at
		// this rate.
		int step = speed[0] >> 4;
		if (speed[0] > 0 && step == 0) {
			step = 1;
		}
		// While a bend is on, pitStart moves toward 470. After it, pitEnd follows to 460, and then
		// both reset to 0, which ends the signs.
		if (curve != 0) {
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
		// While a bend is active, its progress follows the distance travelled since it began:
		// baseIndex = distanceTable[elapsedTicks >> 4], forced to 110 past index 440.
		if (active == 1 && baseIndex < 90) {
			baseIndex = distanceTable[elapsedTicks >> 4];
			if (elapsedTicks >> 4 >= 440) {
				baseIndex = 110;
			}
		} else if (active == 0) {
			if (curve > 0) {
				// curve decays toward zero by speed >> 4 and is clamped so it never changes sign.
				curve -= speed[0] >> 4;
				if (curve < 0) {
					curve = 0;
				}
			} else if (curve < 0) {
				curve += speed[0] >> 4;
				if (curve > 0) {
					curve = 0;
				}
			}
		}
		pendingEvent = 0;
		// Saving lastRoadSpread before roadSpread moves makes the next frame rebuild the edge tiers.
		lastRoadSpread = roadSpread;
		// roadSpread eases toward targetRoadSpread and is clamped so it never passes it. It stays put when
		// speed is zero.
		if (roadSpread != targetRoadSpread) {
			int turnStep = speed[0] >> 4;
			if (turnStep == 0 && speed[0] > 0) {
				turnStep = 1;
			}
			if (roadSpread > targetRoadSpread) {
				roadSpread -= turnStep;
				if (roadSpread < targetRoadSpread) {
					roadSpread = targetRoadSpread;
				}
			}
			if (roadSpread < targetRoadSpread) {
				roadSpread += turnStep;
				if (roadSpread > targetRoadSpread) {
					roadSpread = targetRoadSpread;
				}
			}
		}
	}

	private void addSprite(int type, int dist, int offset) {
		// Fills the first free slot, marked -1, in the range extraCarBase to poolSize. With none
		// free, the object is dropped.
		for (int i = extraCarBase; i < poolSize; i++) {
			if (objectType[i] == -1) {
				objectType[i] = type;
				carDistances[i] = dist;
				objectOffset[i] = offset;
				return;
			}
		}

	}

/**
 * Full-screen canvas that draws the race scene. polyX and polyY are 4-element scratch arrays that
 * are rewritten by each polygon case before use.
 */
    int[][] tiers;
    int wheelieFrame;
    int stoppieFrame;
    int flagOffset;
    /**
     * Idle-pose sequences: lookStep steps through lookSeq and shakeStep through shakeSeq, each
     * wrapping to 0 after 15.
     */
    int lookStep;
    int shakeStep;

    // Draws the player's car and the roadside objects of every slot, in draw order.
    private void drawObjects(Graphics g, int w, int h) {
        int drawDist;
        // Slots are walked in drawOrder, far to near, so nearer objects are drawn over farther
        // ones.
        for (int slot = 0; slot < this.poolSize; ++slot) {
            int s = this.drawOrder[slot];
            // An object type of -1 marks an empty slot.
            if (this.objectType[s] == -1) continue;
            drawDist = this.distances[s];
            int nearRow = -1;
            if (s < 5) {
                // Only distances 20 to 299 map to a row; other objects are skipped for this frame.
                if (drawDist >= 20 && drawDist < 300) {
                    nearRow = this.distanceTable[469 - drawDist];
                }
            } else if (drawDist >= 20 && drawDist < 300) {
                nearRow = this.distanceTable[469 - drawDist];
            }
            if (nearRow == -1) continue;
            int roadY = this.drawnY[nearRow];
            switch (this.objectType[s]) {
                case 0: {
                    // headroom lowers the rider by 1 px per 32 of speed: 136 at rest, 124 at speed
                    // 384.
                    int headroom = this.horizonY + 4 - (this.speed[0] >> 5);
                    // bodyShift eases toward drift one pixel per frame, so the car body slides to a
                    // new lateral offset instead of jumping.
                    if (this.bodyShift > this.drift) {
                        --this.bodyShift;
                    } else if (this.bodyShift < this.drift) {
                        ++this.bodyShift;
                    }
                    g.setColor(2105376);
                    g.fillArc(75 - this.bodyShift + this.drift, headroom + 17 + this.hillY[80] + 40, 36, 16, 0, 360);
                    int[] sprIdx = new int[]{14, 13, 12, 11, 10, 9, 8, 16, 0, 15, 1, 2, 3, 4, 5, 6, 7, 0, 0, 0, 20, 21, 22, 23, 24};
                    int[] spriteX = new int[]{46, 48, 51, 56, 62, 67, 73, 78, 80, 82, 82, 84, 86, 88, 88, 88, 88, 0, 0, 0, 78, 78, 78, 78, 78, 80, 80, 78, 78, 78, 80, 80};
                    int[] wheelieSeq = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1};
                    int[] stoppieSeq = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 1, 1};
                    int[] lookSeq = new int[]{25, 25, 25, 25, 25, 26, 26, 26, 26, 26, 26, 26, 26, 26, 25, 25};
                    int[] winSeq = new int[]{27, 27, 27, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 27, 27};
                    int[] shakeSeq = new int[]{25, 25, 26, 26, 30, 30, 31, 31, 30, 30, 31, 31, 30, 30, 26, 26, 25, 25};
                    // stage (drift + 16) >> 1 runs 0..16 for drift -16..16. Drift 0 gives stage 8,
                    // where sprIdx is 0 and the special poses below take over.
                    int stage = this.drift + 16 >> 1;
                    // A finish in the top three plays winSeq once, for 18 frames, and then normal
                    // poses return.
                    if (this.raceEndTime > 0L && this.winStep < winSeq.length && this.place < 4) {
                        g.drawImage(this.riderSprites[winSeq[this.winStep]], spriteX[winSeq[this.winStep]] - this.bodyShift, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[winSeq[this.winStep]].getHeight() - 33, 0);
                        g.drawImage(this.riderSprites[29], spriteX[lookSeq[this.lookStep]] - this.bodyShift, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[29].getHeight(), 0);
                        ++this.winStep;
                        // winStep rises by one per frame and stops this branch once it reaches
                        // winSeq.length (18).
                        break;
                    }
                    if (this.fallFrames > 0) {
                        this.wheelieStep = 0;
                        this.stoppieStep = 0;
                        if (this.speed[0] > 0) {
                            // fallSlide follows fallFrames only while the car still moves. Once
                            // speed hits 0 the shake offset freezes at its last value.
                            this.fallSlide = this.fallFrames;
                        }
                        if (this.objectX[0] > 0) {
                            g.drawImage(this.riderSprites[18], 50 - this.fallSlide, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[18].getHeight(), 0);
                            g.drawImage(this.riderSprites[19], 100 - (this.fallSlide >> 1), headroom + -this.fallSlide + 52 + this.hillY[80] + this.bump - this.riderSprites[19].getHeight(), 0);
                        } else {
                            g.drawImage(this.riderSprites[18], 50 + this.fallSlide, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[18].getHeight(), 0);
                            g.drawImage(this.riderSprites[19], 100 + (this.fallSlide >> 1), headroom + -this.fallSlide + 52 + this.hillY[80] + this.bump - this.riderSprites[19].getHeight(), 0);
                        }
                        if (this.speed[0] > 0) {
                            this.speed[0] = this.speed[0] - 10;
                        }
                        if (this.speed[0] < 0) {
                            this.speed[0] = 0;
                        }
                        // fallFrames counts frames from 1 up to 30. Speed drops by 10 each frame,
                        // floored at 0. On frame 30 the car stops dead and its lateral position is
                        // clamped to ±200.
                        ++this.fallFrames;
                        // break skips the normal pose, dust and wheel line for every fall frame.
                        if (this.fallFrames != 30) break;
                        this.fallFrames = 0;
                        this.speed[0] = 0;
                        if (this.objectX[0] < -200) {
                            this.objectX[0] = -200;
                        }
                        if (this.objectX[0] > 200) {
                            this.objectX[0] = 200;
                        }
                        break;
                    }
                    if (sprIdx[stage] == 0) {
                        if (this.speed[0] == 0) {
                            g.drawImage(this.riderSprites[17], 80 - this.bodyShift, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[17].getHeight(), 0);
                        } else if (this.wheelieStep > 0) {
                            // wheelieStep and stoppieStep are started elsewhere. Here they index
                            // wheelieSeq (frames 1..3, sprites 20..22) and stoppieSeq (frames 1..2,
                            // sprites 23..24), and they fall back to 0 at the end of their tables.
                            this.wheelieFrame = wheelieSeq[this.wheelieStep];
                            g.drawImage(this.riderSprites[19 + this.wheelieFrame], spriteX[19 + this.wheelieFrame] - this.bodyShift, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[19 + this.wheelieFrame].getHeight(), 0);
                            ++this.wheelieStep;
                            if (this.wheelieStep >= wheelieSeq.length) {
                                this.wheelieStep = 0;
                            }
                        } else if (this.stoppieStep > 0) {
                            this.stoppieFrame = stoppieSeq[this.stoppieStep];
                            g.drawImage(this.riderSprites[22 + this.stoppieFrame], spriteX[22 + this.stoppieFrame] - this.bodyShift, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[22 + this.stoppieFrame].getHeight(), 0);
                            ++this.stoppieStep;
                            if (this.stoppieStep >= stoppieSeq.length) {
                                this.stoppieStep = 0;
                            }
                        } else if (this.drift == 0 && this.shakeStep > 0) {
                            g.drawImage(this.riderSprites[shakeSeq[this.shakeStep]], spriteX[shakeSeq[this.shakeStep]] - this.bodyShift, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[shakeSeq[this.shakeStep]].getHeight() - 33, 0);
                            g.drawImage(this.riderSprites[29], spriteX[shakeSeq[this.shakeStep]] - this.bodyShift, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[29].getHeight(), 0);
                            ++this.shakeStep;
                            // Masking with 0xF wraps shakeStep from 15 back to 0, which ends the
                            // sequence. Only shakeSeq entries 1..15 are ever shown, and 0 means
                            // idle.
                            this.shakeStep &= 0xF;
                        } else if (this.drift == 0 && this.lookStep > 0) {
                            g.drawImage(this.riderSprites[lookSeq[this.lookStep]], spriteX[lookSeq[this.lookStep]] - this.bodyShift, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[lookSeq[this.lookStep]].getHeight() - 33, 0);
                            g.drawImage(this.riderSprites[29], spriteX[lookSeq[this.lookStep]] - this.bodyShift, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[29].getHeight(), 0);
                            ++this.lookStep;
                            this.lookStep &= 0xF;
                        } else {
                            g.drawImage(this.riderSprites[sprIdx[stage]], spriteX[stage] - this.bodyShift, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[sprIdx[stage]].getHeight(), 0);
                        }
                    } else {
                        g.drawImage(this.riderSprites[sprIdx[stage]], spriteX[stage] - this.bodyShift, headroom + 72 + this.hillY[80] + this.bump - this.riderSprites[sprIdx[stage]].getHeight(), 0);
                    }
                    // An idle rider starts looking around with a chance of 1 in 64 per frame.
                    if (this.lookStep == 0 && this.shakeStep == 0 && (this.random.nextInt() & 0x3F) == 0) {
                        this.lookStep = 1;
                    }
                    // Dust shows while bumping above speed 10, while pulling away below speed 80
                    // on a smooth road, or in rain above speed 10. It is brown when bumping and
                    // grey otherwise.
                    if (this.bump > 0 && this.speed[0] > 10 || this.speed[0] < 80 && this.bump == 0 && this.speed[0] > this.lastSpeed || this.weather > 0 && this.speed[0] > 10) {
                        if (this.bump > 0) {
                            g.setColor(12615680);
                        } else {
                            g.setColor(10526880);
                        }
                        for (int dot = 0; dot < 8; ++dot) {
                            int rx = this.random.nextInt() & 0xF;
                            int ry = this.random.nextInt() & 0xF;
                            g.fillRect(rx + spriteX[stage] - this.bodyShift + 7, ry + headroom + 112 + this.hillY[80] + this.bump - this.riderSprites[sprIdx[stage]].getHeight(), 1, 2);
                        }
                    }
                    this.lastSpeed = this.speed[0];
                    // The wheel line turns with spinAngle, which grows by the speed each frame.
                    // shade, (spinAngle >> 6) & 7, sets both its brightness and how far it swings.
                    int shade = this.spinAngle[0] >> 6 & 7;
                    g.setColor(4210752 + shade * 1052688);
                    int absDir = this.drift < 0 ? -this.drift : this.drift;
                    int angle = this.drift + 270;
                    if (angle >= 360) {
                        angle -= 360;
                    }
                    if (angle < 0) {
                        angle += 360;
                    }
                    g.drawLine(93 + (this.drift >> 1) - this.bodyShift + (this.cosTable[angle] >> 6) * shade, this.horizonY + 14 + this.hillY[80] + 42 - shade + (absDir >> 1), 93 + (this.drift >> 1) - this.bodyShift - (this.drift >> 2) + (this.cosTable[angle] >> 6) * shade, this.horizonY + 14 + this.hillY[80] + 42 - shade + (absDir >> 1) + 2);
                    this.spinAngle[0] = this.spinAngle[0] + this.speed[0];
                    break;
                }
                case 1: {
                    // Four rival looks are chosen by slot & 3. In a bend, +4 for a negative curve
                    // and +8 for a positive one pick the leaning frames, which are 33 × 55 instead
                    // of 28 × 60.
                    int iconIdx = s & 3;
                    int iconW = 28;
                    int iconH = 60;
                    if (this.baseIndex > 0) {
                        if (this.curve < 0) {
                            iconIdx += 4;
                            iconW = 33;
                            iconH = 55;
                        } else if (this.curve > 0) {
                            iconIdx += 8;
                            iconW = 33;
                            iconH = 55;
                        }
                    }
                    int halfW = iconW >> 1;
                    int halfH = iconH >> 1;
                    int widening = 0;
                    // decay grows with the tier gap, that is, with nearness. Row 0 gives (18 + 50)
                    // / 16 = 4, and row 67 reaches the cap of 30.
                    int decay = (this.tiers[7][nearRow] - this.tiers[6][nearRow] + 50) / 16;
                    if (decay > 30) {
                        decay = 30;
                    } else if (decay < 0) break;
                    // Default spread: every quarter moves out by the same amount. For example,
                    // decay 10 gives spreadX 5 and spreadY 20.
                    for (int corner = 0; corner < 4; ++corner) {
                        this.spreadX[corner] = 30 - decay >> 2;
                        this.spreadY[corner] = 30 - decay;
                    }
                    // Leaning rival sprites (indices 4..11) spread their quarters unevenly and shift
                    // sideways by nearRow / 8. The direction depends on the curve sign.
                    if (iconIdx >= 4 && iconIdx < 8) {
                        this.spreadX[0] = 36 - decay >> 3;
                        this.spreadX[1] = 30 - decay >> 1;
                        this.spreadY[1] = (36 - decay >> 1) + (36 - decay >> 2);
                        this.spreadY[0] = 36 - decay >> 1;
                        this.spreadX[3] = 30 - decay >> 4;
                        this.spreadX[2] = 30 - decay >> 1;
                        widening = nearRow >> 3;
                    } else if (iconIdx >= 8) {
                        this.spreadX[1] = 36 - decay >> 3;
                        this.spreadX[0] = 30 - decay >> 1;
                        this.spreadY[0] = (36 - decay >> 1) + (36 - decay >> 2);
                        this.spreadY[1] = 36 - decay >> 1;
                        this.spreadX[2] = 30 - decay >> 4;
                        this.spreadX[3] = 30 - decay >> 1;
                        widening = -(nearRow >> 3);
                    }
                    int dy = this.horizonY + nearRow + roadY - (30 - this.spreadY[3]);
                    int dx = this.objectX[s] + widening;
                    // The sprite is drawn four times, once per quadrant clip around (dx, dy), each
                    // copy pulled inward by its spread. The quadrants lose their outer strips, so
                    // a far rival looks smaller, and at decay 30 it is drawn whole.
                    g.setClip(dx, dy, halfW, halfH);
                    g.drawImage(this.rivalSprites[iconIdx], dx - halfW - this.spreadX[3], dy - halfH - this.spreadY[3], 0);
                    g.setClip(dx - halfW, dy, halfW, halfH);
                    g.drawImage(this.rivalSprites[iconIdx], dx - halfW + this.spreadX[2], dy - halfH - this.spreadY[2], 0);
                    g.setClip(dx, dy - halfH, halfW, halfH);
                    g.drawImage(this.rivalSprites[iconIdx], dx - halfW - this.spreadX[1], dy - halfH + this.spreadY[1], 0);
                    g.setClip(dx - halfW, dy - halfH, halfW, halfH);
                    g.drawImage(this.rivalSprites[iconIdx], dx - halfW + this.spreadX[0], dy - halfH + this.spreadY[0], 0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                case 4: 
                case 24: {
                    String[] bannerTexts = new String[]{"", "", "", ""};
                    int[][] bannerStyles = new int[][]{{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}};
                    int[] bodyColor = new int[]{16777215, 6324384, 16777215, 16777215, 6324384, 16777215};
                    int[] innerColor = new int[]{0, 10535136, 0, 255, 10535136, 255};
                    int[] textColor = new int[]{16316664, 6324384, 16316664, 16776960, 6324384, 16776960};
                    // Banner posts stand at lateral ±700, outside the road edges.
                    int bW = 700;
                    int bannerType = s & 3;
                    // Banner type 2 is shown as type 1 on level 0.
                    if (bannerType == 2 && this.levelIndex == 0) {
                        bannerType = 1;
                    }
                    // The arithmetic shift floors, so -700 >> 4 is -44 while 700 >> 4 is 43. For
                    // nearRow 10 the posts sit at 61 and 288.
                    int startX = 175 + nearRow * -bW / 100 + (-bW >> 4);
                    int endX = 175 + nearRow * bW / 100 + (bW >> 4);
                    g.setColor(4210752);
                    g.fillRect(startX + this.baseX + this.offsets[nearRow], this.horizonY + nearRow + roadY - (nearRow << 1) - 10, 2 + (nearRow >> 3), 10 + (nearRow << 1));
                    g.fillRect(endX + this.baseX + this.offsets[nearRow], this.horizonY + nearRow + roadY - (nearRow << 1) - 10, 2 + (nearRow >> 3), 10 + (nearRow << 1));
                    g.setColor(8421504);
                    g.fillRect(startX + this.baseX + this.offsets[nearRow] + 2, this.horizonY + nearRow + roadY - (nearRow << 1) - 10, nearRow >> 3, 10 + (nearRow << 1));
                    g.fillRect(endX + this.baseX + this.offsets[nearRow] + 2, this.horizonY + nearRow + roadY - (nearRow << 1) - 10, nearRow >> 3, 10 + (nearRow << 1));
                    // Type 24 draws a gantry in a levelColors colour, with end blocks a seventh of
                    // its width. The other type draws a text banner.
                    if (this.objectType[s] == 24) {
                        g.setColor(10526880);
                        g.fillRect(startX + this.baseX + this.offsets[nearRow] - 8, this.horizonY + nearRow + roadY - (nearRow << 1) - 10 - (nearRow >> 1) - (nearRow >> 1) - 4, endX - startX + 2 + (nearRow >> 4) + 16, 8 + nearRow);
                        g.setColor(13684944);
                        g.fillRect(startX + this.baseX + this.offsets[nearRow] - 6, this.horizonY + nearRow + roadY - (nearRow << 1) - 8 - (nearRow >> 1) - (nearRow >> 1) - 4, endX - startX + 2 + (nearRow >> 4) + 12, 4 + nearRow);
                        g.setColor(GameTables.levelColors[this.levelIndex]);
                        int edge = (endX - startX + 2 + (nearRow >> 4) + 12) / 7;
                        g.fillRect(startX + this.baseX + this.offsets[nearRow] - 6, this.horizonY + nearRow + roadY - (nearRow << 1) - 8 - (nearRow >> 1) - (nearRow >> 1) - 4, edge, 4 + nearRow);
                        g.fillRect(endX + this.baseX + this.offsets[nearRow] - 6 - edge + 16, this.horizonY + nearRow + roadY - (nearRow << 1) - 8 - (nearRow >> 1) - (nearRow >> 1) - 4, edge, 4 + nearRow);
                        g.setColor(14737632);
                        g.fillRect(startX + this.baseX + this.offsets[nearRow] - 6, this.horizonY + nearRow + roadY, endX - startX + 2 + (nearRow >> 4) + 12, 1 + (nearRow >> 3));
                        break;
                    }
                    // bannerStyles has 9 rows, so levelIndex must be in 0..8. Its entries 0..3 index
                    // the six-entry colour tables.
                    g.setColor(bodyColor[bannerStyles[this.levelIndex][s & 3]]);
                    g.fillRect(startX + this.baseX + this.offsets[nearRow] - 8, this.horizonY + nearRow + roadY - (nearRow << 1) - 10 - (nearRow >> 1) - (nearRow >> 1) - 4, endX - startX + 2 + (nearRow >> 4) + 16, 8 + nearRow);
                    g.setColor(innerColor[bannerStyles[this.levelIndex][s & 3]]);
                    g.fillRect(startX + this.baseX + this.offsets[nearRow] - 6, this.horizonY + nearRow + roadY - (nearRow << 1) - 8 - (nearRow >> 1) - (nearRow >> 1) - 4, endX - startX + 2 + (nearRow >> 4) + 12, 4 + nearRow);
                    this.saveData.drawText(this, g, bannerTexts[bannerStyles[this.levelIndex][bannerType]], nearRow, endX - startX + 2 + (nearRow >> 4) + 12 >> 1, startX + this.baseX + this.offsets[nearRow] - 6, this.horizonY + nearRow + roadY - (nearRow << 1) - 8 - (nearRow >> 1) - (nearRow >> 1) - 4, textColor[bannerStyles[this.levelIndex][s & 3]]);
                    g.setColor(0);
                    g.fillRect(startX + this.baseX + this.offsets[nearRow] - 6, this.horizonY + nearRow + roadY, endX - startX + 2 + (nearRow >> 4) + 12, 1 + (nearRow >> 3));
                    break;
                }
                case 9: 
                case 13: {
                    // In this case objectOffset[s] is a lateral position. The clip keeps the bar
                    // image inside the strip between startX and endX.
                    int signX = 175 + nearRow * this.objectOffset[s] / 100 + (this.objectOffset[s] >> 5);
                    int endX = signX + this.offsets[nearRow] + this.baseX;
                    // The roof strip reaches from twice nearRow plus 16 left of its anchor up to
                    // the anchor. A startX of 0 is moved to 1.
                    int startX = endX - nearRow - 16 - nearRow;
                    if (startX == 0) {
                        startX = 1;
                    }
                    // clipRect intersects with the current clip, which is the full screen at this
                    // point.
                    g.clipRect(startX, this.horizonY + nearRow + roadY - nearRow - nearRow, endX - startX, 208);
                    // Type 9 uses roof image 0 and type 13 image 1, both positioned by image 0's
                    // size.
                    if (this.objectType[s] == 9) {
                        g.drawImage(this.roofImages[0], endX - this.roofImages[0].getWidth(), this.horizonY + nearRow + roadY - this.roofImages[0].getHeight(), 0);
                    } else {
                        g.drawImage(this.roofImages[1], endX - this.roofImages[0].getWidth(), this.horizonY + nearRow + roadY - this.roofImages[0].getHeight(), 0);
                    }
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                case 10: {
                    // Flagged rows run from the object's row to the row 100 units farther, with at
                    // least distance 10. drawRoad reads the flags on the next frame: 1 left
                    // scenery, 2 right, 3 both.
                    drawDist = this.distances[s] - 100;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    // If bottom is not below nearRow, the loop marks no rows.
                    for (int row = nearRow; row < bottom; ++row) {
                        this.edgeFlags[row] = 1;
                    }
                    break;
                }
                case 11: {
                    drawDist = this.distances[s] - 100;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    for (int row = nearRow; row < bottom; ++row) {
                        this.edgeFlags[row] = 2;
                    }
                    break;
                }
                case 23: {
                    drawDist = this.distances[s] - 100;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    for (int row = nearRow; row < bottom; ++row) {
                        this.edgeFlags[row] = 3;
                    }
                    break;
                }
                case 30: 
                case 31: 
                case 7: 
                case 8: 
                case 12: {
                    int xOffset = 0;
                    drawDist = this.distances[s] - 100;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    // Rows nearer than crestRow are skipped here.
                    if (nearRow < this.crestRow) break;
                    int carCx = this.objectOffset[s];
                    // A wall from the object's row to the row 100 units farther, at lateral
                    // objectOffset. It is a quadrilateral whose height is half the row number plus
                    // 2.
                    int topX = 175 + nearRow * carCx / 100 + (carCx >> 4);
                    int bottomX = 175 + bottom * carCx / 100 + (carCx >> 4);
                    this.polyX[0] = topX + this.offsets[nearRow] + this.baseX;
                    this.polyX[1] = topX + this.offsets[nearRow] + this.baseX;
                    this.polyX[2] = bottomX + this.offsets[bottom] + this.baseX;
                    this.polyX[3] = bottomX + this.offsets[bottom] + this.baseX;
                    this.polyY[0] = this.horizonY + nearRow + this.hillY[nearRow + this.flagOffset];
                    this.polyY[3] = this.horizonY + bottom + this.hillY[bottom + this.flagOffset];
                    this.polyY[1] = this.polyY[0] - (nearRow >> 1) - 2;
                    this.polyY[2] = this.polyY[3] - (bottom >> 1) - 2;
                    if ((this.polyX[0] >= 0 || this.polyX[2] >= 0) && (this.polyX[0] < 176 || this.polyX[2] < 176)) {
                        // Nearer rows brighten the wall by nearRow per channel, capped at 0x3F3F3F
                        // (reached at nearRow 63). For example, nearRow 20 adds 0x141414.
                        int brightness = nearRow * 65793;
                        if (brightness > 4144959) {
                            brightness = 4144959;
                        }
                        if (this.objectType[s] == 31) {
                            // Colour by type: 31 grey, 7 the level wall colour, 8 and 30 the trim
                            // colour, 12 the level colour, each brightened by nearness.
                            this.directGraphics.fillPolygon(this.polyX, xOffset, this.polyY, xOffset, 4, -8355712 + brightness);
                        } else if (this.objectType[s] == 7) {
                            this.directGraphics.fillPolygon(this.polyX, xOffset, this.polyY, xOffset, 4, GameTables.levelWallColors[this.levelIndex] + brightness);
                        } else if (this.objectType[s] == 8 || this.objectType[s] == 30) {
                            this.directGraphics.fillPolygon(this.polyX, xOffset, this.polyY, xOffset, 4, GameTables.levelTrimColors[this.levelIndex] + brightness);
                        } else {
                            this.directGraphics.fillPolygon(this.polyX, xOffset, this.polyY, xOffset, 4, GameTables.levelColors[this.levelIndex] + brightness);
                        }
                        g.setColor(16777215);
                        g.drawLine(this.polyX[0], this.polyY[1], this.polyX[2], this.polyY[2]);
                        g.drawLine(this.polyX[0], this.polyY[0], this.polyX[0], this.polyY[1]);
                    }
                    // Types 30 and 31 add three lines above the top edge, each 1.5 times higher
                    // than the last and darker by 0x202020.
                    if (this.objectType[s] == 30 || this.objectType[s] == 31) {
                        int i;
                        int dy0 = nearRow + 4;
                        int dy1 = bottom + 4;
                        for (i = 0; i < 3; ++i) {
                            g.setColor(16777215 - i * 2105376);
                            g.drawLine(this.polyX[0], this.polyY[1] - dy0, this.polyX[2], this.polyY[2] - dy1);
                            dy0 += dy0 >> 1;
                            dy1 += dy1 >> 1;
                        }
                        dy0 = nearRow + 4;
                    }
                    // For these walls, objectOffset[s] gives both the side (its sign) and the lateral
                    // distance checked by the recoil.
                    this.applyRecoil(nearRow, bottom, this.objectOffset[s], this.objectOffset[s], 30);
                    break;
                }
                case 25: {
                    int halfW = 63 >> 1;
                    int halfH = 79 >> 1;
                    // Spreads shrink as the tier gap grows and are floored at 0, so the tree
                    // closes into one piece when near.
                    int topSpread = 28 - (this.tiers[7][nearRow] - this.tiers[6][nearRow] + 0) / 9;
                    int wX = 20 - (this.tiers[7][nearRow] - this.tiers[6][nearRow] + 0) / 9;
                    int wb = 28 - (this.tiers[7][nearRow] - this.tiers[6][nearRow] + 0) / 10;
                    if (topSpread < 0) {
                        topSpread = 0;
                    }
                    if (wX < 0) {
                        wX = 0;
                    }
                    if (wb < 0) {
                        wb = 0;
                    }
                    int dy = this.horizonY + nearRow + roadY - (28 - wb) - nearRow;
                    // The same four-quadrant drawing as the rivals, centred on the tree's lateral
                    // position.
                    int treeX = 175 + nearRow * this.objectOffset[s] / 100 + (this.objectOffset[s] >> 4);
                    int bx = treeX + this.offsets[nearRow] + this.baseX;
                    g.setClip(bx, dy, halfW, halfH);
                    g.drawImage(this.treeImage, bx - halfW - topSpread, dy - halfH - wb, 0);
                    g.setClip(bx - halfW, dy, halfW, halfH);
                    g.drawImage(this.treeImage, bx - halfW + topSpread, dy - halfH - wb, 0);
                    g.setClip(bx, dy - halfH, halfW, halfH);
                    g.drawImage(this.treeImage, bx - halfW - wX, dy - halfH + wb, 0);
                    g.setClip(bx - halfW, dy - halfH, halfW, halfH);
                    g.drawImage(this.treeImage, bx - halfW + wX, dy - halfH + wb, 0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                case 19: 
                case 20: {
                    int[] wallColors = new int[]{-6251392, -16192, -16727872, -8355712, -8339328, -16776961};
                    // Type 19 stands on tier 1, the left scenery line, and type 20 on tier 2, the
                    // right.
                    int tier = 1;
                    if (this.objectType[s] == 20) {
                        tier = 2;
                    }
                    drawDist = this.distances[s] - 50;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    // A block from the object's row to the row 50 units farther, rising 16 + 3 ×
                    // row px.
                    int blockX = this.tiers[tier][nearRow] + this.offsets[nearRow] + this.baseX;
                    int sideOffset = nearRow * 3;
                    int bottomOffset = bottom * 3;
                    int sideDir = bottom + 10;
                    int stepA = (sideOffset + 16) / 8;
                    int stepB = (bottomOffset + 16) / 8;
                    int topY = this.horizonY + nearRow + this.hillY[nearRow + this.flagOffset];
                    int bottomY = this.horizonY + bottom + this.hillY[bottom + this.flagOffset];
                    this.polyX[0] = blockX;
                    this.polyX[1] = blockX;
                    this.polyX[2] = this.tiers[tier][bottom] + this.offsets[bottom] + this.baseX;
                    this.polyX[3] = this.polyX[2];
                    this.polyY[0] = topY;
                    this.polyY[1] = topY - 16 - sideOffset;
                    this.polyY[3] = this.horizonY + bottom + this.hillY[bottom + this.flagOffset];
                    this.polyY[2] = this.polyY[3] - bottomOffset - 16;
                    // In this case objectOffset[s] is used as an index into wallColors, not as a
                    // lateral position. It must stay in 0..5 for objects of type 19 and 20.
                    this.directGraphics.fillPolygon(this.polyX, 0, this.polyY, 0, 4, wallColors[this.objectOffset[s]]);
                    g.setColor(237, 237, 218);
                    // The front face goes right of the far corner for type 20 and left of it for
                    // type 19, with a dark base quarter. Window lines are drawn only when the far
                    // corner lies on the outer side.
                    if (this.objectType[s] == 20) {
                        g.fillRect(this.polyX[2], bottomY - bottomOffset - 16, sideDir, bottomOffset + 16);
                        g.setColor(60, 60, 60);
                        g.fillRect(this.polyX[2], bottomY - (bottomOffset + 16 >> 2), sideDir, bottomOffset + 16 >> 2);
                        if (this.polyX[2] < blockX) break;
                        g.setColor(8421631 - nearRow * 65792);
                        for (int y = bottomY; y > bottomY - bottomOffset - 16; y -= stepB) {
                            g.drawLine(this.polyX[2] + sideDir, y, this.polyX[2], y);
                            g.drawLine(this.polyX[2], y, blockX, topY);
                            topY -= stepA;
                        }
                        break;
                    }
                    g.fillRect(this.polyX[2] - sideDir, bottomY - bottomOffset - 16, sideDir, bottomOffset + 16);
                    g.setColor(60, 60, 60);
                    g.fillRect(this.polyX[2] - sideDir, bottomY - (bottomOffset + 16 >> 2), sideDir, bottomOffset + 16 >> 2);
                    if (this.polyX[2] > blockX) break;
                    g.setColor(8421631 - nearRow * 65792);
                    for (int y = bottomY; y > bottomY - bottomOffset - 16; y -= stepB) {
                        g.drawLine(this.polyX[2] - sideDir, y, this.polyX[2], y);
                        g.drawLine(this.polyX[2], y, blockX, topY);
                        topY -= stepA;
                    }
                    break;
                }
                case 22: {
                    int[] stripeColors = new int[]{-16744256, -1, -16744256, -1, -16744256, -6237984, -16744256, -1, -16744256, -1, -16744256, -1, -16744256, -522133280, -16744256, -1, -12558256, -4339758};
                    int[] heightShifts = new int[]{1, 1, 1, 1, 3, 1, 3, 1, 2};
                    drawDist = this.distances[s] - 50;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    // heightShifts scales the stripe height per level to 2 or 8 times the row, or
                    // 4 times on the last level.
                    int heightShift = heightShifts[this.levelIndex];
                    int sideX = this.objectOffset[s];
                    int nearX = 175 + nearRow * sideX / 100 + (sideX >> 4);
                    int farX = 175 + bottom * sideX / 100 + (sideX >> 4);
                    this.polyX[0] = nearX + this.offsets[nearRow] + this.baseX;
                    this.polyX[1] = nearX + this.offsets[nearRow] + this.baseX;
                    this.polyX[2] = farX + this.offsets[bottom] + this.baseX;
                    this.polyX[3] = farX + this.offsets[bottom] + this.baseX;
                    this.polyY[0] = this.horizonY + nearRow + this.hillY[nearRow + this.flagOffset];
                    this.polyY[3] = this.horizonY + bottom + this.hillY[bottom + this.flagOffset];
                    this.polyY[1] = this.polyY[0] - (nearRow << heightShift) - 2;
                    this.polyY[2] = this.polyY[3] - (bottom << heightShift) - 2;
                    if ((this.polyX[0] >= 0 || this.polyX[2] >= 0) && (this.polyX[0] < 176 || this.polyX[2] < 176)) {
                        this.directGraphics.fillPolygon(this.polyX, 0, this.polyY, 0, 4, stripeColors[this.levelIndex << 1]);
                        g.setColor(16777215);
                        // White posts every 10 units over 60 units of the object.
                        for (int i = 0; i < 60; i += 10) {
                            drawDist = this.distances[s] - i;
                            if (drawDist < 10) {
                                drawDist = 10;
                            }
                            bottom = this.distanceTable[469 - drawDist];
                            int lineX = 175 + bottom * this.objectOffset[s] / 100 + (this.objectOffset[s] >> 4);
                            this.polyX[0] = lineX + this.offsets[bottom] + this.baseX;
                            this.polyY[0] = this.horizonY + bottom + this.hillY[bottom + this.flagOffset];
                            this.polyY[1] = this.polyY[0] - (bottom << heightShift) - 2;
                            g.drawLine(this.polyX[0], this.polyY[0], this.polyX[0], this.polyY[1]);
                        }
                        this.polyX[0] = nearX + this.offsets[nearRow] + this.baseX;
                        this.polyY[0] = this.horizonY + nearRow + this.hillY[nearRow + this.flagOffset];
                        this.polyY[3] = this.horizonY + bottom + this.hillY[bottom + this.flagOffset];
                        this.polyY[1] = this.polyY[0] - (nearRow >> 1) - 2;
                        this.polyY[2] = this.polyY[3] - (bottom >> 1) - 2;
                        this.directGraphics.fillPolygon(this.polyX, 0, this.polyY, 0, 4, stripeColors[(this.levelIndex << 1) + 1]);
                        this.polyY[0] = this.polyY[0] - (nearRow << heightShift) - 2;
                        this.polyY[3] = this.polyY[3] - (bottom << heightShift) - 2;
                        this.polyY[1] = this.polyY[0] - (nearRow >> 1) - 2;
                        this.polyY[2] = this.polyY[3] - (bottom >> 1) - 2;
                        this.directGraphics.fillPolygon(this.polyX, 0, this.polyY, 0, 4, stripeColors[(this.levelIndex << 1) + 1]);
                        g.setColor(12632256);
                        if (this.objectOffset[s] < 0) {
                            g.fillRect(this.polyX[3] - bottom, this.polyY[2], bottom, this.horizonY + bottom + this.hillY[bottom + this.flagOffset] - this.polyY[2]);
                        } else {
                            g.fillRect(this.polyX[3], this.polyY[2], bottom, this.horizonY + bottom + this.hillY[bottom + this.flagOffset] - this.polyY[2]);
                        }
                    }
                    this.applyRecoil(nearRow, bottom, this.objectOffset[s], this.objectOffset[s], 30);
                    break;
                }
                case 27: {
                    int cenX = 175 + nearRow * this.objectOffset[s] / 100 + (this.objectOffset[s] >> 4) + this.offsets[nearRow] + this.baseX;
                    g.setColor(16777215);
                    g.fillRect(cenX, this.horizonY + nearRow + roadY - nearRow - nearRow - 4, nearRow >> 2, nearRow + nearRow + 4);
                    g.drawLine(cenX, this.horizonY + nearRow + roadY - nearRow, cenX - nearRow, this.horizonY + nearRow + roadY - nearRow - nearRow);
                    g.setColor(14737632);
                    g.fillRect(cenX - nearRow - nearRow, this.horizonY + nearRow + roadY - nearRow - nearRow - 4, nearRow + nearRow, nearRow >> 3);
                    g.setColor(12583104);
                    g.fillRect(cenX - nearRow - nearRow - nearRow, this.horizonY + nearRow + roadY - nearRow - nearRow - 4, nearRow, nearRow >> 2);
                    break;
                }
                case 29: {
                    g.setColor(14737632);
                    // Dashes at lateral -200, 0 and 200, four rows each.
                    for (int laneX = -200; laneX < 400; laneX += 200) {
                        for (int dot = 0; dot < 4; ++dot) {
                            drawDist = this.distances[s] - dot;
                            if (drawDist < 10) {
                                drawDist = 10;
                            }
                            int row = this.distanceTable[469 - drawDist];
                            g.fillRect(175 + row * laneX / 100 + (laneX >> 5) + this.baseX + this.offsets[row], this.horizonY + row + roadY, row >> 1, 1);
                        }
                    }
                    break;
                }
                case 32: 
                case 36: {
                    drawDist = this.distances[s] - 38;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    // A gate spanning lateral -600 to 600 plus posts, drawn as 20 slices 2 units
                    // apart. On the last slice (step 38), type 36 runs the walls out to both
                    // screen edges.
                    int leftX = 175 + bottom * -600 / 100 - 38;
                    int rightX = 175 + nearRow * 600 / 100 + 37;
                    int postH = 0;
                    g.setColor(2105376);
                    g.fillRect(leftX + this.baseX + this.offsets[bottom], this.horizonY + nearRow + roadY, rightX - leftX + bottom * 3, nearRow + 4);
                    for (int step = 0; step < 40; step += 2) {
                        drawDist = this.distances[s] - step;
                        if (drawDist < 10) {
                            drawDist = 10;
                        }
                        bottom = this.distanceTable[469 - drawDist];
                        postH = bottom * 2 + 4;
                        int postW = bottom + 4;
                        leftX = 175 + bottom * -600 / 100 - 38;
                        rightX = 175 + bottom * 600 / 100 + 37;
                        if (step < 38) {
                            g.setColor(8421504);
                            g.fillRect(leftX + this.baseX + this.offsets[bottom] - postW, this.horizonY + bottom + roadY - postH - postH, postW, postH + postH);
                        } else {
                            g.setColor(8421504 + step * 197379);
                            if (this.objectType[s] == 36) {
                                g.fillRect(0, this.horizonY + bottom + roadY - postH - postH, leftX + this.baseX + this.offsets[bottom], postH + postH);
                            } else {
                                g.fillRect(leftX + this.baseX + this.offsets[bottom] - postW, this.horizonY + bottom + roadY - postH - postH, postW, postH + postH);
                            }
                        }
                        if (step < 38) {
                            g.setColor(6316128);
                            g.fillRect(rightX + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - postH - postH, postW, postH + postH);
                        } else {
                            g.setColor(8421504 + step * 197379);
                            if (this.objectType[s] == 36) {
                                g.fillRect(rightX + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - postH - postH, 176, postH + postH);
                            } else {
                                g.fillRect(rightX + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - postH - postH, postW, postH + postH);
                            }
                        }
                        if (step < 38) {
                            g.setColor(4210752);
                            g.fillRect(leftX + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - postH - postH, rightX - leftX, bottom + 4);
                        } else {
                            g.setColor(14737632);
                            if (this.objectType[s] == 36) {
                                g.fillRect(0, this.horizonY + bottom + roadY - postH - postH, 176, bottom + 4);
                                continue;
                            }
                            g.fillRect(leftX + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - postH - postH, rightX - leftX, bottom + 4);
                        }
                    }
                    this.saveData.drawText(this, g, "ABC", bottom, rightX - leftX + 2 + (bottom >> 4) + 12 >> 1, leftX + this.baseX + this.offsets[bottom] - 6 - (postH >> 2), this.horizonY + bottom + roadY - postH - postH, 10535136);
                    // Both sides of the gate can push the player back at lateral 450.
                    this.applyRecoil(nearRow, bottom, -450, 450, 30);
                    this.applyRecoil(nearRow, bottom, 450, 450, 30);
                    break;
                }
                case 33: 
                case 34: {
                    int[] blockColors = new int[]{4194304, 8388608, 12582912, 4194304, 4210752, 8421504, 12632256, 4210752, 4194304, 8388608, 12582912, 4194304, 4210752, 8421504, 12632256, 4210752, 64, 128, 192, 64, 4210752, 8421504, 12632256, 4210752, 1052688, 2105376, 3158064, 2105376, 1052688, 2105376, 3158064, 2105376, 4194304, 8388608, 12582912, 4194304, 4210688, 8421376, 12632064, 4210688, 16448, 32896, 49344, 16448, 4210752, 8421504, 12632256, 4210752, 4194304, 8388608, 12582912, 4194304, 4210752, 8421504, 12632256, 4210752, 16384, 32768, 49152, 16384, 4210688, 8421376, 12632064, 4210688, 16384, 32768, 49152, 16384, 4210752, 8421504, 12632256, 4210752};
                    int colorBase = 0;
                    int bottom = 0;
                    if (nearRow < this.crestRow) break;
                    if (this.objectType[s] == 34) {
                        colorBase = 4;
                    }
                    // Five blocks 10 units apart. Slices past either screen side are skipped.
                    for (int step = 0; step < 50; step += 10) {
                        drawDist = this.distances[s] - step;
                        if (drawDist < 10) {
                            drawDist = 10;
                        }
                        bottom = this.distanceTable[469 - drawDist];
                        int sideX = this.objectOffset[s];
                        int sx = 175 + bottom * sideX / 100 + (sideX >> 4);
                        int sh = (bottom >> 2) + 2;
                        int sw = (bottom >> 1) + 2;
                        if (sx + this.baseX + this.offsets[bottom] - sw > 176 || sx + this.baseX + this.offsets[bottom] - sw - (sw >> 3) < 0) continue;
                        // blockColors holds eight colours per level: type 33 uses the first four
                        // and type 34 the next four.
                        g.setColor(blockColors[colorBase + 0 + (this.levelIndex << 3)]);
                        g.fillRect(sx + this.baseX + this.offsets[bottom] - sw, this.horizonY + bottom + roadY - sh - sh - sh, sw, sh + sh + sh);
                        g.setColor(blockColors[colorBase + 1 + (this.levelIndex << 3)]);
                        g.fillRect(sx + this.baseX + this.offsets[bottom] - sw + (sw >> 3), this.horizonY + bottom + roadY - sh - sh - sh + 1, sw - (sw >> 2), sh + sh + sh);
                        g.setColor(blockColors[colorBase + 2 + (this.levelIndex << 3)]);
                        g.fillRect(sx + this.baseX + this.offsets[bottom] - sw + (sw >> 2), this.horizonY + bottom + roadY - sh - sh - sh + 2, sw - (sw >> 1), sh + sh + sh);
                        g.setColor(blockColors[colorBase + 3 + (this.levelIndex << 3)]);
                        g.drawLine(sx + this.baseX + this.offsets[bottom] - sw, this.horizonY + bottom + roadY - sh - sh, sx + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - sh - sh);
                        g.drawLine(sx + this.baseX + this.offsets[bottom] - sw, this.horizonY + bottom + roadY - sh, sx + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - sh);
                    }
                    // Recoil starts 50 inside the blocks' lateral position.
                    int t = this.objectOffset[s];
                    if (t < 0) {
                        t = -t;
                    }
                    t -= 50;
                    this.applyRecoil(nearRow, bottom, this.objectOffset[s], t, 30);
                    break;
                }
                case 35: {
                    drawDist = this.distances[s] - 100;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    int sideX = this.objectOffset[s];
                    int nearX = 175 + nearRow * sideX / 100 + (sideX >> 4);
                    int farX = 175 + bottom * sideX / 100 + (sideX >> 4);
                    // A polygon from objectOffset to 450 farther out on the same side. Its height
                    // rises with the row, and it is skipped when both near and far corners lie off
                    // the same side of the screen.
                    int outerX = sideX < 0 ? sideX - 450 : sideX + 450;
                    int nearOuterX = 175 + nearRow * outerX / 100 + (outerX >> 4);
                    int farOuterX = 175 + bottom * outerX / 100 + (outerX >> 4);
                    this.polyX[0] = nearX + this.offsets[nearRow] + this.baseX;
                    this.polyX[1] = nearOuterX + this.offsets[nearRow] + this.baseX;
                    this.polyX[2] = farOuterX + this.offsets[bottom] + this.baseX;
                    this.polyX[3] = farX + this.offsets[bottom] + this.baseX;
                    this.polyY[0] = this.horizonY + nearRow + this.hillY[nearRow + this.flagOffset];
                    this.polyY[3] = this.horizonY + bottom + this.hillY[bottom + this.flagOffset];
                    this.polyY[1] = this.polyY[0] - (nearRow + 2 << 1) - 2;
                    this.polyY[2] = this.polyY[3] - (bottom + 2 << 1) - 2;
                    if (this.polyX[0] < 0 && this.polyX[3] < 0 || this.polyX[0] >= 176 && this.polyX[3] >= 176) break;
                    this.directGraphics.fillPolygon(this.polyX, 0, this.polyY, 0, 4, -12558336 + bottom * 256);
                    break;
                }
                default:
                    break;
            }
        }
    }

    // Pushes the player back from the road edge near an obstacle and may start a crash.
    private void applyRecoil(int nearRow, int bottom, int signed, int range, int strength) {
        if (range < 0) {
            range = -range;
        }
        // Only objects reaching past row 60, near the player, push. Worked: range 450 pushes once
        // objectX[0] is below -440 for a left object or above 440 for a right one, by strength 30.
        if (bottom > 60 || nearRow > 60) {
            if (this.objectX[0] < -(range - 10) && signed < 0) {
                this.objectX[0] += strength;
                if (this.drift < 4) {
                    this.drift = 4;
                }
                // A hit above speed 150 starts the 30-frame fall sequence, unless one is already
                // running.
                if (this.speed[0] > 150 && this.fallFrames == 0) {
                    this.fallFrames = 1;
                }
            }
            if (this.objectX[0] > range - 10 && signed > 0) {
                this.objectX[0] -= strength;
                if (this.drift > -4) {
                    this.drift = -4;
                }
                if (this.speed[0] > 150 && this.fallFrames == 0) {
                    this.fallFrames = 1;
                }
            }
        }
    }
}
