import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
    @Test
    public void reachesTheMainMenuWithStringsAndKeys() throws Exception
    {
	Phone.start();
	assertEquals("New game", Widget.getString(MainMenu.menuPresets[MainMenu.loadedMode][0]));
	assertEquals(-6, GameScreen.getFirstKey((byte) Phone.LEFT_SOFT));
	assertEquals(-5, GameScreen.getFirstKey((byte) Phone.SELECT));
	assertNotNull(Widget.loadImage(5));
	assertTrue(MainMenu.boards[0][2] > 1);
    }
}
