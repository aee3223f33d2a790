/**
 * What is known of a Reversi position when it is scored. Its base score is the exact disc
 * difference from currentPlayer's view, and a finished game scores beyond any heuristic value.
 */
public class BaseBoard implements State
{
    /**
     * Added to a finished game's nonzero disc difference with its sign kept, so any decided game
     * outranks any heuristic value: ending 5 discs ahead scores 100005, and ending 5 behind scores
     * -100005.
     */
    public static final int WIN = 100000;

    /**
     * Disc counts of player 0 (cells holding 1) and player 1 (cells holding 2).
     */
    public static int score1, score2;

    /**
     * 0 or 1: the side whose view the score takes.
     */
    public int currentPlayer;
    public int score;
    /**
     * Legal placements of both sides together, so 0 means that neither side can move.
     */
    public int moves;
    /**
     * Discs on the board.
     */
    public int pieces;

    public boolean isTerminal()
    {
	return moves == 0;
    }

    public void evaluate(boolean force)
    {
	// From the shared static counts, e.g. 40 against 24 gives 16 for player 0 and -16 for player
	// 1.
	score = currentPlayer == 0 ? score1 - score2 : score2 - score1;
	// A drawn finish keeps 0, and moves must be set before this call because isTerminal reads it.
	if (isTerminal() && score != 0)
	    score += score > 0 ? WIN : -WIN;
    }

    public int getBlackCount()
    {
	return score1;
    }

    public int getWhiteCount()
    {
	return score2;
    }
}
