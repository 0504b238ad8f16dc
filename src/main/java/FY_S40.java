import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Game entry point
// Creates a GameCanvas instance, displays it, sets its state to 6 and starts it.
// quit() notifies the MIDP runtime to end the application by calling notifyDestroyed() and clears instance.
public class FY_S40 extends MIDlet {
	
	public static FY_S40 instance;
	public GameCanvas game = new GameCanvas();
	
	public FY_S40() { 
		instance = this; 
	}

	/**
	 * The runtime may call startApp again after a pause, which repeats setState(6) and
	 * startThread.
	 */
	public final void startApp() {
		Display.getDisplay(this).setCurrent(game);
		game.setState(6);
		game.startThread();
	}
	
	public final void pauseApp() {
	}
	
	public final void destroyApp(boolean unconditional){
	}
	
	/**
	 * instance is cleared after notifyDestroyed, so a second call throws NullPointerException.
	 */
	public static final void quit() { 
		instance.notifyDestroyed(); 
		instance = null; 
	}
	
}
