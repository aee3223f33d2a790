/*
 * Picks Hard and turns sound off on the options screen, then leaves it. Cache slot 1 holds "2" as
 * soon as the level is chosen. SETTINGS record 1 holds an int level, 2 for Hard, followed by the
 * sound flag as a boolean.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest
{
    @Test
    public void hardAndSoundOffAreStored() throws Exception
    {
	Phone.start();
	Phone.choose(2, 7);
	// Level: Easy, Normal, Hard
	Phone.press(Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
	assertEquals("2", RecordStoreCache.getInstance().getSlot(1));
	// Sound: On, Off
	Phone.press(Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT);
	assertFalse(SoundEffect.isEnabled());
	Phone.press(Phone.RIGHT_SOFT);
	Phone.waitForState(GameScreen.SC_MAIN_MENU);

	RecordStore store = RecordStore.openRecordStore("SETTINGS", false);
	DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
	store.closeRecordStore();
	assertEquals(2, in.readInt());
	assertFalse(in.readBoolean());
    }
}
