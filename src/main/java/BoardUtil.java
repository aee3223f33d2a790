/**
 * Rewrites a grid in place so that every cell holds 0, 1 or 2; rows may differ in length.
 */
public class BoardUtil
{
    /**
     * Leaves 1 and 2 (the two sides' discs) and makes every other cell 0 (empty).
     */
    public static void normalize(int[][] grid)
    {
	for (int i = 0; i < grid.length; i++)
	    for (int j = 0; j < grid[i].length; j++)
		if (grid[i][j] != 1 && grid[i][j] != 2)
		    grid[i][j] = 0;
    }
}
