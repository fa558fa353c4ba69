import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts SpaceBall as the phone does, in MicroEmulator in-process and headless, and drives its
 * screens with their own keys and commands. The emulator holds one MIDlet at a time, so each test
 * class runs in a JVM of its own.
 */
public class Phone {

	public interface Condition {
		boolean holds();
	}

	public static SpaceBall midlet;

	/** Starts the MIDlet and returns the menu it shows, still in its intro. */
	public static MenuScreen start() {
		Headless.main(new String[]{"--appclassloader", "system", "SpaceBall"});
		midlet = (SpaceBall) MIDletBridge.getCurrentMIDlet();
		return await(MenuScreen.class);
	}

	public static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits for the condition, polling; fails after twenty seconds. */
	public static void until(String what, Condition condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what);
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the current screen is of the type, and returns it. */
	@SuppressWarnings("unchecked")
	public static <T> T await(Class<T> type) {
		until("a " + type.getName() + " shows", () -> type.isInstance(current()));
		return (T) current();
	}

	/** Presses a menu key once the menu takes input again. */
	public static void menuKey(MenuScreen menu, int keyCode) {
		until("the menu takes a key", () -> menu.inputEnabled);
		menu.keyPressed(keyCode);
	}

	/** Moves the menu's box down to the row, chooses it with 5 and returns the screen it opens. */
	public static <T> T open(MenuScreen menu, int row, Class<T> type) {
		while (menu.menuIndex != row) {
			menuKey(menu, Canvas.KEY_NUM8);
		}
		menuKey(menu, Canvas.KEY_NUM5);
		return await(type);
	}

	/** Starts a game at the stage from the main menu's row 2, and waits for its countdown. */
	public static GameCanvas newGame(int stage) {
		MenuScreen menu = await(MenuScreen.class);
		while (menu.menuIndex != 2) {
			menuKey(menu, Canvas.KEY_NUM8);
		}
		while (menu.stageNumber != stage) {
			menuKey(menu, Canvas.KEY_NUM6);
		}
		return play(open(menu, 2, GameCanvas.class));
	}

	/** Waits until the game has loaded and its ready countdown is over, just before the first move. */
	public static GameCanvas play(GameCanvas game) {
		until("the countdown ends", () -> !game.loading && game.moveMode == 0);
		return game;
	}

	/** Presses a key in the game once it takes one (one turn a move). */
	public static void steer(GameCanvas game, int keyCode) {
		until("the game takes a key", () -> game.pressinterval);
		game.keyPressed(keyCode);
	}

	/** Waits for the head's next move. */
	public static void move(GameCanvas game) {
		int x = game.headL;
		int y = game.headLy;
		until("the head moves", () -> game.headL != x || game.headLy != y);
	}

	/**
	 * Puts the cell value (1 wall, 2..6 ball, 7 special ball) in front of the head, and waits
	 * until the head has taken that cell. Call it just after a move (move, or feed itself), so
	 * that the head eats nothing else on the way.
	 */
	public static void feed(GameCanvas game, int value) {
		int x = game.headL;
		int y = game.headLy;
		switch (game.direction) {
			case 1: y = y == 0 ? 11 : y - 1; break;
			case 2: x = x == 0 ? 15 : x - 1; break;
			case 5: x = x == 15 ? 0 : x + 1; break;
			default: y = y == 11 ? 0 : y + 1; break;
		}
		int fx = x;
		int fy = y;
		game.background[fy][fx] = value;
		// A wall stays in its cell, but the game lets go of its grid when the try ends.
		until("the head takes the cell", () -> {
			int[][] grid = game.background;
			return grid == null || grid[fy][fx] != value;
		});
	}

	/** The colour of a pixel on the phone's screen, at canvas coordinates. */
	public static int pixel(int x, int y) {
		Rectangle at = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayPaintable();
		BufferedImage screen = (BufferedImage) ((J2SEMutableImage) DeviceImpl.getEmulatorContext()
				.getDisplayComponent().getDisplayImage()).getImage();
		return screen.getRGB(at.x + x, at.y + y) & 0xFFFFFF;
	}
}
