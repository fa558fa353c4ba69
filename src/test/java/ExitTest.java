/*
 * Once the intro ends, the menu's Exit command must clear its game and leave the emulator without
 * this MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitEndsTheMidlet() {
		MenuScreen menu = Phone.start();
		Phone.until("the intro ends", () -> menu.inputEnabled);
		SpaceBall midlet = Phone.midlet;
		menu.commandAction(menu.exitCommand, menu);
		assertNull(menu.game);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
