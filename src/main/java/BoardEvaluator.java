/**
 * Scores a board position by combining weighted ownership of squares, a mobility term built from
 * the empty cells around each piece, and a bonus for unbroken runs of pieces along the edges that
 * start at corners. Cells hold 0 for empty, 1 for one side and 2 for the other. evaluate is the
 * entry point: it normalizes the board and runs the base-class evaluation first. It computes this
 * heuristic only when forced, when the position is not terminal, and when moves+pieces is at most
 * 58. Around the material count it zeroes the weights next to occupied corners with clearCorner
 * and then writes them back with restoreCorner, so the shared weights array is changed during each
 * evaluation.
 */
public class BoardEvaluator extends BaseBoard {

    public int myWeight, opponentWeight;
    public int myMobility, opponentMobility;
    public int[][] weights;
    public int mobilityWeight;
    public int cornerWeight;
    /**
     * There is only one pair of saved values, so they always hold what the most recent clearCorner
     * call read.
     */
    public int savedCornerA,savedCornerB;
    public boolean useCorners;
    public int[][] board = new int[8][8];

    public BoardEvaluator(int[][] w, int m, int c, boolean ucorners) {

        super();
        weights = w;
        mobilityWeight = m;
        cornerWeight = c;

        useCorners = ucorners;

    }

    /**
     * dx and dy point from the corner toward the interior; for example, corner (7,0) with dx=-1
     * and dy=1 covers squares (7,1), (6,0) and (6,1).
     */
    public void clearCorner(int x, int y, int dx, int dy) {

        // save the weights next to the corner and set them to zero

        savedCornerA = weights[x][y+dy];
        savedCornerB = weights[x+dx][y+dy];

        weights[x][y+dy] = 0;
        weights[x+dx][y] = 0;
        weights[x+dx][y+dy] = 0;

    }

    public void restoreCorner(int x, int y, int dx, int dy) {

        // restore the saved weights

        weights[x][y+dy] = savedCornerA;
        weights[x+dx][y] = savedCornerA;
        weights[x+dx][y+dy] = savedCornerB;

    }

    // accumulate each player's run of pieces from the corners along all edges

    public int edgeBalance() {

        // score is indexed directly by cell value, so index 0 is unused, and each run adds q-1,
        // which leaves out the corner itself.
        final int me = 1, opponent = 2;
        int[] score = new int[3];
        int p,q;

        // each flag is cleared once a full line has been counted
        boolean top,right,bottom,left;
        top = true;
        right = true;
        bottom = true;
        left = true;

        // top edge

        score[me] = 0;
        score[opponent] = 0;

        p = board[0][0];
        if(p!=0) {
            for(q=1;q<8;q++)
                if(board[0][q]!=p) break;
            // If board[0][0] is 1 and the scan stops at q=4, then squares 1 to 3 matched and 3 is
            // added for player 1.
            score[p] += q-1;
            // A top row that one owner fills completely clears top, so the pass from the top-right
            // corner does not count the same row again.
            if(q==8) top = false;
        }

        // right edge

        p = board[0][7];
        if(p!=0) {
            // While top is still set, the top row is also walked leftward from the top-right
            // corner, and a full row clears left.
            if(top) {
                for(q=1;q<8;q++)
                    if(board[0][7-q]!=p) break;
                score[p] += q-1;
                if(q==8) left = false;
            }
            for(q=1;q<8;q++)
                if(board[q][7]!=p) break;
            score[p] += q-1;
            if(q==8) right = false;
        }

        // bottom edge

        p = board[7][7];
        if(p!=0) {
            if(right) {
                for(q=1;q<8;q++)
                    if(board[7-q][7]!=p) break;
                score[p] += q-1;
            }
            for(q=1;q<8;q++)
                if(board[7][7-q]!=p) break;
            score[p] += q-1;
            if(q==8) bottom = false;
        }

        // left edge

        p = board[7][0];
        if(p!=0) {
            if(bottom) {
                for(q=1;q<8;q++)
                    if(board[7][q]!=p) break;
                score[p] += q-1;
            }
            for(q=1;q<8;q++)
                if(board[7-q][0]!=p) break;
            score[p] += q-1;
            if(q==8) left = false;
        }

        // left edge from the top corner

        p = board[0][0];
        // The last pass walks column 0 down from the top-left corner, unless an earlier full run
        // cleared left.
        if(p!=0 && left) {
            for(q=1;q<8;q++)
                if(board[q][0]!=p) break;
            score[p] += q-1;
        }

        // The result is positive when player 1 holds the longer corner runs.
        return score[me]-score[opponent];

    }

    /**
     * Counts empty cells in the 3x3 block centred on (x,y), skipping cells off the board, so a
     * corner square can count at most 3.
     */
    public int countEmptyNeighbors(int x, int y) {

        int c = 0;
        int i,j;

        for(i=-1; i<=1; i++)
            for(j=-1; j<=1; j++) {
                if(x+i>=0 && x+i<8 && y+j>=0 && y+j<8 && board[x+i][y+j]==0) c++;
            }

        return c;

    }

    public void evaluate(boolean force) {

        BoardUtil.normalize(board);
        super.evaluate(force);
        // On an early return, score keeps whatever the base evaluation set.
        if(!force||isTerminal()||moves+pieces>58) return;

        int i,j;

        myWeight = 0;
        opponentWeight = 0;
        myMobility = 0;
        opponentMobility = 0;

        // eliminate weight on corners that are occupied

        if(useCorners) { if(board[0][0]!=0) clearCorner(0,0,1,1);
                         if(board[0][7]!=0) clearCorner(0,7,1,-1);
                         if(board[7][7]!=0) clearCorner(7,7,-1,-1);
                         if(board[7][0]!=0) clearCorner(7,0,-1,1); }

        // count the weighted material of each player

        for(i=0; i<8; i++)
            for(j=0; j<8; j++)
                switch(board[i][j]) {
                    case 1 : myWeight += weights[i][j];
                             // Neighbours are counted only when mobilityWeight is nonzero, which
                             // saves the work when the term would be multiplied by zero.
                             if(mobilityWeight!=0) myMobility += countEmptyNeighbors(i,j);
                             break;
                    case 2 : opponentWeight += weights[i][j];
                             if(mobilityWeight!=0) opponentMobility += countEmptyNeighbors(i,j);
                             break;
                    default:break;

                }

        // restore the corner weights

        if(useCorners) { if(board[0][0]!=0) restoreCorner(0,0,1,1);
                         if(board[0][7]!=0) restoreCorner(0,7,1,-1);
                         if(board[7][7]!=0) restoreCorner(7,7,-1,-1);
                         if(board[7][0]!=0) restoreCorner(7,0,-1,1); }

        // Adjust score to reflect edge balance

        int edge;

        if(cornerWeight!=0) edge = edgeBalance();
        else edge = 0;

        // Example: a weight difference of 10, mobilityWeight 2, myMobility 12 and opponentMobility
        // 8 give 10 + 2*(8-12) = 2 when cornerWeight is 0.
        score = myWeight-opponentWeight+
                    mobilityWeight*(opponentMobility-myMobility)+
                    cornerWeight*edge;

        // The sign is flipped when currentPlayer is 1.
        if(currentPlayer==1) score = -score;

    }

}
