/*
 * Starts the MIDlet with microedition.platform cleared. It checks that the main menu loaded its
 * strings, its key codes (-6 for the left soft key, -5 for select), an image and a help box. It
 * also checks that empty strings read back from storage leave MainMenu and OthelloGame in their
 * fresh-game state.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest
{
    /**
     * Starts as Phone.start does, on a phone that names no platform.
     */
    @BeforeClass
    public static void start() throws Exception
    {
	Phone.launch();
	System.clearProperty("microedition.platform");
	Phone.waitForState(GameScreen.SC_MAIN_MENU);
    }

    @Test
    public void reachesTheMainMenuWithStringsAndKeys() throws Exception
    {
	assertEquals("New game", Widget.getString(MainMenu.menuEntries[MainMenu.loadedMode][0]));
	assertEquals(-6, GameScreen.getFirstKey((byte) Phone.LEFT_SOFT));
	assertEquals(-5, GameScreen.getFirstKey((byte) Phone.SELECT));
	assertNotNull(Widget.loadImage(5));
	assertTrue(MainMenu.helpBoxes[0][2] > 1);
    }

    @Test
    public void emptySlotsReadFromStorageCountAsEmpty() throws Exception
    {
	// As read on a phone whose getRecord gives an empty array for an empty record.
	RecordStoreCache cache = RecordStoreCache.getInstance();
	for (int slot = 2; slot < 16; slot++)
	    if (cache.getSlot(slot).equals(""))
		cache.setSlot(slot, new String(new byte[0]));
	new MainMenu();
	assertEquals(0, MainMenu.loadedMode);
	new OthelloGame();
	assertEquals(0, OthelloGame.currentPlayer);
    }
}
