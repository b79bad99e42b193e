/*
 * Walks the main menu of one game started once for the class, with RecordingText in place of the
 * text measurer so drawn strings can be checked. Tests run in name order, each leaving the main
 * menu showing, and d_ last because it ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static DialogRenderer world;
	static RecordingText text = new RecordingText();

	@BeforeClass
	public static void toMainMenu() {
		world = Phone.startToMenu().world;
		world.textMeasurer = text;
	}

	/**
	 * At most eight DOWN presses, so a selection that never matches ends the loop instead of
	 * hanging.
	 */
	static void moveTo(int item) {
		for (int i = 0; i < 8 && GameMenu.instance.menuPages[GameMenu.instance.currentScreen].selectedItem != item; i++) {
			Phone.press(Phone.action(Canvas.DOWN));
		}
	}

	@Test
	public void a_aboutCarriesTheDescriptorsNameAndVersion() {
		moveTo(5);
		Phone.press(Phone.action(Canvas.FIRE));
		assertEquals(7, GameMenu.instance.currentScreen);
		Phone.sleep(300);
		// The about text comes from the descriptor that Phone.start passes to the emulator.
		assertTrue(text.take().indexOf("Bowling\nVersion 1.0.0\n\nA bowling game") >= 0);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, GameMenu.instance.currentScreen);
	}

	@Test
	public void b_soundItemFlipsTheVolume() {
		moveTo(3);
		Phone.press(Phone.action(Canvas.FIRE));
		assertEquals(0, SoundManager.volume);
		Phone.press(Phone.action(Canvas.FIRE));
		assertEquals(100, SoundManager.volume);
	}

	@Test
	public void c_tableRanksScoresBestFirst() {
		String[] names = { "Ann", "Bob", "Cid" };
		int[] scores = { 30, 90, 60 };
		for (int i = 0; i < 3; i++) {
			world.saves.slots[i].name = names[i];
			world.saves.saveChallenges(i, 0, scores[i]);
		}
		moveTo(2);
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.press(Phone.action(Canvas.DOWN));
		Phone.press(Phone.action(Canvas.FIRE));
		assertEquals(3, GameMenu.instance.currentScreen);
		// Drops what was drawn before the table opened, so only its own frames are searched; the
		// bar RecordingText appends keeps each name whole.
		text.take();
		Phone.sleep(300);
		String drawn = text.take();
		int bob = drawn.indexOf("Bob|");
		int cid = drawn.indexOf("Cid|");
		int ann = drawn.indexOf("Ann|");
		assertTrue(drawn, bob >= 0 && bob < cid && cid < ann);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void d_exitSavesAndEndsTheMidlet() {
		moveTo(6);
		Phone.press(Phone.action(Canvas.FIRE));
		assertEquals(8, GameMenu.instance.currentScreen);
		Phone.press(Phone.LEFT_SOFT);
		assertFalse(MainCanvas.running);
		assertNull(world.canvas);
		// Reading the store anew shows the exit saved slot 1's name and put its 90 first in table
		// 1.
		SaveManager saved = new SaveManager(null);
		assertEquals("Bob", saved.slots[1].name);
		assertEquals(90, saved.ranks[1].entries[0].score);
	}
}
