/*
 * Serves as the MIDlet entry point: it builds one game canvas and a menu screen around it, shows
 * the menu on first start, and after a pause stops music and resumes through the canvas's
 * showNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FightMIDlet extends MIDlet {

    private static GameCanvas canvas;
    private static MenuScreen screen;
    public static boolean paused = false;
    public static MIDlet midlet;
    public FightMIDlet(){
    	midlet=this;
        canvas = new GameCanvas();
        screen = new MenuScreen(midlet, canvas);
  
        
    }
    protected void destroyApp(boolean flag){
    }
    protected void pauseApp() {
    	GameCanvas.stopAllMusic();
    	paused = true;
    }
    protected void startApp() {
        // paused is only set here by pauseApp, so every start after a pause resumes the canvas
        // instead of reshowing the menu.
        if(paused){
            if(canvas != null)
                canvas.showNotify();
        }else{
        	Display.getDisplay(midlet).setCurrent(screen);
        }
    }

    public final void quit() {
        notifyDestroyed();
    }
}
