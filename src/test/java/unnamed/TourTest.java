/*
 * Bowls a full game on lane 0 and checks bowling scores frame by frame. Finishing the game records
 * the score and starts a target bonus round.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TourTest {
	@Test
	public void framesAreScoredAsBowlingAndTheGameEntersTableZero() {
		GameScreen game = Lane.enter("Tess", 0);
		assertEquals(0, game.state);
		// X | 7 / | 9 0 | X | X | X | 8 1 | 0 / | 5 4 | X X 8
		int[] balls = { 10, 7, 3, 9, 0, 10, 10, 10, 8, 1, 0, 10, 5, 4, 10, 10, 8 };
		// Every ball after the first is preceded by next, which advances play to the following
		// ball.
		for (int i = 0; i < balls.length; i++) {
			if (i > 0) {
				Lane.next(game);
			}
			Lane.roll(game, balls[i]);
		}
		// Frame 1 is a strike plus 7 and 3, giving 20. The spare in frame 2 adds 10 plus the next
		// ball 9, giving 39.
		int[] totals = { 20, 39, 48, 78, 106, 125, 134, 149, 158, 186 };
		for (int f = 0; f < 10; f++) {
			assertEquals("frame " + (f + 1), totals[f], game.gameData.rules.frames[f].runningTotal);
		}
		assertEquals(186, game.gameData.rules.totalScore);
		assertEquals(8, game.gameData.rules.bonusPins);

		// This call comes after the tenth frame, so it moves play to lane 1 and stores the game's
		// score in table 0.
		Lane.next(game);
		assertEquals(1, game.gameData.lane);
		HighScores table = game.core.saves.ranks[0];
		assertEquals("Tess", table.entries[0].name);
		assertEquals(186, table.entries[0].score);

		// 186 is 30 over the lane's mark: a bonus round, scored on the targets that the ball hit.
		assertEquals(6, game.state);
		// The targets from cell 2 are reset, their first visited flag is cleared, and they are
		// placed in cell 0, so a strike hits one target worth 15.
		AnimationData targets = game.gameData.cells[2];
		targets.resetTargets();
		targets.visited[0] = false;
		game.gameData.cells[0] = targets;
		Lane.roll(game, 10);
		assertEquals(1, game.hitCount);
		assertEquals(15, game.roundBonus);
	}
}
