/*
 * Selects the main-menu entry one UP from the first, then checks that the MIDlet ended and
 * SETTINGS was written.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void exitDestroysTheMidletAndSavesTheSettings() throws Exception
    {
	Phone.start();
	Phone.press(Phone.UP, Phone.SELECT);
	Phone.waitFor("the MIDlet to end", () -> Midlet.destroyed);
	assertTrue(Widget.storeExists("SETTINGS"));
    }
}
