/*
 * Seeds five scores from 9 down to 5, then wins a clocked game with black's 4 discs by spending
 * white's time. It types a name on the letter grid and checks that the name and score land at
 * index 5, after the 5. It checks this both in memory and in the rxnreversi store, where record 9
 * holds the names as one UTF string and record 10 holds the scores as text, both newline
 * separated.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoreTest
{
    @Test
    public void aTypedNameGoesIntoTheTableAtItsRank() throws Exception
    {
	Phone.start();
	for (int i = 0; i < 5; i++)
	    OthelloGame.highScores[i] = 9 - i;

	// black moves, then white's time is spent: black wins with 4 discs
	Phone.newGameAndFirstMove(1);
	Phone.waitFor("white's turn", () -> OthelloGame.currentPlayer == 1 && OthelloGame.playerTurnReady);
	OthelloGame.remainingTimes[1] = 0;
	Phone.waitForState(6);

	// A, B, then J (a row down), deleted again
	Phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT, Phone.DOWN, Phone.SELECT, Phone.LEFT_SOFT);
	assertEquals("AB", MainMenu.typedName.toString());
	Phone.press(Phone.RIGHT_SOFT);
	Phone.waitForState(5);

	assertEquals("AB", OthelloGame.highScoreNames[5]);
	assertEquals(4, OthelloGame.highScores[5]);
	assertEquals(5, OthelloGame.highScores[4]);
	RecordStore store = RecordStore.openRecordStore("rxnreversi", false);
	String names = new DataInputStream(new ByteArrayInputStream(store.getRecord(9))).readUTF();
	String scores = new String(store.getRecord(10));
	store.closeRecordStore();
	assertEquals("AB", names.split("\n")[5]);
	assertEquals("4", scores.split("\n")[5]);

	Phone.press(Phone.RIGHT_SOFT);
	Phone.waitForState(GameScreen.SC_MAIN_MENU);
    }
}
