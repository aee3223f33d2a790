/*
 * Drives every UI test. start launches the MIDlet through MicroEmulator's headless entry point and
 * waits for the main menu, while press, choose and newGameAndFirstMove feed keys to GameScreen.
 * waitFor polls a condition on the game's static fields every 10 ms for up to 30 s and fails the
 * test with an AssertionError on timeout. Keys are given as the game's standard key indices and
 * turned into phone key codes by GameScreen.getFirstKey.
 */
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as the phone does, in MicroEmulator without a window and with its record stores
 * in memory, inside this JVM so that a test sees the game's static state, and presses the phone's
 * keys through GameScreen.keyPressed with the codes from keys.res.
 */
public class Phone
{
    /**
     * These are indices into GameScreen.keysDown and getFirstKey, not phone key codes.
     */
    public static final int LEFT_SOFT = 0, RIGHT_SOFT = 1, UP = 4, LEFT = 6, SELECT = 7, RIGHT = 8, DOWN = 10;

    public interface Condition
    {
	boolean holds();
    }

    public static void start() throws Exception
    {
	launch();
	waitForState(GameScreen.SC_MAIN_MENU);
    }

    /**
     * Starts the MIDlet and returns while its splash screen shows.
     */
    public static void launch() throws Exception
    {
	Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
    }

    public static void waitFor(String what, Condition condition) throws InterruptedException
    {
	// Every wait shares this 30-second limit, so a stuck screen fails rather than hangs.
	long end = System.currentTimeMillis() + 30000;
	while (!condition.holds())
	{
	    if (System.currentTimeMillis() > end)
		throw new AssertionError("timed out waiting for " + what);
	    Thread.sleep(10);
	}
    }

    /**
     * For each key: waits for a message to go, presses the key and lets it go once the screen has
     * taken it (or after a moment, for screens that act while a key is held).
     */
    public static void press(int... stdKeys) throws InterruptedException
    {
	for (int stdKey : stdKeys)
	{
	    waitFor("the message to go", () -> OthelloGame.messageExpireTime <= Widget.now());
	    int code = GameScreen.getFirstKey((byte) stdKey);
	    GameScreen.getInstance().keyPressed(code);
	    long end = System.currentTimeMillis() + 300;
	    while (GameScreen.keysDown[stdKey] && System.currentTimeMillis() < end)
		Thread.sleep(5);
	    GameScreen.getInstance().keyReleased(code);
	    Thread.sleep(50);
	}
    }

    /**
     * Main menu, New game, then the row: 0 against the computer, 1 to 3 two players on a clock.
     * Black then takes (3,2), moving the cursor there from the top left corner.
     */
    public static void newGameAndFirstMove(int row) throws InterruptedException
    {
	choose(0, 11);
	choose(row, GameScreen.SC_STATE_IS_GAME);
	press(RIGHT, RIGHT, RIGHT, DOWN, DOWN, SELECT);
    }

    /**
     * Moves a menu's selection down by rows and selects, waiting for the state it opens.
     */
    public static void choose(int rows, int state) throws InterruptedException
    {
	for (int i = 0; i < rows; i++)
	    press(DOWN);
	press(SELECT);
	waitForState(state);
    }

    /**
     * Waits until the screen has entered the state and prepared it.
     */
    public static void waitForState(int state) throws InterruptedException
    {
	// A nextState of -1 means no switch is pending.
	waitFor("state " + state, () -> GameScreen.state == state && GameScreen.nextState == -1);
    }
}
