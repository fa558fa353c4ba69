import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mmpp.media.BackLight;

/****************************************************************/
/* 게임방법 및 설명서 화면을 담당하는 클래스입니다.
/* 이 클래스는 Canvas 객체를 상속받습니다.
/* 클래스의 구성요소로는 다음이 있습니다.
/* 1. 돌아가기를 위한 커맨드 객체.
/****************************************************************/

public class HelpCanvas extends Canvas implements CommandListener {
	
	public SpaceBall midlet;		// 게임의 MIDlet 객체
	
	public Image[] helpImages;		// 게임방법 화면 이미지들
	
	public Image keyInfoImage;		// 키 설명 화면 이미지
	
	/**
	 * 1 is the key page; 2 to 4 are the three help pages, shown in order.
	 */
	public int pageType;			// 현재 페이지의 종류
	
	public int menuIndex;			// 돌아갈 메뉴의 선택 위치
	
	public int stageNumber;			// 메뉴에서 고른 스테이지
	
	public BackLight backLight;	// 게임 중 백라이트를 항상 켜기 위한 객체
		
	public boolean painted = false;// 화면이 다 그려졌는지를 알리는 플래그

	public Command okCommand;		// 돌아가기 명령
	
	public GameCanvas returnTo;	// 돌아갈 게임 화면

    // 생성자. 초기화를 진행합니다.
	public HelpCanvas(SpaceBall midlet, int pageType, 
	int menuIndex, int stageNumber, GameCanvas returnTo){
		this.midlet = midlet;
		this.pageType = pageType;
		this.menuIndex = menuIndex;
		this.stageNumber = stageNumber;
		this.returnTo = returnTo;
		
		this.setCommandListener(this);
		// 커맨드 리스너를 this 객체로 지정합니다.
		
		helpImages = new Image[3];
		
		// 커맨드의 구성요소를 초기화합니다.
		this.okCommand = new Command("OK", Command.SCREEN, 1);
		
		try
		{
			// All three help images load here because pages 3 and 4 are reached by incrementing
			// pageType, which loads nothing.
			if(pageType == 2){ // 게임방법 첫 페이지
				helpImages[0] = Image.createImage("/img/help0.png");
				helpImages[1] = Image.createImage("/img/help1.png");
				helpImages[2] = Image.createImage("/img/help2.png");
				// 이미지를 불러들입니다.
			}
			else if(pageType == 1){ // 키 설명 페이지
				keyInfoImage = Image.createImage("/img/keyinfo0.png");
			}
			
		}
		catch(Exception e){
			
		}
		
		this.addCommand(okCommand);
		
		BackLight.on(0);
		// 백라이트를 켭니다.
		
	}
	
	// 화면을 그려냅니다.
	public void paint(Graphics g){
		// A pageType outside 1 to 4 draws nothing but still sets painted.
		if(pageType == 1)
			g.drawImage(keyInfoImage, 0, 0, Graphics.TOP|Graphics.LEFT);
		else if(pageType == 2)
			g.drawImage(helpImages[0], 0, 0, Graphics.TOP|Graphics.LEFT);
		else if(pageType == 3)
			g.drawImage(helpImages[1], 0, 0, Graphics.TOP|Graphics.LEFT);
		else if(pageType == 4)
			g.drawImage(helpImages[2], 0, 0, Graphics.TOP|Graphics.LEFT);
			// 페이지의 종류에 따라서 적절한 이미지를 그려냅니다.
		painted = true;
	}
	
	// 커맨드 처리 동작을 구분합니다.
	private void advance(){
		switch(pageType){
			// The key page and the last help page both return to the menu, passing returnTo on.
			case 1: {
				painted = false;
				// 동기화를 위해서 painted 플래그를 해제해 줍니다.
				MenuScreen menuScreen = new MenuScreen(
				midlet, false, menuIndex, stageNumber, false, returnTo);
				// 다음 화면으로 이동합니다.
				Display.getDisplay(midlet).setCurrent(menuScreen);
				// This must follow setCurrent, which still needs midlet.
				releaseResources();
				// 자원을 반환합니다.
				menuScreen = null;
				System.gc();
				// 가비지 컬렉터를 요청합니다.
				break;
			}
			// Pages 2 and 3 stay on this canvas and painted stays true, so each key press turns
			// one page.
			case 2: {
				pageType++;
				repaint(0, 0, 128, 128);
				// 화면을 다시 그립니다.
				serviceRepaints();
				// 실제로 그려냅니다.
				break;
			}
			case 3: {
				pageType++;
				repaint(0, 0, 128, 128);
				// 화면을 다시 그립니다.
				serviceRepaints();
				// 실제로 그려냅니다.
				break;
			}
			case 4: {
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
				break;
			}
			default: break;
		}
	}
	
    // 커맨드 발생 시에 호출됩니다.
	public void commandAction(Command command, Displayable displayable){
		if(painted){
			if(command == okCommand){
				advance();
			}
		}
	}
	
	// 모든 자원을 반환합니다.
	private void releaseResources(){
		 // 모든 참조를 해제합니다. 가비지 컬렉터가 자원을 회수합니다.
		midlet = null;
		helpImages = null;
		keyInfoImage = null;
		backLight = null;
		okCommand = null;
		returnTo = null;
	}
	
    // 키가 눌렸을 때 처리합니다.
	public void keyPressed(int keyCode){
		// Any key acts like OK once the page has been painted.
		if(painted)
			advance();
	}
}
