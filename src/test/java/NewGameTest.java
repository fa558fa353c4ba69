/*
 * Picks stage 3 on row 2 and checks the new game's lives, score, walls against LevelGenerator and
 * ball count. It then checks that the countdown holds the snake before its first move up.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void okOnRowTwoStartsTheChosenStage() {
		MenuScreen menu = Phone.start();
		// After the intro the box sits on row 1. NUM8 reaches row 2, and two NUM6 presses take the
		// stage from 1 to 3.
		Phone.menuKey(menu, Canvas.KEY_NUM8);
		Phone.menuKey(menu, Canvas.KEY_NUM6);
		Phone.menuKey(menu, Canvas.KEY_NUM6);
		Phone.until("the menu takes a key", () -> menu.inputEnabled);
		menu.commandAction(menu.okCommand, menu);

		GameCanvas game = Phone.await(GameCanvas.class);
		Phone.until("the game has loaded", () -> !game.loading);
		assertEquals(3, game.stage);
		assertEquals(3, game.lives);
		assertEquals(0, game.score);

		// the stage's walls, and its 17 balls on free cells off the snake's start
		int[][] walls = new LevelGenerator().generate(3);
		int balls = 0;
		for (int row = 0; row < 12; row++) {
			for (int col = 0; col < 16; col++) {
				int cell = game.background[row][col];
				assertEquals(walls[row][col] == 1, cell == 1);
				if (cell >= 2) {
					balls++;
					// Column 1, rows 7 to 10, holds the head and the starting body.
					assertFalse(col == 1 && row >= 7 && row <= 10);
				}
			}
		}
		assertEquals(17, balls);

		// the ready countdown holds the snake, then it moves up
		Phone.until("the countdown runs", () -> game.prepareStart < 6);
		assertEquals(1, game.moveMode);
		assertEquals(7, game.headLy);
		Phone.play(game);
		Phone.move(game);
		assertEquals(1, game.headL);
		assertTrue(game.headLy < 7);
		assertEquals(1, game.direction);
	}
}
