/*
 * Uses up the stub's five trial launches in the in-memory store, then checks that Car.startApp
 * builds no canvas or worker thread and leaves running false.
 */
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import com.sincetimes.billing.midp.TrialOnLaunches;

public class TrialTest {
	@Test
	public void carEndsBeforeAnyCanvasOnceTheTrialIsUsed() throws Exception {
		MIDlet idle = Phone.boot("Phone$Idle");
		int allowed = 0;
		while (TrialOnLaunches.checkOnLaunchesBilling(idle)) allowed++;
		assertEquals(5, allowed);
		Car car = new Car();
		car.startApp();
		assertNull(car.canvas);
		assertNull(car.worker);
		assertFalse(Car.running);
	}
}
