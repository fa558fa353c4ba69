/*
 * Draws the game's main menu on a canvas, loads its images, and hands the display to the chosen
 * screen. The images load either at once in the constructor or on a background thread started by
 * the first paint, which shows a cycling loading picture meanwhile. Keys move a highlight box
 * among menu rows and change the stage number. Each move clears inputEnabled, and the next paint
 * sets it again, so keys act only once the change has been drawn. Choosing a row builds the next
 * screen, makes it current, and then drops all references held here.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mmpp.media.BackLight;
import mmpp.media.MediaPlayer;

/**
 *
 * Main menu screen.
 *
 */
public class MenuScreen extends Canvas implements Runnable,
			CommandListener {

	/**
	 * The MIDlet; it is passed to Display.getDisplay and to the next screens, and it is destroyed
	 * on Exit.
	 */
	public SpaceBall game;

	public Image mainImage;
	public Image menuBox;

	public Image startButton;
	public Image stageButton;
	public Image keyInfoButton;
	public Image helpButton;
	public Image rankButton;
	public Image quitButton;
	public Image continueButton;

	/**
	 * Digit pictures 0 to 9, indexed by digit value, used to draw the two-digit stage number.
	 */
	public Image[] numberImages = new Image[10];

	/**
	 * 0 is the intro state; 1 to 5 are the rows from top to bottom. With a continueScreen the rows
	 * run 2 to 5 only.
	 */
	public int menuIndex;
	/**
	 * Kept between 1 and 20 by the left and right keys, which wrap at both ends.
	 */
	public int stageNumber;

	public boolean showIntro;
	/**
	 * Gate for keys and commands. It is cleared by each move and each selection, and set again by
	 * paint once no intro is pending.
	 */
	public boolean inputEnabled = false;

	public MediaPlayer introPlayer;
	public MediaPlayer menuPlayer;
	public BackLight backLight;
	public Thread introThread;

	/**
	 * Three frames of the loading animation, used only on the deferred-load path.
	 */
	public Image[] loadingImages = new Image[3];
	public int loadingFrame = 0;
	/**
	 * fullLoad clears all three flags, so no loader thread starts and paint draws the menu at
	 * once.
	 */
	public boolean loading = true;
	public boolean firstPaint = true;
	public boolean firstRun = true;

	public Command exitCommand;
	public Command okCommand;

	/**
	 * A game in progress. When it is non-null, the start and stage rows give way to a single
	 * continue row in the row-2 slot.
	 */
	public GameCanvas continueScreen;

	/**
	 * Any exception during loading is swallowed, so an image that fails to load stays null.
	 */
	public MenuScreen(
				SpaceBall game,
				boolean showIntro,
				int menuIndex,
				int stageNumber,
				boolean fullLoad,
				GameCanvas continueScreen
			) {

		this.game = game;
		this.showIntro = showIntro;
		this.menuIndex = menuIndex;
		this.stageNumber = stageNumber;
		this.continueScreen = continueScreen;

		// The Exit and OK commands are added only once the menu images exist, so commands cannot
		// arrive before the menu can be drawn.
		setCommandListener(this);

		exitCommand = new Command("Exit", Command.EXIT, 1);
		okCommand = new Command("OK", Command.SCREEN, 1);

		try {
			if (fullLoad) {
				loading = false;
				firstPaint = false;
				firstRun = false;

				// load images
				mainImage = Image.createImage("/img/spballmain.png");
				menuBox = Image.createImage("/img/menubox.png");
				startButton = Image.createImage("/img/menustart.png");
				stageButton = Image.createImage("/img/menustage.png");
				keyInfoButton = Image.createImage("/img/menukeyinfo.png");
				helpButton = Image.createImage("/img/menuhelp.png");
				rankButton = Image.createImage("/img/menurank.png");

				for (int i = 0; i < 10; i++) {
					numberImages[i] = Image.createImage(
									"/img/number" + i + ".png");
				}
				quitButton = Image.createImage("/img/menuquit.png");

				if (continueScreen != null) {
					continueButton = Image.createImage("/img/menucontinue.png");
				}

				// add menu commands
				addCommand(exitCommand);
				addCommand(okCommand);
			} else {
				// Deferred path: only the loading frames load here, and loadAssets fetches the
				// rest later.
				for (int i = 0; i < 3; i++) {
					loadingImages[i] = Image.createImage(
									"/img/load" + i + ".png");
				}
			}

			// create media players and load the menu sound
			introPlayer = new MediaPlayer();
			// menu.mmf serves as the click sound, started on every move and selection.
			menuPlayer = new MediaPlayer();
			menuPlayer.setMediaLocation("/sound/menu.mmf");

			// backlight on
			BackLight.on(0);
		} catch (Exception e) {}
	}

	/**
	 * Runs on the thread started by the first paint. Between groups of loads, repaint plus
	 * serviceRepaints forces a paint at once, and each paint advances the loading frame, so the
	 * animation steps as loading proceeds.
	 */
	private void loadAssets () {

		try {
			mainImage = Image.createImage("/img/spballmain.png");
			repaint();
			serviceRepaints();

			menuBox = Image.createImage("/img/menubox.png");

			startButton = Image.createImage("/img/menustart.png");
			repaint();
			serviceRepaints();

			stageButton = Image.createImage("/img/menustage.png");
			keyInfoButton = Image.createImage("/img/menukeyinfo.png");
			repaint();
			serviceRepaints();

			helpButton = Image.createImage("/img/menuhelp.png");
			rankButton = Image.createImage("/img/menurank.png");
			repaint();
			serviceRepaints();

			for (int i = 0; i < 10; i++) {
				// Extra forced paints at digits 3, 6 and 9 keep the animation moving through the
				// ten digit loads.
				if (i == 3 || i == 6 || i == 9) {
					repaint();
					serviceRepaints();
				}
				numberImages[i] = Image.createImage(
								"/img/number" + i + ".png");
			}

			quitButton = Image.createImage("/img/menuquit.png");

			if (continueScreen != null) {
				continueButton = Image.createImage("/img/menucontinue.png");
			}
		} catch (Exception e) {}

		// Cleared even if a load failed, so the next paint switches from the animation to the
		// menu.
		loading = false;
		repaint();
		serviceRepaints();

		// add menu commands
		addCommand(exitCommand);
		addCommand(okCommand);
	}

	public void paint(Graphics g) {

		// The thread started here sees firstRun still true, so its run calls loadAssets and does
		// not act as the intro timer.
		if (firstPaint) {
			firstPaint = false;
			new Thread(this).start();
		}

		if (loading) {
			// draw background
			g.setColor(0, 0, 128);
			// The layout assumes a 128 by 128 screen, centred at 64, 64.
			g.fillRect(0, 0, 128, 128);

			// draw loading image
			g.drawImage(loadingImages[loadingFrame],
					64, 64, Graphics.VCENTER | Graphics.HCENTER);
			// The frame cycles 0, 1, 2, 0 with one step per paint, so the frame shown follows how
			// often loadAssets forces a repaint.
			switch (loadingFrame) {
				case 0:
					loadingFrame = 1;
					break;
				case 1:
					loadingFrame = 2;
					break;
				case 2:
					loadingFrame = 0;
					break;
			}
		} else {
			// draw background
			g.drawImage(mainImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			// menuIndex 0 is the intro state. With showIntro set, the intro sound plays and a
			// timer thread moves to row 1 after 2 s. Without it, the menu moves to row 1 at once and
			// asks for the paint that draws it.
			if (menuIndex == 0) {
				if (showIntro) {
					try {
						introPlayer.setMediaLocation("/sound/intro.mmf");
						introPlayer.start();
					} catch (Exception e) {}
					introThread = new Thread(this);
					introThread.start();
				} else {
					menuIndex++;
					repaint();
				}
			} else {
				// add the quit button
				g.drawImage(quitButton,
						97, 114, Graphics.TOP | Graphics.LEFT);

				// draw the menu
				if (continueScreen == null) {
					// draw the selection box
					switch (menuIndex) {
						// The box centre is 24 plus 16 times the row: row 1 gives y 40 and row 5
						// gives y 104, matching the button positions below.
						case 1:
							g.drawImage(menuBox, 64, 40,
									Graphics.VCENTER | Graphics.HCENTER);
							break;
						case 2:
							g.drawImage(menuBox, 64, 56,
									Graphics.VCENTER | Graphics.HCENTER);
							break;
						case 3:
							g.drawImage(menuBox, 64, 72,
									Graphics.VCENTER | Graphics.HCENTER);
							break;
						case 4:
							g.drawImage(menuBox, 64, 88,
									Graphics.VCENTER | Graphics.HCENTER);
							break;
						case 5:
							g.drawImage(menuBox, 64, 104,
									Graphics.VCENTER | Graphics.HCENTER);
							break;
					}

					// add the start game button
					g.drawImage(startButton, 64, 40,
							Graphics.VCENTER | Graphics.HCENTER);

					// add the stage select button and stage number
					g.drawImage(stageButton, 54, 56,
							Graphics.VCENTER | Graphics.HCENTER);

					// The stage is drawn as two digits at x 76 and 86. For example, 7 gives
					// "0","7", 15 gives "1","5" through stageNumber minus 10, and 20 gives
					// "2","0".
					switch (stageNumber) {
						case 10:
							g.drawImage(numberImages[1], 76, 56,
									Graphics.VCENTER | Graphics.HCENTER);
							g.drawImage(numberImages[0], 86, 56,
									Graphics.VCENTER | Graphics.HCENTER);
							break;
						case 20:
							g.drawImage(numberImages[2], 76, 56,
									Graphics.VCENTER | Graphics.HCENTER);
							g.drawImage(numberImages[0], 86, 56,
									Graphics.VCENTER | Graphics.HCENTER);
							break;
						default:
							if (stageNumber < 10) {
								g.drawImage(numberImages[0], 76, 56,
										Graphics.VCENTER | Graphics.HCENTER);
								g.drawImage(numberImages[stageNumber],
										86, 56,
										Graphics.VCENTER | Graphics.HCENTER);
							} else {
								g.drawImage(numberImages[1], 76, 56,
										Graphics.VCENTER | Graphics.HCENTER);
								g.drawImage(numberImages[stageNumber - 10],
										86, 56,
										Graphics.VCENTER | Graphics.HCENTER);
							}
							break;
					}
				} else {
					// draw the selection box
					switch (menuIndex) {
						// Continue mode has no row 1, so the box starts at the row-2 slot, where
						// the continue button sits.
						case 2:
							g.drawImage(menuBox, 64, 56,
									Graphics.VCENTER | Graphics.HCENTER);
							break;
						case 3:
							g.drawImage(menuBox, 64, 72,
									Graphics.VCENTER | Graphics.HCENTER);
							break;
						case 4:
							g.drawImage(menuBox, 64, 88,
									Graphics.VCENTER | Graphics.HCENTER);
							break;
						case 5:
							g.drawImage(menuBox, 64, 104,
									Graphics.VCENTER | Graphics.HCENTER);
							break;
					}

					// add the continue button
					g.drawImage(continueButton, 64, 56,
							Graphics.VCENTER | Graphics.HCENTER);
				}

				// add the key info button
				g.drawImage(keyInfoButton, 64, 72,
						Graphics.VCENTER | Graphics.HCENTER);

				// add the help button
				g.drawImage(helpButton, 64, 88,
						Graphics.VCENTER | Graphics.HCENTER);

				// add the ranking button
				g.drawImage(rankButton, 64, 104,
						Graphics.VCENTER | Graphics.HCENTER);
			}

			// While the intro timer runs, input stays off. run clears showIntro after 2 s, and the
			// repaint it asks for turns input back on.
			if (!showIntro) {
				inputEnabled = true;
			}
		}
	}

	/**
	 * Rows 1 and 2 both start a GameCanvas at the current stageNumber. Rows 3 and 4 open a
	 * HelpCanvas with 1 or 2, and row 5 opens a RankingCanvas. Each new screen is built and made
	 * current before releaseImages, because releaseImages nulls game.
	 */
	private void openSelectedScreen () {
		Display display;

		inputEnabled = false;
		menuPlayer.start();
		switch (menuIndex) {
			case 1:
				inputEnabled = false;
				GameCanvas gameScreen = new GameCanvas(game,
									stageNumber,
									3,
									0);
				display = Display.getDisplay(game);
				display.setCurrent(gameScreen);
				releaseImages();
				gameScreen = null;
				display = null;
				System.gc();
				break;

			case 2:
				inputEnabled = false;
				gameScreen = new GameCanvas(game,
						stageNumber,
						3,
						0);
				display = Display.getDisplay(game);
				display.setCurrent(gameScreen);
				releaseImages();
				gameScreen = null;
				display = null;
				System.gc();
				break;

			case 3:
				inputEnabled = false;
				HelpCanvas helpCanvas = new HelpCanvas(game,
						1,
						menuIndex,
						stageNumber,
						null);
				display = Display.getDisplay(game);
				display.setCurrent(helpCanvas);
				releaseImages();
				helpCanvas = null;
				display = null;
				System.gc();
				break;

			case 4:
				inputEnabled = false;
				helpCanvas = new HelpCanvas(game,
						2,
						menuIndex,
						stageNumber,
						null);
				display = Display.getDisplay(game);
				display.setCurrent(helpCanvas);
				releaseImages();
				helpCanvas = null;
				display = null;
				System.gc();
				break;

			case 5:
				inputEnabled = false;
				RankingCanvas rankingCanvas = new RankingCanvas(game,
						0,
						menuIndex,
						stageNumber,
						null);
				display = Display.getDisplay(game);
				display.setCurrent(rankingCanvas);
				releaseImages();
				rankingCanvas = null;
				display = null;
				System.gc();
				break;
		}
	}

	/**
	 * Row 2 resumes the stored game. Rows 3 to 5 pass continueScreen on to help or ranking so the
	 * game in progress is carried along. Those screens are built before releaseImages nulls
	 * continueScreen.
	 */
	private void openContinueScreen () {
		Display display;

		inputEnabled = false;
		menuPlayer.start();
		switch (menuIndex) {
			case 2:
				inputEnabled = false;
				display = Display.getDisplay(game);
				display.setCurrent(continueScreen);
				// A paused game stays paused until its own pause key. A game that was not paused
				// gets its thread restarted.
				if (!continueScreen.paused) {
					// gaming is set before the new thread starts so that the thread's loop sees
					// the game as running.
					continueScreen.gaming = true;
					continueScreen.mainThread = new Thread(continueScreen);
					continueScreen.mainThread.start();
				}
				display = null;
				releaseImages();
				continueScreen = null;
				System.gc();
				break;

			case 3:
				inputEnabled = false;
				HelpCanvas helpCanvas = new HelpCanvas(game,
						1,
						menuIndex,
						stageNumber,
						continueScreen);
				display = Display.getDisplay(game);
				display.setCurrent(helpCanvas);
				releaseImages();
				helpCanvas = null;
				display = null;
				System.gc();
				break;

			case 4:
				inputEnabled = false;
				helpCanvas = new HelpCanvas(game,
						2,
						menuIndex,
						stageNumber,
						continueScreen);
				display = Display.getDisplay(game);
				display.setCurrent(helpCanvas);
				releaseImages();
				helpCanvas = null;
				display = null;
				System.gc();
				break;

			case 5:
				inputEnabled = false;
				RankingCanvas rankingCanvas = new RankingCanvas(game,
						0,
						menuIndex,
						stageNumber,
						continueScreen);
				display = Display.getDisplay(game);
				display.setCurrent(rankingCanvas);
				releaseImages();
				rankingCanvas = null;
				display = null;
				System.gc();
				break;
		}
	}

	/**
	 * Commands are ignored while inputEnabled is false, which also covers the time before loading
	 * finishes and the intro. OK takes the same path as the select key.
	 */
	public void commandAction (Command c, Displayable s) {
		if (inputEnabled) {
			if (c == exitCommand) {
				// destroyApp runs before notifyDestroyed so the MIDlet can clean up before the
				// platform is told it has ended.
				game.destroyApp(false);
				game.notifyDestroyed();
				releaseImages();
				game = null;
				System.gc();
			} else if (c == okCommand) {
				if (continueScreen == null) {
					openSelectedScreen();
				} else {
					openContinueScreen();
				}
			}
		}
	}

	/**
	 * Nulls every reference the canvas holds, including game, the players and continueScreen, so
	 * the System.gc calls that follow can reclaim them. Callers use it only after another screen
	 * has become current.
	 */
	private void releaseImages () {
		game = null;
		mainImage = null;
		startButton = null;
		stageButton = null;
		keyInfoButton = null;
		rankButton = null;
		helpButton = null;
		menuBox = null;
		numberImages = null;
		introPlayer = null;
		menuPlayer = null;
		backLight = null;
		quitButton = null;
		continueButton = null;
		introThread = null;
		loadingImages = null;
		exitCommand = null;
		okCommand = null;
		continueScreen = null;
	}

	/**
	 * Serves two kinds of threads, told apart by firstRun. The first, started from paint, loads
	 * the assets; a later one, started for the intro, waits 2 s and then moves to row 1.
	 */
	public void run () {
		try {
			if (firstRun) {
				firstRun = false;
				loadAssets();
			} else {
				Thread.sleep(2000L);
				menuIndex = 1;
				showIntro = false;
				// A full-screen repaint draws row 1, and in that paint input is re-enabled because
				// showIntro is now false.
				repaint(0, 0, 128, 128);
			}
		} catch (Exception e) {}
	}

	/**
	 * Each key is matched by game action or by number key. In the normal menu, DOWN from row 5
	 * wraps to 1 and UP from row 1 wraps to 5. In continue mode the wrap is between 5 and 2.
	 */
	public void keyPressed(int keyCode) {
		if (inputEnabled) {
			int gameAction = getGameAction(keyCode);

			if (continueScreen == null) {
				if (gameAction == Canvas.DOWN || keyCode == KEY_NUM8) {
					inputEnabled = false;
					if (menuIndex != 5) {
						menuIndex++;
					} else {
						menuIndex = 1;
					}
					menuPlayer.start();
					repaint();
				} else if (gameAction == Canvas.UP || keyCode == KEY_NUM2) {
					inputEnabled = false;
					if (menuIndex != 1) {
						menuIndex--;
					} else {
						menuIndex = 5;
					}
					menuPlayer.start();
					repaint();
				} else if (gameAction == Canvas.RIGHT || keyCode == KEY_NUM6) {
					// Left and right change the stage only while the stage row (2) is highlighted.
					// Other rows ignore these keys and leave input enabled.
					if (menuIndex == 2) {
						inputEnabled = false;
						if (stageNumber != 20) {
							stageNumber++;
						} else {
							stageNumber = 1;
						}
						menuPlayer.start();
						repaint();
					}
				} else if (gameAction == Canvas.LEFT || keyCode == KEY_NUM4) {
					if (menuIndex == 2) {
						inputEnabled = false;
						if (stageNumber != 1) {
							stageNumber--;
						} else {
							stageNumber = 20;
						}
						menuPlayer.start();
						repaint();
					}
				} else if (keyCode == KEY_NUM5 || keyCode == -5) {
					openSelectedScreen();
				}
			} else {
				if (gameAction == Canvas.DOWN || keyCode == KEY_NUM8) {
					inputEnabled = false;
					if (menuIndex != 5) {
						menuIndex++;
					} else {
						menuIndex = 2;
					}
					menuPlayer.start();
					repaint();
				} else if (gameAction == Canvas.UP || keyCode == KEY_NUM2) {
					inputEnabled = false;
					if (menuIndex != 2) {
						menuIndex--;
					} else {
						menuIndex = 5;
					}
					menuPlayer.start();
					repaint();
				} else if (keyCode == KEY_NUM5 || keyCode == -5) {
					openContinueScreen();
				}
			}
		}
	}
}
