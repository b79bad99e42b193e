/*
 * Plays challenge mode with balls whose pins Lane.roll knocks down directly, and checks the state
 * each ball ends in and the place that SaveManager.loadChallenges reports for the player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChallengeTest {
	@Test
	public void wonChallengesMoveThePlayerOnAndALossDoesNot() {
		GameScreen game = Lane.enter("Cleo", 1);
		SaveManager rules = game.core.saves;
		int player = game.core.pageIndex;
		int[] place = new int[2];
		assertEquals(4, game.state);

		Lane.roll(game, 1);
		assertEquals(16, game.state);
		game.keyPressed(21);
		assertEquals(4, game.state);
		rules.loadChallenges(player, place);
		assertEquals(1, place[0]);

		Lane.roll(game, 2);
		assertEquals(19, game.state);
		game.keyPressed(29);
		rules.loadChallenges(player, place);
		assertEquals(1, place[0]);

		game.gameData.cells[1].visited[0] = false;
		Lane.roll(game, 3);
		assertEquals(16, game.state);
		game.keyPressed(21);
		game.gameData.cells[2].visited[1] = false;
		Lane.roll(game, 2);
		game.keyPressed(21);
		assertEquals(18, game.state);
		// After the third won challenge the game is in state 18, has set achievement bit 0x800,
		// stores place 3 and puts the player first in table 1.
		assertEquals(0x800, rules.getAchievements(player) & 0x800);
		rules.loadChallenges(player, place);
		assertEquals(3, place[0]);
		assertEquals("Cleo", rules.ranks[1].entries[0].name);
	}
}
