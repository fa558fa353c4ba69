/*
 * Pauses a stage 1 game with -8, then checks the pause image, a still head over 750 ms, body rows
 * kept through a system repaint, and that the same key resumes play.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {

	/**
	 * Colour sampled at (64, 48), also read by ContinueTest.
	 */
	static final int PAUSE_IMAGE = 0xE0E0E0;

	@Test
	public void backspacePausesWithThePauseImageAndResumes() throws InterruptedException {
		Phone.start();
		GameCanvas game = Phone.play(Phone.open(Phone.await(MenuScreen.class), 1, GameCanvas.class));
		Phone.steer(game, -8);
		assertTrue(game.paused);
		Phone.until("the pause image shows", () -> Phone.pixel(64, 48) == PAUSE_IMAGE);

		int x = game.headL;
		int y = game.headLy;
		int[] rows = game.bodyY.clone();
		Thread.sleep(750);
		assertEquals(x, game.headL);
		assertEquals(y, game.headLy);
		// a paint the system asks for leaves the body where it is
		game.repaint();
		game.serviceRepaints();
		assertArrayEquals(rows, game.bodyY);

		game.keyPressed(-8);
		assertFalse(game.paused);
		Phone.move(game);
		assertTrue(game.gaming);
	}
}
