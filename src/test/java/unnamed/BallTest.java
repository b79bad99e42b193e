package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import Main.CMidlet;

public class BallTest {
	@Test
	public void threeChallengesAreWonByPlayAndAHeadPinHitOnItsRightFallsIntoPinOne() {
		final GameScreen game = Lane.enter("Rae", 1);
		// Lane.enter leaves a Form on the display, so the canvas must be made current again before
		// key presses can reach the frame loop.
		Display.getDisplay(CMidlet.getInstance()).setCurrent(MainCanvas.getInstance());
		Phone.press('5');
		// A won challenge ends in state 16, so a loss here fails the assert with 19 and does not
		// time out.
		assertEquals(16, bowl(game, 0));
		Phone.press(Phone.action(Canvas.FIRE));
		assertEquals(16, bowl(game, 0));
		Phone.press(Phone.action(Canvas.FIRE));
		assertEquals(16, bowl(game, 5));
		Phone.press(Phone.action(Canvas.FIRE));
		assertEquals(18, game.state);
		// The frame loop is stopped so that it cannot move the ball or the pins while the test
		// places them by hand.
		Phone.freeze();

		// The ball passes 10 right of the head pin: the pin falls forward left into pin 1, not into pin 2.
		game.pins.reset();
		game.gameData.ballPosition.set(10.0f, 0.0f, 1210.0f);
		game.gameData.ballStep.set(0.0f, 0.0f, 10.0f);
		game.pins.update(0.0f);
		assertTrue(game.gameData.pool[0].firing);
		assertTrue(game.gameData.pool[1].firing);
		assertFalse(game.gameData.pool[2].firing);
	}

	/** Starts the challenge shown, moves the ball that many steps right, rolls it and returns the state it ends in. */
	private static int bowl(final GameScreen game, int steps) {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// FIRE is pressed only after state 4 has shown its counter for 2 seconds; an
				// earlier press may not start the challenge.
				return game.state == 4 && game.playerSprites.counterTime >= 2.0f;
			}
		});
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return game.state == 9 && game.playerSprites.bannerTime >= 5.0f;
			}
		});
		for (int i = 0; i < steps; i++) {
			Phone.press(Phone.action(Canvas.RIGHT));
		}
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				// The wait ends on either end state, so the caller sees which one was reached.
				return game.state == 16 || game.state == 19;
			}
		});
		return game.state;
	}
}
