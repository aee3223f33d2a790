/*
 * Plays a two-player clocked game by keys and checks the clock. White's clock is full (60000 ms)
 * when its turn starts and runs down during it. After black's time is zeroed, the game ends with
 * message 12, whose text sits at string index 56 + 12 - 1. lastScore is 3, white's count after the
 * two moves leave 3 discs each.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ClockTest
{
    @Test
    public void bothSidesMoveByKeysAndASideOutOfTimeLoses() throws Exception
    {
	Phone.start();
	// black takes (3,2), then white, also by keys, takes (2,2)
	Phone.newGameAndFirstMove(1);
	assertTrue(OthelloGame.timedMode);
	Phone.waitFor("white's turn", () -> OthelloGame.currentPlayer == 1 && OthelloGame.playerTurnReady);
	assertEquals(60000, OthelloGame.remainingTimes[1]);
	// One LEFT moves the cursor from (3,2), where black's move left it, to (2,2).
	Phone.press(Phone.LEFT, Phone.SELECT);
	Phone.waitFor("black's turn", () -> OthelloGame.currentPlayer == 0 && OthelloGame.playerTurnReady);
	assertEquals(2, OthelloGame.board.getCell(2, 2));
	assertTrue(OthelloGame.remainingTimes[1] < 60000);

	// black's time is spent: white wins with its disc count
	OthelloGame.remainingTimes[0] = 0;
	Phone.waitFor("the end", () -> OthelloGame.gameOver);
	assertEquals(12, OthelloGame.messageId);
	assertEquals("White wins!", Widget.getString(56 + OthelloGame.messageId - 1));
	assertEquals(3, OthelloGame.lastScore);
    }
}
