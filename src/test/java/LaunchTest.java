import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import com.sincetimes.billing.midp.TrialOnLaunches;

public class LaunchTest {
	static void key(RaceCanvas c, int code) throws InterruptedException {
		c.keyPressed(code);
		Thread.sleep(200);
		c.keyReleased(code);
		Thread.sleep(200);
	}

	@Test
	public void startsToMainMenuAndQuitsWithConfirmation() throws Exception {
		MIDlet car = Phone.boot("Car");
		assertTrue(car instanceof Car);
		long end = System.currentTimeMillis() + 30000;
		while (RaceCanvas.screenState != RaceCanvas.STATE_MAIN_MENU && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			if (RaceCanvas.screenState == RaceCanvas.STATE_INTRO) key(((Car) car).canvas, -5);
		}
		assertEquals(RaceCanvas.STATE_MAIN_MENU, RaceCanvas.screenState);
		RaceCanvas canvas = ((Car) car).canvas;
		assertEquals("快速开始", canvas.labels[RaceCanvas.buttonBase]);
		key(canvas, -7);
		assertEquals(1, canvas.pendingChoice);
		key(canvas, -5); // 否 is highlighted first: the prompt closes
		assertEquals(0, canvas.pendingChoice);
		assertTrue(Car.running);
		key(canvas, -7);
		key(canvas, -1);
		key(canvas, -5); // 是
		((Car) car).worker.join(5000);
		assertFalse(Car.running);
		assertFalse(((Car) car).worker.isAlive());
	}
}
