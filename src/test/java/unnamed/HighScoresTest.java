/*
 * Checks the order HighScores.addScore keeps. Equal scores rank by the third argument, highest
 * first. In mode 1 a lower score ranks higher, a player's worse score leaves their entry alone,
 * and a better one moves that same entry up without shifting the first or last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest {
	@Test
	public void tiedScoresAreRankedOnTheirOwnTiebreaks() {
		HighScores table = new HighScores();
		table.addScore("A", 50, 1);
		table.addScore("B", 50, 3);
		table.addScore("C", 50, 2);
		assertEquals("B", table.entries[0].name);
		assertEquals("C", table.entries[1].name);
		assertEquals("A", table.entries[2].name);
	}

	@Test
	public void aLowerIsBetterTableKeepsAPlayersBestAndItsOrder() {
		HighScores table = new HighScores();
		table.mode = 1;
		String[] names = { "A", "B", "C", "D", "E" };
		for (int i = 0; i < 5; i++) {
			table.entries[i].name = names[i];
			table.entries[i].score = 10 * (i + 1);
		}
		table.addScore("C", 45, 0);
		assertEquals(30, table.entries[2].score);
		table.addScore("C", 15, 0);
		assertEquals("C", table.entries[1].name);
		assertEquals(15, table.entries[1].score);
		assertEquals("A", table.entries[0].name);
		assertEquals("E", table.entries[4].name);
	}
}
