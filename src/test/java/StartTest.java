/*
 * During the intro a key and OK leave the menu showing on row 0. Once input is enabled, row 1 is
 * chosen and -2 moves to row 2.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void theMenuIgnoresKeysDuringTheIntroThenSelectsRowOne() {
		MenuScreen menu = Phone.start();
		assertEquals("Exit", menu.exitCommand.getLabel());
		assertEquals("OK", menu.okCommand.getLabel());

		menu.keyPressed(Canvas.KEY_NUM8);
		menu.commandAction(menu.okCommand, menu);
		assertEquals(0, menu.menuIndex);
		assertSame(menu, Phone.current());

		Phone.until("the intro ends", () -> menu.inputEnabled);
		assertEquals(1, menu.menuIndex);
		menu.keyPressed(-2);
		assertEquals(2, menu.menuIndex);
	}
}
