/*
 * Bowls a mode-2 game of ten frames, each four pins then five, so every frame adds 9: after three
 * frames the saved place is 3 with 27 in frame index 2, and the finished 90 ends in state 18 and
 * leads table 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuickGameTest {
	@Test
	public void tenFramesEnterTableTwoAndThePlaceIsSaved() {
		GameScreen game = Lane.enter("Quin", 2);
		SaveManager rules = game.core.saves;
		int player = game.core.pageIndex;
		for (int frame = 0; frame < 10; frame++) {
			if (frame > 0) {
				Lane.next(game);
			}
			if (frame == 3) {
				int[] place = new int[2];
				ProgressTable sheet = new ProgressTable();
				rules.loadQuickGame(player, place, sheet);
				assertEquals(3, place[0]);
				assertEquals(27, sheet.frames[2].runningTotal);
			}
			Lane.roll(game, 4);
			Lane.next(game);
			Lane.roll(game, 5);
		}
		assertEquals(90, game.gameData.rules.frames[9].runningTotal);
		Lane.next(game);
		assertEquals(18, game.state);
		assertEquals("Quin", rules.ranks[2].entries[0].name);
		assertEquals(90, rules.ranks[2].entries[0].score);
	}
}
