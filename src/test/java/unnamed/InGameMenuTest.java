/*
 * Opens the in-game menu over a mode-0 game held in state 5, switches the sound off through it,
 * then quits with a confirmation and checks that the player's slot reached the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import Main.CMidlet;

public class InGameMenuTest {
	@Test
	public void returningToTheGamePausesItAndTheMenuSwitchesSoundAndQuitsWithASave() {
		GameScreen game = Lane.enter("Ida", 0);
		game.changeState(5);
		// Lane.enter left a Form on the display, so the frame loop only runs again once MainCanvas
		// is current.
		Display.getDisplay(CMidlet.getInstance()).setCurrent(MainCanvas.getInstance());
		Phone.press('5');
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return GameScreen.instance.gameData.menuOpen;
			}
		});
		assertEquals(5, game.state);

		Phone.press(Phone.action(Canvas.DOWN));
		Phone.press(Phone.action(Canvas.DOWN));
		Phone.press(Phone.action(Canvas.FIRE));
		assertEquals(0, SoundManager.volume);
		assertTrue(game.gameData.menuOpen);

		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.action(Canvas.DOWN));
		}
		Phone.press(Phone.action(Canvas.FIRE));
		assertTrue(game.gameData.confirmQuit);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScene(6);
		assertFalse(game.gameData.menuOpen);
		assertEquals(0, GameMenu.instance.currentScreen);
		// A new SaveManager reads the store afresh, so the name shows the quit saved it.
		assertEquals("Ida", new SaveManager(CMidlet.getInstance()).slots[game.core.pageIndex].name);
	}
}
