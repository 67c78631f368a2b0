/*
 * Boots the real Car MIDlet, so its own worker thread paints and ticks the canvas. That is why
 * keys go through key() with sleeps and states are polled rather than stepped. The test follows
 * the intro to the main menu, a pause and resume, the menu labels, and the quit prompt answered
 * first 否, then 是.
 */
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class LaunchTest {
	/**
	 * The 200 ms sleeps let the worker run frames between the press, the release and the next key.
	 */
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
			// Fire is pressed only while the intro shows, and the 30 s limit keeps a stuck boot
			// from hanging the test.
			if (RaceCanvas.screenState == RaceCanvas.STATE_INTRO) key(((Car) car).canvas, -5);
		}
		assertEquals(RaceCanvas.STATE_MAIN_MENU, RaceCanvas.screenState);
		RaceCanvas canvas = ((Car) car).canvas;
		Thread worker = ((Car) car).worker;
		((Car) car).pauseApp();
		((Car) car).startApp(); // resume: the same game, one worker
		// Resuming must keep the same canvas and thread rather than build new ones.
		assertSame(canvas, ((Car) car).canvas);
		assertSame(worker, ((Car) car).worker);
		String[] items = {"快速开始", "生涯模式", "特技模式", "计时模式", "游戏设置", "操作指南"};
		for (int i = 0; i < items.length; i++) assertEquals(items[i], canvas.labels[RaceCanvas.mainMenuBase + i]);
		assertEquals("选择", canvas.labels[RaceCanvas.leftSoftLabel]);
		assertEquals("退出", canvas.labels[RaceCanvas.exitLabel]);
		key(canvas, -7);
		assertEquals(1, canvas.quitPrompt);
		assertEquals("你确定", canvas.labels[RaceCanvas.areYouSureLabel]);
		assertEquals("想离开 ?", canvas.labels[RaceCanvas.quitQuestionLabel]);
		assertEquals("是", canvas.labels[RaceCanvas.yesNoBase]);
		assertEquals("否", canvas.labels[RaceCanvas.yesNoBase + 1]);
		key(canvas, -5); // 否 is highlighted first: the prompt closes
		assertEquals(0, canvas.quitPrompt);
		assertTrue(Car.running);
		key(canvas, -7);
		// Moves the highlight up from 否 to 是.
		key(canvas, -1);
		key(canvas, -5); // 是
		((Car) car).worker.join(5000);
		assertFalse(Car.running);
		assertFalse(((Car) car).worker.isAlive());
	}
}
