/*
 * In a stage 1 game, moves the timer to just before a quarter and then half of the stage time, and
 * checks that a special ball shows. It then sets each of four effects before feeding the ball and
 * checks the chain, timer or balls.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SpecialBallTest {

	/**
	 * Cells of live balls (ball[0] is 1), keyed as ball[2] * 100 + ball[3].
	 */
	private static Set<Integer> liveBalls(GameCanvas game) {
		Set<Integer> cells = new HashSet<Integer>();
		for (int[] ball : game.ballInfo) {
			if (ball[0] == 1) {
				cells.add(ball[2] * 100 + ball[3]);
			}
		}
		return cells;
	}

	@Test
	public void specialBallsComeAtAQuarterAndAtHalfTimeAndEachEffectWorks() {
		Phone.start();
		GameCanvas game = Phone.play(Phone.open(Phone.await(MenuScreen.class), 1, GameCanvas.class));
		int time = game.stageTime[0];

		game.count = time / 4 - 1;
		Phone.until("a special ball comes at a quarter", () -> game.bonusBallInfo[0] == 1);
		assertEquals(time / 4, game.count);
		assertEquals(7, game.background[game.bonusBallInfo[3]][game.bonusBallInfo[2]]);
		// Cleared so that the ball at half time can be told from the first.
		game.bonusBallInfo[0] = 0;
		game.count = time / 2 - 1;
		Phone.until("a special ball comes at half time", () -> game.bonusBallInfo[0] == 1);
		assertEquals(time / 2, game.count);

		// effect 0 trims the chain back to the head and three
		Phone.move(game);
		Phone.feed(game, 3);
		Phone.feed(game, 4);
		assertTrue(game.snakeChain.size() >= 6);
		// bonusBallInfo[1] sets the effect of the next special ball eaten.
		game.bonusBallInfo[1] = 0;
		Phone.feed(game, 7);
		assertEquals(4, game.snakeChain.size());

		// effect 1 restarts the timer
		game.count = 40;
		game.bonusBallInfo[1] = 1;
		Phone.feed(game, 7);
		assertTrue(game.count < 2);

		// effect 3 turns every ball into the tail's kind
		Phone.feed(game, 4);
		game.bonusBallInfo[1] = 3;
		Phone.feed(game, 7);
		// After the trim and one 4, the tail is ball[2], so each live ball must take kind index 2
		// and show 4.
		for (int[] ball : game.ballInfo) {
			if (ball[0] == 1) {
				assertEquals(2, ball[1]);
				assertEquals(4, game.background[ball[3]][ball[2]]);
			}
		}

		// effect 2 scatters the balls left anew
		Set<Integer> before = liveBalls(game);
		game.bonusBallInfo[1] = 2;
		int left = game.stageBalls[0];
		Phone.feed(game, 7);
		Set<Integer> after = liveBalls(game);
		assertEquals(left, after.size());
		assertNotEquals(before, after);
	}
}
