package Lanka;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game canvas and runs its repaint loop.
 */
public final class GameMIDlet extends MIDlet {
	private GameCanvas2 canvas;

	protected void startApp() {
		if (this.canvas == null) {
			this.canvas = new GameCanvas2(this);
			Display.getDisplay(this).setCurrent(this.canvas);
			new Thread(this.canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
