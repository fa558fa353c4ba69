import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/****************************************************************/
/* 게임의 MIDlet 클래스에 해당하는 클래스입니다.
/* 이 클래스는 MIDlet에 해당하는 클래스 중 하나로
/* 게임을 시작하거나 중지 또는 일시 정지하는 기능을 담당합니다.
/* 게임의 첫 화면은 MenuScreen 객체의 인스턴스 모습입니다.
/****************************************************************/

public class SpaceBall extends MIDlet {
	public MenuScreen menuScreen;

    // 생성자. 첫 게임 화면을 지정합니다.
	public SpaceBall(){
		menuScreen = new MenuScreen(this,true,0,1,true,null);
	}

    // MIDlet 입장에서 게임을 시작하는 메소드. 화면을 설정합니다.
	public void startApp(){
        // Only the first start shows the menu. On a resume after pauseApp the Display still holds
        // the screen that was showing, so it is left as it is.
        if (menuScreen != null) {
			Display.getDisplay(this).setCurrent(menuScreen);
            // The Display keeps showing the menu screen; clearing this field leaves no reference to
            // it from the MIDlet, so it can be collected once replaced.
            menuScreen = null;
            System.gc();
        }
	}

    // 게임을 중지하는 메소드입니다. 비워놨습니다.
	public void destroyApp(boolean unconditional){
	}
	
    // 게임을 일시 정지하는 메소드입니다. 비워놨습니다.
	public void pauseApp(){
	}
}
