/*
 * Applies Othello rules to Board positions. applyMove builds the result of a placement or a pass
 * in a caller's board, and legalMoves finds moves by trying applyMove on every square. Player
 * indices 0 and 1 map to cell codes 1 and 2 through Board.successor. Two consecutive passes or a
 * full board make legalMoves return null, and MoveSearcher then falls back to a static evaluation.
 */
import java.util.Vector;

public class OthelloRules extends BoardUtils
{

    /**
     * Only BaseBoard games are accepted, because the disc count getters cast to it.
     */
    public void setGame(State game)
    {
        if (!(game instanceof BaseBoard))
            throw new IllegalArgumentException();

        this.game = game;
    }
    public int getBlackCount()
    {
        return ((BaseBoard) game).getBlackCount();
    }
    public int getWhiteCount()
    {
        return ((BaseBoard) game).getWhiteCount();
    }

    public boolean applyMove(Position oldPos, byte player, Move theMove, Position newPos)
    {
	// Rejects anything but a ReversiMove on Board positions, and any occupied target square unless
	// the move is a pass.
	if (!(theMove instanceof ReversiMove && oldPos instanceof Board && newPos instanceof Board))
	    return false;

	int moveRow = ((ReversiMove) theMove).row;
	int moveCol = ((ReversiMove) theMove).column;
        boolean validMove = false;

	if (moveRow != 8 && ((Board)oldPos).getCell(moveRow, moveCol) != 0)
	    return false;

	Board newBrd = (Board)newPos;
	// From here newPos is overwritten with oldPos even if the move proves illegal, which leaves it
	// a copy with passes reset.
	newBrd.copyFrom((Board) oldPos);

	// row 8 marks a pass
	if (moveRow == 8)
	{
	    // A pass only increments the pass count; legalMoves decides when a pass is offered.
	    newBrd.setPasses(newBrd.getPasses() + 1);
	    return true;
	}

	newBrd.setPasses(0);

	// loop to check (and change) the enemy pieces in each vectored direction
		
	for (int x = -1; x <= 1; x++)
	    for (int y = -1; y <= 1; y++)
	    {
		// x steps rows and y steps columns over the eight neighbour directions.
		if (x == 0 && y == 0)
		    continue;

		// count enemy pieces in contiguous series

		int length = 1;

		// length ends one past the run of opponent discs. For example, player 0 playing (2, 3) on
		// the start board finds code 2 at (3, 3), so length becomes 2 and (4, 3) is checked next.
		while (ReversiMove.isInBounds(moveRow + length * x, moveCol + length * y) && 
		       newBrd.getCell(moveRow + length * x, moveCol + length * y) == Board.successor((byte) (1 - player)))
		    length++;

		// if there are friendly pieces on either side of the series, flip the enemy pieces over

		if (length > 1 && ReversiMove.isInBounds(moveRow + length * x, moveCol + length * y) && 
		    newBrd.getCell(moveRow + length * x, moveCol + length * y) == Board.successor(player))
		{
		    // length > 1 requires at least one opponent disc. In the example, own code 1 at (4, 3)
		    // flips (3, 3), with j running from 1 to length - 1.
		    validMove = true; // we found a valid place to put our piece...
                
		    for (int j = 1; j < length; j++)
			newBrd.flipCell(moveRow + j * x, moveCol + j * y);
		}
	    }

	if (validMove)
	{
	    // The disc is placed only when at least one direction flipped.
	    newBrd.setCell(moveRow, moveCol, Board.successor(player));
	    return true;
	}
	return false;
    }

    public boolean hasMoves(Position pos, byte player)
    {
	ReversiMove[] moves = (ReversiMove[])legalMoves(pos, player);
	// A lone move at row 8 is the forced pass, so it does not count as having moves.
	return moves != null && (moves.length > 1 || moves[0].row != 8);
    }

    public Move[] legalMoves(Position pos, byte player)
    {
        if (!(pos instanceof Board)) 
	    return null;
        Vector lm = new Vector();
        // Two consecutive passes leave no moves.
        if (((Board)pos).getPasses() == 2)
	    return null;
	Board newBrd = new Board();
        ReversiMove move = new ReversiMove(0, 0);
        boolean openSpaces = false;
        for (int row = 0; row < 8; row++)
        {
	    for (int col = 0; col < 8; col++)
	    {
		// One move object is reused for probing, so each legal move is stored as a copy.
		move.setPosition(row, col);
                if (!openSpaces && ((Board)pos).getCell(row, col) == 0)
		    openSpaces = true;
		if (applyMove(pos, player, move, newBrd))
		    lm.addElement(new ReversiMove(move));
	    }
        }

        // A full board yields null, the same as two passes.
        if(!openSpaces)
	    return null;
        // With open squares but no legal placement, the only move is a pass at (8, 8).
        if(lm.size() == 0)
            lm.addElement(new ReversiMove(8, 8));

        ReversiMove[] legalMoves = new ReversiMove[lm.size()];

        for(int i = 0; i < lm.size(); i++)
            legalMoves[i] = (ReversiMove)lm.elementAt(i);
	    
        return legalMoves;
    }

}
