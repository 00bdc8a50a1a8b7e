package Lanka;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet once under MicroEmulator and drives canvases of its own frame by frame. */
final class Harness {
	static MIDlet midlet;
	static Object started;
	static String startStates = "";

	static synchronized MIDlet midlet() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Lanka.GameMIDlet" });
			midlet = MIDletBridge.getCurrentMIDlet();
			for (int i = 0; i < 3000 && GameConfig.state != 1; i++) {
				String s = "," + GameConfig.state;
				if (!startStates.endsWith(s))
					startStates += s;
				Thread.sleep(10);
			}
			startStates += "," + GameConfig.state;
			started = Display.getDisplay(midlet).getCurrent();
			Display.getDisplay(midlet).setCurrent(new Form(""));
		}
		return midlet;
	}

	/** Empties the three record stores, then builds the canvas as the MIDlet does: a first run. */
	static GameCanvas2 firstRun() throws Exception {
		midlet();
		String[] names = { "Ravan", "LEVEL", "Score" };
		for (int i = 0; i < names.length; i++) {
			RecordStore.openRecordStore(names[i], true).closeRecordStore();
			RecordStore.deleteRecordStore(names[i]);
		}
		return new GameCanvas2(midlet);
	}

	static Image screen;

	static void frames(GameCanvas2 c, int n) {
		if (screen == null)
			screen = Image.createImage(400, 240);
		Graphics g = screen.getGraphics();
		for (int i = 0; i < n; i++)
			c.paint(g);
	}

	/** The colour of one pixel of the last frame painted. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static void tap(GameCanvas2 c, int x, int y) {
		c.pointerPressed(x, y);
		c.pointerReleased(x, y);
	}

	/** Lays out level n and puts it straight in play, without the intro pan. */
	static void level(GameCanvas2 c, int n) {
		c.level = n;
		c.resetLevel();
		GameConfig.state = 7;
	}

	/** Puts a shot flying right onto villain i and plays one frame. */
	static void shoot(GameCanvas2 c, int i) {
		c.balls[0].x = c.enemySprites[i].x - 5;
		c.balls[0].y = c.enemySprites[i].y;
		c.balls[0].vx = 5;
		c.balls[0].vy = 0;
		frames(c, 1);
	}

	/** Lays out level n and clears it by shooting its last villain. */
	static void clear(GameCanvas2 c, int n) {
		level(c, n);
		c.villainCount = 1;
		shoot(c, 0);
	}

	/** Aims in play: the canvas takes one aim and one release a frame, so a frame goes between. */
	static void aim(GameCanvas2 c, int x, int y, int toX, int toY) {
		c.pointerPressed(x, y);
		frames(c, 1);
		c.pointerDragged(toX, toY);
		frames(c, 1);
	}

	/** Plays level n from the level select screen until the intro pan ends in play. */
	static void play(GameCanvas2 c, int n) {
		GameConfig.state = 3;
		tap(c, 50 + 72 * (n - 1), 72);
		for (int i = 0; i < 500 && GameConfig.state == 14; i++)
			frames(c, 1);
	}
}
