/*
 * Opens the help and about pages from the main menu, then drives Widget's text layout directly. A
 * text box is an int array read by fixed slots: these tests read slot 2 as its line count and slot
 * 21 as where the line entries begin, three ints each with the substring start and end first.
 * Slots 5, 18, 19 and 20 hold a scrolled page's ring of rows: its size, first line, head and base.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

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
	// Reset because the selection is static, and all tests in this class share one started MIDlet.
	MainMenu.menuSelection = 0;
	Phone.choose(3, 12);
	Phone.choose(0, 8);
	// The key's name is filled into the help text, so no % placeholder may remain.
	assertFalse(Widget.getString(3).contains("%"));
	assertTrue(Widget.getString(3).startsWith("Select: " + GameScreen.getInstance().getKeyName(-5) + ", "));
	assertTrue(MainMenu.helpBoxes[0][11] > 0);
	Phone.press(Phone.DOWN);
	assertTrue(MainMenu.helpBoxes[0][10] > 0);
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
	assertTrue(MainMenu.aboutBox[2] > 1);
	Phone.press(Phone.RIGHT_SOFT);
	Phone.waitForState(GameScreen.SC_MAIN_MENU);
    }

    @Test
    public void wrappingKeepsEveryLetterAndManyLinesFit() throws Exception
    {
	Font font = Widget.fontPlainMedium;
	Widget.strings[6] = "Up-left: 1, up-right: 3";
	int[] box = Widget.createTextBox(6, font, Widget.makeRect(0, 0, font.stringWidth("Up-le"), 100),
					 0, 0, 0, false, false);
	String laidOut = "";
	// Rebuilds the text from each line's substring bounds, and spaces are dropped before
	// comparing, so every other character must survive the narrow wrap.
	for (int entry = box[21]; entry < box[21] + box[2] * 3; entry += 3)
	    laidOut += Widget.strings[6].substring(box[entry], box[entry + 1]);
	assertEquals("Up-left:1,up-right:3", laidOut.replace(" ", ""));

	// Fifty newlines must give fifty lines in a 100-pixel-tall box.
	Widget.strings[6] = new String(new char[50]).replace('\0', '\n');
	assertEquals(50, Widget.createTextBox(6, font, Widget.makeRect(0, 0, 100, 100), 0, 0, 0, false, false)[2]);
    }

    @Test
    public void bufferedPageScrollRewritesEveryRowThatComesIntoView() throws Exception
    {
	Widget.strings[6] = "0\n1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15\n16\n17\n18\n19";
	// Buffered drawing needs a Graphics, so a 128 by 128 image serves as the target.
	Widget.currentGraphics = Image.createImage(128, 128).getGraphics();
	int[] box = Widget.createTextBox(6, Widget.fontPlainMedium, Widget.makeRect(3, 25, 110, 113),
					 0, 0xffffff, 0, true, true);
	for (int call = 0; call < 3; call++)
	{
	    Widget.scrollOffset = -3;
	    Widget.updateTextBox(box);
	    // Ring row (head + k) holds line firstLine + k.
	    for (int k = 0; k < box[5]; k++)
		assertEquals(box[18] + k, box[box[20] + (box[19] + k) % box[5]]);
	}
	// The first line passed 2, so the page really scrolled.
	assertTrue(box[18] > 2);
    }
}
