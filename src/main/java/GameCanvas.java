/*
 * Runs one stage of a snake game on a 128 by 128 MIDP canvas: the snake moves over a 16 by 12 grid
 * of 8-pixel cells, eats balls of five kinds and must eat the stage's quota of balls before the
 * timer runs out, without ending longer than the stage allows. The first paint starts a thread
 * that loads images and sounds, builds the grid through LevelGenerator, scatters the balls and
 * then starts the tick thread. Each 250 ms tick moves the snake, resolves the cell the head enters
 * and repaints. The grid in background, ballInfo, snakeChain and bodyX/bodyY are shared by the
 * move code, the eating rules and paint. Each win or loss hands a new ResultCanvas the stage,
 * lives, a code and the score, then nulls this canvas's fields.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mmpp.media.BackLight;
import mmpp.media.MediaPlayer;
import mmpp.media.Vibration;

/**
 * Acts as the Runnable for both the asset-loading thread and the tick-loop threads, and as the
 * listener for its own Menu command.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
    public SpaceBall midlet;
    public Random r;
    /**
     * Indexed by ball type 0..4; snakeChain holds these same Image objects, and eatBall and
     * convertBalls tell ball types apart by reference comparison against this array.
     */
    public Image[] ball = new Image[5];
    public Image[] stateImages = new Image[6];
    public Image[] tile = new Image[5];
    /**
     * Indexed by prepareStart % 3 during the countdown before the snake moves.
     */
    public Image[] ready = new Image[3];
    public Image upHead;
    public Image leftHead;
    public Image rightHead;
    public Image downHead;
    public Image fullHeart;
    public Image emptyHeart;
    public Image playInterface;
    public Image wallBlock;
    public Image stageImg;
    public Image scoreImg;
    public Image lengthImg;
    public Image timeImg;
    public Image specialBallImg;
    public Image pauseOverlay;
    public Image buffer;
    /**
     * Element 0 is the current head image, the rest are ball images in the order eaten; its size,
     * head included, is the snake length shown in the HUD and checked against requiredLength.
     */
    public Vector snakeChain;
    public Thread mainThread;
    public Graphics offScreen;
    public Font font;
    public int stage;
    public int lives;
    public int score;
    public int currentLength = 0;
    /**
     * Pixel origins of each column and row, filled with 8 * i by loadAssets, so column 15 starts
     * at x 120 and row 11 at y 88.
     */
    public int[] columnX = new int[16];
    public int[] rowY = new int[12];
    /**
     * Per-stage tables read at stage - 1 for stages 1..20: timer length in count steps, balls
     * still to eat (decremented in place by eatBall), and the longest snake allowed when the last
     * ball is eaten.
     */
    public int[] stageTime = new int[]{105, 105, 99, 99, 93, 93, 87, 87, 81, 81, 75, 75, 69, 69, 66, 66, 60, 60, 57, 57};
    public int[] stageBalls = new int[]{15, 16, 17, 17, 18, 18, 19, 19, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
    public int[] requiredLength = new int[]{15, 15, 15, 15, 14, 14, 13, 13, 12, 12, 11, 11, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * Row 0 holds x and row 1 holds y for stateImages 0..5 as drawStates places them.
     */
    public int[][] positions = new int[][]{{4, 6, 14, 22, 28, 32}, {110, 103, 101, 101, 103, 111}};
    /**
     * Head column and row; the start at (1, 7) with the body drawn in rows 8 to 10 is why
     * placeBalls keeps column 1, rows 7 to 10 free.
     */
    public int headL = 1;
    public int headLy = 7;
    /**
     * prepareStart counts down the ready ticks before moving; preCount counts ticks until the next
     * count step, starting at 3 and then cycling 2, 1, 0.
     */
    public int prepareStart = 6;
    public int preCount = 3;
    /**
     * 1 draws the fixed starting pose, 0 draws the snake from bodyX/bodyY; drawBalls switches to 0
     * once prepareStart reaches 0.
     */
    public int moveMode = 1;
    /**
     * Holds a Canvas game-action constant; keyPressed changes it and moveSnake reads it.
     */
    public int direction;
    // highest column and row index of the playfield grid
    public int lastColumn = 15;
    public int lastRow = 11;
    /**
     * Slot k holds the cell of snakeChain element k + 1; slot 0 is the cell the head has just
     * left.
     */
    public int[] bodyX = new int[24];
    public int[] bodyY = new int[24];
    /**
     * These hold the same numbers as MIDP's Canvas.UP (1), LEFT (2), RIGHT (5) and DOWN (6), with
     * 3 and 4 in between.
     */
    public final int U = 1;
    public final int L = 2;
    public final int N = 3;
    public final int P = 4;
    public final int R = 5;
    public final int D = 6;
    /**
     * Timer steps of the stage; once play starts it rises by one every third tick.
     */
    public int count;
    /**
     * Keeps the tick loop in run going; cleared on pause, on the Menu command and at every win or
     * loss.
     */
    public boolean gaming = true;
    /**
     * Set after each tick's repaint and cleared by the first key keyPressed handles, so at most
     * one turn is taken per move.
     */
    public boolean pressinterval = false;
    public boolean paused = false;
    /**
     * One row per ball placed: active flag, type 0..4, column, row. bonusBallInfo uses the same
     * layout, with type 0..3 choosing the effect in eatBall.
     */
    public int[][] ballInfo;
    // grid cells: 0 empty, 1 wall, 2..6 ball of type (value - 2), 7 special ball
    public int[][] background;
    public int[] bonusBallInfo = new int[]{0, 0, 0, 0};
    public MediaPlayer startSound;
    public MediaPlayer removeSound;
    public MediaPlayer dangerSound;
    public MediaPlayer eatSound;
    public Vibration vib;
    public BackLight backLight;
    public Image[] loadingImages;
    public int loadingFrame;
    public boolean loading;
    public boolean firstPaint;
    public boolean firstRun;
    public Command command;

    /**
     * Loads only the three loading-screen frames; if one fails, the catch leaves it and any later
     * frame null. The MediaPlayers are created here but get their sound files in loadAssets. stage
     * must be 1 to 20, since every per-stage table is read at stage - 1.
     */
    public GameCanvas(SpaceBall midlet, int stage, int lives, int score) {
        this.loadingImages = new Image[3];
        this.loadingFrame = 0;
        this.loading = true;
        this.firstPaint = true;
        this.firstRun = true;
        this.midlet = midlet;
        this.stage = stage;
        this.lives = lives;
        this.score = score;

        int i;
        try {
            for (i = 0; i < 3; ++i) {
                this.loadingImages[i] = Image.createImage("/img/load" + i + ".png");
            }
        } catch (Exception e) {
        }

        this.setCommandListener(this);
        this.command = new Command("Menu", Command.SCREEN, 1);
        this.startSound = new MediaPlayer();
        this.removeSound = new MediaPlayer();
        this.dangerSound = new MediaPlayer();
        this.eatSound = new MediaPlayer();
        BackLight.on(0);
    }

    /**
     * Runs on the thread that the first paint starts. The repaint and serviceRepaints pairs
     * between image groups let paint step the loading animation while loading is true. Any failed
     * load leaves the try, so the remaining images and sounds are skipped, while the grid setup
     * below still runs. Starting mainThread comes last because the tick loop reads everything
     * built here.
     */
    private void loadAssets() {
        try {
            int i = 0;

            // Loads ball and tile images 0..4 one per pass; when i reaches 5 the branch loads the
            // rest and breaks out.
            while (true) {
                if (i >= 5) {
                    for (i = 0; i < 6; ++i) {
                        if (i == 3) {
                            this.repaint();
                            this.serviceRepaints();
                        }

                        this.stateImages[i] = Image.createImage("/img/state" + i + ".png");
                    }

                    this.repaint();
                    this.serviceRepaints();

                    for (i = 0; i < 3; ++i) {
                        if (i == 2) {
                            this.repaint();
                            this.serviceRepaints();
                        }

                        this.ready[i] = Image.createImage("/img/ready" + i + ".png");
                    }

                    this.wallBlock = Image.createImage("/img/wallblock.png");
                    this.repaint();
                    this.serviceRepaints();
                    this.upHead = Image.createImage("/img/headup.png");
                    this.leftHead = Image.createImage("/img/headleft.png");
                    this.repaint();
                    this.serviceRepaints();
                    this.rightHead = Image.createImage("/img/headright.png");
                    this.downHead = Image.createImage("/img/headdown.png");
                    this.repaint();
                    this.serviceRepaints();
                    this.fullHeart = Image.createImage("/img/heart_live.png");
                    this.emptyHeart = Image.createImage("/img/heart_dead.png");
                    this.repaint();
                    this.serviceRepaints();
                    this.playInterface = Image.createImage("/img/interfacewin.png");
                    this.lengthImg = Image.createImage("/img/length_img.png");
                    this.repaint();
                    this.serviceRepaints();
                    this.scoreImg = Image.createImage("/img/score_img.png");
                    this.stageImg = Image.createImage("/img/stage_img.png");
                    this.repaint();
                    this.serviceRepaints();
                    this.timeImg = Image.createImage("/img/timewindow1.png");
                    this.specialBallImg = Image.createImage("/img/img_specialball.png");
                    this.repaint();
                    this.serviceRepaints();
                    this.pauseOverlay = Image.createImage("/img/pause.png");
                    this.buffer = Image.createImage(128, 128);
                    this.repaint();
                    this.serviceRepaints();
                    this.startSound.setMediaLocation("/sound/start.mmf");
                    this.removeSound.setMediaLocation("/sound/ballremove.mmf");
                    this.dangerSound.setMediaLocation("/sound/danger.mmf");
                    this.eatSound.setMediaLocation("/sound/eatball.mmf");
                    break;
                }

                this.ball[i] = Image.createImage("/img/ball" + i + ".png");
                this.tile[i] = Image.createImage("/img/tile" + i + ".png");
                this.repaint();
                this.serviceRepaints();
                ++i;
            }
        } catch (Exception e) {
        }

        // One row per ball the stage still has to eat, 15 for stage 1; the row count stays fixed
        // while stageBalls later drops.
        this.ballInfo = new int[this.stageBalls[this.stage - 1]][4];
        this.snakeChain = new Vector();

        int i;
        for (i = 0; i < 24; ++i) {
            this.bodyX[i] = 0;
            this.bodyY[i] = 0;
        }

        // Walls come from LevelGenerator before placeBalls runs, so balls land only on cells the
        // level left at 0.
        this.background = (new LevelGenerator()).generate(this.stage);

        for (i = 0; i < 16; ++i) {
            this.columnX[i] = 8 * i;
        }

        for (i = 0; i < 12; ++i) {
            this.rowY[i] = 8 * i;
        }

        // Head plus three ball[0] segments, the four images that moveMode 1 draws in the starting
        // pose.
        this.snakeChain.addElement(this.upHead);
        this.snakeChain.addElement(this.ball[0]);
        this.snakeChain.addElement(this.ball[0]);
        this.snakeChain.addElement(this.ball[0]);
        this.r = new Random();

        this.placeBalls();
        this.offScreen = this.buffer.getGraphics();

        // Eight by six tiles of 16 px cover the 128 by 96 playfield; the tile is chosen by stage %
        // 5, so stage 5 uses tile0 and stage 6 uses tile1.
        for (i = 0; i < 6; ++i) {
            for (int j = 0; j < 8; ++j) {
                this.offScreen.drawImage(this.tile[this.stage % 5], 16 * j, 16 * i, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The HUD frame is drawn into the buffer once, at y 96 and below; paint draws only the
        // changing text, hearts and state images over it.
        this.offScreen.drawImage(this.playInterface, 0, 96, Graphics.TOP | Graphics.LEFT);
        this.offScreen.drawImage(this.timeImg, 2, 99, Graphics.TOP | Graphics.LEFT);
        this.offScreen.drawImage(this.scoreImg, 42, 101, Graphics.TOP | Graphics.LEFT);
        this.offScreen.drawImage(this.stageImg, 42, 113, Graphics.TOP | Graphics.LEFT);
        this.offScreen.drawImage(this.lengthImg, 99, 99, Graphics.TOP | Graphics.LEFT);
        // Wall cells are drawn into the buffer once, so paint never redraws them; stage 1 skips
        // this step.
        if (this.stage != 1) {
            for (i = 0; i < 12; ++i) {
                for (int j = 0; j < 16; ++j) {
                    if (this.background[i][j] == 1) {
                        this.offScreen.drawImage(this.wallBlock, this.columnX[j], this.rowY[i], Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        // Presets body slots 1 to 3 to the cells below the starting head.
        this.bodyX[1] = this.headL;
        this.bodyY[1] = this.headLy + 1;
        this.bodyX[2] = this.headL;
        this.bodyY[2] = this.headLy + 2;
        this.bodyX[3] = this.headL;
        this.bodyY[3] = this.headLy + 3;
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // paint shows the game view only once loading is false; the Menu command, the tick thread
        // and the start sound follow.
        this.loading = false;
        this.repaint();
        this.serviceRepaints();
        this.addCommand(this.command);
        this.mainThread = new Thread(this);
        this.mainThread.start();
        this.startSound.start();
    }

    /**
     * Fills ballInfo rows 0 to stageBalls[stage - 1] - 1 with random free cells. A rejected pick
     * decrements i so the same row is tried again, and the loop ends only when every row has a
     * cell. Math.abs of the remainder gives 0..15 and 0..11, since Java's % keeps the sign of
     * nextInt. The grid stores type + 2, so type 0 becomes cell value 2.
     */
    private void placeBalls() {
        for (int i = 0; i < this.stageBalls[this.stage - 1]; ++i) {
            int xrand = Math.abs(this.r.nextInt() % 16);
            int yrand = Math.abs(this.r.nextInt() % 12);
            int ballrand = Math.abs(this.r.nextInt() % 5);
            // keep the cells of the starting snake free
            if (this.background[yrand][xrand] == 0 && (xrand != 1 || yrand != 7 && yrand != 8 && yrand != 9 && yrand != 10)) {
                this.ballInfo[i][0] = 1;
                this.ballInfo[i][1] = ballrand;
                this.ballInfo[i][2] = xrand;
                this.ballInfo[i][3] = yrand;
                this.background[yrand][xrand] = ballrand + 2;
            } else {
                --i;
            }
        }

    }

    public void paint(Graphics g) {
        // Assets are loaded on the first paint, from a thread of their own. run() sends only that
        // first thread to loadAssets, because firstRun is still true.
        if (this.firstPaint) {
            this.firstPaint = false;
            (new Thread(this)).start();
        }

        if (this.loading) {
            g.setColor(0, 0, 128);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(this.loadingImages[this.loadingFrame], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
            // Each paint while loading steps the frame 0, 1, 2 and back to 0, so every
            // serviceRepaints call in loadAssets shows the next frame.
            switch (this.loadingFrame) {
                case 0:
                    this.loadingFrame = 1;
                    break;
                case 1:
                    this.loadingFrame = 2;
                    break;
                case 2:
                    this.loadingFrame = 0;
                    break;
            }
        } else {
            // The buffer already holds tiles, walls and the HUD frame; the pause overlay is drawn
            // last so it sits above the snake.
            g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.drawStates(g);
            this.drawHud(g);
            this.drawLives(g);
            this.drawBalls(g);
            if (this.paused) {
                g.drawImage(this.pauseOverlay, 64, 48, Graphics.VCENTER | Graphics.HCENTER);
            }

        }
    }

    /**
     * Splits the stage time into sevenths by integer division, and each seventh passed adds one
     * more image. Stage 1: 105 / 7 = 15, so count 0..14 shows none, 15..29 shows image 0 and
     * 90..104 shows all six. Stage 5: 93 / 7 = 13, so all six show from 78 to 92.
     */
    private void drawStates(Graphics g) {
        if (this.count < this.stageTime[this.stage - 1] / 7) {
            // no state image yet
        } else if (this.count < this.stageTime[this.stage - 1] / 7 * 2) {
            g.drawImage(this.stateImages[0], this.positions[0][0], this.positions[1][0], Graphics.TOP | Graphics.LEFT);
        } else if (this.count < this.stageTime[this.stage - 1] / 7 * 3) {
            g.drawImage(this.stateImages[0], this.positions[0][0], this.positions[1][0], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[1], this.positions[0][1], this.positions[1][1], Graphics.TOP | Graphics.LEFT);
        } else if (this.count < this.stageTime[this.stage - 1] / 7 * 4) {
            g.drawImage(this.stateImages[0], this.positions[0][0], this.positions[1][0], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[1], this.positions[0][1], this.positions[1][1], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[2], this.positions[0][2], this.positions[1][2], Graphics.TOP | Graphics.LEFT);
        } else if (this.count < this.stageTime[this.stage - 1] / 7 * 5) {
            g.drawImage(this.stateImages[0], this.positions[0][0], this.positions[1][0], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[1], this.positions[0][1], this.positions[1][1], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[2], this.positions[0][2], this.positions[1][2], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[3], this.positions[0][3], this.positions[1][3], Graphics.TOP | Graphics.LEFT);
        } else if (this.count < this.stageTime[this.stage - 1] / 7 * 6) {
            g.drawImage(this.stateImages[0], this.positions[0][0], this.positions[1][0], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[1], this.positions[0][1], this.positions[1][1], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[2], this.positions[0][2], this.positions[1][2], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[3], this.positions[0][3], this.positions[1][3], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[4], this.positions[0][4], this.positions[1][4], Graphics.TOP | Graphics.LEFT);
        } else if (this.count < this.stageTime[this.stage - 1]) {
            g.drawImage(this.stateImages[0], this.positions[0][0], this.positions[1][0], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[1], this.positions[0][1], this.positions[1][1], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[2], this.positions[0][2], this.positions[1][2], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[3], this.positions[0][3], this.positions[1][3], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[4], this.positions[0][4], this.positions[1][4], Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.stateImages[5], this.positions[0][5], this.positions[1][5], Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Pads the score to four digits for 0..999, so 42 becomes "0042", while 1000 and above are
     * drawn as they are. The length counts the head and is padded to two digits; it turns red once
     * it exceeds requiredLength, the same test goToNextStage applies when the last ball is eaten.
     */
    private void drawHud(Graphics g) {
        g.setColor(255, 255, 255);
        g.setFont(this.font);
        String scoreTxt = Integer.toString(this.score);
        if (this.score >= 100 && this.score < 1000) {
            scoreTxt = '0' + scoreTxt;
        } else if (this.score >= 10 && this.score < 100) {
            scoreTxt = "00" + scoreTxt;
        } else if (this.score >= 0 && this.score < 10) {
            scoreTxt = "000" + scoreTxt;
        }

        g.drawString(scoreTxt, 68, 97, Graphics.TOP | Graphics.LEFT);
        String stageTxt = Integer.toString(this.stage);
        g.drawString(stageTxt, 70, 111, Graphics.TOP | Graphics.LEFT);
        if (this.snakeChain.size() > this.requiredLength[this.stage - 1]) {
            g.setColor(255, 0, 0);
        }

        this.currentLength = this.snakeChain.size();
        String lengthTxt = Integer.toString(this.currentLength);
        if (this.currentLength < 10) {
            lengthTxt = '0' + lengthTxt;
        }

        g.drawString(lengthTxt, 110, 97, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Full hearts run right from x 97 in steps of 9; empty hearts are right-anchored from x 124
     * leftward. With lives 1, one full heart starts at 97 and two empty hearts end at 124 and 115.
     */
    private void drawLives(Graphics g) {
        int i;
        for (i = 0; i < this.lives; ++i) {
            g.drawImage(this.fullHeart, 97 + 9 * i, 115, Graphics.TOP | Graphics.LEFT);
        }

        for (i = 0; i < 3 - this.lives; ++i) {
            g.drawImage(this.emptyHeart, 124 - 9 * i, 115, Graphics.TOP | Graphics.RIGHT);
        }

    }

    /**
     * Active balls are drawn at their cell's pixel origin. The special ball is drawn only while
     * preCount is 1, which holds for one tick in three, so it flashes.
     */
    private void drawBalls(Graphics g) {
        int length = this.ballInfo.length;
        int i;
        for (i = 0; i < length; ++i) {
            if (this.ballInfo[i][0] == 1) {
                g.drawImage(this.ball[this.ballInfo[i][1]], this.columnX[this.ballInfo[i][2]], this.rowY[this.ballInfo[i][3]], Graphics.TOP | Graphics.LEFT);
            }
        }

        if (this.bonusBallInfo[0] == 1 && this.preCount == 1) {
            g.drawImage(this.specialBallImg, this.columnX[this.bonusBallInfo[2]], this.rowY[this.bonusBallInfo[3]], Graphics.TOP | Graphics.LEFT);
        }

        // The head is drawn one pixel left when moving vertically and one pixel up when moving
        // horizontally; body element i is drawn at slot i - 1.
        if (this.moveMode == 0) {
            switch (this.direction) {
                case Canvas.UP:
                    g.drawImage((Image) this.snakeChain.elementAt(0), this.columnX[this.headL] - 1, this.rowY[this.headLy], Graphics.TOP | Graphics.LEFT);
                    break;
                case Canvas.LEFT:
                    g.drawImage((Image) this.snakeChain.elementAt(0), this.columnX[this.headL], this.rowY[this.headLy] - 1, Graphics.TOP | Graphics.LEFT);
                    break;
                case Canvas.RIGHT:
                    g.drawImage((Image) this.snakeChain.elementAt(0), this.columnX[this.headL], this.rowY[this.headLy] - 1, Graphics.TOP | Graphics.LEFT);
                    break;
                case Canvas.DOWN:
                    g.drawImage((Image) this.snakeChain.elementAt(0), this.columnX[this.headL] - 1, this.rowY[this.headLy], Graphics.TOP | Graphics.LEFT);
            }

            int size = this.snakeChain.size();

            for (i = 1; i < size; ++i) {
                g.drawImage((Image) this.snakeChain.elementAt(i), this.columnX[this.bodyX[i - 1]], this.rowY[this.bodyY[i - 1]], Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.moveMode == 1) {
            g.drawImage((Image) this.snakeChain.elementAt(0), this.columnX[this.headL] - 1, this.rowY[this.headLy], Graphics.TOP | Graphics.LEFT);
            g.drawImage((Image) this.snakeChain.elementAt(1), this.columnX[this.headL], this.rowY[this.headLy + 1], Graphics.TOP | Graphics.LEFT);
            g.drawImage((Image) this.snakeChain.elementAt(2), this.columnX[this.headL], this.rowY[this.headLy + 2], Graphics.TOP | Graphics.LEFT);
            g.drawImage((Image) this.snakeChain.elementAt(3), this.columnX[this.headL], this.rowY[this.headLy + 3], Graphics.TOP | Graphics.LEFT);
            this.direction = Canvas.UP;
        }

        // Resets count to 0 if a paint sees it at the stage limit.
        if (this.count == this.stageTime[this.stage - 1]) {
            this.count = 0;
        }

        // Shows ready[prepareStart % 3], so prepareStart 5 shows ready[2]. Setting moveMode to 0
        // here takes effect on the next paint, since this paint has already drawn the snake.
        if (this.prepareStart != 0) {
            g.drawImage(this.ready[this.prepareStart % 3], 64, 48, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            this.moveMode = 0;
        }

    }

    /**
     * Retries random cells together with a random effect 0..3 until it finds a cell whose grid
     * value is 0, then marks the cell 7. tick calls it at a quarter and at half of the stage time.
     */
    private void spawnSpecialBall() {
        int xrand;
        int yrand;
        int bonusrand;
        // A special ball still uneaten from the first spawn leaves the grid with it.
        if (this.bonusBallInfo[0] == 1) {
            this.background[this.bonusBallInfo[3]][this.bonusBallInfo[2]] = 0;
        }

        do {
            xrand = Math.abs(this.r.nextInt() % 16);
            yrand = Math.abs(this.r.nextInt() % 12);
            bonusrand = Math.abs(this.r.nextInt() % 4);
        } while (this.background[yrand][xrand] != 0);

        this.bonusBallInfo[0] = 1;
        this.bonusBallInfo[1] = bonusrand;
        this.bonusBallInfo[2] = xrand;
        this.bonusBallInfo[3] = yrand;
        this.background[yrand][xrand] = 7;
    }

    /**
     * After the shift, the old head cell goes into slot 0, the head image is swapped for the
     * direction and the head steps one cell with wraparound: going up from row 0 reaches row 11,
     * and going right from column 15 reaches column 0. handleCell runs before checkSelfCollision.
     */
    private void moveSnake() {
        // The body's cell history is shifted once per move, here, so a paint the system asks for
        // between moves leaves the body where it is.
        for (int i = this.snakeChain.size() - 1; i > 0; --i) {
            this.bodyX[i] = this.bodyX[i - 1];
            this.bodyY[i] = this.bodyY[i - 1];
        }

        switch (this.direction) {
            case Canvas.UP:
                this.bodyX[0] = this.headL;
                this.bodyY[0] = this.headLy;
                this.snakeChain.removeElementAt(0);
                this.snakeChain.insertElementAt(this.upHead, 0);
                if (this.headLy == 0) {
                    this.headLy = this.lastRow;
                } else {
                    --this.headLy;
                }

                this.handleCell();
                this.checkSelfCollision();
                break;
            case Canvas.LEFT:
                this.bodyX[0] = this.headL;
                this.bodyY[0] = this.headLy;
                this.snakeChain.removeElementAt(0);
                this.snakeChain.insertElementAt(this.leftHead, 0);
                if (this.headL == 0) {
                    this.headL = this.lastColumn;
                } else {
                    --this.headL;
                }

                this.handleCell();
                this.checkSelfCollision();
                break;
            // Any value other than the four directions leaves the snake where it is.
            case 3:
            case 4:
            default:
                break;
            case Canvas.RIGHT:
                this.bodyX[0] = this.headL;
                this.bodyY[0] = this.headLy;
                this.snakeChain.removeElementAt(0);
                this.snakeChain.insertElementAt(this.rightHead, 0);
                if (this.headL == this.lastColumn) {
                    this.headL = 0;
                } else {
                    ++this.headL;
                }

                this.handleCell();
                this.checkSelfCollision();
                break;
            case Canvas.DOWN:
                this.bodyX[0] = this.headL;
                this.bodyY[0] = this.headLy;
                this.snakeChain.removeElementAt(0);
                this.snakeChain.insertElementAt(this.downHead, 0);
                if (this.headLy == this.lastRow) {
                    this.headLy = 0;
                } else {
                    ++this.headLy;
                }

                this.handleCell();
                this.checkSelfCollision();
        }

    }

    /**
     * With the starting length of 4, slots 0 to 2 are checked; every match calls loseLife.
     */
    private void checkSelfCollision() {
        int size = this.snakeChain.size();

        // The head is checked against slots 0..size-2, the cells the body takes after this move.
        for (int i = 0; i < size - 1; ++i) {
            if (this.headL == this.bodyX[i] && this.headLy == this.bodyY[i]) {
                this.loseLife();
            }
        }

    }

    /**
     * Reads the grid value at the head's new cell: 1 calls hitWall and 2..7 call eatBall with that
     * value. The cell is cleared only after eatBall, so while a special ball's effect runs
     * resetBalls and placeBalls, the head cell is still 7 and no new ball lands under the head.
     */
    private void handleCell() {
        if (this.background[this.headLy][this.headL] == 1) {
            this.hitWall();
        } else if (this.background[this.headLy][this.headL] == 2 || this.background[this.headLy][this.headL] == 3 || this.background[this.headLy][this.headL] == 4 || this.background[this.headLy][this.headL] == 5 || this.background[this.headLy][this.headL] == 6 || this.background[this.headLy][this.headL] == 7) {
            this.eatBall(this.background[this.headLy][this.headL]);
            this.background[this.headLy][this.headL] = 0;
            int length = this.ballInfo.length;

            // Clears the ballInfo row whose ball sat on the eaten cell, so it is no longer drawn.
            for (int i = 0; i < length; ++i) {
                if (this.ballInfo[i][0] == 1 && this.ballInfo[i][2] == this.headL && this.ballInfo[i][3] == this.headLy) {
                    this.ballInfo[i][0] = 0;
                }
            }

            // The special ball's flag is cleared on a position match alone.
            if (this.bonusBallInfo[2] == this.headL && this.bonusBallInfo[3] == this.headLy) {
                this.bonusBallInfo[0] = 0;
            }
        }

    }

    /**
     * Value 7 applies the special effect picked in bonusBallInfo[1]: 0 cuts the chain back to the
     * head and its three starting segments, 1 restarts the timer count, 2 scatters the remaining
     * balls again and 3 gives every ball the tail's type. Any other value is a ball of type no -
     * 2, which adds a point and lowers the stage's remaining count.
     */
    private void eatBall(int no) {
        switch (no) {
            case 7:
                switch (this.bonusBallInfo[1]) {
                    case 0:
                        for (int i = this.snakeChain.size() - 1; i >= 4; --i) {
                            this.snakeChain.removeElementAt(i);
                        }
                        break;
                    case 1:
                        this.count = 0;
                        break;
                    case 2:
                        this.resetBalls();
                        break;
                    case 3:
                        this.convertBalls();
                }
                break;
            default:
                // At length 4 the tail is a starting ball[0]. Eating ball[0] there adds a point
                // but no segment, so two ball[0] never sit at the end past the starting three.
                if (this.snakeChain.size() == 4) {
                    this.eatSound.start();
                    if (this.snakeChain.elementAt(3) != this.ball[no - 2]) {
                        this.snakeChain.addElement(this.ball[no - 2]);
                        ++this.score;
                        --this.stageBalls[this.stage - 1];
                        if (this.stageBalls[this.stage - 1] == 0) {
                            this.goToNextStage();
                        }
                    } else {
                        ++this.score;
                        --this.stageBalls[this.stage - 1];
                        if (this.stageBalls[this.stage - 1] == 0) {
                            this.goToNextStage();
                        }
                    }
                } else if (this.snakeChain.elementAt(this.snakeChain.size() - 1) == this.snakeChain.elementAt(this.snakeChain.size() - 2)) {
                    // a third ball of the same kind removes the matching pair at the tail
                    if (this.snakeChain.elementAt(this.snakeChain.size() - 1) == this.ball[no - 2]) {
                        // Example: with a chain ending ball[1], ball[1], eating ball[1] removes
                        // both, scores 10 and drops the length by two, while eating ball[2]
                        // appends it. Only the eaten ball is taken from stageBalls, as the removed
                        // pair were counted when they were eaten.
                        this.removeSound.start();
                        this.snakeChain.removeElementAt(this.snakeChain.size() - 1);
                        this.snakeChain.removeElementAt(this.snakeChain.size() - 1);
                        this.score += 10;
                        --this.stageBalls[this.stage - 1];
                        if (this.stageBalls[this.stage - 1] == 0) {
                            this.goToNextStage();
                        }
                    } else {
                        this.eatSound.start();
                        this.snakeChain.addElement(this.ball[no - 2]);
                        ++this.score;
                        --this.stageBalls[this.stage - 1];
                        if (this.stageBalls[this.stage - 1] == 0) {
                            this.goToNextStage();
                        }
                    }
                } else {
                    // The tail pair differs, so the ball is appended, even if it matches the tail
                    // and so starts a new pair.
                    this.eatSound.start();
                    this.snakeChain.addElement(this.ball[no - 2]);
                    ++this.score;
                    --this.stageBalls[this.stage - 1];
                    if (this.stageBalls[this.stage - 1] == 0) {
                        this.goToNextStage();
                    }
                }
        }

    }

    /**
     * Deactivates every active ball and clears its cell, then lets placeBalls scatter the
     * remaining count again.
     */
    private void resetBalls() {
        int length = this.ballInfo.length;

        for (int i = 0; i < length; ++i) {
            if (this.ballInfo[i][0] == 1) {
                this.ballInfo[i][0] = 0;
                this.background[this.ballInfo[i][3]][this.ballInfo[i][2]] = 0;
            }
        }

        // placeBalls places stageBalls[stage - 1] balls, which is the remaining count, into
        // ballInfo rows from 0. Stage 1 after five eaten: 10 balls go into rows 0..9.
        this.placeBalls();
    }

    /**
     * Finds the tail's type by reference comparison with ball[]. The chain keeps at least four
     * elements, so the tail is a ball image. Example: tail ball[3] turns every active ball into
     * type 3 with cell value 5.
     */
    private void convertBalls() {
        Image lastBall = (Image) this.snakeChain.elementAt(this.snakeChain.size() - 1);
        int ballType = 0;
        if (lastBall == this.ball[0]) {
            ballType = 0;
        } else if (lastBall == this.ball[1]) {
            ballType = 1;
        } else if (lastBall == this.ball[2]) {
            ballType = 2;
        } else if (lastBall == this.ball[3]) {
            ballType = 3;
        } else if (lastBall == this.ball[4]) {
            ballType = 4;
        }

        int length = this.ballInfo.length;

        for (int i = 0; i < length; ++i) {
            if (this.ballInfo[i][0] == 1) {
                this.ballInfo[i][1] = ballType;
                this.background[this.ballInfo[i][3]][this.ballInfo[i][2]] = ballType + 2;
            }
        }

    }

    /**
     * Stage 1 allows length 15: a snake of 16 at the last ball costs a life, with code 3 or code 5
     * when no lives remain. Otherwise the stage advances, staying at 20 after the last stage, and
     * code 6 is passed.
     */
    private void goToNextStage() {
        if (this.stageBalls[this.stage - 1] == 0) {
            this.gaming = false;
            if (this.requiredLength[this.stage - 1] < this.snakeChain.size()) {
                if (this.lives > 0) {
                    --this.lives;
                    ResultCanvas resultCanvas = new ResultCanvas(this.midlet, this.stage, this.lives, 3, this.score);
                    Display.getDisplay(this.midlet).setCurrent(resultCanvas);
                    this.releaseResources();
                    resultCanvas = null;
                    System.gc();
                } else {
                    ResultCanvas resultCanvas = new ResultCanvas(this.midlet, this.stage, this.lives, 5, this.score);
                    Display.getDisplay(this.midlet).setCurrent(resultCanvas);
                    this.releaseResources();
                    resultCanvas = null;
                    System.gc();
                }
            } else {
                if (this.stage != 20) {
                    ++this.stage;
                }

                ResultCanvas resultCanvas = new ResultCanvas(this.midlet, this.stage, this.lives, 6, this.score);
                Display.getDisplay(this.midlet).setCurrent(resultCanvas);
                this.releaseResources();
                resultCanvas = null;
                System.gc();
            }
        }

    }

    /**
     * Called on self-collision. Code 2 goes with one life fewer, so lives 1 becomes 0 and still
     * gets code 2; only a collision at lives 0 gives code 5.
     */
    private void loseLife() {
        this.gaming = false;
        if (this.lives > 0) {
            --this.lives;
            ResultCanvas resultCanvas = new ResultCanvas(this.midlet, this.stage, this.lives, 2, this.score);
            Display.getDisplay(this.midlet).setCurrent(resultCanvas);
            this.releaseResources();
            resultCanvas = null;
            System.gc();
        } else {
            ResultCanvas resultCanvas = new ResultCanvas(this.midlet, this.stage, this.lives, 5, this.score);
            Display.getDisplay(this.midlet).setCurrent(resultCanvas);
            this.releaseResources();
            resultCanvas = null;
            System.gc();
        }

    }

    /**
     * Same scheme as loseLife with code 1, for a head entering a wall cell.
     */
    private void hitWall() {
        this.gaming = false;
        if (this.lives > 0) {
            --this.lives;
            // setCurrent comes before releaseResources because getDisplay needs midlet, which
            // releaseResources nulls.
            ResultCanvas resultCanvas = new ResultCanvas(this.midlet, this.stage, this.lives, 1, this.score);
            Display.getDisplay(this.midlet).setCurrent(resultCanvas);
            this.releaseResources();
            resultCanvas = null;
            System.gc();
        } else {
            ResultCanvas resultCanvas = new ResultCanvas(this.midlet, this.stage, this.lives, 5, this.score);
            Display.getDisplay(this.midlet).setCurrent(resultCanvas);
            this.releaseResources();
            resultCanvas = null;
            System.gc();
        }

    }

    /**
     * Stops the tick loop through gaming and shows a MenuScreen that is given this canvas; nothing
     * here is released.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == this.command) {
            this.gaming = false;
            MenuScreen menuScreen = new MenuScreen(this.midlet, false, 2, this.stage, false, this);
            Display.getDisplay(this.midlet).setCurrent(menuScreen);
            menuScreen = null;
            System.gc();
        }

    }

    /**
     * Nulls every field that paint, the tick and the move code read, so it must come after the
     * display has switched and nothing may paint or tick this canvas afterwards.
     */
    private void releaseResources() {
        this.midlet = null;
        this.r = null;
        this.ball = null;
        this.stateImages = null;
        this.tile = null;
        this.ready = null;
        this.snakeChain = null;
        this.mainThread = null;
        this.upHead = null;
        this.leftHead = null;
        this.rightHead = null;
        this.downHead = null;
        this.fullHeart = null;
        this.emptyHeart = null;
        this.offScreen = null;
        this.playInterface = null;
        this.wallBlock = null;
        this.stageImg = null;
        this.scoreImg = null;
        this.lengthImg = null;
        this.timeImg = null;
        this.bonusBallInfo = null;
        this.specialBallImg = null;
        this.pauseOverlay = null;
        this.buffer = null;
        this.columnX = null;
        this.rowY = null;
        this.stageTime = null;
        this.stageBalls = null;
        this.requiredLength = null;
        this.positions = null;
        this.bodyX = null;
        this.bodyY = null;
        this.ballInfo = null;
        this.background = null;
        this.startSound = null;
        this.removeSound = null;
        this.dangerSound = null;
        this.eatSound = null;
        this.vib = null;
        this.backLight = null;
        this.font = null;
        this.loadingImages = null;
        this.command = null;
    }

    /**
     * Keys 2, 8, 4, 6 or the matching game actions turn the snake, but a turn straight back into
     * the body is ignored. Key code -8 pauses only while pressinterval is set. Any handled key
     * clears pressinterval, even one that does not turn: while moving left, pressing 6 changes
     * nothing yet still uses up the turn.
     */
    public void keyPressed(int keyCode) {
        if (!this.paused) {
            if (this.pressinterval) {
                int gameAction = this.getGameAction(keyCode);
                if (keyCode != KEY_NUM2 && gameAction != Canvas.UP) {
                    if (keyCode != KEY_NUM8 && gameAction != Canvas.DOWN) {
                        if (keyCode != KEY_NUM4 && gameAction != Canvas.LEFT) {
                            if (keyCode != KEY_NUM6 && gameAction != Canvas.RIGHT) {
                                if (keyCode == -8) {
                                    // Clearing gaming lets the loop end after its current sleep;
                                    // paint draws pauseOverlay while paused is true.
                                    this.paused = true;
                                    this.gaming = false;
                                }
                            } else if (this.direction != Canvas.LEFT) {
                                this.direction = Canvas.RIGHT;
                            }
                        } else if (this.direction != Canvas.RIGHT) {
                            this.direction = Canvas.LEFT;
                        }
                    } else if (this.direction != Canvas.UP) {
                        this.direction = Canvas.DOWN;
                    }
                } else if (this.direction != Canvas.DOWN) {
                    this.direction = Canvas.UP;
                }

                this.pressinterval = false;
            }
        } else if (keyCode == -8) {
            this.paused = false;
            this.gaming = true;
            // Resuming starts a new loop thread. An old one still asleep ends at its next loop
            // check, as mainThread is no longer its own. pressinterval is set so keys work before
            // the first tick.
            this.mainThread = new Thread(this);
            this.mainThread.start();
            this.pressinterval = true;
        }
    }

    public void run() {
        try {
            // Only the first thread loads assets. Every later thread runs the 250 ms tick loop
            // until gaming is cleared or a newer thread has taken mainThread over.
            if (!this.firstRun) {
                while (this.gaming && this.mainThread == Thread.currentThread()) {
                    Thread.sleep(250L);
                    this.tick();
                }
            } else {
                this.firstRun = false;
                this.loadAssets();
            }
        } catch (Exception e) {
        }

    }

    /**
     * During the countdown a tick only lowers prepareStart and repaints the area around the ready
     * image centred at (64, 48); the snake does not move.
     */
    private void tick() {
        if (this.prepareStart != 0) {
            --this.prepareStart;
            this.repaint(25, 28, 83, 40);
            this.serviceRepaints();
        } else {
            // preCount starts at 3, so count first rises on the fourth tick of play and then every
            // third tick. For stage 1, count reaches 105 after 316 ticks, about 79 s of sleeps,
            // and the danger sound plays at count 95.
            if (this.preCount != 0) {
                --this.preCount;
            } else {
                this.preCount = 2;
                ++this.count;
                if (this.count == this.stageTime[this.stage - 1] - 10) {
                    this.dangerSound.start();
                }
            }

            // preCount is 1 on one tick per count value, so each of these counts spawns once per
            // visit; for stage 1 they are 26 and 52.
            if (this.count == this.stageTime[this.stage - 1] / 4 && this.preCount == 1 || this.count == this.stageTime[this.stage - 1] / 2 && this.preCount == 1) {
                this.spawnSpecialBall();
                Vibration.start(1, 2000);
            }

            // Time up: code 4 with one life fewer, or code 5 when no lives remain.
            if (this.count == this.stageTime[this.stage - 1]) {
                this.gaming = false;
                if (this.lives > 0) {
                    --this.lives;
                    ResultCanvas resultCanvas = new ResultCanvas(this.midlet, this.stage, this.lives, 4, this.score);
                    Display.getDisplay(this.midlet).setCurrent(resultCanvas);
                    this.releaseResources();
                    resultCanvas = null;
                    System.gc();
                } else {
                    ResultCanvas resultCanvas = new ResultCanvas(this.midlet, this.stage, this.lives, 5, this.score);
                    Display.getDisplay(this.midlet).setCurrent(resultCanvas);
                    this.releaseResources();
                    resultCanvas = null;
                    System.gc();
                }
            }

            // The snake moves after the time check, and the whole screen is repainted after each
            // move.
            this.moveSnake();
            // serviceRepaints makes the paint finish before a key may turn again.
            this.repaint(0, 0, 128, 128);
            this.serviceRepaints();
            this.pressinterval = true;
        }

    }
}
