/*
 * Entry point of the MIDlet: the constructor stores the singleton and the Display, startApp shows
 * the GameScreen singleton, and destroyApp clears the screen, saves settings through MainMenu,
 * raises destroyed and then notifies the platform. The class also holds static layout tables
 * shared with the widgets: rectangles as corner pairs {x1, y1, x2, y2}, sprite regions with their
 * image file indices, and per-menu entry tables.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	public static boolean destroyed = false;

	private static Midlet instance = null;
	private static Display display = null;

	public static final int[] screenRect = { 0, 0, 128, 128 };
	public static final int[] titleRect = { 0, 0, 128, 15 };
	public static final int[] lowerRect = { 0, 118, 128, 128 };
	public static final int[] menuRect = { 13, 26, 115, 102 };
	public static final int[] infoRect = { 0, 15, 128, 118 };
	/**
	 * Built from lowerRect[1] - 8 = 110, which works because static fields initialize in textual
	 * order and lowerRect is declared above.
	 */
	public static final int[] leftKeyRect = { 0, 0, 5, lowerRect[1] - 8 };
	public static final int[] rightKeyRect = { 123, 0, 128, lowerRect[1] - 8 };

	/**
	 * Milliseconds: 1, 5 and 10 minutes.
	 */
	public static final int[] timeouts = { 60000, 300000, 600000 };

	// ===================
	// Widget UI data
	// ===================

	public static final int[] buttonRect = { 16, 23, 112, 39 };

	public static final int[] panelRect = { 0, 47, 128, 111 };

	/**
	 * sprite regions, four values per sprite: x, y, width, height
	 */
	public static final short[] spriteData = { 0, 0, 10, 7, 0, 7, 10, 7, 0, 0, 128, 7, 0, 7, 128, 8, 42, 24, 86, 9,
			0, 15, 128, 22, 7, 37, 121, 17, 0, 0, 13, 13, 13, 0, 13, 13, 26, 0, 13, 13, 39, 0, 13, 13, 52, 0, 13, 13,
			0, 13, 13, 13, 13, 13, 13, 13, 26, 13, 13, 13, 39, 13, 13, 13, 52, 13, 13, 13, 0, 26, 13, 13, 13, 26, 13,
			13, 26, 26, 13, 13, 39, 26, 13, 13, 52, 26, 13, 13, 0, 39, 13, 13, 13, 39, 13, 13, 26, 39, 13, 13, 39, 39,
			13, 13, 52, 39, 13, 13, 0, 52, 13, 13, 13, 52, 13, 13, 26, 52, 13, 13, 39, 52, 13, 13, 52, 52, 13, 13, 0,
			0, 13, 13, 13, 0, 13, 13, 26, 0, 13, 13, 39, 0, 13, 13, 52, 0, 13, 13, 65, 0, 13, 13, 78, 0, 13, 13, 91, 0,
			13, 13, 104, 0, 13, 13 };

	/**
	 * image file index of each sprite
	 */
	public static final short[] frameIndices = { 4, 4, 2, 2, 2, 2, 2, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
			6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5 };

	/**
	 * Rows have 6 and 7 entries, matching the row lengths of menuEntries.
	 */
	public static final short[][] menuTargetStates = {
			{ 11, 5, 7, 12, 9, -3 },
			{ 2, 11, 5, 7, 12, 9, -3 } };

	public static final short[][] menuEntries = { { 20, 21, 22,
			23, 24, 25 }, {
					19,
					20,
					21,
					22,
					23,
					24,
					25 } };

	public static final short[][] optionEntries = {
			{ 32, 33 },
			{
					35,
					36,
					37 },
			{
					39,
					40 } };

	public static final short[][] helpTopics = { { 42, 43,
			44 } };

	public static final short[][] newGameEntries = { { 27, 28, 29,
			30 } };

	public static boolean enabled;

	public Midlet() {
		// save singleton
		instance = this;

		// Kept so startApp can switch screens; getDisplay needs this MIDlet instance.
		display = Display.getDisplay(this);
		System.out.println("loading Midlet");
	}

	public static Midlet getInstance() {
		return instance;
	}

	public void startApp() {
		// switch to game canvas
		try {
			display.setCurrent(GameScreen.getInstance());
		} catch (Exception e) {
			// Failures are only printed, so startApp still returns normally.
			e.printStackTrace();
		}
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		// Teardown runs before notifyDestroyed, so settings are saved while the MIDlet is still
		// alive; the unconditional flag is not consulted.
		GameScreen.getInstance().setScreen(null);

		MainMenu.saveSettings();

		destroyed = true;
		notifyDestroyed();
	}

}
