/*
 * Harness for the tests. boot starts the headless MicroEmulator with an in-memory record store and
 * waits up to 10 s (200 × 50 ms) for the MIDlet; it returns null if none appears. Each Phone owns
 * a RaceCanvas that it paints into an off-screen image, one paint and one tick per frame, so tests
 * step the game with no worker thread. press, drive and release feed key codes straight to the
 * canvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** MicroEmulator's headless phone for the tests, and a RaceCanvas driven frame by frame. */
public class Phone {
	/** A MIDlet that shows nothing, so that the tests own the only running RaceCanvas. */
	public static class Idle extends MIDlet {
		protected void startApp() {}
		protected void pauseApp() {}
		protected void destroyApp(boolean unconditional) {}
	}

	static MIDlet boot(String midlet) throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midlet});
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) Thread.sleep(50);
		return MIDletBridge.getCurrentMIDlet();
	}

	final RaceCanvas canvas;
	/**
	 * Off-screen 176×208 image whose Graphics receives every paint.
	 */
	final Image screen = Image.createImage(176, 208);
	final Graphics g = screen.getGraphics();

	/** A new canvas set up as showNotify does it, and painted to its main menu. */
	Phone() throws Exception {
		canvas = new RaceCanvas();
		// The canvas is never shown on a display, so showNotify is called by hand.
		canvas.showNotify();
		long end = System.currentTimeMillis() + 30000;
		while (RaceCanvas.screenState != RaceCanvas.STATE_MAIN_MENU && System.currentTimeMillis() < end) {
			frame();
			// Fire skips the intro and preload screens, under a 30 s wall-clock limit.
			if (RaceCanvas.screenState == RaceCanvas.STATE_INTRO || RaceCanvas.screenState == RaceCanvas.STATE_PRELOAD) {
				press(-5);
			}
		}
	}

	void frame() {
		canvas.paint(g);
		// No worker advances the static tick count here, so each frame does it once after the
		// paint.
		RaceCanvas.tickCount++;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	/** Presses a key for one frame and lets it go for the next. */
	void press(int key) {
		// One press takes two frames: one with the key down, one after release.
		canvas.keyPressed(key);
		frame();
		canvas.keyReleased(key);
		frame();
	}

	/** Steers the rider back toward the middle of the road. */
	void drive() {
		// Releases both steering keys first so at most one is held. For example, x = 75 holds left
		// (-3), x = -75 holds right (-4), and inside ±60 neither. Key -1 stays held, which the
		// rides rely on to move.
		int x = canvas.objectX[0];
		canvas.keyReleased(-3);
		canvas.keyReleased(-4);
		if (x > 60) canvas.keyPressed(-3);
		else if (x < -60) canvas.keyPressed(-4);
		canvas.keyPressed(-1);
	}

	/** Lets go of the keys that drive() holds. */
	void release() {
		canvas.keyReleased(-1);
		canvas.keyReleased(-3);
		canvas.keyReleased(-4);
	}
}
