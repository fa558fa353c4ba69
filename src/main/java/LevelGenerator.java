/**
 * Builds the play grid of a stage: 12 rows by 16 columns, 0 an empty cell and 1 a wall.
 * GameCanvas writes the balls (2..7) into the grid itself.
 */
public class LevelGenerator {

	/**
	 * Stage 1 has no walls; every later stage adds one bar of two wall cells, so stage 20 has 19.
	 * The bars sit on the odd rows at columns 3, 6, 9 and 12, so the even rows and columns 0, 1,
	 * 2, 5, 8, 11, 14 and 15 stay free: column 1, where the snake starts, is never walled, and
	 * every free cell can be reached. The same stage always gives the same layout.
	 */
	public int[][] generate(int stage) {
		int[][] grid = new int[12][16];

		for (int k = 0; k < stage - 1; k++) {
			// Bar k goes on row 1 + 2 * (k % 6); each row takes its four bars in the column
			// order 0, 3, 2, 1 shifted by the row, so the bars spread over the grid.
			int row = 1 + 2 * (k % 6);
			int col = 3 + 3 * ((k % 6 + 3 * (k / 6)) % 4);
			grid[row][col] = 1;
			grid[row][col + 1] = 1;
		}
		return grid;
	}
}
