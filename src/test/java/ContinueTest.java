import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {

	/** The game's Menu command: the continue menu, on row 2, holding this game. */
	private static MenuScreen menu(GameCanvas game) {
		game.commandAction(game.command, game);
		MenuScreen menu = Phone.await(MenuScreen.class);
		assertSame(game, menu.continueScreen);
		assertEquals(2, menu.menuIndex);
		return menu;
	}

	@Test
	public void theContinueMenuReturnsToTheSameGame() throws InterruptedException {
		Phone.start();
		GameCanvas game = Phone.play(Phone.open(Phone.await(MenuScreen.class), 1, GameCanvas.class));
		Phone.move(game);

		MenuScreen menu = menu(game);
		Phone.menuKey(menu, Canvas.KEY_NUM2);
		assertEquals(5, menu.menuIndex);
		Phone.menuKey(menu, -2);
		assertEquals(2, menu.menuIndex);

		// key page, help and ranking come back to this continue menu
		HelpCanvas keys = Phone.open(menu, 3, HelpCanvas.class);
		Phone.until("the page is painted", () -> keys.painted);
		keys.keyPressed(Canvas.KEY_NUM5);
		menu = Phone.await(MenuScreen.class);
		assertSame(game, menu.continueScreen);
		HelpCanvas help = Phone.open(menu, 4, HelpCanvas.class);
		for (int page = 0; page < 3; page++) {
			Phone.until("the page is painted", () -> help.painted);
			help.keyPressed(Canvas.KEY_NUM5);
		}
		menu = Phone.await(MenuScreen.class);
		assertSame(game, menu.continueScreen);
		RankingCanvas ranking = Phone.open(menu, 5, RankingCanvas.class);
		Phone.until("the ranking is painted", () -> ranking.painted);
		ranking.keyPressed(Canvas.KEY_NUM5);
		menu = Phone.await(MenuScreen.class);
		assertSame(game, menu.continueScreen);
		assertEquals(5, menu.menuIndex);

		// a running game moves on from where it was, once its loop has made its last move
		game.mainThread.join(1000);
		int y = game.headLy;
		Phone.open(menu, 2, GameCanvas.class);
		assertSame(game, Phone.current());
		Phone.move(game);
		assertEquals(1, game.headL);
		assertEquals((y + 11) % 12, game.headLy);

		// a paused game comes back paused, its body in place; the pause image comes with the
		// loop's last move, so the key goes in between moves, not while one is painted
		Thread.sleep(100);
		Phone.steer(game, -8);
		Phone.until("the pause image shows", () -> Phone.pixel(64, 48) == PauseTest.PAUSE_IMAGE);
		int size = game.snakeChain.size();
		int[] cols = Arrays.copyOf(game.bodyX, size - 1);
		int[] rows = Arrays.copyOf(game.bodyY, size - 1);
		y = game.headLy;
		Phone.open(menu(game), 2, GameCanvas.class);
		Phone.until("the pause image shows", () -> Phone.pixel(64, 48) == PauseTest.PAUSE_IMAGE);
		assertTrue(game.paused);
		assertArrayEquals(cols, Arrays.copyOf(game.bodyX, size - 1));
		assertArrayEquals(rows, Arrays.copyOf(game.bodyY, size - 1));
		game.keyPressed(-8);
		Phone.move(game);
		assertEquals((y + 11) % 12, game.headLy);
	}
}
