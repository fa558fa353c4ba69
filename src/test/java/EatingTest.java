/*
 * Plays stage 1 and feeds chosen balls straight into the head's path. After each one it checks the
 * chain size (the head counts), the score and the stage's balls left, and it polls for the length
 * shown on the HUD.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EatingTest {

	@Test
	public void ballsJoinTheChainAndAThirdOfAKindRemovesThePair() {
		Phone.start();
		GameCanvas game = Phone.play(Phone.open(Phone.await(MenuScreen.class), 1, GameCanvas.class));
		int balls = game.stageBalls[0];

		// the starting three are never joined or cut: a fourth of their kind only scores
		Phone.feed(game, 2);
		assertEquals(1, game.score);
		assertEquals(4, game.snakeChain.size());

		Phone.feed(game, 3);
		Phone.feed(game, 3);
		assertEquals(3, game.score);
		assertEquals(6, game.snakeChain.size());
		assertSame(game.ball[1], game.snakeChain.lastElement());
		Phone.until("the HUD shows the length", () -> game.currentLength == 6);

		Phone.feed(game, 4);
		Phone.feed(game, 3);
		assertEquals("a ball between breaks the pair", 8, game.snakeChain.size());
		Phone.feed(game, 3);
		assertEquals(9, game.snakeChain.size());
		// This is a third 3 at the tail, so the pair goes and the new ball does not join: 9
		// becomes 7. The score is 1 for each of the six balls eaten before, plus 10.
		Phone.feed(game, 3);
		assertEquals(7, game.snakeChain.size());
		assertSame(game.ball[2], game.snakeChain.lastElement());
		assertEquals(6 + 10, game.score);
		assertEquals(balls - 7, game.stageBalls[0]);
		Phone.until("the HUD shows the length", () -> game.currentLength == 7);
	}
}
