/*
 * Steers a stage 1 snake across all four edges. Each key must set its direction (1 up, 2 left, 5
 * right, 6 down), the reverse of the current direction must be ignored, and the head must wrap.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SteeringTest {

	@Test
	public void keysTurnTheSnakeIgnoreReversalsAndTheHeadWraps() {
		Phone.start();
		GameCanvas game = Phone.play(Phone.open(Phone.await(MenuScreen.class), 1, GameCanvas.class));
		assertEquals(1, game.stage);

		// steer waits until the game takes a key, one turn per move. NUM8 is down, the reverse of
		// the starting upward move.
		Phone.steer(game, Canvas.KEY_NUM8);
		assertEquals("no reversal", 1, game.direction);
		Phone.steer(game, Canvas.KEY_NUM4);
		assertEquals(2, game.direction);
		Phone.until("the head reaches the left edge", () -> game.headL == 0);
		Phone.move(game);
		assertEquals(15, game.headL);

		Phone.steer(game, -4);
		assertEquals("no reversal", 2, game.direction);
		Phone.steer(game, -2);
		assertEquals(6, game.direction);
		Phone.until("the head reaches the bottom row", () -> game.headLy == 11);
		Phone.move(game);
		assertEquals(0, game.headLy);

		Phone.steer(game, Canvas.KEY_NUM6);
		assertEquals(5, game.direction);
		Phone.until("the head reaches the right edge", () -> game.headL == 15);
		Phone.move(game);
		assertEquals(0, game.headL);

		Phone.steer(game, -1);
		assertEquals(1, game.direction);
		Phone.until("the head reaches the top row", () -> game.headLy == 0);
		Phone.move(game);
		assertEquals(11, game.headLy);
	}
}
