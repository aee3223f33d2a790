/*
 * Drives the game as a canvas-based state machine. Two threads run the repaint loop in run until
 * the midlet is destroyed. Each paint enters any pending nextState, advances the current state,
 * and draws only when needsRedraw is set. The splash state shows its image for three seconds. The
 * loading state then runs one setup step per paint, each padded to at least a third of a second,
 * before scheduling the main menu. Key codes become standard key indices through keyMap and are
 * recorded in keysDown; the game and menu states hand painting and updates to the current Widget
 * screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable
{
    /**
     * Every value from SC_MAIN_MENU to SC_ABOUT selects the main menu screen in prepareState.
     */
    public static final int SC_SPLASH_SCREEN = 0,
        SC_LOADING = 1,
        SC_STATE_IS_GAME = 2,
        SC_MAIN_MENU = 3,
        SC_ABOUT = 9;

    private static GameScreen instance = null;
    private static Widget currentScreen = null;

    /**
     * state starts at -1 and nextState at 0, so the first paint enters the splash state. nextState
     * -1 means no switch is pending, and state -3 makes paint destroy the midlet.
     */
    public static int nextState = 0;
    public static int state = -1;
    public static long stateStartTime = Long.MIN_VALUE;
    public static int loadStep = -1;
    /**
     * Set by input, screen changes and each loading step; paint clears it after drawing, so paints
     * with nothing new skip drawState.
     */
    private static boolean needsRedraw = true;
    public static boolean paused = false;

    public static boolean initialized = false;

    public static final String KEYS_CONFIG = "/keys.res";
    public static byte[] keyMap;
    public static final int KEYS_MAX = 15;
    public static boolean[] keysDown = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};

    public static long lastKeyTime = Long.MIN_VALUE;
    public static byte lastKey = -1;

    public static final int SPLASH_SCREEN_DURATION = 3000;

    public static Image splashImage = null;

    public static boolean loadingDone = false;
    public static boolean splashDone = false;

    /**
     * Slot 3k holds the primary code for standard key k and the next two hold alternates; loading
     * step 4 fills them from the key resource.
     */
    static 
    {
        // three key codes per standard key
        keyMap = new byte[KEYS_MAX * 3];
    }

    public GameScreen()
    {
	Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			
	// Both threads execute run, so two loops request repaints.
	final Thread animationThread = new Thread(this);	
	animationThread.start();
	animationThread.setPriority(Thread.MAX_PRIORITY);

	Thread loadingThread = new Thread(this);
	loadingThread.start();
	loadingThread.setPriority(Thread.MAX_PRIORITY);

	OthelloGame.getInstance();
    }

    public static GameScreen getInstance() 
    {
	// Creates the instance on the first call, which also starts the repaint threads.
	return instance == null ? (instance = new GameScreen()) : instance;
    }

    public void setScreen(Widget screen)
    {
        Runtime.getRuntime().gc();
        currentScreen = screen;
        requestRedraw();
        Runtime.getRuntime().gc();
    }

    public void showNotify()
    {
        requestRedraw();
    }
    public void hideNotify()
    {
    }
    public static void requestRedraw()
    {
        needsRedraw = true;
        // In the game state the game screen is also told to mark all of itself dirty.
        if (state == SC_STATE_IS_GAME)
	{
	    OthelloGame.getInstance().markAllDirty();
        }
    }
    public static final boolean matchesKey(byte key, byte stdKey)
    {
        return matchesKeyExtended(key, stdKey, true);
    }
    public static final boolean matchesKeyExtended(byte key, byte stdKey, boolean allowAlternate)
    {
        // Standard key k owns keyMap slots 3k to 3k+2. For example k = 2 checks slot 6, and slots
        // 7 and 8 only when alternates are allowed. With k below KEYS_MAX the offset is at most
        // 42, so it fits a byte.
        byte offset = (byte) (stdKey * 3);

        if (keyMap[offset] == key)
	    return true;

        if (allowAlternate)
        {
            if (keyMap[offset + 1] == key || keyMap[offset + 2] == key)
		return true;
        }
        return false;
    }
    public static final byte getFirstKey(byte stdKey)
    {
        return keyMap[stdKey * 3];
    }
    public void keyPressed(int keyCode)
    {
	// Presses are ignored while a game message is still showing.
	if (OthelloGame.messageExpireTime > Widget.now())
	    return;

        // Every flag is cleared, so only keys matching this code stay down. If several standard
        // keys share the code, lastKey ends at the highest index.
        for (byte i = 0; i < keysDown.length; i++)
	{
            keysDown[i] = false;

            if (matchesKey((byte) keyCode, i))
	    {
                lastKey = i;
                keysDown[lastKey] = true;
            }
        }

        lastKeyTime = Widget.now();
        needsRedraw = true;
    }
    public void keyReleased(int keyCode)
    {

	// Releases only the standard keys this code maps to.
	for (byte i = 0; i < keysDown.length; i++)
	{
	    if (matchesKey((byte) keyCode, i))
		keysDown[i] = false;
	}
        needsRedraw = true;

    }
    public void keyRepeated(int keyCode)
    {
	if (currentScreen == null)
	    return;
	needsRedraw = true;
    }
    public final void drawState(Graphics g, long timeNow)
    {
        if (state == SC_SPLASH_SCREEN)
	{

            if (needsRedraw)
	    {
                Widget.setClipRect(g, Midlet.screenRect);
                g.drawImage(splashImage, 0, 0, 0);
            }
        }
        else if (state == SC_LOADING)
        {
            if (needsRedraw)
            {
                // loadStep is 0 on the first loading paint, since updateState runs before drawing.
                // That makes the loading image and startup sound appear only once.
                switch (loadStep)
                {
                case 0:
                    Widget.setClipRect(g, Midlet.screenRect);
                    g.drawImage(splashImage, 0, 0, 0);
		    OthelloGame.startupSound.play();
                    break;
                }
            }
        }

        if (currentScreen == null) 
	    return;
        currentScreen.paintFrame(g, timeNow);
    }
    // Loads the image or screen for the state just entered.
    public final void prepareState(long timeNow, Graphics g)
    {
        // Images 0 and 1 both go into splashImage, which drawState shows for the splash and
        // loading states.
        if (state == SC_SPLASH_SCREEN)
            splashImage = Widget.loadImage(0);
        else if (state == SC_LOADING)
            splashImage = Widget.loadImage(1);
        else if (state == SC_STATE_IS_GAME)
            setScreen(OthelloGame.getInstance());
        else if (SC_MAIN_MENU <= state && state <= SC_ABOUT)
            setScreen(MainMenu.getInstance());

        if (currentScreen == null) 
	    return;
        currentScreen.paint(g, timeNow);
    }
    // Updates state and performs any i/o, drawing or memory operations needed by state transitions.
    public final void updateState(long timeNow)
    {	
        if (state == SC_SPLASH_SCREEN)
	{
            splashDone = true;
            
	    // Once 3000 ms have passed since the state began, the loading state is scheduled for the
	    // next paint.
	    if (timeNow - stateStartTime >= SPLASH_SCREEN_DURATION)
		nextState = SC_LOADING;
        }
        else if (state == SC_LOADING)
	{
	    // loadStep goes from -1 to 0 on the first loading update, so cases 1 to 5 run on the next
	    // five paints, one each.
	    loadStep++;
	    // A failing step is swallowed, and the next paint still moves on to the following step.
	    try
	    {
		switch (loadStep)
		{
                case 1:
		    MainMenu.loadSettings();
		    break;
		case 2:
		    try
		    {
			// Midlet.enabled records whether a /publisher resource is bundled.
			Midlet.enabled = getClass().getResourceAsStream("/publisher") != null;
		    }
		    catch (Exception e)
		    {
			Midlet.enabled = false;
		    }
		    break;
		case 3:
		    // text.str holds an unsigned 16-bit count followed by that many modified UTF-8
		    // strings, which are read into Widget.strings.
		    InputStream in = getClass().getResourceAsStream("/text.str");
		    DataInputStream dis = new DataInputStream(in);
		    int size = dis.readUnsignedShort();
		    Widget.strings = new String[size];

		    for (int i = 0; i < size; i++)
			Widget.strings[i] = dis.readUTF();
		    dis.close();

		    break;
		case 4:
		    String platform = System.getProperty("microedition.platform");
                    String path;

                    // Three platforms get a key file named after the platform, such as
                    // /Nokia7650.keys; every other platform uses /keys.res.
                    if ("Nokia3650".equals(platform))
                        path = "/" + platform + ".keys";
                    else if ("NokiaN-Gage".equals(platform))
                        path = "/" + platform + ".keys";
                    else if ("Nokia7650".equals(platform))
                        path = "/" + platform + ".keys";
                    else if ("Siemens_SX1".equals(platform))
                        path = KEYS_CONFIG;
                    else
                        path = KEYS_CONFIG;

		    InputStream keysIn = getClass().getResourceAsStream(path);
		    DataInputStream keysDis = new DataInputStream(keysIn);
		    // read fills keyMap with up to its 45 bytes; slots not read keep their previous
		    // values.
		    keysDis.read(keyMap);
		    keysDis.close();
		    break;
		case 5:
		    // With loading done, both images are released and the menu is scheduled.
		    splashImage = null;
                    Widget.unloadImage(0);
                    Widget.unloadImage(1);
		    System.gc();
		    nextState = SC_MAIN_MENU;
		    break;
		}
	    }
	    catch (Exception e)
	    {
	    }

	    // each loading step lasts at least 333 ms
	    long time = Widget.now();

	    while (Widget.now() - time < 333)
	    {
	    }

	    needsRedraw = true;
	    // Loading returns here, so the current screen is never updated during it.
	    return;
	}

	if (currentScreen == null) 
	    return;
	currentScreen.update(timeNow);
    }
    public void paint(Graphics g)
    {
        long timeNow = Widget.now();
        if (state == -3)
	{
            Midlet.getInstance().destroyApp(false);
            return;
        }
        // A pending state is entered before updating. Its start time is recorded for duration
        // checks, then prepareState loads and paints the new screen.
        if (nextState != -1)
	{
	    needsRedraw = true;
            state = nextState;
            stateStartTime = timeNow;
            prepareState(timeNow, g);
            nextState = -1;
        }
        // While paused the state does not advance, but a pending redraw still happens.
        if (!paused)
            updateState(timeNow);
	if (needsRedraw)
	{
	    drawState(g, timeNow);
            needsRedraw = false;
        }
    }

    public void run()
    {
	while(!Midlet.destroyed)
	{
	    // Both threads lock this monitor, so their repaint requests go out one at a time.
	    synchronized(this)
	    {
		try
		{
		    repaint();
		}
		catch (NullPointerException e)
		{
		    // MicroEmulator's event queue can throw when a repaint meets the paint it is
		    // handing on; the request is dropped and the next pass asks again.
		}
	    }
	}
    }
}
