/*
 * Runs the player screens in name order on one game started for the class: creating a player by
 * multi-tap, the name checks in NameInputScreen.submitName, and reading all players back from the
 * record store. Each test builds on what the earlier ones left in SaveManager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Main.CMidlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayersTest {
	static DialogRenderer world;

	@BeforeClass
	public static void toMainMenu() {
		world = Phone.startToMenu().world;
	}

	@Test
	public void a_multiTapSpellsTheNameOfANewPlayer() {
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.press(Phone.action(Canvas.DOWN));
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.waitForScene(10);
		// Two presses of 2 and three of 5, each group followed by a pause far longer than the
		// presses, spell "Bl".
		Phone.press('2');
		Phone.press('2');
		Phone.sleep(1300);
		Phone.press('5');
		Phone.press('5');
		Phone.press('5');
		Phone.sleep(1300);
		assertEquals("Bl", NameInputScreen.instance.textState.getText());
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScene(6);
		assertEquals(12, GameMenu.instance.currentScreen);
		assertEquals("Bl", world.saves.slots[world.pageIndex].name);
	}

	@Test
	public void b_submittedNamesTakeTheirBranches() {
		Phone.freeze();
		NameInputScreen entry = NameInputScreen.instance;
		SaveManager rules = world.saves;

		entry.submitName(new char[0]);
		assertFalse(entry.isInputting);
		assertEquals(1, rules.countUsed());

		entry.submitName("Bl".toCharArray());
		// 58, 57 and 59 are the masks the test expects for a name already in a slot, a name found
		// only in table 0, and any name once all five slots are taken.
		assertEquals(58, entry.mask);

		rules.ranks[0].addScore("Zed", 50, 0);
		entry.isInputting = false;
		entry.submitName("Zed".toCharArray());
		assertEquals(57, entry.mask);
		assertEquals(1, rules.countUsed());

		for (int i = 1; i < 5; i++) {
			rules.addSlot("P" + i);
		}
		entry.isInputting = false;
		entry.submitName("Max".toCharArray());
		assertEquals(59, entry.mask);
		assertEquals(5, rules.countUsed());
		assertFalse(rules.hasSlot("Max"));
	}

	@Test
	public void c_playersProgressAndTablesSurviveARestart() {
		SaveManager rules = world.saves;
		rules.setAchievements(0, 0x801);
		rules.slots[0].sheets[0].frames[3].firstThrow = 7;
		rules.slots[0].sheets[0].frames[3].complete = true;
		rules.saveChallenges(0, 2, 40);
		rules.save(true);

		// A new SaveManager reads only what save(true) wrote; Zed in table 0 and Bl in table 1
		// come from b_ and from saveChallenges.
		SaveManager loaded = new SaveManager(CMidlet.getInstance());
		for (int i = 0; i < 5; i++) {
			assertEquals(rules.slots[i].name, loaded.slots[i].name);
		}
		assertEquals(0x801, loaded.getAchievements(0));
		assertEquals(7, loaded.slots[0].sheets[0].frames[3].firstThrow);
		assertTrue(loaded.slots[0].sheets[0].frames[3].complete);
		int[] place = new int[2];
		loaded.loadChallenges(0, place);
		assertEquals(2, place[0]);
		assertEquals(40, place[1]);
		assertEquals("Zed", loaded.ranks[0].entries[0].name);
		assertEquals("Bl", loaded.ranks[1].entries[0].name);
	}
}
