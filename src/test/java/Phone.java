import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts C_MIDlet in MicroEmulator without a display, as the phone does, and drives
 * the running GameCanvas with its own key handlers while its run() thread ticks.
 */
public class Phone {

	public static C_MIDlet midlet;
	public static GameCanvas canvas;

	/** Options go before the MIDlet's name, such as "--rms", "file"; the default store is in memory. */
	public static GameCanvas start(String... options) {
		String[] args = new String[options.length + 3];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "--appclassloader";
		args[options.length + 1] = "system";
		args[options.length + 2] = "C_MIDlet";
		Headless.main(args);
		midlet = (C_MIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.gameCanvas;
		return canvas;
	}

	public static boolean ended() {
		return midlet.gameCanvas == null && MIDletBridge.getCurrentMIDlet() != midlet;
	}

	public static void stop() throws InterruptedException {
		if (midlet != null && !ended()) {
			canvas.running = false;
			waitFor("the MIDlet ends", Phone::ended);
		}
		canvas.gameThread.join(5000);
	}

	public static void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void ticks(int n) throws InterruptedException {
		Thread.sleep(n * 100L + 50);
	}

	/** Three presses end the splash. */
	public static GameCanvas toMenu(String... options) {
		GameCanvas g = start(options);
		press(-5);
		press(-5);
		press(-5);
		waitForMenu(g);
		return g;
	}

	/** The menu has been painted once, which loads the images the story needs. */
	public static void waitForMenu(GameCanvas g) {
		waitFor("the menu shows", () -> g.screenState == 1 && g.backImage != null);
	}

	/** New game, the story cut short by a key, then play on level one. */
	public static GameCanvas toPlay(String... options) {
		GameCanvas g = toMenu(options);
		press(-5);
		waitFor("the story shows", () -> g.screenState == 2);
		press(-5);
		waitFor("play starts", () -> g.screenState == 5);
		return g;
	}

	/** Walks up past the middle, then lets the map scroll from 8 to the top of the level. */
	public static void scrollToLevelEnd(GameCanvas g) {
		g.keyPressed(-1);
		waitFor("the player is past the middle", () -> GameCanvas.player.posY <= 104);
		waitFor("the level ends", () -> {
			if (GameCanvas.map.scrollY > 8) {
				GameCanvas.map.scrollY = 8;
			}
			return g.screenState != 5;
		});
		g.keyReleased(-1);
	}

	public static int[] storedScores() throws Exception {
		RecordStore store = RecordStore.openRecordStore("scores", false);
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			return new int[] {in.readInt(), in.readInt(), in.readInt()};
		} finally {
			store.closeRecordStore();
		}
	}

	public static int freeSlots(int[][] bullets, int from, int to) {
		int free = 0;
		for (int i = from; i <= to; i++) {
			if (bullets[0][i] == 0 && bullets[1][i] == 0) {
				free++;
			}
		}
		return free;
	}
}
