/*
 * Drives the main menu with one MIDlet shared by the three tests, so each starts from the row the
 * last one left and ends back on the menu. Rows run 1 to 5 and stages 1 to 20, both wrapping at
 * the ends.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the pages it opens, each of which comes back to it. */
public class MenuTest {

	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void rowsWrapAndRowTwoChangesTheStage() {
		MenuScreen menu = Phone.await(MenuScreen.class);
		// NUM2 moves up a row, and -2 moves down a row, wrapping from 5 to 1.
		while (menu.menuIndex != 1) {
			Phone.menuKey(menu, Canvas.KEY_NUM2);
		}
		int[] down = {2, 3, 4, 5, 1};
		for (int row : down) {
			Phone.menuKey(menu, -2);
			assertEquals(row, menu.menuIndex);
		}
		Phone.menuKey(menu, Canvas.KEY_NUM2);
		assertEquals(5, menu.menuIndex);
		// NUM8 from row 5 wraps to row 1, where NUM6 is then tried.
		Phone.menuKey(menu, Canvas.KEY_NUM8);

		// left and right do nothing off row 2, and leave input on
		int stage = menu.stageNumber;
		Phone.menuKey(menu, Canvas.KEY_NUM6);
		assertEquals(stage, menu.stageNumber);
		assertTrue(menu.inputEnabled);

		Phone.menuKey(menu, -2);
		assertEquals(2, menu.menuIndex);
		while (menu.stageNumber != 1) {
			Phone.menuKey(menu, Canvas.KEY_NUM4);
		}
		// -3 lowers the stage, wrapping 1 to 20, and -4 raises it, wrapping 20 to 1, as NUM4 and
		// NUM6 do.
		Phone.menuKey(menu, -3);
		assertEquals(20, menu.stageNumber);
		Phone.menuKey(menu, -4);
		assertEquals(1, menu.stageNumber);
		Phone.menuKey(menu, Canvas.KEY_NUM6);
		assertEquals(2, menu.stageNumber);
	}

	@Test
	public void rowThreeShowsTheKeyPageUntilAKey() {
		HelpCanvas keys = Phone.open(Phone.await(MenuScreen.class), 3, HelpCanvas.class);
		assertEquals(1, keys.pageType);
		Phone.until("the page is painted", () -> keys.painted);
		keys.keyPressed(Canvas.KEY_NUM0);
		MenuScreen menu = Phone.await(MenuScreen.class);
		// No game was started in this JVM, so the menu has nothing to continue.
		assertNull(menu.continueScreen);
		assertEquals(3, menu.menuIndex);
	}

	@Test
	public void rowFourShowsThreeHelpPagesInTurn() {
		HelpCanvas help = Phone.open(Phone.await(MenuScreen.class), 4, HelpCanvas.class);
		Phone.until("the page is painted", () -> help.painted);
		assertEquals(2, help.pageType);
		help.commandAction(help.okCommand, help);
		assertEquals(3, help.pageType);
		help.keyPressed(Canvas.KEY_NUM5);
		assertEquals(4, help.pageType);
		assertSame(help, Phone.current());
		help.keyPressed(Canvas.KEY_NUM5);
		assertEquals(4, Phone.await(MenuScreen.class).menuIndex);
	}
}
