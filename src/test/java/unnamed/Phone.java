package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.microemu.app.Headless;

import Main.CMidlet;

/** Starts the game in MicroEmulator's headless host with the descriptor, and presses its keys. */
final class Phone {
	/**
	 * These are raw soft-key codes, not game actions, so they are passed to press as they are.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	interface Condition {
		boolean holds();
	}

	static MainCanvas start() {
		// The midlet runs headless with the descriptor's properties, and the system class loader
		// lets tests reach the same static instances.
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "src/main/jad/Bowling.jad", "Main.CMidlet" });
		waitFor(new Condition() {
			public boolean holds() {
				// start returns only once the frame loop runs and scene 2 is active.
				return MainCanvas.running && MainCanvas.getInstance().scenes.getActiveIndex() == 2;
			}
		});
		return MainCanvas.getInstance();
	}

	/** From the start through the language, the sound question and the title to the main menu. */
	static MainCanvas startToMenu() {
		MainCanvas screen = start();
		press(action(Canvas.FIRE));
		press(LEFT_SOFT);
		waitForScene(5);
		press('5');
		waitForScene(6);
		// Key presses on the menu are reliable only after the cursor's opening has finished.
		waitFor(new Condition() {
			public boolean holds() {
				return !GameMenu.instance.cursor.opening;
			}
		});
		return screen;
	}

	/**
	 * Codes come from the canvas's own mapping, so tests do not depend on the device's key layout.
	 */
	static int action(int gameAction) {
		return MainCanvas.getInstance().getKeyCode(gameAction);
	}

	static void press(int keyCode) {
		MainCanvas.getInstance().keyPressed(keyCode);
		// The pauses after press and release give the frame loop time to see each press
		// separately.
		sleep(150);
		MainCanvas.getInstance().keyReleased(keyCode);
		sleep(150);
	}

	static void waitForScene(final int scene) {
		waitFor(new Condition() {
			public boolean holds() {
				return MainCanvas.getInstance().scenes.getActiveIndex() == scene;
			}
		});
		// The extra pause lets the new scene settle before the next press.
		sleep(300);
	}

	/** Gives the display to another screen, so that the frame loop waits while a test plays. */
	static DialogRenderer freeze() {
		Display.getDisplay(CMidlet.getInstance()).setCurrent(new Form(""));
		sleep(300);
		return MainCanvas.getInstance().world;
	}

	static void waitFor(Condition condition) {
		// After 20 seconds an AssertionError fails the test instead of letting it hang.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(50);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interruption is rethrown unchecked so that callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
