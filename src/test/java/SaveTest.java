/*
 * Plays one move against the computer, then leaves with the right soft key and checks that the
 * game was saved. The main menu's first entry turns to Continue, record 3 of the rxnreversi store
 * holds the board's bit string and record 16 holds "0". Choosing Continue restores the same board
 * with black to move.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest
{
    @Test
    public void backSavesTheGameAndContinueResumesIt() throws Exception
    {
	Phone.start();
	Phone.newGameAndFirstMove(0);
	Phone.waitFor("the computer's reply", () -> OthelloGame.board.countPieces() == 6
		      && OthelloGame.currentPlayer == 0 && OthelloGame.playerTurnReady);
	String board = OthelloGame.board.toBitString();

	Phone.press(Phone.RIGHT_SOFT);
	Phone.waitForState(GameScreen.SC_MAIN_MENU);
	assertEquals("Continue", Widget.getString(MainMenu.menuEntries[MainMenu.loadedMode][0]));
	RecordStore store = RecordStore.openRecordStore("rxnreversi", false);
	assertEquals(board, new String(store.getRecord(3)));
	assertEquals("0", new String(store.getRecord(16)));
	store.closeRecordStore();

	Phone.choose(0, GameScreen.SC_STATE_IS_GAME);
	assertEquals(board, OthelloGame.board.toBitString());
	assertEquals(0, OthelloGame.currentPlayer);
    }
}
