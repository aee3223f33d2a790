/**
 * Base of the Reversi rules that MoveSearcher plays through. The rules list and apply the moves;
 * this part scores a position through the game's BoardEvaluator and analyzes the real board after
 * each move.
 */
public abstract class BoardUtils
{
    /**
     * This must be a BoardEvaluator by the time evaluate runs, because evaluate casts it.
     */
    public State game;

    private boolean gameOver;
    private int result;

    /**
     * The real board's disc counts, kept while a search overwrites BaseBoard's counts.
     */
    private boolean searching = false;
    private int realScore1, realScore2;

    public abstract Move[] legalMoves(Position pos, byte player);

    public abstract boolean applyMove(Position oldPos, byte player, Move theMove, Position newPos);

    /**
     * The position's score from player's view.
     */
    public int evaluate(Position pos, byte player)
    {
	// Only the first evaluate after analyze or resetSearch saves the counts, because count below
	// overwrites the static BaseBoard counts for every position scored; resetSearch puts them
	// back.
	if (!searching)
	{
	    realScore1 = BaseBoard.score1;
	    realScore2 = BaseBoard.score2;
	    searching = true;
	}
	BoardEvaluator state = (BoardEvaluator) game;
	((Board) pos).fillGrid(state.board);
	// This fills BaseBoard.score1 and score2, which state.evaluate reads.
	count(state.board);
	state.pieces = BaseBoard.score1 + BaseBoard.score2;
	// Passes are excluded, so this is 0 only when neither side can place; the position is then
	// terminal and a nonzero difference gains WIN.
	state.moves = placements(pos, (byte) 0) + placements(pos, (byte) 1);
	state.currentPlayer = player;
	state.evaluate(true);
	return state.score;
    }

    /**
     * Takes the board as it stands after a move by player: its disc counts, whether neither side
     * can move, and the result from player's view.
     */
    public void analyze(Board board, byte player)
    {
	// The grid is fresh rather than the evaluator's board, so analyzing leaves that board alone.
	int[][] grid = new int[8][8];
	board.fillGrid(grid);
	count(grid);
	// These counts are the real board's, so nothing is pending for resetSearch until the next
	// evaluate saves them.
	searching = false;
	gameOver = placements(board, (byte) 0) + placements(board, (byte) 1) == 0;
	int mine = player == 0 ? BaseBoard.score1 : BaseBoard.score2;
	int theirs = player == 0 ? BaseBoard.score2 : BaseBoard.score1;
	// E.g. 3 against 0 gives 1 for player 0 and 3 for player 1, and equal counts give 2.
	result = mine > theirs ? 1 : mine == theirs ? 2 : 3;
    }

    public boolean isGameOver()
    {
	return gameOver;
    }

    /**
     * 1: the analyzed player wins, 2: a draw, 3: that player loses.
     */
    public int getResult()
    {
	return result;
    }

    /**
     * Puts back the counts of the real board after a search.
     */
    public void resetSearch()
    {
	if (searching)
	{
	    BaseBoard.score1 = realScore1;
	    BaseBoard.score2 = realScore2;
	    searching = false;
	}
    }

    private void count(int[][] grid)
    {
	// Zeroed first because the loop only adds to them.
	BaseBoard.score1 = 0;
	BaseBoard.score2 = 0;
	for (int row = 0; row < 8; row++)
	    for (int col = 0; col < 8; col++)
		if (grid[row][col] == 1)
		    BaseBoard.score1++;
		else if (grid[row][col] == 2)
		    BaseBoard.score2++;
    }

    /**
     * Legal placements of player, not counting a pass.
     */
    private int placements(Position pos, byte player)
    {
	Move[] moves = legalMoves(pos, player);
	// A side that cannot place gets a single pass move whose row is 8, as RulesTest shows with
	// (8,8), and that counts as no placement, just like null.
	if (moves == null || ((ReversiMove) moves[0]).row == 8)
	    return 0;
	return moves.length;
    }
}
