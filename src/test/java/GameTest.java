/*
 * Plays one move against the computer and checks that the board after its answer is legal. The
 * computer's choice is not fixed, so the test replays every legal white reply with OthelloRules
 * from the same position and accepts the board if any one matches. It then selects the top left
 * corner, which captures nothing, and checks that the board, the turn and the ready flag are
 * unchanged.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameTest
{
    @Test
    public void aMoveIsAnsweredByTheComputerAndAnIllegalSelectChangesNothing() throws Exception
    {
	Phone.start();
	Phone.choose(0, 11);
	Phone.choose(0, GameScreen.SC_STATE_IS_GAME);
	assertEquals(new Board().toBitString(), OthelloGame.board.toBitString());
	assertEquals(0, OthelloGame.cursorState[7] + OthelloGame.cursorState[8]);

	// black takes (3,2), flipping (3,3)
	Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
	Phone.waitFor("the computer's reply", () -> OthelloGame.board.countPieces() == 6
		      && OthelloGame.currentPlayer == 0 && !OthelloGame.animating);

	OthelloRules rules = new OthelloRules();
	Board afterBlack = new Board();
	assertTrue(rules.applyMove(new Board(), (byte) 0, new ReversiMove(3, 2), afterBlack));
	boolean legal = false;
	Move[] replies = rules.legalMoves(afterBlack, (byte) 1);
	for (int i = 0; i < replies.length; i++)
	{
	    Board b = new Board();
	    rules.applyMove(afterBlack, (byte) 1, replies[i], b);
	    legal |= b.toBitString().equals(OthelloGame.board.toBitString());
	}
	assertTrue(legal);
	Phone.waitFor("the counts", () -> OthelloGame.blackCount + OthelloGame.whiteCount == 6);

	// the top left corner is no legal move yet
	Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.UP, Phone.UP);
	String before = OthelloGame.board.toBitString();
	Phone.press(Phone.SELECT);
	// This gives any wrongly started move half a second to show before the board is compared.
	Thread.sleep(500);
	assertEquals(before, OthelloGame.board.toBitString());
	assertEquals(0, OthelloGame.currentPlayer);
	assertTrue(OthelloGame.playerTurnReady);
    }
}
