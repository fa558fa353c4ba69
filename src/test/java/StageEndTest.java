import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StageEndTest {

	/** Feeds balls of kinds 1 and 2 in turn, so that no pair ever forms and each joins the chain. */
	private static void grow(GameCanvas game, int balls) {
		for (int i = 0; i < balls; i++) {
			Phone.feed(game, game.snakeChain.lastElement() == game.ball[1] ? 4 : 3);
		}
	}

	private static boolean lengthIsRed() {
		for (int x = 110; x < 126; x++) {
			for (int y = 97; y < 110; y++) {
				int rgb = Phone.pixel(x, y);
				if (rgb >> 16 > 0xC0 && (rgb >> 8 & 0xFF) < 0x40 && (rgb & 0xFF) < 0x40) {
					return true;
				}
			}
		}
		return false;
	}

	private static ResultCanvas result(int code) {
		ResultCanvas result = Phone.await(ResultCanvas.class);
		assertEquals(code, result.resultType);
		Phone.until("the result is painted", () -> result.painted);
		result.commandAction(result.okCommand, result);
		return result;
	}

	@Test
	public void theLastBallClearsTheStageOnlyWithinTheLength() {
		Phone.start();
		GameCanvas game = Phone.newGame(19);
		assertEquals(10, game.requiredLength[18]);

		// the last ball with the chain at the limit clears the stage
		grow(game, 5);
		assertEquals(9, game.snakeChain.size());
		game.stageBalls[18] = 1;
		grow(game, 1);
		ResultCanvas clear = result(6);
		assertEquals(20, clear.stage);
		assertEquals(3, clear.lives);

		game = Phone.play(Phone.await(GameCanvas.class));
		assertEquals(20, game.stage);
		assertEquals(3, game.lives);
		assertEquals(clear.score, game.score);

		// past the limit the length turns red, and the last ball then costs a life
		grow(game, 7);
		assertEquals(11, game.snakeChain.size());
		Phone.until("the length shows red", StageEndTest::lengthIsRed);
		Phone.move(game);
		game.stageBalls[19] = 1;
		grow(game, 1);
		ResultCanvas tooLong = result(3);
		assertEquals(20, tooLong.stage);
		assertEquals(2, tooLong.lives);
		assertEquals(20, Phone.play(Phone.await(GameCanvas.class)).stage);
	}
}
