/*
 * Chooses a move by negamax search. Each level tries player's legal moves on a reused copy of the
 * position, recurses for player 1 - player, and negates the child's score, so scores are from the
 * mover's view. Options add alpha-beta cutoffs, a one-ply presort of moves at depths above 2, and
 * trying a hinted move first. Ties for the best score are broken at random, and the returned move
 * is one of the rules' move objects with its score set.
 */
import java.util.Random;

public class MoveSearcher
{
    public Random random;

    public MoveSearcher()
    {
        random = new Random();
    }

    public int randomIndex(int range)
    {
        // Math.abs of the remainder gives 0 to range - 1; for example -7 % 3 is -1, which gives 1.
        return Math.abs(random.nextInt() % range);
    }

    public Move search(int depth, Position pos, byte player, BoardUtils rules, boolean abCutoff,
		       int abBound, boolean rearrange, boolean hashTable, Move hint, boolean iterative)
    {
	// At depth 0, or when legalMoves returns null, a fresh move carries only the static
	// evaluation.
	if (depth == 0)
	{
	    Move newMove = pos.createMove();
	    newMove.setScore(rules.evaluate(pos, player));
	    return newMove;
	}

	int continueSearching = 0;
	int bestScore = -1000000;
	int bestCount = 0;
	int index = 0;
	int indices[];
	Move bestMove = null;
	Move legalMoves[] = rules.legalMoves(pos, player);
		
	if (legalMoves == null)
	{
	    Move newMove = pos.createMove();
	    newMove.setScore(rules.evaluate(pos, player));
	    return newMove;
	}

	indices = new int[legalMoves.length];

	// One scratch position is overwritten by every applyMove below, so each move is tried from pos
	// independently.
	Position moveResult = pos.copy(pos);
		
	Move tmpMove;

	// only rearrange legal moves if necessary
	if (depth > 2 && rearrange && legalMoves.length > 1)
	{
	    int scores[] = new int[legalMoves.length];	
	    // get each move's score and place it in its corresponding element in the scores array,
	    // in the same order as the moves
			
	    for (index = 0; index < legalMoves.length; index++)
	    {	
		rules.applyMove(pos, player, legalMoves[index], moveResult);
		scores[index] = rules.evaluate(moveResult, player);
	    }
			
	    // selection sort
			
	    int selection = 0;
			
	    // Sorts moves by descending one-ply score, and j == i resets selection so each pass takes
	    // the maximum from i onward. For example scores 3, 9, 5 become 9, 3, 5 after i = 0 and 9,
	    // 5, 3 after i = 1.
	    for (int i = 0; i < legalMoves.length - 1; i++)
	    {
		for (int j = i; j < legalMoves.length; j++)
		    if (j == i || scores[j] > scores[selection])
			selection = j;
				
		if (selection != i)
		{
		    tmpMove = legalMoves[selection];
		    legalMoves[selection] = legalMoves[i];
		    legalMoves[i] = tmpMove;			
		    int tmpScore = scores[selection];
		    scores[selection] = scores[i];
		    scores[i] = tmpScore;
		}
	    }
	}
		
	// try the hinted move first
	if (hashTable && hint != null && legalMoves.length > 1)
	{				
	    // The empty-bodied loop stops at the first move equal to hint, or at length if none
	    // matches.
	    for (index = 0; index < legalMoves.length && !legalMoves[index].equals(hint); index++);
			
	    if (index < legalMoves.length && index != 0)
	    {
		tmpMove = legalMoves[0];
		legalMoves[0] = legalMoves[index];
		legalMoves[index] = tmpMove;
	    }		
	}
		
	int score;		
	
	for (index = 0; continueSearching == 0 && index < legalMoves.length; index++)
	{
	    rules.applyMove(pos, player, legalMoves[index], moveResult);
			
	    if (depth == 1)
		score = rules.evaluate(moveResult, player);
			
	    else
	    {
		Move myMove;
				
		// With the hash option, each later child receives as its hint the reply chosen in the
		// previous child's search.
		if (hashTable && index != 0)
		    myMove = bestMove;
		else
		    myMove = null;
				
		// The child's bound is the negated best so far; the first child gets 1000000 because
		// bestScore starts at -1000000.
		bestMove = search(depth - 1, moveResult, (byte) (1 - player), rules, abCutoff, -bestScore, rearrange, hashTable, myMove, false);
		score = -bestMove.getScore();
	    }
			
	    // The first move always sets the score, and a strictly better score resets the tie list to
	    // that move.
	    if (index == 0 || score > bestScore)
	    {
		bestScore = score;
				
		// Once bestScore exceeds the parent's bound, the loop stops trying further moves.
		if (abCutoff && abBound < bestScore)
		    continueSearching = 1; //break
				
		bestCount = 1;
		indices[0] = index;
			
	    }
	    
	    else if (score == bestScore)
	    {
		// Equal scores collect here. For example scores 5, 7, 7 leave bestCount 2 with indices 1
		// and 2, and one of them is picked at random.
		indices[bestCount++] = index;
	    }
	}
		
	// pick randomly among the equally scored best moves
	if (bestCount > 1)
	    index = indices[randomIndex(bestCount)];
	else
	    index = indices[0];
		
	// The chosen object from legalMoves is returned with the best score written onto it.
	tmpMove = legalMoves[index];
	tmpMove.setScore(bestScore);
		
	return tmpMove;		
    }
}
