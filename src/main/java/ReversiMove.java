/**
 * Holds one board square as row and column, both in 0..7 by the test isInBounds applies, plus a
 * score that is set on its own. Equality compares only row and column.
 */
public class ReversiMove implements Move {

	public int column; 
	public int row;
	public int score;

	public ReversiMove(int i, int j) {
		row = i;
		column = j;
	}

	/**
	 * Copies only the position, so the new move's score starts at 0.
	 */
	public ReversiMove(ReversiMove aMove){
		this.row = aMove.row;
		this.column = aMove.column;
	}

	public void setPosition(int i, int j){
		row = i;
		column = j;
	}

	public int getRow(){
		return row;
	}

	public int getColumn(){
		return column;
	}

	public static boolean isInBounds(int i, int j){
		if(i >= 0 && i < 8){
			if(j >= 0 && j < 8){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	public String toString(){
		StringBuffer temp = new StringBuffer();
		temp.append("ReversiMove(");
		temp.append(row);
		temp.append(", ");
		temp.append(column);
		temp.append(")");
		return temp.toString();	
	}

	public int getScore() { return score; }

	public void setScore(int score) { this.score = score; }

	public boolean equals(Object o) {
		if (o instanceof ReversiMove) {
			return ( row == ((ReversiMove) o).row && column == ((ReversiMove) o).column );
		} else return false;
	}

}
