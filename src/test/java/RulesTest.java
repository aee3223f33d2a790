/*
 * Exercises OthelloRules and MoveSearcher directly on Boards without a MIDlet: opening moves and
 * flips, a pass, game-over results and counts, corner preference and a shallow search. Each test
 * builds its rules through rules(), which attaches a BoardEvaluator over OthelloGame's static
 * weight table, because BoardUtils.evaluate casts the game to BoardEvaluator.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest
{
    private static OthelloRules rules()
    {
	OthelloRules rules = new OthelloRules();
	rules.setGame(new BoardEvaluator(OthelloGame.positionWeights, 10, 18, true));
	return rules;
    }

    private static Board empty()
    {
	// new Board() holds the four opening discs, so every cell is cleared.
	Board b = new Board();
	for (int row = 0; row < 8; row++)
	    for (int col = 0; col < 8; col++)
		b.setCell(row, col, (byte) 0);
	return b;
    }

    /**
     * Black in the corner (0,0) and white beside it: only black can move, at (0,2).
     */
    private static Board cornerPair()
    {
	Board b = empty();
	b.setCell(0, 0, (byte) 1);
	b.setCell(0, 1, (byte) 2);
	return b;
    }

    @Test
    public void openingMovesAndFlips()
    {
	OthelloRules rules = rules();
	Board start = new Board();
	Move[] moves = rules.legalMoves(start, (byte) 0);
	// The moves come ordered by first coordinate, then second, and the array comparison depends on
	// that order.
	assertArrayEquals(new Move[] {new ReversiMove(2, 3), new ReversiMove(3, 2), new ReversiMove(4, 5),
				      new ReversiMove(5, 4)}, moves);

	Board next = new Board();
	assertTrue(rules.applyMove(start, (byte) 0, new ReversiMove(2, 3), next));
	assertEquals(1, next.getCell(2, 3));
	assertEquals(1, next.getCell(3, 3));
	assertEquals(2, next.getCell(4, 4));
	// This is four opening discs plus the one placed; a flip changes a disc's colour, not the
	// count.
	assertEquals(5, next.countPieces());

	// occupied and capture-less squares are refused
	assertFalse(rules.applyMove(start, (byte) 0, new ReversiMove(3, 3), new Board()));
	assertFalse(rules.applyMove(start, (byte) 0, new ReversiMove(0, 0), new Board()));
    }

    @Test
    public void aSideWithoutMovesPasses()
    {
	OthelloRules rules = rules();
	Board b = cornerPair();
	assertTrue(rules.hasMoves(b, (byte) 0));
	assertFalse(rules.hasMoves(b, (byte) 1));
	Move[] moves = rules.legalMoves(b, (byte) 1);
	// A side that cannot place gets one pass move at (8,8), off the board.
	assertArrayEquals(new Move[] {new ReversiMove(8, 8)}, moves);

	Board passed = new Board();
	assertTrue(rules.applyMove(b, (byte) 1, moves[0], passed));
	assertEquals(1, passed.getPasses());
	rules.analyze(b, (byte) 1);
	// Black can still take (0,2), so one side passing does not end the game.
	assertFalse(rules.isGameOver());
    }

    @Test
    public void gameOverResultAndCounts()
    {
	OthelloRules rules = rules();
	Board b = cornerPair();
	Board end = new Board();
	assertTrue(rules.applyMove(b, (byte) 0, new ReversiMove(0, 2), end));

	rules.analyze(end, (byte) 0);
	// Taking (0,2) flips (0,1) and leaves black 3 and white 0, so neither side can place. The
	// result is 1 from black's side and 3 from white's.
	assertTrue(rules.isGameOver());
	assertEquals(1, rules.getResult());
	assertEquals(3, rules.getBlackCount());
	assertEquals(0, rules.getWhiteCount());
	rules.analyze(end, (byte) 1);
	assertEquals(3, rules.getResult());

	// Lone discs in opposite corners capture nothing, so the game is finished, a 1 to 1 draw with
	// result 2.
	Board draw = empty();
	draw.setCell(0, 0, (byte) 1);
	draw.setCell(7, 7, (byte) 2);
	rules.analyze(draw, (byte) 0);
	assertTrue(rules.isGameOver());
	assertEquals(2, rules.getResult());
	assertEquals(1, rules.getBlackCount());
	assertEquals(1, rules.getWhiteCount());
    }

    @Test
    public void evaluationFavoursTheCornerHolder()
    {
	OthelloRules rules = rules();
	Board black = new Board();
	black.setCell(0, 0, (byte) 1);
	Board white = new Board();
	white.setCell(0, 0, (byte) 2);
	// Both boards are the opening position plus one corner disc, so only that corner's owner
	// differs.
	assertTrue(rules.evaluate(black, (byte) 0) > rules.evaluate(white, (byte) 0));
	assertTrue(rules.evaluate(white, (byte) 1) > rules.evaluate(black, (byte) 1));
	// the same position, scored from both sides, sums to zero
	assertEquals(0, rules.evaluate(black, (byte) 0) + rules.evaluate(black, (byte) 1));
	// the weights beside a corner are set aside only while that corner is taken
	rules.evaluate(new Board(), (byte) 0);
	// The opening board has no corner taken, so the table must hold its base values after earlier
	// scoring of taken corners.
	assertEquals(-300, OthelloGame.positionWeights[0][1]);
	assertEquals(-180, OthelloGame.positionWeights[1][1]);
	assertEquals(-180, OthelloGame.positionWeights[6][6]);
    }

    @Test
    public void searchPlaysThePreferredMoveAndRestoresTheCounts()
    {
	OthelloRules rules = rules();
	Board b = new Board();
	// besides the four opening moves, scanned first, black can take the corner (7,7)
	b.setCell(7, 5, (byte) 1);
	b.setCell(7, 6, (byte) 2);
	// Analyzing first makes 3 and 3 the real counts that the search saves and resetSearch
	// restores.
	rules.analyze(b, (byte) 0);

	for (int depth = 1; depth <= 2; depth++)
	{
	    // the bound and flags that OthelloGame.searchBestMove passes
	    Move move = new MoveSearcher().search(depth, b, (byte) 0, rules, true, 1000000, true, true, null, true);
	    // Both depths must pick the corner, and the comparison relies on ReversiMove equality by
	    // coordinates.
	    assertEquals(new ReversiMove(7, 7), move);
	}
	// The search overwrote the static counts for every position it scored, so this restores the 3
	// and 3 taken by analyze.
	rules.resetSearch();
	assertEquals(3, rules.getBlackCount());
	assertEquals(3, rules.getWhiteCount());
    }
}
