/**
 * Holds an 8x8 Othello position as two bits per cell in a 128-bit BitArray, plus a count of
 * consecutive passes. Cell (row, col) uses bit 2*(row*8+col) as its high bit and the next bit as
 * its low bit. That gives code 0 for empty and 1 or 2 for the two sides. For example (3, 4) starts
 * at 1, so bit 56 is clear and bit 57 is set. successor turns a player index 0 or 1 into its cell
 * code, and flipCell swaps 1 and 2 by taking 3 minus the code. copyFrom and copy cast their
 * argument to Board. The bit strings carry the 128 cell bits but not the pass count.
 */
public class Board implements Position
{
    public BitArray bits;
    public int passes;

    public Board()
    {
       	bits = new BitArray(128); // board takes 8x8x2=128 bits
	passes = 0;
	
	setCell(3, 3, (byte)2);
	setCell(4, 4, (byte)2);
	setCell(3, 4, (byte)1);	
	setCell(4, 3, (byte)1);
    }

    public Board(Board board)
    {
	bits = new BitArray(board.bits);
	passes = board.passes;
    }

    public void copyFrom(Position p)
    {
	Board b = (Board)p;
	BitArray.copy(b.bits, bits);
	passes = b.passes;
    }

    public Position copy(Position p)
    {
	return new Board((Board)p);
    }

    public byte getCell(int row, int col)
    {
	boolean bit1 = bits.get(2*(row*8 + col));
	boolean bit2 = bits.get(2*(row*8 + col) + 1);
	return (byte)((bit1 ? 2 : 0) + (bit2 ? 1 : 0));
    }

    public void setCell(int row, int col, byte value)
    {
	boolean bit1 = value % 2 != 0;
	boolean bit2 = (value >> 1) % 2 != 0;
	
	bits.set(2*(row*8 + col), bit2);
	bits.set(2*(row*8 + col) + 1, bit1);
    }

    public int countPieces()
    {
	int n = 0;
	
	for (int row = 0; row < 8; row++)
	    for (int col = 0; col < 8; col++)
		if (getCell(row, col) != 0)
		    n++;

	return n;
    }
		
    public static byte successor(byte n)
    {
	return (byte)(n + 1);
    }	

    public void flipCell(int row, int col)
    {
	setCell(row, col, (byte)(3 - getCell(row, col)));
    }

    public int getPasses()
    {
	return passes;
    }

    public void setPasses(int newPasses)
    {
	passes = newPasses;
    }

    public String toString()
    {
	String str = "";
			
	for (int y = 0; y < 8; y++)
	{
	    for (int x = 0; x < 8; x++)
                str = str + getCell(x, y);				

	    str = str + "\n";
        }
	
	return str;
    }

    public Move createMove()
    {
	return new ReversiMove(0, 0);
    }

    public void fillGrid(int[][] grid)
    {
	for (int y = 0; y < 8; y++)
	    for (int x = 0; x < 8; x++)
		{
		    grid[y][x] = getCell(y, x);
		}
    }
    public String toBitString()
    {
        String str = "";
	for(int x = 0; x < 128; x++)
            str += bits.get(x) ? "1" : "0";
        return str;
    }
    public void loadBitString(String str)
    {
	for(int x = 0; x < 128; x++)
            bits.set(x, str.charAt(x) == '1');
    }
}
