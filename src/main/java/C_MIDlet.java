/*
 * Builds one GameCanvas, passing itself in, and shows it on the device display when the platform
 * starts the app; exit clears both references through destroyApp, then reports the app as
 * destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class C_MIDlet extends MIDlet {

	public Display display;
	public GameCanvas gameCanvas;
	
	public C_MIDlet()
	{
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas(this);
	}

	public void destroyApp(boolean arg0) throws MIDletStateChangeException {
		gameCanvas = null;
		display = null;
		
	}

	public void pauseApp() {
		
	}

	public void startApp() throws MIDletStateChangeException {
		display.setCurrent(gameCanvas);
		
	}
	public void exit() {
		try {
			this.destroyApp(false);
		}
		catch (MIDletStateChangeException e) {
			
		}
		// Runs even if destroyApp throws, since the catch above discards that exception.
		this.notifyDestroyed();
	}
	

}
