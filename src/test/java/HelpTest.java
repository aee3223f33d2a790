import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest
{
    @BeforeClass
    public static void start() throws Exception
    {
	Phone.start();
    }

    @Test
    public void helpPageNamesTheKeysAndScrolls() throws Exception
    {
	MainMenu.menuSelection = 0;
	Phone.choose(3, 12);
	Phone.choose(0, 8);
	assertFalse(Widget.getString(3).contains("%"));
	assertTrue(Widget.getString(3).startsWith("Select: " + GameScreen.getInstance().getKeyName(-5) + ", "));
	assertTrue(MainMenu.boards[0][11] > 0);
	Phone.press(Phone.DOWN);
	assertTrue(MainMenu.boards[0][10] > 0);
	Phone.press(Phone.RIGHT_SOFT);
	Phone.waitForState(12);
	Phone.press(Phone.RIGHT_SOFT);
	Phone.waitForState(GameScreen.SC_MAIN_MENU);
    }

    @Test
    public void aboutOpens() throws Exception
    {
	MainMenu.menuSelection = 0;
	Phone.choose(4, 9);
	assertTrue(MainMenu.boardTiles[2] > 1);
	Phone.press(Phone.RIGHT_SOFT);
	Phone.waitForState(GameScreen.SC_MAIN_MENU);
    }
}
