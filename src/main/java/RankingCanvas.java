import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import mmpp.media.BackLight;

/****************************************************************/
/* 게임의 점수를 보여주는 화면의 동작을 담당하는 클래스입니다.
/* 이 클래스는 Canvas 객체를 상속받습니다.
/* 클래스의 구성요소로는 다음이 있습니다.
/* 1. 돌아가기를 위한 커맨드 객체.
/****************************************************************/

public class RankingCanvas extends Canvas implements CommandListener {
	
	public SpaceBall midlet;	// 게임의 MIDlet 객체
	
	public Image tileImage;	// 배경 타일 이미지
	
	public Image titleImage;	// 랭킹 화면 제목 이미지
	
	public int[] scores;		// 각 기록들의 점수
	
	public int[][] positions;	// 각 기록들의 위치
	
	public int newScore;		// 새로운 기록의 점수
	
	public int menuIndex;		// 돌아갈 메뉴의 선택 위치
	
	public int stageNumber;		// 메뉴에서 고른 스테이지
	
	public int rank;			// 새로운 기록의 기록순위
	
	public Font font;			// 사용할 폰트 객체
	
	public BackLight backLight;// 게임 중 백라이트를 항상 켜기 위한 객체
	
	public boolean painted = false;// 화면이 다 그려졌는지를 알리는 플래그

	public Command okCommand;	// 돌아가기 명령
	
	public GameCanvas returnTo;// 돌아갈 게임 화면

    // 생성자. 초기화를 진행합니다.
	public RankingCanvas(SpaceBall midlet, int newScore,
	int menuIndex, int stageNumber, GameCanvas returnTo){
		this.midlet = midlet;
		this.newScore = newScore;
		this.menuIndex = menuIndex;
		this.stageNumber = stageNumber;
		this.returnTo = returnTo;
		
		this.setCommandListener(this);
		// 커맨드 리스너를 this 객체로 지정합니다.
		
		scores = new int[10];
		// Row 0 holds x and row 1 holds y for each rank index: odd ranks go in the left column and
		// even ranks in the right, 18 pixels per line, so index 2, rank 3, sits at (10, 53).
		positions = new int[][]{{10, 70, 10, 70, 10, 70, 10, 70, 10, 70},
								{35, 35, 53, 53, 71, 71, 89, 89, 107, 107}};
		
		// 커맨드의 구성요소를 초기화합니다.
		this.okCommand = new Command("OK", Command.SCREEN, 1);
		
		try
		{
			tileImage = Image.createImage("/img/ranktile.png");
			// 이미지를 불러들입니다.
			titleImage = Image.createImage("/img/ranktitle.png");
			// 이미지를 불러들입니다.
		}
		catch(Exception e){
			
		}
		
		this.addCommand(okCommand);
		
		font = Font.getFont(Font.FACE_MONOSPACE,
		  	Font.STYLE_BOLD, Font.SIZE_SMALL);
		// 폰트 객체를 초기화합니다.
		
		BackLight.on(0);
		// 백라이트를 켭니다.
		loadScores();
	}
	
	// 기록을 읽어들이고 새로운 기록을 반영해 저장합니다.
	private void loadScores(){
		try{
			RecordStore scoreRecord = RecordStore.openRecordStore("spaceball", true);
			int recordNum = scoreRecord.getNumRecords();
			// Pads the store to ten records of "0" so that ids 1 to 10 exist for setRecord below.
			if(recordNum < 10){
				for(int i=recordNum; i<10; i++){
					byte[] scoreData = Integer.toString(0).getBytes();
					scoreRecord.addRecord(scoreData, 0, scoreData.length);
				}
			}
			// Reads only the records that existed before padding; padded slots keep the array's
			// default of 0.
			for(int i=0; i<recordNum; i++){
				byte[] scoreData = scoreRecord.getRecord(i+1);
				scores[i] = Integer.parseInt(new String(scoreData));				
			}
			// The new score goes before the first entry it equals or beats, and the last entry
			// drops off; with 50, 30, 0 and a new 30, it lands at index 1, giving 50, 30, 30.
			for(int i=0; i<10; i++){
				if(newScore >= scores[i]){
					for(int j=8; j>=i; j--){
						scores[j+1] = scores[j];
					}
					scores[i] = newScore;
					rank = i;
					break;
				}
				else if((i == 9)&&(rank == 0)){
					// A score that beats no entry is cleared so paint draws no underline.
					newScore = 0;
				}
			}
			for(int i=0; i<10; i++){
				byte[] scoreData = Integer.toString(scores[i]).getBytes();
				scoreRecord.setRecord(i+1, scoreData, 0, scoreData.length);
			}
			// An exception skips this close and any remaining saving; scores then hold whatever
			// was read.
			scoreRecord.closeRecordStore();
		}
		catch(Exception e){
			
		}
	}
	
	
	// 화면을 그려냅니다.
	public void paint(Graphics g){
		for(int i=0; i<8; i++){
			for(int j=0; j<8; j++){
				g.drawImage(tileImage, j*16, i*16, Graphics.TOP|Graphics.LEFT);
				// 모든 바닥 타일을 그려냅니다.
			}
		}
		g.drawImage(titleImage, 64, 17, Graphics.HCENTER|Graphics.VCENTER);
		// 제목을 그려냅니다.
		g.setFont(font);
		for(int i=0; i<scores.length; i++){
			// The two-digit rank 10 is shifted 4 pixels left.
			if(i != 9)
				g.drawString(Integer.toString(i+1), positions[0][i],
				positions[1][i], Graphics.TOP|Graphics.LEFT);
				// 각 기록의 기록순위를 그려냅니다.
			else
				g.drawString(Integer.toString(i+1), positions[0][i]-4,
				positions[1][i], Graphics.TOP|Graphics.LEFT);
				// 각 기록의 기록순위를 그려냅니다.
			g.drawString(Integer.toString(scores[i]), positions[0][i]+20,
			positions[1][i], Graphics.TOP|Graphics.LEFT);
			// 각 기록의 점수를 그려냅니다.
		}
		// A new score of 0 also gets no underline.
		if(newScore != 0){
			g.setColor(0xFF, 0, 0);
			g.fillRect(positions[0][rank]-3, positions[1][rank]+14, 55, 3);
			// 새로운 기록 밑에 붉은 줄을 그려냅니다.
		}
		painted = true;
	}
	
    // 커맨드 처리 동작입니다.
	private void proceed(){
		// Cleared first so a second key or command cannot call proceed again.
		painted = false;
		// 동기화를 위해서 painted 플래그를 해제해 줍니다.
		MenuScreen menuScreen = new MenuScreen(
		midlet, false, menuIndex, stageNumber, false, returnTo);
		// 다음 화면으로 이동합니다.
		Display.getDisplay(midlet).setCurrent(menuScreen);
		releaseResources();
		// 자원을 반환합니다.
		menuScreen = null;
		System.gc();
		// 가비지 컬렉터를 요청합니다.
	}

	// 모든 자원을 반환합니다.
	private void releaseResources(){
		 // 모든 참조를 해제합니다. 가비지 컬렉터가 자원을 회수합니다.
		midlet = null;
		tileImage = null;
		titleImage = null;
		scores = null;
		positions = null;
		font = null;
		backLight = null;
		okCommand = null;
		returnTo = null;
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
		if(painted)
			proceed();
	}
}
