/*
 * Walks the phone from launch to the main menu. Down and fire choose language 5, whose string 27
 * is "Jouer". The left soft key then reaches scene 5 at volume 100, and '5' reaches scene 6 on
 * menu screen 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
	@Test
	public void keysLeadFromTheStartThroughLanguageAndSoundToTheMainMenu() {
		Phone.start();
		Phone.press(Phone.action(Canvas.DOWN));
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.waitForScene(3);
		assertEquals(5, MainCanvas.language);
		assertEquals("Jouer", MainCanvas.getInstance().world.strings[27]);

		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScene(5);
		assertEquals(100, SoundManager.volume);

		Phone.press('5');
		Phone.waitForScene(6);
		assertEquals(0, GameMenu.instance.currentScreen);
	}
}
