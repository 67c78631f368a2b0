/*
 * Gates the first launch on a trial billing check, then shows a RaceCanvas and starts a worker
 * thread that calls its tick in a loop. The loop runs while the static running flag is true; once
 * it is cleared, the thread ends the MIDlet.
 */
import com.sincetimes.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Car extends MIDlet implements Runnable
{
	Thread worker;
	RaceCanvas canvas;
	/**
	 * Public and static so code outside this class can clear it to end the loop in run.
	 */
	public static boolean running=false;
	private static boolean isMasTrialStarted = false;
	
	protected void startApp() throws MIDletStateChangeException
	{
		// Trial billing check runs only on the first start
		if (!isMasTrialStarted) {

			// A failed check ends the MIDlet before any canvas or thread exists.
			if (!TrialOnLaunches.checkOnLaunchesBilling(this)) {
				notifyDestroyed();
				return;
			}
			isMasTrialStarted = true;
		}
		// On resume the game and its worker thread already run.
		if (worker == null) startGame();
	}
	
	protected final void startGame(){
		canvas=new RaceCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		worker = new Thread(this);                   
		running=true;
		worker.start();
	}
	
	public final void run(){
		while (running) {
			canvas.tick();
		} 
		// Reached only after running becomes false.
		notifyDestroyed();
	}
	
	protected final void pauseApp(){}
	
	protected final void destroyApp(boolean unconditional){
		canvas.releaseImages();
	}
}
