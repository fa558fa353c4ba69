/*
 * Checks the grids LevelGenerator builds: their size, a wall count that grows each stage up to 20,
 * a free column 1, and no closed-off free cell. A second test checks that each call returns a new
 * grid with the same layout.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelGeneratorTest {

	/**
	 * Counts walls by summing the cells, which works while a grid holds only 0s and 1s.
	 */
	private static int walls(int[][] grid) {
		int n = 0;
		for (int[] row : grid) {
			for (int cell : row) {
				n += cell;
			}
		}
		return n;
	}

	@Test
	public void stageOneIsOpenAndLaterStagesAddWalls() {
		LevelGenerator generator = new LevelGenerator();
		int[][] first = generator.generate(1);
		assertEquals(12, first.length);
		assertEquals(16, first[0].length);
		assertEquals(0, walls(first));

		int before = 0;
		for (int stage = 2; stage <= 20; stage++) {
			int[][] grid = generator.generate(stage);
			assertTrue("stage " + stage + " has more walls", walls(grid) > before);
			before = walls(grid);
			for (int row = 0; row < 12; row++) {
				assertEquals("column 1 stays free", 0, grid[row][1]);
			}
			// every free cell can be reached from the snake's start, moving with wrap-around
			boolean[][] seen = new boolean[12][16];
			int reached = fill(grid, seen, 1, 7);
			assertEquals("stage " + stage + " has no closed pocket", 12 * 16 - walls(grid), reached);
			assertTrue("room for balls, snake and special ball", reached >= 20 + 4 + 1);
		}
	}

	/**
	 * Flood fill that wraps at the edges as the head does, marking cells in seen and returning how
	 * many free cells it reached. The test starts it at (1, 7), the head's start.
	 */
	private static int fill(int[][] grid, boolean[][] seen, int x, int y) {
		if (seen[y][x] || grid[y][x] != 0) {
			return 0;
		}
		seen[y][x] = true;
		return 1 + fill(grid, seen, (x + 1) % 16, y) + fill(grid, seen, (x + 15) % 16, y)
				+ fill(grid, seen, x, (y + 1) % 12) + fill(grid, seen, x, (y + 11) % 12);
	}

	@Test
	public void eachCallGivesTheSameLayoutInANewGrid() {
		LevelGenerator generator = new LevelGenerator();
		int[][] a = generator.generate(7);
		int[][] b = generator.generate(7);
		assertNotSame(a, b);
		assertArrayEquals(a, b);
		// Writing into one returned grid must not show in a later call's grid.
		a[0][0] = 5;
		assertEquals(0, generator.generate(7)[0][0]);
	}
}
