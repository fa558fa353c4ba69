import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mmpp.media.BackLight;
import mmpp.media.MediaPlayer;

/****************************************************************/
/* 사용자의 성적을 보여주는 화면을 담당하는 클래스입니다.
/* 이 클래스는 Canvas 객체를 상속받습니다.
/* 클래스의 구성요소로는 다음이 있습니다.
/* 1. 다음 화면으로 이동하기 위한 커맨드 객체.
/****************************************************************/

public class ResultCanvas extends Canvas
		implements Runnable, CommandListener {
	
	public SpaceBall midlet;		// 게임의 MIDlet 객체
	
	public int score;				// 점수
	
	public int lives;				// 남은 목숨
	
	public int stage;				// 현재 스테이지
	
	public int resultType;			// 결과 종류
	
	public Image[] clearFrames;	// 축하 화면 이미지
	
	public Image[] gameOverFrames;	// 게임오버 화면 이미지
	
	public Image longLengthImage;	// 길이 초과 실패 화면 이미지
	
	public Image meetWallImage;	// 벽과 만남 실패 화면 이미지
	
	public Image timeOverImage;	// 시간 초과 실패 화면 이미지
	
	public Image meetBodyImage;	// 자기 몸과 만남 실패 화면 이미지
	
	public Image buffer;			// 더블버퍼링을 처리하기 위한 기본 이미지
	
	public Image tileImage;		// 바닥 타일 이미지
	
	public Image textImage;		// 글자 이미지
	
	public int blinkPhase = 0;		// 카운트를 해서 깜빡임 상태를 표시함
	
	public Graphics bufferGraphics;// 기본 이미지를 그리기 위한 그래픽 객체
	
	public Thread thread;			// 스레드
	
	public MediaPlayer clearSound;	// 축하 화면 소리 객체
	
	public MediaPlayer failSound;	// 실패 화면 소리 객체
	
	public BackLight backLight;	// 게임 중 백라이트를 항상 켜기 위한 객체
	
	public boolean running = true;	// 스레드를 위한 플래그
	
	public boolean painted = false;// 화면이 다 그려졌는지를 알리는 플래그

	public Command okCommand;		// 다음 화면으로 이동할 명령

    // 생성자. 초기화를 진행합니다.
	public ResultCanvas(SpaceBall midlet, int stage, int lives, int resultType, int score){
		 // 게임의 MIDlet, 스테이지, 남은 목숨, 점수를 넘어온 값으로 지정합니다.
		this.midlet = midlet;
		// Stage, lives and score are not used for drawing; they are handed on unchanged to the
		// next screen.
		this.stage = stage;
		this.lives = lives;
		this.resultType = resultType;
		this.score = score;
		
		this.setCommandListener(this);
		// 커맨드 리스너를 this 객체로 지정합니다.
		
		// 커맨드의 구성요소를 초기화합니다.
		this.okCommand = new Command("OK", Command.SCREEN, 1);
		
		// Any exception here skips every remaining step, including the command, the thread and the
		// sound, with no report.
		try{
			clearFrames = new Image[2];
			gameOverFrames = new Image[2];
			// Codes 1 to 4 are failure screens, 5 is game over and 6 is clear; any other value
			// loads no image, and paint then draws nothing.
			switch(resultType){
				case 1: { // 벽과 만남
					meetWallImage = Image.createImage("/img/meetwall.png");
					break;
			    }
				case 2: { // 자기 몸과 만남
					meetBodyImage = Image.createImage("/img/meetbody.png");
					break;
				}
				case 3: { // 길이 초과
					longLengthImage = Image.createImage("/img/longlength.png");
					break;
				}
				case 4: { // 시간 초과
					timeOverImage = Image.createImage("/img/timeover.png");
					break;
				}
				case 5: { // 게임 오버
					gameOverFrames[0] = Image.createImage("/img/gameover0.png");
					gameOverFrames[1] = Image.createImage("/img/gameover1.png");
					break;
				}
				case 6: { // 축하
					clearFrames[0] = Image.createImage("/img/clear0.png");
					clearFrames[1] = Image.createImage("/img/clear1.png");
					break;
				}
				default: break;
			}
			
			this.addCommand(okCommand);
			
			// Only failure screens use the tiled buffer and the blinking text, so only they build
			// it.
			if((resultType == 1)||
			(resultType == 2)||
			(resultType == 3)||
			(resultType == 4))
				buildBackground();
				// 실패 화면이면 배경 이미지를 만듭니다.
			
			clearSound = new MediaPlayer();
			
			failSound = new MediaPlayer();
			
			// 축하 화면 소리 객체를 생성합니다.
			// 실패 화면 소리 객체를 생성합니다.
			
			BackLight.on(0);
			// 백라이트를 켭니다.
			
			thread = new Thread(this);
			thread.start();
			// 스레드 객체를 생성하고 실행합니다.
			
			switch(resultType){
				case 6: {
					clearSound.setMediaLocation("/sound/clear.mmf");
					// 소리 파일의 위치를 지정합니다.
					clearSound.start();
					// 소리를 재생합니다.
					break;
				}
				// Every code other than 6, game over included, plays the fail sound.
				default: {
					failSound.setMediaLocation("/sound/fail.mmf");
					// 소리 파일의 위치를 지정합니다.
					failSound.start();
					// 소리를 재생합니다.
					break;
				}
			}
			
		}
		catch(Exception e){
			
		}
	}
	
	// 시도 실패 화면을 그려냅니다.
	private void buildBackground(){
		try{
			tileImage = Image.createImage("/img/failtile.png");
			// 바닥 타일 이미지를 불러들입니다.
			textImage = Image.createImage("/img/failtext.png");
			// 글자 이미지를 불러들입니다.
			buffer = Image.createImage(128, 128);
			// 기본 이미지를 크기에 맞게 생성합니다.
		}
		catch(Exception e){
			
		}
		
		bufferGraphics = buffer.getGraphics();
		// 기본 이미지를 그리기 위해서 그래픽 객체를 생성합니다.
		
		for(int i=0; i<8; i++){
			// The buffer is 128 by 128 in 16-pixel tiles: eight tiles per row at x 0 to 112, with
			// the top row at y 0 and the bottom row at y 112.
			bufferGraphics.drawImage(tileImage, i*16, 0,
			Graphics.TOP|Graphics.LEFT);
			// 윗쪽 벽을 그려냅니다.
			bufferGraphics.drawImage(tileImage, i*16, 112,
			Graphics.TOP|Graphics.LEFT);
			// 아래쪽 벽을 그려냅니다.
		}
		// The side columns fill only y 16 to 96, because the corners were already drawn by the
		// rows.
		for(int i=0; i<6; i++){
			bufferGraphics.drawImage(tileImage, 0, 16+i*16,
			Graphics.TOP|Graphics.LEFT);
			// 왼쪽 벽을 그려냅니다.
			bufferGraphics.drawImage(tileImage, 112, 16+i*16,
			Graphics.TOP|Graphics.LEFT);
			// 오른쪽 벽을 그려냅니다.
		}
	}
	
	// 화면을 그려냅니다.
	public void paint(Graphics g){
		switch(resultType){
			case 1: {
				paintMeetWall(g);
				break;
			}
			case 2: {
				paintMeetBody(g);
				break;
			}
			case 3: {
				paintLongLength(g);
				break;
			}
			case 4: {
				paintTimeOver(g);
				break;
			}
			case 5: {
				paintGameOver(g);
				break;
			}
			case 6: {
				paintClear(g);
				break;
			}
			default: break;
		}
		// Input is ignored until the first paint finishes, so a key press cannot leave before the
		// result has been shown.
		painted = true;
	}
	
	// 벽과 만났을 때 결과 화면을 그려냅니다.
	private void paintMeetWall(Graphics g){
		g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
		// 기본 이미지를 그려냅니다.
		g.drawImage(meetWallImage, 16, 16, Graphics.TOP|Graphics.LEFT);
		// 안내 이미지를 그려냅니다.
		if(blinkPhase == 0){
			// The text is drawn on every other paint; at one repaint each 500 ms it shows for 500
			// ms and hides for 500 ms.
			g.drawImage(textImage, 19, 5, Graphics.TOP|Graphics.LEFT);
			// 글자를 그려냅니다.
			blinkPhase = 1;
		}
		else{
			blinkPhase = 0;
		}
	}
	
	// 자기 몸과 만났을 때 결과 화면을 그려냅니다.
	private void paintMeetBody(Graphics g){
		g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
		// 기본 이미지를 그려냅니다.
		g.drawImage(meetBodyImage, 16, 16, Graphics.TOP|Graphics.LEFT);
		// 안내 이미지를 그려냅니다.
		if(blinkPhase == 0){
			g.drawImage(textImage, 19, 5, Graphics.TOP|Graphics.LEFT);
			// 글자를 그려냅니다.
			blinkPhase = 1;
		}
		else{
			blinkPhase = 0;
		}
	}

	// 길이가 초과됐을 때 결과 화면을 그려냅니다.
	private void paintLongLength(Graphics g){
		g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
		// 기본 이미지를 그려냅니다.
		g.drawImage(longLengthImage, 16, 16, Graphics.TOP|Graphics.LEFT);
		// 안내 이미지를 그려냅니다.
		if(blinkPhase == 0){
			g.drawImage(textImage, 19, 5, Graphics.TOP|Graphics.LEFT);
			// 글자를 그려냅니다.
			blinkPhase = 1;
		}
		else{
			blinkPhase = 0;
		}
	}
	
	// 시간이 초과됐을 때 결과 화면을 그려냅니다.
	private void paintTimeOver(Graphics g){
		g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
		// 기본 이미지를 그려냅니다.
		g.drawImage(timeOverImage, 16, 16, Graphics.TOP|Graphics.LEFT);
		// 안내 이미지를 그려냅니다.
		if(blinkPhase == 0){
			g.drawImage(textImage, 19, 5, Graphics.TOP|Graphics.LEFT);
			// 글자를 그려냅니다.
			blinkPhase = 1;
		}
		else{
			blinkPhase = 0;
		}
	}
	
	// 게임 오버 화면을 그려냅니다.
	private void paintGameOver(Graphics g){
		g.drawImage(gameOverFrames[0], 0, 0,
		Graphics.TOP|Graphics.LEFT);
		// The second frame alternates between y 76 and y 68, moving 8 pixels on each paint.
		if(blinkPhase == 0){
			g.drawImage(gameOverFrames[1], 47, 76,
			Graphics.TOP|Graphics.LEFT);
			blinkPhase = 1;
		}
		else{
			g.drawImage(gameOverFrames[1], 47, 68,
			Graphics.TOP|Graphics.LEFT);
			blinkPhase = 0;
		}
	}
	
	// 축하 화면을 그려냅니다.
	private void paintClear(Graphics g){
		g.drawImage(clearFrames[0], 0, 0,
		Graphics.TOP|Graphics.LEFT);
		// The overlay frame is drawn over the first frame only on every second paint.
		if(blinkPhase == 0){
			blinkPhase = 1;
		}
		else{
			g.drawImage(clearFrames[1], 0, 0,
			Graphics.TOP|Graphics.LEFT);
			blinkPhase = 0;
		}
	}
	
	// 모든 자원을 반환합니다.
	private void releaseResources(){
		 // 모든 참조를 해제합니다. 가비지 컬렉터가 자원을 회수합니다.
		midlet = null;
		clearFrames = null;
		gameOverFrames = null;
		longLengthImage = null;
		meetWallImage = null;
		timeOverImage = null;
		thread = null;
		bufferGraphics = null;
		meetBodyImage = null;
		buffer = null;
		tileImage = null;
		textImage = null;
		clearSound = null;
		failSound = null;
		backLight = null;
		okCommand = null;
	}

	// 커맨드가 발생하면 화면을 이동합니다.
	private void proceed(){
		// Game over leads to the ranking screen; every other result starts a new GameCanvas with
		// the same stage, lives and score.
		if(resultType == 5){
			painted = false;
			// 동기화를 위해서 painted 플래그를 해제해 줍니다.
			running = false;
			// 스레드를 중단시킵니다.
			RankingCanvas rankingScreen = new RankingCanvas(
			midlet, score, 1, stage, null);
			// 다음 화면으로 이동합니다.
			Display.getDisplay(midlet).setCurrent(rankingScreen);
			// This must follow setCurrent, which still needs midlet for Display.getDisplay.
			releaseResources();
			// 자원을 반환합니다.
			rankingScreen = null;
			System.gc();
			// 가비지 컬렉터를 요청합니다.
		}
		else{
			// Clearing painted first stops a second key or command from calling proceed again;
			// clearing running ends the thread after its current sleep.
			painted = false;
			// 동기화를 위해서 painted 플래그를 해제해 줍니다.
			running = false;
			// 스레드를 중단시킵니다.
			GameCanvas gameScreen 
			= new GameCanvas(midlet, stage, lives, score);
			Display.getDisplay(midlet).setCurrent(gameScreen);
			// 다음 화면으로 이동합니다.
			releaseResources();
			// 자원을 반환합니다.
			gameScreen = null;
			System.gc();
			// 가비지 컬렉터를 요청합니다.
		}
	}
	
    // 커맨드 발생 시에 호출됩니다.
	public void commandAction(Command command, Displayable displayable){
		if(painted){
			if(command == okCommand){
				proceed();
			}
		}
	}
	
    // 키가 눌렸을 때 처리합니다.
	public void keyPressed(int keyCode){
		if(painted){
			proceed();
		}
	}
	
	// 스레드의 메인 함수입니다.
	public void run(){
		try{
			while(running){
				// Repaints the full 128 by 128 area twice a second until running turns false; an
				// exception ends the loop silently.
				Thread.sleep(500);
				// 0.5초 대기합니다.
				repaint(0, 0, 128, 128);
				// 화면을 다시 그립니다.
				serviceRepaints();
				// 실제로 그려냅니다.
			}
		}
		catch(Exception e){
			
		}
	}
}
