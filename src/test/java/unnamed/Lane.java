package unnamed;

import javax.microedition.lcdui.Canvas;

/** Chooses a saved player and a game mode through the menus, then bowls balls through GameScreen's states. */
final class Lane {
	static GameScreen enter(String player, int mode) {
		DialogRenderer world = Phone.startToMenu().world;
		// The slot is added before the menu presses, so the player exists to be chosen.
		world.saves.addSlot(player);
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.press(Phone.action(Canvas.FIRE));
		// The mode is the number of DOWN presses from the first item.
		for (int i = 0; i < mode; i++) {
			Phone.press(Phone.action(Canvas.DOWN));
		}
		Phone.press(Phone.action(Canvas.FIRE));
		Phone.waitForScene(9);
		// The game is returned frozen, so callers that press keys must make the canvas current
		// again.
		Phone.freeze();
		return GameScreen.instance;
	}

	/** Knocks down that many of the standing pins and lets the game count and score the ball. */
	static void roll(GameScreen game, int pins) {
		// Only armed pins are counted, so asking for more pins than are standing knocks down all
		// of them.
		for (int i = 0; i < 10 && pins > 0; i++) {
			if (game.gameData.pool[i].armed) {
				game.gameData.pool[i].armed = false;
				pins--;
			}
		}
		game.changeState(12);
		// changeState(12) may move on by itself, so 13 is requested only if the game is still in
		// 12.
		if (game.state == 12) {
			game.changeState(13);
		}
	}

	static void next(GameScreen game) {
		game.changeState(15);
	}
}
