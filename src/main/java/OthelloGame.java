/*
 * Runs an Othello game screen whose board, turn, clocks, cursor and animation state all live in
 * static fields that every method reads and writes. update runs once per tick: it takes key flags
 * set elsewhere, moves the cursor or plays a human move through handlePlayerMove, and when the
 * side to move is not human it gets a move from searchBestMove. Both paths go through playMove,
 * which applies the move, switches turns, handles passes and game end, and then through
 * startFlipAnimation, which stepFlipAnimation advances every 100 ms. paintFrame draws the board or
 * its animation frames, the scores, cursor, messages and clock bars. Progress is kept in numbered
 * RecordStoreCache slots: saveState writes them, clearState empties them, and the constructor
 * reads them back along with the high-score table.
 */
import javax.microedition.lcdui.Graphics;

public class OthelloGame extends Widget {

    /**
     * Created on the first call to getInstance and returned by every later call.
     */
    private static OthelloGame instance = null;

    /**
     * Flipped by update each time the tick time passes nextBlinkTime, which is then set 500 ms
     * ahead; paintFrame picks the turn-marker colour from it.
     */
    public static boolean blinkOn = true;

    public static long nextBlinkTime = 0;

    /**
     * Set at game end when lastScore beats highScores[9]; once the final message expires, update
     * sends the screen to state 6 instead of 5.
     */
    public static boolean newHighScore = false;

    /**
     * Disc count of the winning side, or of the opponent of the player whose clock ran out;
     * paintFrame shows it under the end message.
     */
    public static int lastScore = 0;

    public static int highScoreRank = 9;

    public static long idleTicks = 0;

    public static long lastTick = 0;

    public static int[] turnTimeLimits = {10800, 10800, 10800, 10800, 10800,
        10800, 10800, 10800, 10800, 10800};

    /**
     * Filled by the constructor from slots 8 and 9; index 9 is the entry a finishing score must
     * beat to count as a new high score.
     */
    public static String[] highScoreNames = new String[10];

    public static int[] highScores = new int[10];

    /**
     * Byte data handed unchanged to the SoundEffect constructors below, one array for each sound.
     */
    public static byte[] moveTone = {2, 74, 58, 64, 4, 0, 9, 26, -126, 113, 34, -64, 0};

    public static byte[] startupTone = {2, 74, 58, 64, 4, 0, 67, 30, -125, 80, 33, 4, -102,
        -127, 8, 40, -116, 8, 65, 38, -96, 66, 7, 32, 65, -124, 32, 98, 4, 32, 106, 4, 24, 66,
        10, 35, 2, 12, 33, 4, -100, -127, 6, 16, -127, -120, 16, 97, 8, 21, -128, 0};

    public static byte[] newGameTone = {2, 74, 58, 64, 4, 0, 35, 28, -126, 113, 73, 56, 22,
        -118, -119, -60, -124, 18, 78, 42, 35, 18, 16, 73, -72, -102, 96, 0};

    public static byte[] winTone = {2, 74, 58, 64, 4, 0, 29, 30, -126, -111, 50, -60, -111,
        97, 70, 19, 98, 13, -79, 37, 88, 97, -123, -64, 0};

    public static byte[] loseTone = {2, 74, 58, 64, 4, 0, 27, 24, -126, 108, 52, -62, 108, 54,
        -126, 104, 52, -62, 12, 38, -125, 40, 38, -126, -87, 0};

    /**
     * Played by playMove each time the rules engine accepts a move.
     */
    public static final SoundEffect moveSound = new SoundEffect(moveTone);

    public static final SoundEffect startupSound = new SoundEffect(startupTone);

    /**
     * Played by initClocks, but only after GameScreen.splashDone is set.
     */
    public static final SoundEffect newGameSound = new SoundEffect(newGameTone);

    public static final SoundEffect winSound = new SoundEffect(winTone);

    public static final SoundEffect loseSound = new SoundEffect(loseTone);

    /**
     * Set after a move is applied or a saved board is loaded; cleared at game end, by endGame and
     * by resetGame.
     */
    public static boolean moveInProgress = false;

    /**
     * Added to sprite id 7 when paintFrame draws the left status icon; playMove sets it from the
     * disc counts, and it is saved in slot 5, with the right one in slot 6.
     */
    public static int leftIconOffset = 0;

    public static int rightIconOffset = 0;

    public static int spareCounter = 0;

    /**
     * -1 means no message. Any other value is drawn as string 56 + messageId - 1 until update sees
     * the tick time pass messageExpireTime.
     */
    public static int messageId = -1;

    public static long messageExpireTime = 0;

    /**
     * Time of the next animation step; 0 when no animation runs.
     */
    public static long flipAnimEnd = 0;

    /**
     * Cleared after each move is played and set again by update once the game is over or the side
     * to move is human; the cursor is drawn only while it is true.
     */
    public static boolean playerTurnReady = true;

    /**
     * While true paintFrame redraws the background and every disc; it is cleared when a still
     * board has been drawn or when the animation ends.
     */
    public static boolean needsRepaint = true;

    /**
     * Demo mode skips saving and high-score checks and spaces CPU moves 2000 ms apart.
     */
    public static boolean demoMode = false;

    public static long nextCpuWake = 0;

    /**
     * Indexed by player: true takes that side's moves from the keys, false lets the search engine
     * play it.
     */
    public static boolean[] playerEnabled = {true, true};

    /**
     * When true each player has a countdown clock; the constructor turns it off for game type 0.
     */
    public static boolean timedMode = true;

    /**
     * Index into Midlet.timeouts, which gives the full clock length for both players.
     */
    public static byte timeLimitIndex = 0;

    /**
     * Milliseconds left to each player as of the start of their current turn; the live value is
     * remainingTimes[p] - (now - turnStartTimes[p]), charged for real when the turn ends.
     */
    public static long[] remainingTimes = new long[2];

    public static long[] turnStartTimes = new long[2];

    /**
     * 0 or 1, switched with 1 - currentPlayer.
     */
    public static byte currentPlayer = 0;

    public static int blackCount;

    public static int whiteCount;

    /**
     * Raises the search depth past 35, 47 and 55; paintFrame overwrites it with the total disc
     * count on every full redraw.
     */
    private static int moveNumber = 1;

    /**
     * While true a select press only shows the end message and the clock check is skipped.
     */
    public static boolean gameOver = true;

    /**
     * Read from slot 1 before every search; 0 when that slot does not parse.
     */
    private static int cpuLevel = 1;

    /**
     * True from startFlipAnimation until stepFlipAnimation finds no counter left to move; while
     * true no CPU move, human move or cursor drawing happens.
     */
    public static boolean animating = false;

    /**
     * Square weights handed to BoardEvaluator; the table mirrors across both axes, with 500 in the
     * corners and negative values on the squares beside them.
     */
    public static int[][] positionWeights = {
        {500, -300, 85, 69, 69, 85, -300, 500},
        {-300, -180, 49, 23, 23, 49, -180, -300},
        {85, 49, 1, 9, 9, 1, 49, 85},
        {69, 23, 9, 32, 32, 9, 23, 69},
        {69, 23, 9, 32, 32, 9, 23, 69},
        {85, 49, 1, 9, 9, 1, 49, 85},
        {-300, -180, 49, 23, 23, 49, -180, -300},
        {500, -300, 85, 69, 69, 85, -300, 500}};

    /**
     * Animation counter for each square, first index matching the first getCell argument, which
     * paintFrame draws as x. 0 is idle, 1..4 a new disc of cell value 2, -1..-4 a new disc of
     * value 1, 11..14 a disc turning from 1 to 2, and -11..-14 one turning from 2 to 1.
     */
    public static int[][] flipStates = {
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0}};

    /**
     * Slots: [0] cursor sprite (32 on an empty cell, 33 on an occupied one), [1],[2] pixel origin,
     * [3],[4] cell pitch, [5],[6] largest column and row, [7],[8] current column and row. Column
     * 3, row 2 draws at x = 8 + 3*14 = 50, y = 16 + 2*14 = 44.
     */
    public static int[] cursorState = {32, 8, 16, 14, 14, 7, 7, 0, 0};

    /**
     * Cursor as it was before the last move, with its sprite swapped to 39 or 40; paintFrame draws
     * it over the old spot to clear it without a full repaint.
     */
    public static int[] previousCursorState = {32, 8, 16, 14, 14, 7, 7, 0, 0};

    public static Board board;

    /**
     * Rebuilt with the same evaluator by initGame and by the constructor.
     */
    private static OthelloRules gameEngine;

    private static MoveSearcher searchEngine = new MoveSearcher();

    public static RecordStoreCache recordStore;

    /**
     * Board before the latest move; startFlipAnimation compares it with board, and paintFrame
     * draws its unchanged discs during the animation.
     */
    private static Board previousBoard;

    /**
     * update copies pendingKey here once, stamps keyPressTimes[pendingKey] with the tick time and
     * sets pendingKey to -1. pendingKey starts at 2, so the first tick records key 2, and any
     * value put there must be 0..11 to index the 12 time slots.
     */
    public static int pressedKey = -1;

    public static int pendingKey = 2;

    public static long[] keyPressTimes = {Long.MIN_VALUE, Long.MIN_VALUE,
        Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE,
        Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};

    public static final int[] cpuDelays = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
        1000, 1000, 1000};

    /**
     * While true both update and paintFrame return at once.
     */
    public static boolean paused = false;

    public static long lastPollTime = Long.MIN_VALUE;

    public static long lastEventTime = Long.MIN_VALUE;

    public static int frameCounter = 0;

    /**
     * Set to all true by markAllDirty.
     */
    public static boolean[] dirtyFlags = {true};

    private static final int[] colorTable = {
        224, 224, 224
    };

    /**
     * Read from slot 12 in the constructor: 1 for two players, 0 against the CPU; if the slot does
     * not parse it keeps its previous value, 0 on the first construction.
     */
    private static int gameType;

    // cosine in 16.16 fixed point, one entry per degree from 0 to 90
    private static final int[] cosTable = {65536, 65526, 65496, 65446, 65376, 65286, 65176, 65047,
        64898, 64729, 64540, 64331, 64103, 63856, 63589, 63302, 62997, 62672, 62328, 61965, 61583,
        61183, 60763, 60326, 59870, 59395, 58903, 58393, 57864, 57319, 56755, 56175, 55577, 54963,
        54331, 53683, 53019, 52339, 51643, 50931, 50203, 49460, 48702, 47929, 47142, 46340, 45525,
        44695, 43852, 42995, 42125, 41243, 40347, 39440, 38521, 37589, 36647, 35693, 34728, 33753,
        32768, 31772, 30767, 29752, 28729, 27696, 26655, 25606, 24550, 23486, 22414, 21336, 20251,
        19160, 18064, 16961, 15854, 14742, 13625, 12504, 11380, 10252, 9120, 7986, 6850, 5711, 4571,
        3429, 2287, 1143, 0};

    /**
     * Saves the cursor to previousCursorState, then moves by (dx, dy) and clamps to columns 0..[5]
     * and rows 0..[6]; at column 7 a move with dx = 1 gives 8, which is clamped back to 7.
     */
    public static void moveCursor(int dx, int dy) {
        System.arraycopy(cursorState, 0, previousCursorState, 0, cursorState.length);
        // The saved sprite is 40 when the cursor stood on an empty cell and 39 otherwise;
        // paintFrame draws this sprite to clear the old cursor.
        if (cursorState[0] == 32) {
            previousCursorState[0] = 40;
        } else {
            previousCursorState[0] = 39;
        }
        cursorState[7] += dx;
        cursorState[8] += dy;
        if (cursorState[7] < 0) {
            cursorState[7] = 0;
        }
        if (cursorState[8] < 0) {
            cursorState[8] = 0;
        }
        if (cursorState[7] > cursorState[5]) {
            cursorState[7] = cursorState[5];
        }
        if (cursorState[8] > cursorState[6]) {
            cursorState[8] = cursorState[6];
        }
    }

    /**
     * Shows a message for 2000 ms.
     */
    public static void showMessage(int id) {
        showMessageUntil(id, 2000L);
    }

    public static void showMessageUntil(int id, long duration) {
        // The expiry is absolute; update compares it with its own tick time each frame.
        messageExpireTime = Widget.now() + duration;
        messageId = id;
    }

    /**
     * The order matters: clearState empties the saved slots before initGame and initClocks read
     * them, so the icon offsets and scores come back as 0 and both clocks come back full.
     */
    public static void resetGame() {
        messageId = -1;
        needsRepaint = true;
        board = new Board();
        cursorState[7] = 0;
        cursorState[8] = 0;
        System.arraycopy(cursorState, 0, previousCursorState, 0, cursorState.length);
        moveInProgress = false;
        clearState();
        initGame();
        initClocks();
    }

    /**
     * Starts a game with player 0 to move and empties slot 12. In timed mode player 0's turn
     * starts now, and each player's time comes from slot 13 or 14 when that slot holds text, else
     * from the full Midlet.timeouts[timeLimitIndex]; text that is not a number makes parseLong
     * throw.
     */
    public static void initClocks() {
        if (GameScreen.splashDone) {
            newGameSound.play();
        }
        currentPlayer = 0;
        moveNumber = 1;
        gameOver = false;
        RecordStoreCache.getInstance().setSlot(12, "");
        if (timedMode) {
            turnStartTimes[currentPlayer] = Widget.now();
            String time0 = RecordStoreCache.getInstance().getSlot(13);
            String time1 = RecordStoreCache.getInstance().getSlot(14);
            if ("".equals(time0)) {
                remainingTimes[0] = Midlet.timeouts[timeLimitIndex];
            } else {
                remainingTimes[0] = Long.parseLong(time0);
            }
            if ("".equals(time1)) {
                remainingTimes[1] = Midlet.timeouts[timeLimitIndex];
            } else {
                remainingTimes[1] = Long.parseLong(time1);
            }
        }
    }

    /**
     * Restores the icon offsets from slots 5 and 6 and BaseBoard.score1/score2 from slots 10 and
     * 11, using 0 for an empty slot and throwing on any other text that is not a number, then
     * builds a fresh rules engine.
     */
    public static void initGame() {
        System.out.println("Initgame started");
        String leftIcon = RecordStoreCache.getInstance().getSlot(5);
        String rightIcon = RecordStoreCache.getInstance().getSlot(6);
        if (!"".equals(leftIcon)) {
            leftIconOffset = Integer.parseInt(leftIcon);
        } else {
            leftIconOffset = 0;
        }
        if (!"".equals(rightIcon)) {
            rightIconOffset = Integer.parseInt(rightIcon);
        } else {
            rightIconOffset = 0;
        }
        String black = RecordStoreCache.getInstance().getSlot(10);
        String white = RecordStoreCache.getInstance().getSlot(11);
        if (!"".equals(black)) {
            BaseBoard.score1 = Integer.parseInt(black);
        } else {
            BaseBoard.score1 = 0;
        }
        if (!"".equals(white)) {
            BaseBoard.score2 = Integer.parseInt(white);
        } else {
            BaseBoard.score2 = 0;
        }
        gameEngine = new OthelloRules();
        gameEngine.setGame(new BoardEvaluator(positionWeights, 10, 18, true));
        System.out.println("score1= " + RecordStoreCache.getInstance().getSlot(10));
        System.out.println("score2= " + RecordStoreCache.getInstance().getSlot(11));
        System.out.println("time1= " + RecordStoreCache.getInstance().getSlot(13));
        System.out.println("time2= " + RecordStoreCache.getInstance().getSlot(14));
        System.out.println("Initgame finished");
    }

    /**
     * Depth is cpuLevel + 1, plus one past move 35, 47 and 55; with cpuLevel 2 and moveNumber 50
     * the search runs to depth 3 + 1 + 1 = 5.
     */
    public static ReversiMove searchBestMove() {
        String level = recordStore.getSlot(1);
        try {
            cpuLevel = Integer.parseInt(level);
        } catch (Exception exception) {
            cpuLevel = 0;
        }
        int depth = cpuLevel + 1;
        if (moveNumber > 35) {
            depth++;
        }
        if (moveNumber > 47) {
            depth++;
        }
        if (moveNumber > 55) {
            depth++;
        }
        // The snapshot lets startFlipAnimation compare the board before and after the CPU move.
        previousBoard = new Board(board);
        ReversiMove move = (ReversiMove) searchEngine.search(depth, board, currentPlayer, gameEngine, true, 1000000, true, true, null, true);
        // Run after every search, before the move is played.
        gameEngine.resetSearch();
        return move;
    }

    /**
     * Applies the move for currentPlayer into a new board. If the engine rejects it, nothing else
     * changes: no sound, same player to move. Otherwise the loop checks for game end, charges the
     * mover's clock and hands the turn over; when the next player has no move it shows a pass
     * message, counts the pass and loops again, and the second pass through the loop hands the
     * turn back.
     */
    public static void playMove(ReversiMove move) {
        Board nextBoard = new Board();
        boolean applied = gameEngine.applyMove(board, currentPlayer, move, nextBoard);
        try {
            // Waits in 100 ms steps for an earlier flip animation to finish before the new board
            // is installed.
            while (animating) {
                Thread.sleep(100L);
                System.out.print(0);
            }
        } catch (Exception exception) {
        }
        if (applied) {
            moveSound.play();
            boolean done = false;
            board = nextBoard;
            while (!done && !gameOver) {
                System.out.print(1);
                gameEngine.analyze(nextBoard, currentPlayer);
                if (gameEngine.isGameOver()) {
                    MainMenu.loadedMode = 0;
                    int result = gameEngine.getResult();
                    // Result codes are read relative to the mover: 3 with mover 0, or 1 with mover
                    // 1, counts for the second side; 2 gives message 3 and no score; any other
                    // result counts for the first side.
                    boolean secondWins = (result == 3 && currentPlayer == 0) || (result == 1 && currentPlayer == 1);
                    newHighScore = false;
                    byte message;
                    if (result == 2) {
                        message = 3;
                    } else if (!secondWins) {
                        message = 11;
                        lastScore = gameEngine.getBlackCount();
                        winSound.play();
                    } else {
                        message = 12;
                        lastScore = gameEngine.getWhiteCount();
                        if (timedMode) {
                            winSound.play();
                        } else {
                            loseSound.play();
                        }
                    }
                    // A high score needs a result other than message 3, no demo mode, a count
                    // above highScores[9] and a human-controlled winning side.
                    if (!demoMode && message != 3) {
                        newHighScore = lastScore > highScores[9] && playerEnabled[secondWins ? 1 : 0];
                    }
                    showMessageUntil(message, 5000L);
                    gameOver = true;
                    moveInProgress = false;
                    // The finished game is wiped from the saved slots, so it is not offered for
                    // restoring.
                    clearState();
                } else {
                    if (timedMode) {
                        // Charges the time used this turn before switching; the new mover's turn
                        // then starts from now.
                        remainingTimes[currentPlayer] -= Widget.now() - turnStartTimes[currentPlayer];
                        System.out.println("actPlayertime= " + remainingTimes[currentPlayer]);
                    }
                    currentPlayer = (byte) (1 - currentPlayer);
                    if (timedMode) {
                        turnStartTimes[currentPlayer] = Widget.now();
                    }
                    moveNumber++;
                    moveInProgress = true;
                    if (gameEngine.hasMoves(nextBoard, currentPlayer)) {
                        done = true;
                    } else {
                        byte passMessage;
                        if (playerEnabled[currentPlayer]) {
                            passMessage = 5;
                        } else {
                            passMessage = 6;
                        }
                        showMessage(passMessage);
                        // Counts the pass on the board and loops; the next analyze runs for the
                        // player who just could not move.
                        nextBoard.setPasses(nextBoard.getPasses() + 1);
                    }
                }
            }
            // Icon offsets follow the disc counts; a full board of 64 discs replaces them with
            // their own set of offsets.
            if (gameEngine.getBlackCount() > gameEngine.getWhiteCount()) {
                leftIconOffset = 0;
                rightIconOffset = 5;
            } else if (gameEngine.getBlackCount() < gameEngine.getWhiteCount()) {
                leftIconOffset = 5;
                rightIconOffset = 0;
            } else {
                leftIconOffset = 22;
                rightIconOffset = 22;
            }
            if (gameEngine.getBlackCount() + gameEngine.getWhiteCount() == 64) {
                if (gameEngine.getBlackCount() > gameEngine.getWhiteCount()) {
                    leftIconOffset = 9;
                    rightIconOffset = 12;
                } else if (gameEngine.getBlackCount() < gameEngine.getWhiteCount()) {
                    leftIconOffset = 12;
                    rightIconOffset = 9;
                } else {
                    leftIconOffset = 1;
                    rightIconOffset = 1;
                }
            }
        }
    }

    /**
     * i and j are the cursor column and row. After game end a select press only shows message 4.
     * An illegal square leaves the board unchanged, so the animation it starts finds no change and
     * ends on its first step.
     */
    public static void handlePlayerMove(int i, int j) {
        if (gameOver) {
            endGame();
            return;
        } else {
            previousBoard = new Board(board);
            playMove(new ReversiMove(i, j));
            startFlipAnimation();
            needsRepaint = true;
            playerTurnReady = false;
            return;
        }
    }

    public static void endGame() {
        moveInProgress = false;
        showMessageUntil(4, 5000L);
    }

    /**
     * Waits up to 20 steps of 100 ms for a running animation, then sets each square's counter by
     * comparing previousBoard with board. Squares whose value did not change and are not empty
     * keep their counter, which is 0 once the last animation has ended. The first step runs 100 ms
     * later.
     */
    public static void startFlipAnimation() {
        try {
            int i = 0;
            while (animating && i < 20) {
                Thread.sleep(100L);
                i++;
                System.out.print(2);
            }
        } catch (InterruptedException e) {
        }
        animating = true;
        for (int j = 0; j < 8; j++) {
            for (int k = 0; k < 8; k++) {
                if (previousBoard.getCell(j, k) == 0 && board.getCell(j, k) == 0) {
                    flipStates[j][k] = 0;
                } else if (previousBoard.getCell(j, k) == 0 && board.getCell(j, k) == 2) {
                    flipStates[j][k] = 1;
                } else if (previousBoard.getCell(j, k) == 0 && board.getCell(j, k) == 1) {
                    flipStates[j][k] = -1;
                } else if (previousBoard.getCell(j, k) == 1 && board.getCell(j, k) == 2) {
                    flipStates[j][k] = 11;
                } else if (previousBoard.getCell(j, k) == 2 && board.getCell(j, k) == 1) {
                    flipStates[j][k] = -11;
                }
            }
        }
        flipAnimEnd = Widget.now() + 100L;
    }

    /**
     * Moves each active counter one step further from zero: 11 goes to 12, 13, 14, and on the next
     * step falls to 0 through the default case. The same happens to 1 at 4, -1 at -4 and -11 at
     * -14. When no counter moved, the animation ends; the frame drawn at ±4 and ±14 already uses
     * the final sprites, 34 for cell value 2 and 35 for value 1.
     */
    public static void stepFlipAnimation() {
        boolean changed = false;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                switch (flipStates[i][j]) {
                    case -13:
                    case -12:
                    case -11:
                        flipStates[i][j]--;
                        changed = true;
                        break;

                    case -3:
                    case -2:
                    case -1:
                        flipStates[i][j]--;
                        changed = true;
                        break;

                    case 1:
                    case 2:
                    case 3:
                        flipStates[i][j]++;
                        changed = true;
                        break;

                    case 11:
                    case 12:
                    case 13:
                        flipStates[i][j]++;
                        changed = true;
                        break;

                    default:
                        flipStates[i][j] = 0;
                        break;
                }
            }

        }

        if (!changed) {
            animating = false;
            needsRepaint = false;
            flipAnimEnd = 0L;
        } else {
            flipAnimEnd = Widget.now() + 100L;
        }
    }

    /**
     * Slot layout: 2 board bits, 3/4 cursor column and row, 5/6 icon offsets, 7 move number, 12
     * timed flag, 13/14 clocks, 15 player to move, 10/11 disc counts; saveRecords then writes them
     * out.
     */
    public void saveState() {
        recordStore.setSlot(2, board.toBitString());
        recordStore.setSlot(3, String.valueOf(cursorState[7]));
        recordStore.setSlot(4, String.valueOf(cursorState[8]));
        recordStore.setSlot(5, String.valueOf(leftIconOffset));
        recordStore.setSlot(6, String.valueOf(rightIconOffset));
        recordStore.setSlot(7, String.valueOf(moveNumber));
        if (timedMode) {
            recordStore.setSlot(12, "1");
        } else {
            recordStore.setSlot(12, "0");
        }
        recordStore.setSlot(13, Long.toString(remainingTimes[0]));
        recordStore.setSlot(14, Long.toString(remainingTimes[1]));
        recordStore.setSlot(15, String.valueOf(currentPlayer));
        recordStore.setSlot(10, String.valueOf(gameEngine.getBlackCount()));
        recordStore.setSlot(11, String.valueOf(gameEngine.getWhiteCount()));
        recordStore.saveRecords();
    }

    /**
     * Restores only when slot 2 holds 128 characters. Slots 3 to 7 must then hold numbers or
     * parseInt throws. The stored move number is read, then replaced by the disc count minus 4, so
     * 20 discs gives 16.
     */
    public static void loadState() {
        String bits = recordStore.getSlot(2);
        if (bits.length() == 128) {
            board.loadBitString(bits);
            moveInProgress = true;
            cursorState[7] = Integer.parseInt(recordStore.getSlot(3));
            cursorState[8] = Integer.parseInt(recordStore.getSlot(4));
            leftIconOffset = Integer.parseInt(recordStore.getSlot(5));
            rightIconOffset = Integer.parseInt(recordStore.getSlot(6));
            moveNumber = Integer.parseInt(recordStore.getSlot(7));
            moveNumber = board.countPieces() - 4;
        }
    }

    /**
     * Empties every game slot but keeps slot 1 (level), 8 and 9 (high scores) and 15 (player to
     * move), then writes the store out.
     */
    public static void clearState() {
        recordStore.setSlot(2, "");
        recordStore.setSlot(3, "");
        recordStore.setSlot(4, "");
        recordStore.setSlot(5, "");
        recordStore.setSlot(6, "");
        recordStore.setSlot(7, "");
        recordStore.setSlot(10, "");
        recordStore.setSlot(11, "");
        recordStore.setSlot(13, "");
        recordStore.setSlot(14, "");
        recordStore.setSlot(12, "");
        recordStore.saveRecords();
    }

    /**
     * Restores a saved game if slot 2 holds one, then sets the mode from slot 12. That slot is
     * read before initClocks empties it. Unlike resetGame, slots are not cleared first, so saved
     * clocks and the saved player to move come back.
     */
    public OthelloGame() {
        recordStore = RecordStoreCache.getInstance();
        initGame();
        leftIconOffset = 0;
        rightIconOffset = 0;
        gameEngine = new OthelloRules();
        gameEngine.setGame(new BoardEvaluator(positionWeights, 10, 18, true));
        board = new Board();
        loadState();
        String bits = recordStore.getSlot(2);
        if (bits.length() == 128) {
            board.loadBitString(bits);
            moveInProgress = true;
            cursorState[7] = Integer.parseInt(recordStore.getSlot(3));
            cursorState[8] = Integer.parseInt(recordStore.getSlot(4));
            leftIconOffset = Integer.parseInt(recordStore.getSlot(5));
            rightIconOffset = Integer.parseInt(recordStore.getSlot(6));
            moveNumber = Integer.parseInt(recordStore.getSlot(7));
            moveNumber = board.countPieces() - 4;
        }

        // On a parse failure gameType keeps its old value, and the matching branch below still
        // applies.
        String gameTypeText = RecordStoreCache.getInstance().getSlot(12);
        try {
            gameType = Integer.parseInt(gameTypeText);
        } catch (Exception exception) {
            System.out.println("Error. tPGM = " + gameTypeText);
        }
        System.out.println("GAME_TYPE = " + gameTypeText);
        System.out.print("gameEnded = " + gameOver);
        if (gameType == 1) {
            playerEnabled[1] = true;
            System.out.println("Game mode is TwoPlayer ");
        } else if (gameType == 0) {
            timedMode = false;
            playerEnabled[0] = true;
            playerEnabled[1] = false;
            System.out.println("Game mode is vs.CPU ");
        } else {
            System.out.println("tPGM = " + gameTypeText);
        }
        initClocks();
        if (!"".equals(recordStore.getSlot(15))) {
            // Overrides the player 0 that initClocks set, so a restored game resumes with the
            // saved mover.
            currentPlayer = Byte.parseByte(recordStore.getSlot(15));
        } else {
            currentPlayer = 0;
        }
        moveNumber = 1;
        gameOver = false;
        // high score names and scores are stored as newline-terminated lists
        String nameList = recordStore.getSlot(8);
        String scoreList = recordStore.getSlot(9);
        int nameStart = 0;
        int nameEnd = 0;
        int scoreStart = 0;
        int scoreEnd = 0;
        for (int rank = 0; rank < 10; rank++) {
            while (nameList.charAt(nameEnd++) != '\n' )
                ;
            while (scoreList.charAt(scoreEnd++) != '\n' )
                ;
            // Steps back onto the newline so substring leaves it out, then steps past it again for
            // the next entry.
            nameEnd--;
            scoreEnd--;
            highScoreNames[rank] = nameList.substring(nameStart, nameEnd);
            highScores[rank] = Integer.parseInt(scoreList.substring(scoreStart, scoreEnd));
            nameEnd++;
            scoreEnd++;
            nameStart = nameEnd;
            scoreStart = scoreEnd;
        }

    }

    /**
     * Creates the instance on the first call; that call also runs the constructor's slot restore.
     */
    public static OthelloGame getInstance() {
        return instance == null ? (instance = new OthelloGame()) : instance;
    }

    public void markAllDirty() {
        for (int i = 0; i < dirtyFlags.length; i++) {
            dirtyFlags[i] = true;
        }
    }

    /**
     * Runs once per tick with l as the current time. In order it records a pending key, lets the
     * CPU move, steps the animation, toggles the blink, expires the message, routes a finished
     * game and checks the clock, then handles the cursor keys and the exit key, and asks for a
     * redraw.
     */
    public void update(long l) {
        if (paused) {
            return;
        }
        if (pendingKey != -1) {
            pressedKey = pendingKey;
            // Indexes the 12 key times, so pendingKey must be 0..11 here.
            keyPressTimes[pressedKey] = l;
            pendingKey = -1;
        }
        // The CPU moves only when no animation runs and nextCpuWake has passed. nextCpuWake is
        // pushed 2000 ahead only in demo mode.
        if (!playerTurnReady && !animating && l > nextCpuWake) {
            // Once the game is over or a human is to move, only the ready flag is raised; the
            // search runs only for a CPU side.
            if (gameOver || playerEnabled[currentPlayer]) {
                playerTurnReady = true;
            } else {
                System.out.print(3);
                previousBoard = new Board(board);
                playMove(searchBestMove());
                startFlipAnimation();
                needsRepaint = true;
                if (demoMode) {
                    nextCpuWake = l + 2000L;
                }
            }
        }
        if (animating && l > flipAnimEnd) {
            stepFlipAnimation();
        }
        if (l > nextBlinkTime) {
            blinkOn = !blinkOn;
            nextBlinkTime = l + 500L;
        }
        if (l > messageExpireTime) {
            messageId = -1;
            needsRepaint = true;
        }
        // When the game is over and its message has expired, the next screen is 6 after a new high
        // score and 5 otherwise.
        if (gameOver && messageId == -1) {
            if (newHighScore) {
                MainMenu.firstDraw = true;
                GameScreen.nextState = 6;
            } else {
                GameScreen.nextState = 5;
            }
        }
        if (timedMode) {
            if (gameOver && GameScreen.state == 5) {
                MainMenu.menuSelection = 0;
                GameScreen.state = GameScreen.SC_MAIN_MENU;
            }
            // The player on move loses on time: lastScore takes the opponent's count, and the
            // message is 11 + (1 - currentPlayer), the same winner message playMove uses, so
            // player 0 running out shows 12.
            if (remainingTimes[currentPlayer] - (l - turnStartTimes[currentPlayer]) <= 0L && !gameOver) {
                if (currentPlayer == 0) {
                    lastScore = gameEngine.getWhiteCount();
                } else {
                    lastScore = gameEngine.getBlackCount();
                }
                if (!demoMode) {
                    newHighScore = lastScore > highScores[9];
                }
                showMessageUntil(11 + (1 - currentPlayer), 5000L);
                gameOver = true;
                moveInProgress = false;
                MainMenu.loadedMode = 0;
                clearState();
            }
        } else if (gameOver && GameScreen.state == 6) {
            MainMenu.loadedMode = 0;
            GameScreen.nextState = GameScreen.SC_MAIN_MENU;
        }
        // Keys 3..11 form a 3x3 grid around the select key 7: 3, 4, 5 move up-left, up and
        // up-right; 6 and 8 move left and right; 9, 10, 11 move down-left, down and down-right.
        // Row numbers grow downward on screen.
        if (GameScreen.keysDown[3]) {
            moveCursor(-1, -1);
            GameScreen.keysDown[3] = false;
        }
        if (GameScreen.keysDown[4]) {
            moveCursor(0, -1);
            GameScreen.keysDown[4] = false;
        }
        if (GameScreen.keysDown[5]) {
            moveCursor(1, -1);
            GameScreen.keysDown[5] = false;
        }
        if (GameScreen.keysDown[6]) {
            moveCursor(-1, 0);
            GameScreen.keysDown[6] = false;
        }
        // During an animation the select flag is not cleared, so the press is kept and played once
        // the animation ends.
        if (GameScreen.keysDown[7] && !animating) {
            handlePlayerMove(cursorState[7], cursorState[8]);
            GameScreen.keysDown[7] = false;
        }
        if (GameScreen.keysDown[8]) {
            moveCursor(1, 0);
            GameScreen.keysDown[8] = false;
        }
        if (GameScreen.keysDown[9]) {
            moveCursor(-1, 1);
            GameScreen.keysDown[9] = false;
        }
        if (GameScreen.keysDown[10]) {
            moveCursor(0, 1);
            GameScreen.keysDown[10] = false;
        }
        if (GameScreen.keysDown[11]) {
            moveCursor(1, 1);
            GameScreen.keysDown[11] = false;
        }
        // Charges the running turn, switches to the main menu and saves the game unless
        // in demo mode.
        if (GameScreen.keysDown[1]) {
            remainingTimes[currentPlayer] -= Widget.now() - turnStartTimes[currentPlayer];
            GameScreen.nextState = GameScreen.SC_MAIN_MENU;
            needsRepaint = true;
            if (!demoMode) {
                MainMenu.loadedMode = 1;
                saveState();
            }
            GameScreen.keysDown[1] = false;
        }
        GameScreen.requestRedraw();
    }

    /**
     * A full repaint draws the background and then either the animation frame for each counter or
     * the still board; the cursor, message, turn marker and clock bars are drawn every frame.
     */
    public void paintFrame(Graphics g, long l) {
        if (paused) {
            return;
        }
        if (needsRepaint) {
            drawImageById(g, 8, 0, 0, 0, Midlet.screenRect);
            if (animating) {
                for (int i = 0; i < 8; i++) {
                    for (int k = 0; k < 8; k++) {
                        switch (flipStates[k][i]) {
                            case -14:
                                drawSprite(g, 35, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                break;
                            case -13:
                                drawSprite(g, 36, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                break;
                            case -12:
                                drawSprite(g, 37, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                break;
                            case -11:
                                drawSprite(g, 38, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                break;
                            case -4:
                            case -3:
                            case -2:
                            case -1:
                                drawSprite(g, 35, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                drawSprite(g, 34, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                break;
                            case 11:
                                drawSprite(g, 36, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                break;
                            case 12:
                                drawSprite(g, 37, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                break;
                            case 13:
                                drawSprite(g, 38, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                break;
                            case 14:
                                drawSprite(g, 34, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                break;
                            default:
                                // Squares with no active counter show their value from before the
                                // move.
                                switch (previousBoard.getCell(k, i)) {
                                    case 1:
                                        drawSprite(g, 35, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                        break;
                                    case 2:
                                        drawSprite(g, 34, k * 14 + 8, i * 14 + 16, 0, Midlet.screenRect);
                                        break;
                                }
                                break;
                        }
                    }
                }

            } else {
                needsRepaint = false;
                for (int j = 0; j < 8; j++) {
                    for (int l1 = 0; l1 < 8; l1++) {
                        switch (board.getCell(j, l1)) {
                            case 1:
                                drawSprite(g, 35, j * 14 + 8, l1 * 14 + 16, 0, Midlet.screenRect);
                                break;
                            case 2:
                                drawSprite(g, 34, j * 14 + 8, l1 * 14 + 16, 0, Midlet.screenRect);
                                break;
                        }
                    }
                }
            }
            blackCount = gameEngine.getBlackCount();
            whiteCount = gameEngine.getWhiteCount();
            // A zero count is shown as 2 unless the other count is above 2, so a board the engine
            // reports as 0 and 0 reads 2 and 2.
            if (whiteCount > 2 && blackCount == 0) {
                blackCount = 0;
            } else if (blackCount == 0) {
                blackCount = 2;
            }
            if (blackCount > 2 && whiteCount == 0) {
                whiteCount = 0;
            } else if (whiteCount == 0) {
                whiteCount = 2;
            }
            // Each count prints as two digits: 7 and 25 give "07    25".
            drawTextShadowed(g, "" + blackCount / 10 % 10 + blackCount % 10 + "    " + whiteCount / 10 % 10 + whiteCount % 10,
                    64, 3, 1, Midlet.screenRect, fontBoldMedium, 0x66ff99, 0xc05b);
            moveNumber = blackCount + whiteCount;
            drawSprite(g, 7 + leftIconOffset, 7, 1, 20, Midlet.screenRect);
            drawSprite(g, 7 + rightIconOffset, 121, 1, 24, Midlet.screenRect);
        }
        int x = cursorState[7];
        int y = cursorState[8];
        // The cursor sprite shows whether the cell under it is empty.
        if (board.getCell(x, y) == 0) {
            cursorState[0] = 32;
        } else {
            cursorState[0] = 33;
        }
        if (playerTurnReady && !animating) {
            drawSprite(g, cursorState[0], cursorState[1] + cursorState[7] * cursorState[3], cursorState[2] + cursorState[8] * cursorState[4], 0, Midlet.screenRect);
            if (cursorState[7] != previousCursorState[7] || cursorState[8] != previousCursorState[8]) {
                // The old cursor is cleared only when no full repaint is pending, since a full
                // repaint redraws the background anyway.
                if (!needsRepaint) {
                    drawSprite(g, previousCursorState[0], previousCursorState[1] + previousCursorState[7] * previousCursorState[3], previousCursorState[2] + previousCursorState[8] * previousCursorState[4], 0, Midlet.screenRect);
                    System.arraycopy(cursorState, 0, previousCursorState, 0, cursorState.length);
                }
            }
        }
        if (messageId != -1) {
            drawImageById(g, 7, 64, 64, 3, Midlet.screenRect);
            // Message ids map to strings from 56 upward: id 11 shows string 66. At game end string
            // 71 is rebuilt as string 53 followed by lastScore.
            drawStringById(g, 56 + messageId - 1, 64, 64, 3, Midlet.screenRect, fontBoldMedium, 0xffffff, 0);
            if (gameOver) {
                strings[71] = strings[53] + " " + lastScore;
                drawStringById(g, 71, 64, 79, 3, Midlet.screenRect, fontBoldMedium, 0xffffff, 0);
            }
        }
        // The turn marker is a 14x14 frame at x 6 for player 0 or x 107 for player 1, in one of
        // two greens that alternate with the blink.
        if (blinkOn) {
            g.setColor(0xff00);
            setClipRect(g, Midlet.screenRect);
            if (currentPlayer == 0) {
                g.drawRect(6, 0, 14, 14);
            } else {
                g.drawRect(107, 0, 14, 14);
            }
        } else {
            g.setColor(0xcc66);
            setClipRect(g, Midlet.screenRect);
            if (currentPlayer == 0) {
                g.drawRect(6, 0, 14, 14);
            } else {
                g.drawRect(107, 0, 14, 14);
            }
        }
        if (timedMode && messageId == -1 && !gameOver) {
            // Without a full repaint the areas given by the two key rects are redrawn from the
            // background before the bars are drawn again.
            if (!needsRepaint) {
                drawImageById(g, 8, 0, 0, 0, Midlet.leftKeyRect);
                drawImageById(g, 8, 0, 0, 0, Midlet.rightKeyRect);
            }
            setClipRect(g, Midlet.screenRect);
            // Only the player on move is charged live time; the other shows their stored
            // remainder.
            int time0 = (int) (remainingTimes[0] - ((currentPlayer == 0) ? (l - turnStartTimes[0]) : 0L));
            int time1 = (int) (remainingTimes[1] - ((currentPlayer == 1) ? (l - turnStartTimes[1]) : 0L));
            int timeout = Midlet.timeouts[timeLimitIndex];

            // Bars scale to barMax pixels: with barMax 100, a timeout of 60000 and 45000 left, the
            // bar is 75 high and 75% draws green. Above 60% is green, 30% or less is red, and
            // anything between is yellow.
            int barMax = 128 - rectHeight(Midlet.lowerRect) - 8;
            int bar0 = barMax * time0 / timeout;
            int bar1 = barMax * time1 / timeout;

            int pct0 = 100 * time0 / timeout;
            int pct1 = 100 * time1 / timeout;
            if (pct0 > 60) {
                g.setColor(0xff00);
            } else {
                if (pct0 <= 30) {
                    g.setColor(0xff0000);
                } else {
                    g.setColor(0xffff00);
                }
            }

            g.fillRect(1, barMax - bar0, 4, bar0);
            if (pct1 > 60) {
                g.setColor(0xff00);
            } else {
                if (pct1 <= 30) {
                    g.setColor(0xff0000);
                } else {
                    g.setColor(0xffff00);
                }
            }
            g.fillRect(123, barMax - bar1, 4, bar1);
        }
        // While a CPU player 1 is to move and nothing is animating, the menu background is drawn
        // and another redraw is requested.
        if (!playerEnabled[1] && currentPlayer == 1 && !gameOver && !animating) {
            MainMenu.drawBackground(g);
            GameScreen.requestRedraw();
        }
    }

    /**
     * Prints a line to standard output and draws nothing.
     */
    public void paint(Graphics g, long t) {
        System.out.println("game init: ");

    }

}
