import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ResultsTest {

	private static final int FULL_HEART = 0xFF4060;
	private static final int EMPTY_HEART = 0x503038;

	/** Waits for the result, checks it, and goes on with a key once it has been painted. */
	private static ResultCanvas result(int code, int lives) {
		ResultCanvas result = Phone.await(ResultCanvas.class);
		assertEquals(code, result.resultType);
		assertEquals(lives, result.lives);
		Phone.until("the result is painted", () -> result.painted);
		result.keyPressed(Canvas.KEY_NUM1);
		return result;
	}

	/** The next try: the same stage, with the lives and score that the result hands on. */
	private static GameCanvas nextTry(ResultCanvas result) {
		GameCanvas game = Phone.play(Phone.await(GameCanvas.class));
		assertEquals(2, game.stage);
		assertEquals(result.lives, game.lives);
		assertEquals(result.score, game.score);
		return game;
	}

	@Test
	public void eachFailureCostsALifeUntilGameOverLeadsToTheRanking() {
		Phone.start();
		GameCanvas game = Phone.newGame(2);
		Phone.until("three full hearts", () -> Phone.pixel(119, 118) == FULL_HEART);

		// time out, with every time state on the HUD before it
		game.count = game.stageTime[1] - 1;
		Phone.until("the last time state shows", () -> Phone.pixel(34, 113) == 0xFF0000);
		game = nextTry(result(4, 2));
		Phone.until("two full hearts and an empty one", () -> Phone.pixel(119, 118) == EMPTY_HEART
				&& Phone.pixel(109, 118) == FULL_HEART);

		// the stage's wall at row 1, columns 3 and 4
		GameCanvas walled = game;
		Phone.until("the head reaches row 1", () -> walled.headLy == 1);
		Phone.steer(game, Canvas.KEY_NUM6);
		game = nextTry(result(1, 1));

		// own body: a U-turn with four balls behind the head
		Phone.feed(game, 3);
		assertEquals(5, game.snakeChain.size());
		Phone.steer(game, Canvas.KEY_NUM4);
		Phone.steer(game, Canvas.KEY_NUM8);
		Phone.steer(game, Canvas.KEY_NUM6);
		game = nextTry(result(2, 0));

		game.count = game.stageTime[1] - 1;
		ResultCanvas over = result(5, 0);
		assertTrue(over.score > 0);
		assertEquals(over.score, Phone.await(RankingCanvas.class).newScore);
	}
}
