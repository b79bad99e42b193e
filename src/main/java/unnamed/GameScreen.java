/*
 * Runs a bowling game screen as a state machine. `changeState` prepares each state once on entry.
 * `keyPressed` routes each key to the open overlay if there is one, otherwise to the current
 * state. `render` advances timers from `core.cursor`, draws the frame and moves on when a fade or
 * timer passes its threshold. The value of `core.selectedItem` (tour, challenges or quick game)
 * decides the save data, the menu entries, whether a throw is scored and which state follows it.
 * All helper objects built in the constructor share the one `Board` in `gameData`. `recordScore`
 * and `computeScore` keep a ten-frame score sheet in `gameData.rules`, and `loadStageData` and
 * `saveStageData` move progress to and from the save slot at `core.pageIndex`.
 */
package unnamed;

public class GameScreen extends Screen
{
	// constants
	private static final int MODE_TOUR = 0;
	private static final int MODE_CHALLENGES = 1;
	private static final int MODE_QUICK_GAME = 2;

	/**
	 * Screen id passed to `goTo` whenever the player leaves the game for the intro.
	 */
	private static final int SCREEN_INTRO = 6;

	/**
	 * Values stored in `state`. `showMenu` compares them numerically (greater than `STATE_MENU`,
	 * less than `STATE_GAME_OVER2`), so renumbering them changes which menu items appear.
	 */
	private static final int STATE_INTERMISSION = 0;
	private static final int STATE_TITLE = 1;
	private static final int STATE_MENU = 2;
	private static final int STATE_SCOREBOARD = 3;
	private static final int STATE_INSTR = 4;
	private static final int STATE_PLAY_DEFAULT = 5;
	private static final int STATE_STAGE_BEGIN = 6;
	private static final int STATE_PROMPT = 7;
	private static final int STATE_SHOP = 8;
	private static final int STATE_PLAY_BASKET = 9;
	private static final int STATE_PLAY_AIM = 10;
	private static final int STATE_THROW = 11;
	private static final int STATE_STAGE_END = 12;
	private static final int STATE_SUM_SCORE = 13;
	private static final int STATE_STAGE_RESULT = 15;
	private static final int STATE_GAME_OVER = 16;
	private static final int STATE_GAME_OVER2 = 17;
	private static final int STATE_WINNER = 18;
	private static final int STATE_LEVEL_UP = 19;
	
	/**
	 * Size of the pin pool scanned in `STATE_STAGE_END`, and the count that makes a throw a strike
	 * or a frame a spare in the scoring code.
	 */
	private static final int MAX_PINS = 10;
	/**
	 * Number of tour lanes. `gameData.lane` reaching this value means the tour is won, and it
	 * matches the nine entries of the target table built in the constructor.
	 */
	private static final int LANE_COUNT = 9;

	/**
	 * Distance `ballPosition.x` moves per key press while the ball is being placed in
	 * `STATE_PLAY_BASKET`.
	 */
	private static final int BONUS_INC_SPEED = 5;

	/**
	 * Thresholds for the renderer's `counterTime`. Most states ignore input until it reaches
	 * `FADE_IN_TIME`, and many leave once it exceeds `FADE_OUT_TIME`. The banner gate used
	 * throughout `render` is `FADE_IN_TIME * 2 + 1`, which is 5.
	 */
	private static final float FADE_IN_TIME = 2.0f;
	private static final float FADE_OUT_TIME = 6.0f;

	/**
	 * Base and step of the tour lane targets: lane 0 needs 120, lane 1 needs 140, and so on up to
	 * 280 for lane 8.
	 */
	private static final int DEFAULT_X = 120;
	private static final int DEFAULT_INCR = 20;

	// members
	public DialogRenderer core;
	public LayoutConfig mainBox;
	public Bounds infoPanel;
	public Board gameData;
	public LaneRenderer playerSprites;
	public SwingController physics;
	public AimController pins;
	public GameLogic scoreKeeper;
	public StatusTimers effects;
	/**
	 * Points banked for the current save slot. Tour and challenges load it from the save, and each
	 * mode writes it back in `saveStageData`.
	 */
	public int score;
	/**
	 * Score-sheet total added to `score` when a tour game ends. It is shown as the first line of
	 * the `STATE_GAME_OVER` text.
	 */
	public int lastBonus;
	/**
	 * Points from a bonus round, computed in `STATE_STAGE_RESULT` as pins down plus five per
	 * target hit.
	 */
	public int roundBonus;
	/**
	 * Set on entering `STATE_STAGE_BEGIN`. While true, tour `updateWorld` tests the cell targets,
	 * `STATE_STAGE_END` skips frame scoring, and `STATE_STAGE_RESULT` pays `roundBonus` instead of
	 * using the score sheet.
	 */
	public boolean perfectRound;
	/**
	 * Number of the current cell's entries whose `visited` flag has been cleared by a ball sweep.
	 * It starts at `entries.length` and is decremented for each entry still flagged.
	 */
	public int hitCount;
	/**
	 * Pins still standing after a throw, counted in `STATE_STAGE_END` as pool entries that are
	 * armed and not firing.
	 */
	public int missCount;
	/**
	 * Run of first-throw clears in tour and quick game. It drives the message index in
	 * `STATE_STAGE_END` and the achievement bits for runs of 4 to 10.
	 */
	public int stage;
	/**
	 * Consecutive challenge successes. Reaching 3, 6 or 9 sets an achievement bit, and any failure
	 * resets it to 0.
	 */
	public int comboCount;
	/**
	 * Message scroll position in `STATE_STAGE_END`. It starts at -200 and grows by 400 per second,
	 * so it passes 800 after 2.5 seconds and then pushes `counterTime` on.
	 */
	public float scrollOffset;
	public String message;
	/**
	 * Counter index passed to `drawCounter` in the stage-begin and stage-end states: 10 after a
	 * full clear, otherwise the lane or `LANE_COUNT`.
	 */
	public int resultValue;
	/**
	 * Signed rate reused by two states. In `STATE_PLAY_BASKET` it sweeps `ballPosition.x` between
	 * the rails; in `STATE_PLAY_AIM` it swings `ballVelocity.z` between 200 and 500. Its sign
	 * flips at each limit.
	 */
	public float speed;
	/**
	 * Fly-in camera. Its z starts at 1400 and drops by 600 per second, reaching 0 after about 2.3
	 * seconds, which ends the approach states.
	 */
	public Vec3 camera;
	public int state;
	/**
	 * Value from `scoreKeeper.nextPatternValue()`. When nonzero, `STATE_PROMPT` shows a
	 * celebration and later passes it to `setLevel`; when zero, the prompt is skipped.
	 */
	public int pendingResult;
	/**
	 * Centred box for the intermission, title and winner screens. Each of those states recomputes
	 * its size before use.
	 */
	public LayoutConfig selectBox;

	/**
	 * Box actually drawn in `STATE_PROMPT` and `STATE_WINNER`. Once it has been pointed at
	 * `selectBox`, the copy at the top of `changeState` writes `mainBox`'s fields into `selectBox`
	 * itself.
	 */
	public LayoutConfig currentBox;

	/**
	 * `text` is the main message; `leftText` and `rightText` are two columns drawn over the same
	 * layout with different alignment codes.
	 */
	public String text;
	public String leftText;
	public String rightText;
	/**
	 * Style code for `text`, read by the `STATE_PROMPT` drawing.
	 */
	public int textLayout;

	/**
	 * Set to the most recently constructed screen.
	 */
	public static GameScreen instance;

	/**
	 * Set by direction keys in `STATE_THROW` and both cleared by any key release. `render` steers
	 * the ball every frame while one is held; left wins if both are set.
	 */
	public boolean leftHeld;
	public boolean rightHeld;
	
	// methods
	public GameScreen()
	{
		settings.repeat = true;
		settings.repeatDelay = 20L;
		// The helpers below all receive `gameData`, so it must exist before them. The renderer
		// comes first because `AimController` and `GameLogic` take it as an argument.
		core = (DialogRenderer) getState();
		gameData = new Board();

		playerSprites = new LaneRenderer(core, gameData);
		physics = new SwingController(gameData);
		pins = new AimController(gameData, playerSprites);
		scoreKeeper = new GameLogic(gameData, physics, playerSprites);
		effects = new StatusTimers(gameData);

		mainBox = new LayoutConfig();
		infoPanel = new Bounds();

		// Message box at x 71, y 8, 90 pixels wide and four font-0 lines tall. `changeState`
		// copies it into `currentBox` on every state change.
		mainBox.offsetX = 0x47;
		mainBox.offsetY = 8;
		mainBox.width = 90;
		mainBox.height = core.textMeasurer.getFontHeight(0) * 4;
		mainBox.thickness = 0;
		camera = new Vec3();

		// `level` holds the number of loaded challenge cells. It stays 0 with null `cells` unless
		// `loadRecords` reads a record.
		gameData.level = 0;
		gameData.cells = null;

		// score needed to clear each of the nine levels
		short[] afScore = {
			DEFAULT_X,
			DEFAULT_X + DEFAULT_INCR,
			DEFAULT_X + (DEFAULT_INCR * 2),
			DEFAULT_X + (DEFAULT_INCR * 3),
			DEFAULT_X + (DEFAULT_INCR * 4),
			DEFAULT_X + (DEFAULT_INCR * 5),
			DEFAULT_X + (DEFAULT_INCR * 6),
			DEFAULT_X + (DEFAULT_INCR * 7),
			DEFAULT_X + (DEFAULT_INCR * 8)
		};
		// `laneTargets` must hold at least nine elements. A lane counts as cleared when its game
		// total reaches the matching entry, for example 160 for lane 2.
		System.arraycopy(afScore, 0, gameData.laneTargets, 0, afScore.length);
		gameData.menuOpen = false;

		perfectRound = false;

		selectBox = new LayoutConfig();

		// Height is seven font-1 lines with one pixel of spacing, minus 2. The box is centred in
		// the space below y 100, for example h 103 on a 320-pixel screen gives `offsetY` 100 +
		// (117 >> 1) = 158.
		int h = ((core.textMeasurer.getFontHeight(1) + 1) * 7) - 2;

		selectBox.offsetX = 25;
		selectBox.offsetY = 100 + ((DialogRenderer.screenHeight - h - 100) >> 1);
		selectBox.width = DialogRenderer.screenWidth - 50;
		selectBox.height = h;
		selectBox.thickness = 0;
		
		currentBox = new LayoutConfig();
		
		text = new String();
		message = new String();

		// Runs after `cells` was set to null, so without a readable record the screen has no
		// challenge cells.
		loadRecords();
		
		GameScreen.instance = this;
	}

	public void destroy()
	{
		// Stops sound without unloading images, then drops the challenge cells. Setting `level` to
		// 0 keeps every loop bounded by `level` from touching the now-null array.
		onHide(false);
		
		gameData.level = 0;
		
		if (gameData.cells != null)
		{
			for (int i = gameData.cells.length - 1; i >= 0; i--)
			{
				gameData.cells[i] = null;
			}
			gameData.cells = null;
		}
	}

	public void onHide(boolean paused)
	{
		// Images are only released when hidden for a pause; sound is stopped in both cases.
		if (paused)
		{
			playerSprites.unloadImages();
		}
		
		core.sound.stop();
	}

	public void checkPending()
	{
		if (!gameData.menuOpen)
		{
			boolean pending = gameData.dirty;
		}
	}

	public void onShow(boolean resumed)
	{
		// Two paths. On resume, images come back and a running game is paused behind the menu. On
		// a fresh entry, every helper is reset and the save is loaded before the first state is
		// chosen.
		core.sound.stop();
		
		if (resumed)
		{
			playerSprites.resume();

			if (!gameData.menuOpen)
			{
				// Intro-like and finished states carry on as they were; any state of active play
				// reopens the pause menu at its first item so play does not continue unattended.
				if (state != STATE_INSTR && state != STATE_INTERMISSION
						&& state != STATE_TITLE && state != STATE_MENU
						&& state != STATE_WINNER && state != STATE_GAME_OVER2)
				{
					showMenu(0);
				}
			}			
		}
		else
		{
			// Music on channel 1 starts only when no menu is open. All helpers are reset here, so
			// `loadStageData` must run after them or the loaded queue and rules would be wiped.
			if (!gameData.menuOpen)
			{
				core.sound.prepareChannel(1);
				core.sound.play(1);
			}
			
			gameData.count = 0;
			gameData.dirty = false;

			roundBonus = 0;

			playerSprites.setFadeIn(true);
			playerSprites.resetCounter();
			
			pins.reset();
			physics.reset();
			
			scoreKeeper.reset();
			scoreKeeper.resetQueue();
			scoreKeeper.clearWeapons();
			
			effects.reset();

			gameData.rules.reset();

			perfectRound = false;

			loadStageData();
			
			playerSprites.applyFilterX((short) 0);

			switch (core.selectedItem)
			{
				case MODE_TOUR:
					// A tour slot with lane 0 and score 0 counts as new and gets the intermission.
					// Any saved progress goes straight to the lane menu. `selectedItem` is 0 here,
					// so slot index 0 is read.
					if (core.saves.slots[core.pageIndex].lanes[core.selectedItem] == 0
							&& core.saves.slots[core.pageIndex].scores[core.selectedItem] == 0)
					{
						changeState(STATE_INTERMISSION);
					}
					else
					{
						changeState(STATE_MENU);
					}

					break;

				case MODE_CHALLENGES:
					changeState(STATE_INSTR);

					break;

				case MODE_QUICK_GAME:
					changeState(STATE_INTERMISSION);

					break;
			}
		}

		// Restarts `core.cursor`, whose `getDelta` feeds `deltaTime` in `render`.
		core.cursor.reset();		
	}
	
	public void loadRecords()
	{
		// When the reader opens, the first int is the cell count and that many `AnimationData`
		// records follow in order. If it does not open, `level` and `cells` keep their previous
		// values. A negative count makes the array allocation throw `NegativeArraySizeException`.
		BinaryReader recordData = new BinaryReader();
		
		if (recordData.open(8192, null))
		{
			gameData.level = recordData.readInt();
			
			gameData.cells = new AnimationData[gameData.level];
			
			for (int i = 0; i < gameData.level; i++)
			{
				gameData.cells[i] = new AnimationData();
				
				gameData.cells[i].load(recordData);
			}
		}
	}
	
	public void loadStageData()
	{
		// Cleared first, so quick game, which loads no score, starts each session at 0.
		score = 0;
		
		switch (core.selectedItem)
		{
			case MODE_TOUR:
				// Tour save order is score, lane, frame, strike run. The six queued values are
				// pushed back into `scoreKeeper` in saved order; `saveStageData` writes them from
				// `gameData.slotsA`.
				int[] queue = new int[6];
				int[] tourData = new int[4];
				
				core.saves.loadTour(core.pageIndex, tourData, gameData.rules, 
						queue);
				
				score = tourData[0];
				gameData.lane = tourData[1];
				gameData.frame = tourData[2];
				stage = tourData[3];
				
				for (int i = 0; i < 6; i++)
				{
					scoreKeeper.enqueue(queue[i]);
				}
				
				queue = null;
				tourData = null;
				
				break;
				
			case MODE_CHALLENGES:
				// In challenges mode, `gameData.score` is the index of the current challenge cell,
				// not points. `score` holds the banked points.
				int[] challengeData = new int[2];
				
				core.saves.loadChallenges(core.pageIndex, challengeData);
				
				gameData.score = challengeData[0];
				score = challengeData[1];
				
				challengeData = null;
					
				break;
				
			case MODE_QUICK_GAME:
				// Quick game restores the frame index and strike run together with the score sheet
				// in `rules`.
				int[] quickGameData = new int[2];
				
				core.saves.loadQuickGame(core.pageIndex, quickGameData, gameData.rules);	
				
				gameData.frame = quickGameData[0];
				stage = quickGameData[1];
				
				quickGameData = null;
				
				break;
		}
	}
	
	public void saveStageData()
	{
		// Mirrors `loadStageData` per mode, writing to the slot at `core.pageIndex`. Callers
		// invoke it right after changing lane, frame, challenge index or score so progress
		// survives a quit.
		switch (core.selectedItem)
		{
			case MODE_TOUR:
				core.saves.saveTour(core.pageIndex, score, 
						gameData.lane, gameData.frame, stage, 
						gameData.rules, gameData.slotsA);
				
				break;
				
			case MODE_CHALLENGES:
				core.saves.saveChallenges(core.pageIndex, gameData.score, score);
				
				break;
				
			case MODE_QUICK_GAME:
				core.saves.saveQuickGame(core.pageIndex, score, gameData.frame, 
						stage, gameData.rules);	
				
				break;
		}
	}
	
	public void changeState(int newState)
	{
		// Every state change clears the three text renderers, the scroll and all four text fields
		// before the state's own setup. A state that sets no text shows none.
		state = newState;
		
		core.textMeasurer.reset();
		
		core.titleRenderer.reset();
		core.textRenderer.reset();
		core.bodyRenderer.reset();
		
		// Copies values, not the reference. While `currentBox` is aliased to `selectBox`, these
		// writes land in `selectBox`.
		currentBox.offsetX = mainBox.offsetX;
		currentBox.offsetY = mainBox.offsetY;
		currentBox.width = mainBox.width;
		currentBox.height = mainBox.height;
		currentBox.thickness = mainBox.thickness;
		
		mainBox.visible = true;
		currentBox.visible = true;
		
		text = "";
		message = "";
		leftText = "";
		rightText = "";
		
		core.resetScroll();
		
		switch (newState)
		{
			// Five font-0 lines centred in the space below y 95. The panel reaches one line plus 5
			// pixels above the box, and its height is the box plus two lines plus 10.
			case STATE_INTERMISSION:
				playerSprites.setFadeIn(true);
				playerSprites.resetCounter();
						
				int lineHeight = core.textMeasurer.getFontHeight(0) + 1;
				int h = lineHeight * 5;
				
				selectBox.offsetX = 15;
				selectBox.offsetY = 95 + ((DialogRenderer.screenHeight - h - 95) >> 1);
				selectBox.width = DialogRenderer.screenWidth - 30;
				selectBox.height = h;
				selectBox.thickness = 0;
				
				infoPanel.setBounds(1, selectBox.offsetY - lineHeight - 5, DialogRenderer.screenWidth - 2, 
						selectBox.height + (lineHeight * 2) + 10);
				
				switch (core.selectedItem)
				{
					case MODE_TOUR:
						text = core.strings[129];
						
						break;
					
					case MODE_QUICK_GAME:
						text = core.strings[131];
						
						break;
				}
				
				// `currentBox` is pointed at `selectBox` here and stays aliased until a state
				// assigns it again.
				textLayout = 1;	
				
				currentBox = selectBox;
				currentBox.thickness = 0;	
				
				break;
				
			case STATE_TITLE:
				playerSprites.loadSplash();
				playerSprites.resetSplash();
				
				lineHeight = core.textMeasurer.getFontHeight(0) + 1;
				h = lineHeight * 5;
				
				selectBox.offsetX = 15;
				selectBox.offsetY = 95 + ((DialogRenderer.screenHeight - h - 95) >> 1);
				selectBox.width = DialogRenderer.screenWidth - 30;
				selectBox.height = h;
				selectBox.thickness = 0;
				
				infoPanel.setBounds(1, selectBox.offsetY - lineHeight, DialogRenderer.screenWidth - 2, 
						selectBox.height + (lineHeight * 2) + 5);
				
				text = core.strings[130];
				textLayout = 1;	
				
				currentBox = selectBox;
				currentBox.thickness = 0;	
				
				break;
				
			case STATE_MENU:
				// Rebuilds the frame sprite and clears per-game counters before showing a lane.
				playerSprites.frameSprite.destroy();
				playerSprites.frameSprite = new AnimatedSprite();
				playerSprites.frameSprite.load(5124, 5127);			
				playerSprites.applyFilterY((short) 1);
				playerSprites.resetCounter();
				playerSprites.releaseSplash();
				
				gameData.count = 0;
				roundBonus = 0;
				
				pins.reset();				
				scoreKeeper.reset();
				
				perfectRound = false;
				
				// A lane index of `LANE_COUNT` means every lane is cleared, so the menu hands over
				// to the winner screen. The nested call finishes its own setup before this break.
				if (gameData.lane >= LANE_COUNT)
				{
					changeState(STATE_WINNER);
				}
				else
				{
					playerSprites.applyFilterX((short) gameData.lane);				
					scoreKeeper.resetPatternCursors();
					
					playerSprites.resetScroll();
					playerSprites.setScrollToFrame(gameData.lane);
					
					// Picks one of three string pairs at 134, 136 or 138. The first string goes
					// before the lane target and the next one after it; for example 136, target
					// 140, then 137.
					int index = 134 + ((core.randomBelow(3) % 3) << 1);
					text = (new StringBuffer(String.valueOf(core.strings[index])))
							.append(gameData.laneTargets[gameData.lane]).append(core.strings[index + 1])
							.toString();
					
					// Hidden while `startScroll` feeds the text into it; `render` draws the text
					// with `mainBox` once the counter fades in.
					mainBox.visible = false;
					
					core.startScroll(text, mainBox, 0);
					
					textLayout = 1;						
				}		
				
				break;
				
			case STATE_INSTR:
				// Reloads the challenge index and points from the save. Once every challenge is
				// done (index not below `level`), achievement bit 0x800 is ORed into the stored
				// flags.
				loadStageData();
							
				if (gameData.score >= gameData.level)
				{
					int unlocked = core.saves.getAchievements(core.pageIndex) | 0x800;
								
					core.saves.setAchievements(core.pageIndex, unlocked);
				}
				
				text = "";
				leftText = "";
				rightText = "";
				
				roundBonus = 0;
				
				playerSprites.setFadeIn(true);
				playerSprites.resetCounter();
				
				physics.reset();			
				gameData.rules.reset();
						
				// The index equals `level` after the last challenge, so cell access is guarded and
				// only happens while a challenge remains.
				if (gameData.score < gameData.level)
				{
					gameData.cells[gameData.score].resetTargets();
					
					pins.restoreFlags(gameData.cells[gameData.score].slots);
				}
				
				if (gameData.score >= gameData.level)
				{
					text = core.strings[48];
				}
				else
				{
					text = core.strings[97 + gameData.score];
				}
				
				leftText = "";
				rightText = "";
				
				LayoutConfig layout = new LayoutConfig();
				layout.offsetX = core.contentArea.x;
				layout.offsetY = core.contentArea.y;
				layout.width = core.contentArea.width;
				layout.height = core.contentArea.height;
			
				// Builds two aligned columns: the left holds each challenge's text, and the right
				// holds one marker plus blank lines. `wrapText` reports how many lines the text
				// wraps to, and each extra line adds a newline to the right column so the markers
				// stay level.
				for (int i = 0; i < gameData.level; i++)
				{
					int lines = 0;
					lines = core.textMeasurer.wrapText(core.strings[97 + i], layout);
					
					leftText = (new StringBuffer(String.valueOf(leftText)))
							.append(core.strings[97 + i]).toString();
					
					// completed entries get one marker glyph, open ones the other
					if (i < gameData.score)
					{
						rightText = (new StringBuffer(String.valueOf(rightText))).append("\u00fe")
								.toString();
					}
					else
					{
						rightText = (new StringBuffer(String.valueOf(rightText))).append("\u00ff")
								.toString();
					}
					
					if (i < gameData.level)
					{
						rightText = (new StringBuffer(String.valueOf(rightText))).append("\n\n")
								.toString();
					}
					
					for (int j = 1; j < lines; j++)
					{
						rightText = (new StringBuffer(String.valueOf(rightText))).append("\n")
								.toString();
					}
					
					// The current challenge gets two detail lines in the left column, matched by
					// two extra newlines in the right column.
					if (i == gameData.score)
					{
						leftText = (new StringBuffer(String.valueOf(leftText))).append("\n ")
								.append(core.strings[202]).append(" : ")
								.append(gameData.cells[gameData.score].slotCount).toString();

						leftText = (new StringBuffer(String.valueOf(leftText))).append("\n ")
								.append(core.strings[203]).append(" : ")
								.append(gameData.cells[gameData.score].flags).toString();
						
						rightText = (new StringBuffer(String.valueOf(rightText))).append("\n\n")
								.toString();
					}
				
					if (i < gameData.level)
					{
						leftText = (new StringBuffer(String.valueOf(leftText))).append("\n\n")
								.toString();
					}
				}
				
				break;
				
			case STATE_PLAY_DEFAULT:
				// Starts a throw's fly-in. The camera begins at z 1400, and `render` moves it to 0
				// and then enters `STATE_PROMPT`.
				physics.reset();
				effects.reset();
			
				scoreKeeper.clearWeapons();	
				
				gameData.finished = false;
			
				camera.set(0.0f, 0.0f, 1400.0f);
				
				break;
				
			case STATE_STAGE_BEGIN:
				// Starts the tour bonus round on challenge cell 0. This needs `cells` loaded with
				// at least one entry, or the `cells[0]` access throws.
				perfectRound = true;
				
				playerSprites.setFadeIn(true);
				playerSprites.resetCounter();
				
				message = core.strings[127];
				
				physics.reset();
				effects.reset();
				
				gameData.score = 0;
			
				gameData.cells[gameData.score].resetTargets();	
				
				scoreKeeper.clearWeapons();

				gameData.finished = false;
			
				camera.set(0.0f, 0.0f, 1400.0f);
				
				break;
				
			case STATE_PROMPT:
				// `finished` set here enables ball placement and steering in the later states.
				gameData.finished = true;
				
				playerSprites.setFadeIn(true);
				playerSprites.resetCounter();
				
				switch (core.selectedItem)
				{
					case MODE_TOUR:
						// A nonzero pattern value keeps the prompt up with one of six strings, 195
						// to 200, and `render` applies the value later. Zero skips straight to the
						// shop.
						pendingResult = scoreKeeper.nextPatternValue();
				
						if (pendingResult != 0)
						{
							playerSprites.resetCelebration();
							
							int i = core.randomBelow(6) % 6;
							
							text = core.strings[195 + i];
							
							mainBox.visible = false;
							
							core.startScroll(text, mainBox, 0);
							
							textLayout = 1;	
							
							core.cursor.reset();
							
							// Each path resets `core.cursor` itself because `return` skips the
							// reset at the end of the method.
							return;
						}
						
						changeState(STATE_SHOP);
						
						core.cursor.reset();
						
						return;
						
					case MODE_CHALLENGES:	
					case MODE_QUICK_GAME:
						changeState(STATE_PLAY_BASKET);						
						core.cursor.reset();
		
						return;			
				}	
				
				break;
				
			case STATE_SHOP:
				// The pick list only shows when `combo` is above 1 and `lives` is 0. It opens on
				// the item in `slotsA[0]`, whose text is at 184 plus the item id. Otherwise the
				// shop is skipped.
				scoreKeeper.spawnEnemies();
			
				if (gameData.combo > 1 && gameData.lives == 0)
				{
					playerSprites.resetOverlay();
					textLayout = 1;	
					text = core.strings[gameData.slotsA[0] + 184];
					
					mainBox.visible = false;
						
					core.startScroll(text, mainBox, 0);
					
					textLayout = 1;	
				}
				else
				{
					changeState(STATE_PLAY_BASKET);	
				}
				
				break;
				
			case STATE_PLAY_BASKET:
				// Ball type 7 sweeps between the rails at 200 per second, or 500 when `mode` is
				// 0xA. Other types stay put until the player moves them by key.
				if (gameData.ballType == 7)
				{
					if (gameData.mode == 0xA)
					{
						speed = 500.0f;
					}
					else
					{
						speed = 200.0f;
					}
				}
				else
				{
					speed = 0.0f;
				}
			
				playerSprites.startBonus(0);
				
				text = core.strings[(gameData.ballType == 7) ? 166 : 165];
				
				mainBox.visible = false;
					
				core.startScroll(text, mainBox, 0);
				
				textLayout = 1;	
				
				break;
				
			case STATE_PLAY_AIM:
				// Types 6 and 7 skip aiming with a fixed forward speed of 500. Other types get a
				// swinging power meter at 600, or 2000 when `mode` is 0xA, which `render` bounces
				// between 200 and 500.
				if (gameData.ballType == 6 || gameData.ballType == 7)
				{
					gameData.ballVelocity.set(0.0f, 0.0f, 500.0f);
					
					changeState(STATE_THROW);
				}
				else
				{
					if (gameData.mode == 0xA)
					{
						speed = 2000.0f;
					}
					else
					{
						speed = 600.0f;
					}
							
					text = core.strings[167];
					
					mainBox.visible = false;
						
					core.startScroll(text, mainBox, 0);
					
					textLayout = 1;	
				}
				
				break;
				
			case STATE_THROW:
				playerSprites.startBonus(0);
				
				break;
				
			case STATE_STAGE_END:				
				playerSprites.setFadeIn(true);
				playerSprites.resetCounter();

				scrollOffset = -200.0f;
				
				missCount = 0;	

				// count the pins still standing
				for (int i = MAX_PINS - 1; i >= 0; i--)
				{			
					if (gameData.pool[i].armed && !gameData.pool[i].firing)
					{
						missCount++;
					}
				}	
				
				// Tour and quick-game throws outside the bonus round pick a message here.
				// Challenges and bonus rounds go straight to `STATE_STAGE_RESULT` without touching
				// the score sheet.
				if (core.selectedItem != MODE_CHALLENGES && !perfectRound)
				{
					if (missCount == 0)
					{
						resultValue = MAX_PINS;
					
						// `gameData.count` 0 means the first throw of the frame, so this is a
						// strike and extends the run. Runs above 6 reuse lower messages: a run of
						// 3 shows 123, and a run of 8 shows 122.
						if (gameData.count == 0)
						{
							stage++;
							
							message = core.strings[(stage > 6) ? 120 + stage - 6 : 120 + stage];
							
							textLayout = 12;
							
							break;
						}
					
						// All pins down on a later throw resets the run and uses message 120.
						stage = 0;
						message = core.strings[120];
						textLayout = 12;
			
						break;
					}
					
					// No pins down also resets the run; tour shows the lane counter and other
					// modes show `LANE_COUNT`.
					if (missCount == MAX_PINS)
					{
						stage = 0;
						
						if (core.selectedItem == MODE_TOUR)
						{
							resultValue = gameData.lane;
						}
						else
						{
							resultValue = LANE_COUNT;
						}
						
						message = core.strings[119];
						textLayout = 12;
						
						break;
					}
			
					// Any partial result skips the message and is scored at once. After a full or
					// empty rack, `render` reaches `STATE_SUM_SCORE` once `counterTime` passes
					// `FADE_OUT_TIME`.
					stage = 0;			
					changeState(STATE_SUM_SCORE);
			
					break;
				}
				
				changeState(STATE_STAGE_RESULT);
				
				break;
				
			case STATE_SUM_SCORE:
				// Scoring happens on entry, so the throw is recorded exactly once before the
				// scorecard is drawn.
				computeScore();
				
				break;
				
			case STATE_STAGE_RESULT:
				// Achievement flags are read once, ORed with any new bits in the branches below
				// and written back after the switch, even when a nested state change has already
				// run.
				int flags = core.saves.getAchievements(core.pageIndex);									
				
				switch (core.selectedItem)
				{
					case MODE_TOUR:
					case MODE_QUICK_GAME:
						if (core.selectedItem == MODE_TOUR)
						{
							// runs of consecutive strikes set achievement flags
							switch (stage)
							{
								case 4:
									flags |= 1;
									
									break;
									
								case 5:
									flags |= 2;
									
									break;
									
								case 6:
									flags |= 4;
									
									break;
									
								case 7:
									flags |= 8;
									
									break;
									
								case 8:
									flags |= 0x10;
									
									break;
									
								case 9:
									flags |= 0x20;
									
									break;
									
								case 10:
									flags |= 0x40;
									
									break;
									
								default:
									break;
							}
						}
						
						if (perfectRound)
						{
							// The bonus round pays 10 minus standing pins, plus 5 per target hit.
							// For example, 2 standing and 3 hits gives 8 + 15 = 23.
							hitCount = gameData.cells[gameData.score].entries.length;
							
							for (int i = 0; i < gameData.cells[gameData.score].entries.length; i++)
							{
								if (gameData.cells[gameData.score].visited[i])
								{
									hitCount--;
								}
							}
							
							roundBonus = MAX_PINS - missCount + (hitCount * 5);

							score += roundBonus;
							
							saveStageData();
							
							changeState(STATE_GAME_OVER);
							
							break;
						}
						
						boolean advance = false;
					
						// `throwCount` counts the throw just scored by `computeScore`. The frame
						// ends after two throws or once 10 pins have been credited to it.
						gameData.rules.frames[gameData.frame].throwCount++;
					
						if ((gameData.rules.frames[gameData.frame].throwCount >= 2) || (gameData.rules.frames[gameData.frame].pinTotal >= 10))
						{
							advance = true;
						}
						
						// In an unfinished tenth frame, a strike followed by a second throw under
						// 10 earns a third throw without reracking, so the frame does not advance.
						if (gameData.frame == 9 && !gameData.rules.frames[9].complete)
						{
							if (gameData.rules.frames[gameData.frame].throwCount >= 2 && gameData.rules.frames[gameData.frame].firstThrow == 10 && gameData.rules.frames[gameData.frame].secondThrow < 10)
							{
								advance = false;
							}
						}
						
						if (advance)
						{
							// Advancing reracks the pins and rebuilds the frame sprite. In the
							// tenth frame the index is clamped back to 9, so a strike or spare
							// there gets its extra throws on a fresh rack.
							physics.reset();
							pins.reset();
							scoreKeeper.reset();							
							playerSprites.frameSprite.destroy();
							playerSprites.frameSprite = new AnimatedSprite();
							playerSprites.frameSprite.load(5124, 5127);
							playerSprites.applyFilterY((short) 0);							
							
							gameData.frame++;
						
							if (gameData.frame >= 10)
							{
								gameData.frame = 9;
							}
						
							// The game ends when frame 9 is complete. In tour, reaching the lane
							// target moves to the next lane. A total at least 30 over the target
							// starts the bonus round; for example, lane 0 with 155 beats 120 + 30.
							// A total of 130 only shows the game-over tally. Missing the target
							// shows `STATE_LEVEL_UP` to retry.
							if (gameData.rules.frames[9].complete)
							{
								switch (core.selectedItem)
								{
									case MODE_TOUR:
										lastBonus = gameData.rules.totalScore;
									
										score += lastBonus;
									
										if (gameData.rules.totalScore >= gameData.laneTargets[gameData.lane])
										{
											gameData.lane++;
										
											// Clearing the last lane sets the tour-complete bit
											// 0x400 and clamps the lane to `LANE_COUNT`, which the
											// lane menu treats as a win.
											if (gameData.lane >= LANE_COUNT)
											{
												gameData.lane = LANE_COUNT;
												
												flags |= 0x400;
												
												changeState(STATE_GAME_OVER);
											}
											else
											{
												if (gameData.rules.totalScore >= gameData.laneTargets[gameData.lane - 1] + 30)
												{
													changeState(STATE_STAGE_BEGIN);
												}							
												else
												{
													changeState(STATE_GAME_OVER);
												}
											}
										}
										else
										{
											changeState(STATE_LEVEL_UP);
										}
										
										break;
									
									case MODE_QUICK_GAME:
										score = gameData.rules.totalScore;
									
										changeState(STATE_WINNER);
										
										break;
								}
							
								// Runs after the nested state change, so the sheet and queue are
								// cleared only once the result screen is set up. `saveStageData`
								// below then stores the cleared sheet.
								gameData.frame = 0;
								stage = 0;
							
								gameData.rules.reset();							
								scoreKeeper.resetQueue();							
							}
							else
							{
								changeState(STATE_PLAY_DEFAULT);
							}
						
							gameData.count = 0;
										
							saveStageData();
						}
						else
						{
							// A frame that continues counts the throw and replays the fly-in on
							// the same rack.
							gameData.count++;
						
							changeState(STATE_PLAY_DEFAULT);
						}		
					
						break;
						
					case MODE_CHALLENGES:
						hitCount = gameData.cells[gameData.score].entries.length;
						
						for (int i = gameData.cells[gameData.score].entries.length - 1; i >= 0; i--)
						{
							if (gameData.cells[gameData.score].visited[i])
							{
								hitCount--;
							}
						}
						
						// A challenge passes only when no pins stand and at least `flags` targets
						// of the cell were hit.
						if (missCount <= 0 && hitCount >= gameData.cells[gameData.score].flags)
						{
							comboCount++;
							
							switch (comboCount)
							{
								case 3:
									flags |= 0x80;
									
									break;
									
								case 6:
									flags |= 0x100;
						
									break;
									
								case 9:
									flags |= 0x200;
						
									break;
							}		
							
							changeState(STATE_GAME_OVER);
						}
						else
						{
							comboCount = 0;
							
							changeState(STATE_LEVEL_UP);
						}				
						
						break;		
				}
						
				core.saves.setAchievements(core.pageIndex, flags);
				
				break;
			
			case STATE_GAME_OVER:
				if (core.selectedItem == MODE_CHALLENGES)
				{
					// The challenge tally shows pins down, 5 per hit, and their product. For
					// example, 10 slots, 0 standing and 3 hits gives 10, 15 and 150. The GAME_OVER
					// keys bank the same product.
					text = (new StringBuffer(String.valueOf(core.strings[171]))).append(" : ")
							.append(gameData.cells[gameData.score].slotCount - missCount)
							.append("\n").append(core.strings[172]).append(" : ").append(hitCount * 5)
							.append("\n").append(core.strings[173]).append(" : ")
							.append(hitCount * 5 * (gameData.cells[gameData.score].slotCount - missCount))
							.toString();
				}
				else
				{
					// Tour and quick game show the game total, the bonus-round points and their
					// sum.
					text = (new StringBuffer(String.valueOf(core.strings[171]))).append(" : ")
							.append(lastBonus).append("\n").append(core.strings[172]).append(" : ")
							.append(roundBonus).append("\n").append(core.strings[173]).append(" : ")
							.append(lastBonus + roundBonus).toString();
				}
			
				textLayout = 1;		
				
				playerSprites.resetCounter();
					
				break;
					
			case STATE_GAME_OVER2:
				playerSprites.resetScroll();
				playerSprites.setScrollToFrame(gameData.lane);	
					
				playerSprites.resetCounter();
	
				// The lane was already incremented when it was cleared, so `lane - 1` picks the
				// text for the lane just finished. This needs `lane` of at least 1.
				text = core.strings[142 + gameData.lane - 1];
				
				mainBox.visible = false;
					
				core.startScroll(text, mainBox, 0);
				
				textLayout = 1;		
					
				break;
				
			case STATE_WINNER:
				// Two lines centred in the space below y 75, inside a panel one line taller above
				// and three lines taller in all, plus 5 pixels.
				lineHeight = core.textMeasurer.getFontHeight(0) + 1;
				h = lineHeight * 2;
				
				selectBox.offsetX = 15;
				selectBox.offsetY = 75 + ((DialogRenderer.screenHeight - h - 75) >> 1);
				selectBox.width = DialogRenderer.screenWidth - 30;
				selectBox.height = h;
				selectBox.thickness = 0;
				
				infoPanel.setBounds(1, selectBox.offsetY - lineHeight, DialogRenderer.screenWidth - 2, 
						selectBox.height + (lineHeight * 3) + 5);

				currentBox.offsetY = selectBox.offsetY + 5;		
				
				playerSprites.resetCounter();
				
				switch (core.selectedItem)
				{
					case MODE_TOUR:
						int pick = core.randomBelow(2) % 2;
						
						text = core.strings[160 + pick];
						
						break;
						
					case MODE_CHALLENGES:
						int unlocked = core.saves.getAchievements(core.pageIndex) | 0x800;
						
						core.saves.setAchievements(core.pageIndex, unlocked);
						
						text = core.strings[162];
						
						break;
						
					case MODE_QUICK_GAME:
						text = core.strings[163];
						
						break;
				}	
				
				textLayout = 1;	
				
				currentBox = selectBox;
				currentBox.thickness = 0;		
					
				break;
				
			case STATE_LEVEL_UP:
				playerSprites.resetCounter();
								
				// Draws 0 to 29 and narrows it per mode: tour uses 153 to 158, and challenges uses
				// 213 to 227.
				int i = core.randomBelow(30) % 30;
				
				switch (core.selectedItem)
				{
					case MODE_TOUR:
						i %= 6;
						
						text = core.strings[153 + i];
					
						break;
						
					case MODE_CHALLENGES:
						i %= 15;
						
						text = core.strings[213 + i];

						break;
				}
				
				mainBox.visible = false;
				
				core.startScroll(text, mainBox, 0);
				
				textLayout = 1;		
				
				break;
		}
		
		core.cursor.reset();
	}
	
	public void keyReleased(int key)
	{
		// Any key release drops both steering flags, even if the released key was not a steering
		// key.
		leftHeld = false;
		rightHeld = false;
	}
	
	public void keyPressed(int key)
	{
		// Keys go to the first layer that is open: the quit confirmation, help, achievements, the
		// restart confirmation, the menu list, then the pending dialog, then the current state.
		// Each layer returns, so one press acts on a single layer.
		if (gameData.menuOpen)
		{
			if (gameData.confirmQuit)
			{
				switch (key)
				{
					case 0x4:
					case 0x1d:
						showMenu(gameData.menuSelection);
						break;
						
					// Quitting saves and ignores any failure, so leaving is never blocked. It then
					// clears core scrolling and jumps to the intro screen.
					case 0x1b:
						gameData.menuOpen = false;
				
						try
						{
							core.saves.save(true);
						}
						catch (Exception exception) { }
				
						core.scrollOffset = 0;
						core.lineCount = 0;
						
						goTo(SCREEN_INTRO, true);
						
						break;
						
					default:
						break;
				}			
			}
			else
			{
				if (gameData.showingHelp)
				{
					switch (key)
					{
						case 1:
						case 0x12:
							core.titleRenderer.scrollUp();
								
							break;
							
						case 4:
						case 0x1d:
							showMenu(gameData.menuSelection);
							core.titleRenderer.reset();
				
							break;
					
						case 6:
						case 0x18:
							core.titleRenderer.scrollDown();
							break;
							
						default:
							break;
					}
				}
				else
				{
					if (gameData.showingAchievements)
					{
						switch (key)
						{
							case 1:
							case 0x12:
								core.titleRenderer.scrollUp();
								
								break;
								
							case 4:
							case 0x1d:
								showMenu(gameData.menuSelection);
								
								core.titleRenderer.reset();
					
								break;
							
							case 6:
							case 0x18:
								core.titleRenderer.scrollDown();
								
								break;
								
							default:
								break;
						}
					}
					else
					{
						if (gameData.confirmRestart)
						{
							switch (key)
							{
								case 0x4:
								case 0x1d:
									showMenu(gameData.menuSelection);
									break;
									
								// Restarting wipes the score sheet and throw state and saves
								// before leaving. Tour returns to the lane menu and quick game to
								// the intermission. Challenges never lists item 34, so it has no
								// case.
								case 0x1b:
									switch (core.selectedItem)
									{
										case MODE_TOUR:
											gameData.frame = 0;
											gameData.count = 0;
											stage = 0;
											
											gameData.rules.reset();						
											pins.reset();									
											scoreKeeper.resetQueue();
											
											saveStageData();
											
											changeState(STATE_MENU);
											
											gameData.menuOpen = false;
											
											break;
											
										case MODE_QUICK_GAME:
											gameData.frame = 0;
											gameData.count = 0;
											stage = 0;						
											
											pins.reset();	
											
											gameData.rules.reset();
											
											saveStageData();
											
											changeState(STATE_INTERMISSION);
											
											gameData.menuOpen = false;
											
											break;
									}	
									
									core.sound.play(1);
									
									break;
									
								default:
									break;
							}
						}
						else
						{
							switch (key)
							{
								case 1:
								case 0x12:
									// Moving up from item 0 wraps to the last item, and moving
									// down past the last wraps to 0.
									if (gameData.menuSelection != 0)
									{
										gameData.menuSelection--;
									}
									else
									{
										gameData.menuSelection = (short) (gameData.menuItemCount - 1);
									}	
									
									break;
									
								case 4:
								case 0x1d:
									gameData.menuOpen = false;
	
									if (gameData.dirty)
									{
										openDialog();
									}
									
									break;
									
								case 6:
								case 0x18:
									gameData.menuSelection++;
	
									if (gameData.menuSelection >= gameData.menuItemCount)
									{
										gameData.menuSelection = 0;
									}
									
									break;
									
								case 8:
								case 0x15:
								case 0x1b:
									// `menuItems` holds the ids written by `showMenu`: 33 resumes,
									// 28 shows achievements, 31 shows help, 34 asks to restart,
									// 231 toggles mute, and 35 asks to quit.
									switch (gameData.menuItems[gameData.menuSelection])
									{
										default:
											break;
											
										case 0x21:	
											gameData.menuOpen = false;
											
											break;
											
										case 0x1c:		
											core.textMeasurer.reset();					
											leftText = "";
											rightText = "";
										
											core.buildPageText();
											
											// Achievement text comes from `core.buildPageText` and
											// is split into the same two-column form that
											// `STATE_INSTR` uses.
											leftText = (new StringBuffer(String.valueOf(leftText))).append(core.pageText).toString();
											rightText = (new StringBuffer(String.valueOf(rightText))).append(core.markerText).toString();
											
											gameData.showingAchievements = true;
											
											break;
											
										case 0x1f:
											core.textMeasurer.reset();					
				
											gameData.showingHelp = true;
											
											break;
											
										case 0x22:
											gameData.confirmRestart = true;
											
											break;
										
										case 0xe7:
											SoundManager.toggleMute();
											
											core.sound.play(7);
											
											break;
											
										case 0x23:											
											core.sound.stop();
											
											gameData.confirmQuit = true;
									
											break;
									}
									
									break;
									
								default:
									break;
							}
						}		
					}
				}
			}
			
			return;
		}

		// While the dialog opened by `openDialog` is pending, every state key is swallowed. One
		// key dismisses it; the other restarts: tour from lane 0 with no points, challenges from
		// index 0, and quick game with a new play.
		if (gameData.dirty)
		{
			switch (key)
			{
				case 4:
				case 0x1d:
					gameData.dirty = false;
	
					break;
							
				case 8:
				case 0x15:
				case 0x1b:
					switch (core.selectedItem)
					{
						case MODE_TOUR:
							gameData.dirty = false;
		
							gameData.lane = 0;
							score = 0;
		
							saveStageData();
		
							changeState(STATE_INTERMISSION);
							
							return;
	
						case MODE_CHALLENGES:
							gameData.dirty = false;
		
							gameData.score = 0;
		
							saveStageData();
		
							changeState(STATE_INSTR);
							
							return;
	
					    case MODE_QUICK_GAME:
							gameData.dirty = false;
		
							changeState(STATE_PLAY_DEFAULT);
							
							return;
					}
						
					return;
			}
			
			return;
		}
		
		switch (state)
		{
			default:
				break;
				
			case STATE_INTERMISSION:
				// Keys only act once the counter has faded in. The advance key adds 1 to
				// `counterTime`, so a few presses carry it past `FADE_OUT_TIME` and `render` moves
				// on; for example, 2.5 becomes 3.5.
				if (playerSprites.counterTime >= FADE_IN_TIME)
				{
					switch (key)
					{
			            case 1:
			            case 0x12:
			                core.textMeasurer.scrollUp();
							
							break;
							
			            case 6:
			            case 0x18:
			                core.textMeasurer.scrollDown();
	
							break;
							
			            case 0x1d:
			                playerSprites.counterTime++;
							
							break;
					}
				}
				
				break;
				
			case STATE_TITLE:
				// The title waits for `splashTime` to reach 4, twice the fade-in time.
				if (playerSprites.splashTime >= FADE_IN_TIME * 2)
				{
					switch (key)
					{
						case 1:
			            case 0x12:
			                core.textMeasurer.scrollUp();
							
			                break;
							
			            case 6:
			            case 0x18:
			                core.textMeasurer.scrollDown();
	
			                break;
							
			            case 0x1d:		
			                changeState(STATE_MENU);
							
							break;
					}
				}
				
				break;
				
			case STATE_MENU:	
				if (playerSprites.counterTime >= FADE_IN_TIME)
				{
					switch (key)
					{
						case 2:
			            case 0x14:
			                // These keys scroll the lane strip by half a screen. The lane keys
			                // step `gameData.lane` and re-enter `STATE_MENU` to rebuild the lane's
			                // text and sprites.
			                playerSprites.addScroll(-(DialogRenderer.screenWidth >> 1));
							
			                break;
							
			            case 3:
			                if (gameData.lane < LANE_COUNT)
			                {
			                    gameData.lane++;
			
			                    changeState(STATE_MENU);
			                }
							
							break;
							
			            case 5:
			            case 0x16:
			                playerSprites.addScroll(DialogRenderer.screenWidth >> 1);
							
			                break;
							
			            case 0xa:
			                if (gameData.lane > 0)
			                {
			                    gameData.lane--;
			
			                    changeState(STATE_MENU);
			                }
							
			                break;				
			            case 0x1d:
			               playerSprites.counterTime++;
							
							break;
					}
				}
				
				break;
				
			case STATE_SCOREBOARD:	
				switch (key)
				{
					case 0x1b:
						showMenu(0);
						
						break;
						
					case 0x1d:
			            changeState(STATE_PLAY_DEFAULT);
						
						break;
				}
				
				break;
				
			case STATE_INSTR:
				if (playerSprites.counterTime >= FADE_IN_TIME)
				{
					switch (key)
					{
						case 1:
			            case 0x12:
			                core.titleRenderer.scrollUp();
							
							break;
							
			            case 3:
							// Stepping through challenges saves the new index at once and
							// re-enters `STATE_INSTR` to rebuild both columns.
							if (gameData.score < gameData.level)
			                {
			                	gameData.score++;
			
							    saveStageData();
			
							    changeState(STATE_INSTR);
			                }
							
							break;
							
			            case 6:
			            case 0x18:
			                core.titleRenderer.scrollDown();
	
							break;
							
			            case 8:
			            case 0x15:
			            case 0x1b:
							// After the last challenge this key leaves the game. Otherwise it only
							// resets the text, and both paths bump `counterTime` toward the start
							// of play.
							if (gameData.score >= gameData.level)
							{
								core.scrollOffset = 0;
								core.lineCount = 0;						
	
								goTo(SCREEN_INTRO, true);
							}
							else
							{
								core.textMeasurer.reset();
							}
							
						    playerSprites.counterTime++;
							
							break;
							
			            case 0xa:
			                if (gameData.score > 0)
			                {
			                    gameData.score--;
			
			                    saveStageData();
			
			                    changeState(STATE_INSTR);
			                }
							
							break;
							
			            case 0x1d:
							if (gameData.score >= gameData.level)
			                {
			                    openDialog();
			                }
							
							break;
					}
				}
				
				break;
				
			case STATE_PLAY_DEFAULT:	
				switch (key)
				{
					case 0x1b:
			            showMenu(0);
						
			            break;
							
					case 0x1d:
			            changeState(STATE_PROMPT);
						
						break;
				}
				
				break;
				
			case STATE_PROMPT:
				// Input waits until `celebrationTime` passes 8. The skip key sets it to 58, just
				// over the 57 at which `render` starts pushing the counter toward `FADE_OUT_TIME`.
				if (playerSprites.celebrationTime > 8.0f)
				{
					switch (key)
					{
			            case 1:
			            case 0x12:
			                core.textMeasurer.scrollUp();
							
							break;
							
			            case 6:
			            case 0x18:
			                core.textMeasurer.scrollDown();
	
							break;
							
			            case 8:
			            case 0x15:
			            case 0x1d:
			                playerSprites.celebrationTime = 58.0f;
							
							break;
							
			            case 0x1b:		
			                showMenu(0);
						
							break;
					}
				}
				
				break;
	
			case STATE_SHOP:
				// The pick list only takes keys while `overlayTime` is between 4 and 5.
				if ((playerSprites.overlayTime < 4.0f) || 
				(playerSprites.overlayTime > 5.0f))
				{
					break;
				}
				
				switch (key)
				{
		            case 1:
		            case 0x12:
		                if (gameData.bonus > 0)
		                {
		                	gameData.bonus--;
		
							textLayout = 1;	
							text = core.strings[gameData.slotsA[gameData.bonus] + 184];
						
							core.startScroll(text, mainBox, 0);
			     	    }
						
						break;
						
		            case 6:
		            case 0x18:
		                // Moving down stops at index 5 and at the first empty slot, since a zero
		                // entry means nothing is queued there.
		                if (gameData.bonus < 5 && gameData.slotsA[gameData.bonus + 1] > 0)
		                {
		                	gameData.bonus++;
		
							textLayout = 1;	
							text = core.strings[gameData.slotsA[gameData.bonus] + 184];
							
							core.startScroll(text, mainBox, 0);
						}
		                
						break;
						
		            case 8:
		            case 0x15:
		                // Applies the chosen item and removes it from the queue. The `overlayTime`
		                // bump then pushes it past 5, closing the input window, and `render`
		                // leaves at 6.
		                if (gameData.slotsA[gameData.bonus] > 0)
		                {
		                	scoreKeeper.setStage(gameData.slotsA[gameData.bonus]);
	
		                	scoreKeeper.compactQueue(gameData.bonus);
		                }
						
		           	    playerSprites.overlayTime++;
						
						break;
						
		            case 0x1b:
			            showMenu(0);
						
						break;
						
		            case 0x1d:
			            changeState(STATE_PLAY_BASKET);

						break;
				}
				
				break;
				
			case STATE_PLAY_BASKET:
				// Input waits for the banner gate of 5.
				if (playerSprites.bannerTime < 5.0f)
				{
					break;
				}
				
				switch (key)
				{
		            case 2:
		            case 0x14:
		                // Manual placement only applies to ball types other than 7 after the
		                // fly-in. X is clamped to plus or minus (`gameData.speed` - `ballRadius`);
		                // for example, 60 and 10 keep x within ±50.
		                if (gameData.finished && gameData.ballType != 7)
		                {
			        		gameData.ballPosition.x -= BONUS_INC_SPEED;
	            
			        		if (gameData.ballPosition.x < -(gameData.speed - gameData.ballRadius))
			        		{
			        			gameData.ballPosition.x = -(gameData.speed - gameData.ballRadius);
			        		}
	            
			        		playerSprites.startBonus(1);
						}
						
						break;
						
		            case 5:
		            case 0x16:
		                if (gameData.finished && gameData.ballType != 7)
		                {
			        		gameData.ballPosition.x += BONUS_INC_SPEED;
	            
			        		if (gameData.ballPosition.x > gameData.speed - gameData.ballRadius)
			        		{
			        			gameData.ballPosition.x = gameData.speed - gameData.ballRadius;
			        		}
	            
			        		playerSprites.startBonus(2);
						}
						
						break;
	
		            case 8:
		            case 0x15:
		                core.textMeasurer.reset();
						changeState(STATE_PLAY_AIM);
						
						break;
						
		            case 0x1b:
						core.textMeasurer.reset();
						showMenu(0);
						
						break;
				}
				
				break;
				
			case STATE_PLAY_AIM:
				switch (key)
				{
					case 0x8:
					case 0x15:
						changeState(STATE_THROW);
						
						break;
						
					case 0x1b:
						showMenu(0);
						
						break;
				}
				
				break;
				
			case STATE_THROW:
				switch (key)
				{
					case 0x2:
					case 0x14:
						leftHeld = true;
						
						break;
						
					case 0x5:
					case 0x16:
						rightHeld = true;
						
						break;
						
					case 0x1b:
						showMenu(0);
						
						break;
				}
				
				break;
				
			case STATE_STAGE_END:
				switch (key)
				{
					case 0x1b:
				        showMenu(0);
						
						break;
						
					case 0x1d:
						if (playerSprites.counterTime >= FADE_IN_TIME)
						{
				            playerSprites.counterTime++;
						}
						
						break;
				}
				
				break;
				
			case STATE_SUM_SCORE:
				if (playerSprites.bannerTime >= 5.0f)
				{
					switch (key)
					{
						case 0x1b:
					        showMenu(0);
							
							break;
							
						case 0x1d:
				            changeState(STATE_STAGE_RESULT);
							
							break;
					}
				}
				
				break;
				
			case STATE_GAME_OVER:
			case STATE_GAME_OVER2:
				if (core.selectedItem == MODE_CHALLENGES)
				{
					switch (key)
					{
						case 4:
			            case 0x1d:
			                changeState(STATE_INSTR);
							
							break;
							
			            case 8:
			            case 0x15:
			            case 0x1b:
			                // One key retries the same challenge; the other banks hits × 5 ×
			                // (slots - standing), moves to the next index, saves, and shows the
			                // winner screen after the last challenge.
			                score += hitCount * 5 * 
								    (gameData.cells[gameData.score].slotCount - missCount);
	
			                gameData.score++;
	
			                saveStageData();
	
			                if (gameData.score >= gameData.level)
			                {
			                    changeState(STATE_WINNER);                
			                }
			                else
			                {
			                    changeState(STATE_INSTR);
			                }
			                
			                break;
					}
				}
				else
				{
					switch (key)
					{
						case 0x1b:
							showMenu(0);
							
							break;
							
						case 0x1d:
							// Other modes only accept the advance key after fade-in; `render` then
							// moves on once the counter passes `FADE_OUT_TIME`.
							if (playerSprites.counterTime >= FADE_IN_TIME)
							{
								playerSprites.counterTime++;
							}
							
							break;
					}
				}
				
				break;
			
			case STATE_WINNER:
				switch (key)
				{
					case 1:
		            case 0x12:
		                core.textMeasurer.scrollUp();
						
						break;
						
		            case 6:
		            case 0x18:
		                core.textMeasurer.scrollDown();
	
						break;
						
					case 0x1b:
						core.scrollOffset = 0;
						core.lineCount = 0;						
	
						goTo(SCREEN_INTRO, true);
						
						break;
						
					case 0x1d:
						if (core.selectedItem == MODE_CHALLENGES)
						{
							changeState(STATE_INSTR);
						}
						else
						{
							core.sound.stop();					
							openDialog();
						}
						
						break;
				}
				
				break;
				
			case STATE_LEVEL_UP:
				switch (key)
				{
					case 0x1b:
						core.scrollOffset = 0;
						core.lineCount = 0;						
	
						goTo(SCREEN_INTRO, true);
						
						break;
						
					case 0x1d:
						if (core.selectedItem == MODE_CHALLENGES)
						{
							changeState(STATE_INSTR);
						}
						else
						{
							changeState(STATE_MENU);
						}
						
						break;
				}
				
				break;
		}
	}
	
	public void render()
	{
		// -2 is the soft-key value for states that set none. Each state assigns its pair, and the
		// overlays drawn after the state switch override it.
		int leftSoftKey = -2;
		int rightSoftKey = -2;
		float deltaTime = 0.0f;

		core.cursor.tick();

		// With the menu open, `deltaTime` stays 0, freezing every timer, camera and ball update
		// below.
		if (!gameData.menuOpen)
		{
			deltaTime = core.cursor.getDelta();
		}
		
		switch (state)
		{
			default:
		    	break;
				
			case STATE_INTERMISSION:
				playerSprites.drawBackgroundAt(0);
				
				playerSprites.advanceFade(deltaTime);
				
				playerSprites.drawBanner();
				
				// Each state draws only the banner until `bannerTime` reaches 5.
				if (playerSprites.bannerTime < FADE_IN_TIME * 2 + 1.0f)
				{
					break;
				}
				
                playerSprites.advanceCounter(deltaTime);
				
                playerSprites.drawCounter(9, false);
				
                if (playerSprites.counterTime >= FADE_IN_TIME)
                {
					leftSoftKey = -2;
					rightSoftKey = 10;
					
					playerSprites.drawRect(infoPanel);
					
					core.textMeasurer.drawText(text, 0, 0, 0, 9, selectBox, core.canvas);
				
                    switch (core.selectedItem)
                    {
                        case MODE_TOUR:
							core.textMeasurer.drawText(core.strings[41], 0, 0, 1, 0x0c, mainBox, core.canvas);
                    		
                        	// Tour goes on to the title screen. Quick game resumes the scorecard
                        	// when a game is under way (frame above 0), otherwise it starts a
                        	// throw.
                        	if (playerSprites.counterTime > FADE_OUT_TIME)
                            {
                                changeState(STATE_TITLE);
                            }    
                            
                            break;
                        	
                        case MODE_QUICK_GAME:
							core.textMeasurer.drawText(core.strings[43], 0, 0, 1, 0x0c, mainBox, core.canvas);
                    		
                            if (playerSprites.counterTime > FADE_OUT_TIME)
                            {
                            	if (gameData.frame > 0)
                                {
                                    changeState(STATE_SCOREBOARD);
                                }
                                else
                                {
                                    changeState(STATE_PLAY_DEFAULT);
                                }
                            }
                        	
                        	break;
                    }
            	}
				
				break;
			
			case STATE_TITLE:
	            playerSprites.advanceSplash(deltaTime);
				
				playerSprites.drawSplash();
				
	            if (playerSprites.splashTime > FADE_IN_TIME * 2)
	            {
					leftSoftKey = -2;
					rightSoftKey = 10;
					
					playerSprites.drawRect(infoPanel);
					
					core.textMeasurer.drawText(text, 0, 0, 0, 1, selectBox, core.canvas);
				}
				
				break;
				
			case STATE_MENU:
	            playerSprites.updateScroll(deltaTime);
				
				playerSprites.advanceFade(deltaTime);
				
				playerSprites.drawScoreboard(deltaTime, true);
				
				playerSprites.drawBanner();
				
	            if (playerSprites.bannerTime >= FADE_IN_TIME * 2 + 1.0f)
	            {
		           	playerSprites.advanceCounter(deltaTime);
					
		           	playerSprites.drawCounter(gameData.lane, true);
		            
					if (playerSprites.counterTime >= FADE_IN_TIME)
					{
						leftSoftKey = -2;
						rightSoftKey = 10;
						
						core.advanceScroll(deltaTime);
						
						core.textMeasurer.drawText(text, 0, 0, 0, 1, mainBox, core.canvas);
					}
					
					if (playerSprites.counterTime > FADE_OUT_TIME)
	                {
	                	if (gameData.frame > 0)
	                    {
	                        changeState(STATE_SCOREBOARD);
	                    }
	                    else
	                    {
	                        changeState(STATE_PLAY_DEFAULT);
	                    }
	                }
				}
				
				// arrows hinting that the level strip can scroll further
				if (playerSprites.scrollTarget > 0)
				{					
					int steps = 3;
					
					core.canvas.setClip(0, 0, DialogRenderer.screenWidth, DialogRenderer.screenHeight);
					
					for (int i = 0; i <= steps; i++)
					{				
						core.canvas.fillRect(5 + (i << 1), (DialogRenderer.screenHeight >> 1) - (i * 1), 2, 
								((i + 1) << 1), 0xffffde00, true);
					}			
				}
	
				if (playerSprites.scrollTarget < DialogRenderer.screenWidth << 1)
				{				
					int steps = 3;
					
					core.canvas.setClip(0, 0, DialogRenderer.screenWidth, DialogRenderer.screenHeight);
					
					for (int i = 0; i <= steps; i++)
					{			
						core.canvas.fillRect(DialogRenderer.screenWidth - 5 - (i << 1), (DialogRenderer.screenHeight >> 1) - (i * 1), 2, 
								((i + 1) << 1), 0xffffde00, true);
					}
				}
				
				break;
				
			case STATE_SCOREBOARD:
	           	playerSprites.drawBackgroundAt(0);
				
				playerSprites.advanceFade(deltaTime);
				
				playerSprites.drawBanner();
				
				if (playerSprites.bannerTime < FADE_IN_TIME * 2 + 1.0f)
				{
					break;
				}
				
	            playerSprites.drawScoreCard();
				
				leftSoftKey = 23;
				rightSoftKey = 20;				
				
				break;
				
			case STATE_INSTR:
				playerSprites.advanceFade(deltaTime);

				playerSprites.drawBackgroundAt(0);
				
				playerSprites.drawRect(core.leftArea);
			
				// Wider than the layout used for wrapping in `changeState`: 5 pixels more on each
				// side.
				LayoutConfig layout = new LayoutConfig();
				layout.offsetX = core.contentArea.x - 5;
				layout.offsetY = core.contentArea.y;
				layout.width = core.contentArea.width + 10;
				layout.height = core.contentArea.height;
				layout.thickness = 0;		
				layout.visible = true;
				
				core.bodyRenderer.drawText(core.strings[42], 0, core.rightArea.y, 1, 4, 
						 core.bodyRenderer.layout, core.canvas);
				
				core.titleRenderer.drawText(leftText, 0, 0, 0, 1, layout, core.canvas);
				core.titleRenderer.drawText(rightText, 0, 0, 0, 2, layout, core.canvas);
				
				playerSprites.drawBanner();		
				
				if (playerSprites.bannerTime < FADE_IN_TIME * 2 + 1.0f)
				{
					break;
				}
				
	           	playerSprites.advanceCounter(deltaTime);
				
	           	playerSprites.drawCounter(9, false);
			
				if (gameData.score >= gameData.level)
				{
					core.textMeasurer.drawText(text, 0, 0, 1, 0x0c, mainBox, core.canvas);
				}
				else
				{
					core.textMeasurer.drawText(text, 0, 0, 0, 0x0c, mainBox, core.canvas);
				}

				if (playerSprites.counterTime >= FADE_IN_TIME)
				{
					if (gameData.score >= gameData.level)
					{
						leftSoftKey = 16;
						rightSoftKey = 17;
					}
					else
					{
						leftSoftKey = 10;
						rightSoftKey = -2;
					}
				} 	

				// The challenge screen starts play on its own once the counter passes
				// `FADE_OUT_TIME`.
				if (playerSprites.counterTime > FADE_OUT_TIME)
                {
                    changeState(STATE_PLAY_DEFAULT);
                }
				
				break;
				
			case STATE_PLAY_DEFAULT:
	            // Clamped at 0, so the check below sees the end of the fly-in on the frame it
	            // happens.
	            camera.z -= 600.0f * deltaTime;
	            
				if (camera.z < 0.0f)
				{
					camera.z = 0.0f;
				}
	
				playerSprites.updateCamera(camera.x, camera.y, camera.z);
				
				updateWorld(deltaTime);
				
				rightSoftKey = 20;
				leftSoftKey = 23;
				
	            if (camera.z <= 0.0f)
				{
	            	changeState(STATE_PROMPT);
				}
				
				break;
				
			case STATE_STAGE_BEGIN:
				playerSprites.updateCamera(camera.x, camera.y, camera.z);
				
				updateWorld(deltaTime);
				
	            playerSprites.advanceFade(deltaTime);
				
				playerSprites.drawBanner();
				
				if (playerSprites.bannerTime < FADE_IN_TIME * 2 + 1.0f)
				{
					break;
				}
	          
	            playerSprites.advanceCounter(deltaTime);
				
	            playerSprites.drawCounter(resultValue, true);
			
				// The bonus-round camera only starts moving after the counter fades in. On arrival
				// it marks the ball ready and goes straight to `STATE_PLAY_BASKET`, skipping the
				// prompt.
				if (playerSprites.counterTime >= FADE_IN_TIME)
				{
					camera.z -= 600.0f * deltaTime;
				
					core.textMeasurer.drawText(message, 0, 0, 1, 0x0c, mainBox, core.canvas);
	
					if (camera.z < 0.0f)
					{
						camera.z = 0.0f;
						gameData.finished = true;
						
						changeState(STATE_PLAY_BASKET);
					}
					
					leftSoftKey = 23;				
				}	
				
				break;
				
			case STATE_PROMPT:
				playerSprites.advanceFade(deltaTime);
				
				updateWorld(deltaTime);
				
				playerSprites.drawCelebration();
				
				playerSprites.drawBanner();
				
				if (playerSprites.bannerTime < FADE_IN_TIME * 2 + 1.0f)
				{
					break;
				}
	            
	           	playerSprites.advanceCounter(deltaTime);
				
	           	playerSprites.drawCounter(9, false);
				
	            if (playerSprites.counterTime >= FADE_IN_TIME)
	            {
	                playerSprites.advanceCelebration(deltaTime);
	                
	                // In the window 7 to 8, the pending value is applied once, and the increment
	                // moves `celebrationTime` past 8 so it is not applied again. Past 57, the
	                // counter is bumped every frame toward `FADE_OUT_TIME`.
	                if (playerSprites.celebrationTime >= 7.0f && 
	                		playerSprites.celebrationTime < 8.0f)
	                {
	                    scoreKeeper.setLevel(pendingResult);
	                    
	                    playerSprites.celebrationTime++;
	                }
	                else if (playerSprites.celebrationTime > 57.0f)
	                {
	                    playerSprites.counterTime++;
	                }
	
	                if (playerSprites.celebrationTime > 7.0f)
				    {
	                    leftSoftKey = 23;
						rightSoftKey = 20;
						
						core.advanceScroll(deltaTime);
	
						core.textMeasurer.drawText(text, 0, 0, 0, textLayout, currentBox, core.canvas);
				    }
	
	                if (playerSprites.counterTime > FADE_OUT_TIME)
	                {
	                    changeState(STATE_SHOP);
	                }
	            }
				
				break;
				
			case STATE_SHOP:
	            playerSprites.advanceFade(deltaTime);
				
				updateWorld(deltaTime);
	            
	            if (playerSprites.bannerTime >= FADE_IN_TIME * 2 + 1.0f)
	            {
	                playerSprites.advanceOverlay(deltaTime);
					playerSprites.drawOverlay();
	            }
				
	            playerSprites.drawBanner();
				
	            if (playerSprites.bannerTime >= FADE_IN_TIME * 2 + 1.0f)
	            {
		           	playerSprites.drawPinIndicators();
					
					leftSoftKey = 23;
					rightSoftKey = 20;				
					
					core.advanceScroll(deltaTime);
					
					core.textMeasurer.drawText(text, 0, 0, 0, 1, mainBox, core.canvas);
				}
				
	            // The shop ends itself when `overlayTime` reaches 6, whether or not an item was
	            // picked.
	            if (playerSprites.overlayTime >= FADE_OUT_TIME)
	            {
	                changeState(STATE_PLAY_BASKET);
	            }
				
				break;
				
			case STATE_PLAY_BASKET:
				// the bonus lane swings the ball back and forth between the rails
                if (gameData.ballType == 7)
                {
                    gameData.ballPosition.x += speed * deltaTime;
					
                    // At a rail, x is set to exactly plus or minus 65 and the direction flips. For
                    // example, x 64 with speed 200 and a 0.05-second step reaches 74, is set to
                    // 65, and speed becomes -200.
                    if (gameData.ballPosition.x > 65.0f)
                    {
                        gameData.ballPosition.x -= (gameData.ballPosition.x - 65.0f);
						
						speed = -speed;
					}
                    else if (gameData.ballPosition.x < -65.0f)
                    {
                        gameData.ballPosition.x -= (gameData.ballPosition.x + 65.0f);
						
						speed = -speed;
					}
                }
                
                playerSprites.advanceFade(deltaTime);
				
                updateWorld(deltaTime);

                playerSprites.drawBanner();
				
                if (playerSprites.bannerTime < FADE_IN_TIME * 2 + 1.0f)
                {
					break;
				}
                
				if (gameData.ballType != 7)
				{
					playerSprites.drawBonusText(deltaTime);
				}				

                playerSprites.drawPinIndicators();
                
                leftSoftKey = 23;
                rightSoftKey = -2;
				
				core.advanceScroll(deltaTime);
				
				core.textMeasurer.drawText(text, 0, 0, 0, 1, mainBox, core.canvas);
				
				break;
				
			case STATE_PLAY_AIM:
				// Power meter: `ballVelocity.z` swings between 200 and 500 and reverses at each
				// limit. At 600 per second one sweep takes 0.5 seconds.
				gameData.ballVelocity.z += speed * deltaTime;
				
				if (gameData.ballVelocity.z > 500.0f)
				{
					gameData.ballVelocity.z = 500.0f;
					speed = -speed;
				}
				else if (gameData.ballVelocity.z < 200.0f)
				{
					gameData.ballVelocity.z = 200.0f;
					speed = -speed;
				}

				updateWorld(deltaTime);

				playerSprites.drawTotals();
                
                playerSprites.drawBanner();
				
				playerSprites.drawPinIndicators();
				
				leftSoftKey = 23;
				rightSoftKey = -2;
				
				core.advanceScroll(deltaTime);
				
				core.textMeasurer.drawText(text, 0, 0, 0, 1, mainBox, core.canvas);
				
				break;
				
			case STATE_THROW:
				// Holding a direction steers at 150 units per second. Ball type 7 and balls before
				// `finished` cannot be steered.
				if (gameData.ballType != 7 && gameData.finished)
				{
					if (leftHeld)
					{
						physics.nudge(-150.0f * deltaTime);
				            	
			            playerSprites.startBonus(1);                 
					}
					else if (rightHeld)
					{
						physics.nudge(150.0f * deltaTime);
						
			            playerSprites.startBonus(2);
					}
				}
	                
	           	physics.update(deltaTime);
				pins.update(deltaTime);
				
				updateWorld(deltaTime);				

	            if (gameData.ballType != 7 && gameData.finished)
	            {
				    if (gameData.ballPosition.z < 500.0f)
				    {
					    playerSprites.drawBonusText(deltaTime);	
				    }
				}
				
				rightSoftKey = -2;
				leftSoftKey = 23;
	                
	            // The throw ends on the first frame where `gameData.paused` is false.
	            if (!gameData.paused)
	            {
	                changeState(STATE_STAGE_END);
	            }        

				break;
				
			case STATE_STAGE_END:
	           	physics.update(deltaTime);
				pins.update(deltaTime);
				
				updateWorld(deltaTime);
	
	            playerSprites.advanceFade(deltaTime);
				
				playerSprites.drawBanner();
	            
				if (playerSprites.bannerTime >= FADE_IN_TIME * 2 + 1.0f)
				{
		           	playerSprites.advanceCounter(deltaTime);
					
		            if (core.selectedItem == MODE_TOUR)
		            {
		                playerSprites.drawCounter(resultValue, true);		
		            }				
		            else
		            {
		                playerSprites.drawCounter(resultValue, false);		
		            }
		            
		            if (playerSprites.counterTime >= FADE_IN_TIME)
					{
						// The message scrolls from -200. Past 800, `counterTime` is bumped every
						// frame, and the state moves to `STATE_SUM_SCORE` once it exceeds
						// `FADE_OUT_TIME`.
						scrollOffset += 400.0f * deltaTime;
					
		                rightSoftKey = 20;			
						leftSoftKey = 23;
					
						core.textMeasurer.drawText(message, 0, 0, 1, 0x0c, mainBox, core.canvas);
						
		                if (scrollOffset > 800.0f)
		                {
		                    playerSprites.counterTime++;
		                }
					}
				}
				
	            if (playerSprites.counterTime > FADE_OUT_TIME)
	            {
	                changeState(STATE_SUM_SCORE);
	            }
				
				break;
				
			case STATE_SUM_SCORE:
	           	physics.update(deltaTime);
				pins.update(deltaTime);
				
				updateWorld(deltaTime);
				
	            playerSprites.advanceFade(deltaTime);
				
				playerSprites.drawBanner();
				
	            if (playerSprites.bannerTime < FADE_IN_TIME * 2 + 1.0f)
	            {
					break;
				}
				
	            playerSprites.drawScoreCard();
				
				rightSoftKey = 10;		
				leftSoftKey = 23;				

				break;
			
			case STATE_GAME_OVER:
				pins.update(deltaTime);
				
				updateWorld(deltaTime);
				
	            playerSprites.advanceFade(deltaTime);
				
				playerSprites.drawBanner();
				
	            if (playerSprites.bannerTime < FADE_IN_TIME * 2 + 1.0f)
	            {
					break;
				}
				
				playerSprites.advanceCounter(deltaTime);
				
	           	playerSprites.drawCounter(9, true);
				
	            core.advanceScroll(deltaTime);
				
	            core.textMeasurer.drawText(text, 0, 0, 0, 1, mainBox, core.canvas);
				
				// Challenges stay on the tally until a key picks retry or continue; the other
				// modes move to `STATE_GAME_OVER2` on their own.
				if (core.selectedItem == MODE_CHALLENGES)
				{
					leftSoftKey = 10;
					rightSoftKey = 18;
					
					break;
				}
				
				rightSoftKey = 10;
				leftSoftKey = 23;
	  
	            if (playerSprites.counterTime > FADE_OUT_TIME)
	            {
	                changeState(STATE_GAME_OVER2);
	            }             
	            
				break;
				
			case STATE_GAME_OVER2:
				playerSprites.drawScoreboard(deltaTime, false);
				
	            playerSprites.advanceFade(deltaTime);
				
				playerSprites.drawBanner();
				
				if (playerSprites.bannerTime >= FADE_IN_TIME * 2 + 1.0f)
				{
		            playerSprites.advanceCounter(deltaTime);
					
					playerSprites.drawCounter(gameData.lane - 1, false);
				
					rightSoftKey = 10;
					leftSoftKey = -2;
					
		            core.advanceScroll(deltaTime);
					
		            core.textMeasurer.drawText(text, 0, 0, 0, 1, mainBox, core.canvas);
				}
				
	            if (playerSprites.counterTime > FADE_OUT_TIME)
	            {
	                changeState(STATE_MENU);
	            }
				
				break;
				
			case STATE_WINNER:
				if (core.selectedItem == MODE_TOUR)
				{
					playerSprites.updateScroll(deltaTime);
					
					playerSprites.drawScoreboard(deltaTime, true);
				}
				else
				{
		            updateWorld(deltaTime);
				}
				
	            playerSprites.advanceFade(deltaTime);
				
				playerSprites.drawBanner();
				
				if (playerSprites.bannerTime < FADE_IN_TIME * 2 + 1.0f)
				{
					break;
				}
				
	            playerSprites.advanceCounter(deltaTime);
				
	            playerSprites.drawCounter(10, false);
				
	            playerSprites.drawRect(infoPanel);
				
				rightSoftKey = 17;
				leftSoftKey = 16;				
	            
	            core.textMeasurer.drawText(core.strings[48], 0, 0, 1, 0x0c, mainBox, core.canvas);
				
				core.textMeasurer.drawText(text, 0, 0, 0, 1, currentBox, core.canvas);
                
				break;
				
			case STATE_LEVEL_UP:
				pins.update(deltaTime);
				
				updateWorld(deltaTime);
				
	            playerSprites.advanceFade(deltaTime);
				
				playerSprites.drawBanner();
				
				if (playerSprites.bannerTime < FADE_IN_TIME * 2 + 1.0f)
				{
					break;
				}
				
				playerSprites.advanceCounter(deltaTime);
				
	            if (core.selectedItem == MODE_CHALLENGES)
	            {
	                playerSprites.drawCounter(9, false);
	            }
	            else
	            {
	                playerSprites.drawCounter(gameData.lane, true);
	            }

				leftSoftKey = 16;
				rightSoftKey = 18;				
				
				core.advanceScroll(deltaTime);
			
				core.textMeasurer.drawText(text, 0, 0, 0, 1, mainBox, core.canvas);
			
				break;
		}			
		
		// Drawn after the state's own drawing so the dialog sits on top and its soft keys replace
		// the state's.
		if (gameData.dirty && !gameData.menuOpen)
		{
			playerSprites.drawRect(core.leftArea);
			
			LayoutConfig layout = new LayoutConfig();
			layout.offsetX = core.leftArea.x;
			layout.offsetY = core.leftArea.y;
			layout.width = core.leftArea.width;
			layout.height = core.leftArea.height;

			core.textMeasurer.drawText(core.strings[61], 0, 0, 1, 0x0c, 
							layout, core.canvas);
			
			leftSoftKey = 11;
			rightSoftKey = 12;
		}
			
		if (gameData.menuOpen)
		{
			if (gameData.confirmQuit)
			{
				playerSprites.drawRect(core.leftArea);
			
				LayoutConfig layout = new LayoutConfig();
				layout.offsetX = core.titleArea.x;
				layout.offsetY = core.titleArea.y;
				layout.width = core.titleArea.width;
				layout.height = core.titleArea.height;
	
				core.textMeasurer.drawText(core.strings[53], 0, 0, 1, 0x0c, 
								layout, core.canvas);
				
				leftSoftKey = 11;
				rightSoftKey = 12;
			}
			else if (gameData.showingHelp)
			{
				playerSprites.drawRect(core.leftArea);
			
				LayoutConfig layout = new LayoutConfig();
				layout.offsetX = core.contentArea.x;
				layout.offsetY = core.contentArea.y;
				layout.width = core.contentArea.width;
				layout.height = core.contentArea.height;
	            layout.thickness = 0;
	            
				core.titleRenderer.drawText(core.strings[31], 0, core.rightArea.y, 1, 4, 
							 core.textMeasurer.layout, core.canvas);

				core.titleRenderer.drawText(core.strings[78], 0, 0, 0, 1, layout, core.canvas);
				
				leftSoftKey = -2;
				rightSoftKey = 19;				
			}
			else if (gameData.showingAchievements)
			{
				playerSprites.drawRect(core.leftArea);
			
				LayoutConfig layout = new LayoutConfig();
				layout.offsetX = core.contentArea.x;
				layout.offsetY = core.contentArea.y;
				layout.width = core.contentArea.width;
				layout.height = core.contentArea.height;
	            layout.thickness = 0;
	            
				core.titleRenderer.drawText(core.strings[28], 0, core.rightArea.y, 1, 4, 
							 core.textMeasurer.layout, core.canvas);

				core.titleRenderer.drawText(leftText, 0, 0, 0, 1, layout, core.canvas);
				core.titleRenderer.drawText(rightText, 0, 0, 0, 2, layout, core.canvas);
				
				leftSoftKey = -2;
				rightSoftKey = 19;				
			}
			else if (gameData.confirmRestart)
			{
				playerSprites.drawRect(core.leftArea);
			
				LayoutConfig layout = new LayoutConfig();
				layout.offsetX = core.titleArea.x;
				layout.offsetY = core.titleArea.y;
				layout.width = core.titleArea.width;
				layout.height = core.titleArea.height;
	
				core.textMeasurer.drawText(core.strings[61], 0, 0, 1, 0x0c, layout, core.canvas);
			
				leftSoftKey = 11;
				rightSoftKey = 12;
			}
			else
			{
				// The plain menu list animates with the raw cursor delta because `deltaTime` is 0
				// while the menu is open.
				playerSprites.drawFooter(core.cursor.getDelta());
				
				leftSoftKey = 8;
				rightSoftKey = 19;
			}
		}
        
		// Drawn last so the soft-key pair reflects whichever state or overlay set it most recently
		// this frame.
		core.drawSoftKeys(leftSoftKey, rightSoftKey, false, core.canvas);
	}
	
	public void updateWorld(float deltaTime)
	{
		// Holds the same vector object as `gameData.ballPosition`, so both z reads below see its
		// current value.
		Vec3 pos = gameData.ballPosition;
		
		switch (core.selectedItem)
		{
			default:
				break;
				
			// Tour updates scoring, game logic and timers, then draws the lane and pins. Cell
			// targets are only tested during a bonus round.
			case MODE_TOUR:		
				physics.updateScore(deltaTime);
				scoreKeeper.update(deltaTime);
				effects.updateTimers(deltaTime);
				playerSprites.animateAngle(deltaTime);
				
				playerSprites.drawBackground();
				
				playerSprites.drawPins();
				
				playerSprites.drawThrowMarks();
	        
                if (perfectRound)
                {
                	for (int i = gameData.cells[gameData.score].entries.length - 1; 
							i >= 0; i--)
					{
                		// An entry still flagged is a pending target. A ball sweep passing within
                		// 5 units clears it and sets `enabled`; pending targets get an arrow drawn
                		// on them.
                		if (gameData.cells[gameData.score].visited[i])
                		{
                            if (SweepCollision.sweepSphere(gameData.ballPosition, 
                                            gameData.ballRadius, gameData.ballStep, 
                                            gameData.cells[gameData.score].entries[i], 5.0f))
                            {
                            	gameData.cells[gameData.score].visited[i] = false;
	
                                gameData.enabled = true;
                            }
                            else
                            {
                                playerSprites.drawArrow(gameData.cells[gameData.score].entries[i]); 
                            }
						}
					}
                }

                pins.fireRemaining(pos.z);

				playerSprites.drawFrameMarks();

                pins.fireExpired(pos.z);

				playerSprites.drawMarks();
				
				break;
				
			case MODE_CHALLENGES:	
				effects.updateTimers(deltaTime);
				playerSprites.animateAngle(deltaTime);
				
				playerSprites.drawBackground();
				
				playerSprites.drawPins();

                // Challenges test the current cell's targets whenever the index is valid, that is,
                // below `level`.
                if (gameData.score < gameData.level)
                {
                	for (int i = gameData.cells[gameData.score].entries.length - 1; 
							i >= 0; i--)
					{
                		if (gameData.cells[gameData.score].visited[i])
                		{
                            if (SweepCollision.sweepSphere(gameData.ballPosition, 
                                            gameData.ballRadius, gameData.ballStep, 
                                            gameData.cells[gameData.score].entries[i], 5.0f))
                            {
                            	gameData.cells[gameData.score].visited[i] = false;
	
                                gameData.enabled = true;
                            }
                            else
                            {
                                playerSprites.drawArrow(gameData.cells[gameData.score].entries[i]); 
                            }
						}
					}
                }	                  

	            pins.fireRemaining(pos.z);

				playerSprites.drawFrameMarks();

	            pins.fireExpired(pos.z);

				playerSprites.drawMarks();
				
				break;
				
			case MODE_QUICK_GAME:
				// Quick game only animates and draws, with no score, logic or timer updates.
				playerSprites.animateAngle(deltaTime);
				
				playerSprites.drawBackground();
				
				playerSprites.drawPins();

	            pins.fireRemaining(pos.z);

				playerSprites.drawFrameMarks();

	            pins.fireExpired(pos.z);
				
				break;
		}
	}
	
	// bowling frame scoring: 1 open frame, 2 spare, 3 strike, 4 tenth-frame bonus throw
	public void recordScore(int pinsDown)
	{
		// Called with the pins knocked down by one throw, before `STATE_STAGE_RESULT` increments
		// `throwCount`. A `throwCount` of 0 therefore means this is the first throw of the frame.
		int bonusType = 0;
		// Rebuilt from scratch by the loop below as the sum of `pinTotal` over frames 0 to the
		// current one, bonus pins included.
		gameData.rules.totalScore = 0;
		
		// Frames 0 to 8: a first throw under 10 is open (1) and 10 is a strike (3). A second throw
		// that makes 10 with the first is a spare (2), otherwise open.
		if (gameData.frame <= 8)
		{
		    if (gameData.rules.frames[gameData.frame].throwCount == 0)
		    {
		        gameData.rules.frames[gameData.frame].firstThrow = pinsDown;
	
		        if (pinsDown < MAX_PINS)
		        {
		        	bonusType = 1;
				}
		        else if (pinsDown == MAX_PINS)
		        {
		        	bonusType = 3;
				}
		    }
		    else if (gameData.rules.frames[gameData.frame].throwCount == 1)
		    {
		        gameData.rules.frames[gameData.frame].secondThrow = pinsDown;
	
		        if (gameData.rules.frames[gameData.frame].firstThrow + pinsDown == MAX_PINS)
		        {
		        	bonusType = 2;
				}
		        else if (pinsDown < MAX_PINS)
		        {
		        	bonusType = 1;
				}
		    }
		}
		else if (gameData.frame == 9)
		{
		    // In the tenth frame a strike or spare sets `bonusAllowed`. After a strike, the second
		    // throw is classed like a first one, and a third throw (`throwCount` 2) is only scored
		    // as the bonus when `bonusAllowed` is set.
		    if (gameData.rules.frames[gameData.frame].throwCount == 0)
		    {
		        gameData.rules.frames[gameData.frame].firstThrow = pinsDown;
	
		        if (pinsDown < MAX_PINS)
		        {
		        	bonusType = 1;
				}
		        else if (pinsDown == MAX_PINS)
		        {
		        	bonusType = 3;
		            gameData.rules.bonusAllowed = true;
				}
		    }
		    else if (gameData.rules.frames[gameData.frame].throwCount == 1)
		    {
		        gameData.rules.frames[gameData.frame].secondThrow = pinsDown;
	
		        if (!gameData.rules.bonusAllowed)
		        {
		            if (gameData.rules.frames[gameData.frame].firstThrow + pinsDown == MAX_PINS)
		            {
		            	bonusType = 2;
		                gameData.rules.bonusAllowed = true;
		            }
		            else if (pinsDown < MAX_PINS)
		            {
		            	bonusType = 1;
					}
		        }
		        else
		        {
		            if (pinsDown < MAX_PINS)
		            {
		            	bonusType = 1;
					}
		            else if (pinsDown == MAX_PINS)
		            {
		            	bonusType = 3;
		                gameData.rules.bonusAllowed = true;
					}
		        }
		    }
		    else if (gameData.rules.bonusAllowed)
		    {
		        if (gameData.rules.frames[gameData.frame].throwCount == 2)
		        {
		            gameData.rules.bonusPins = pinsDown;
	
		            bonusType = 4;
				}
		    }
		}
		
		gameData.rules.frames[gameData.frame].pinTotal = gameData.rules.frames[gameData.frame].pinTotal + pinsDown;
		
		// earlier strike and spare frames still waiting for bonus throws take these pins too
		for (int i = 0; i <= gameData.frame; i++)
		{
		    if (i == gameData.frame || gameData.rules.frames[i].complete || gameData.rules.frames[i].bonusThrows == -2)
		    {
		    }
		    else
		    {
		        gameData.rules.frames[i].pinTotal = gameData.rules.frames[i].pinTotal + pinsDown;
	
		        gameData.rules.frames[i].bonusThrows--;
	
		        if (gameData.rules.frames[i].bonusThrows <= 0)
		        {
		            if (i > 0)
		            {
		                gameData.rules.frames[i].runningTotal = gameData.rules.frames[i].pinTotal + gameData.rules.frames[i - 1].runningTotal;
					}
		            else
		            {
		                gameData.rules.frames[i].runningTotal = gameData.rules.frames[i].pinTotal;
					}
		            
		            gameData.rules.frames[i].complete = true;
		        }
		    }
		
		    gameData.rules.totalScore = gameData.rules.totalScore + gameData.rules.frames[i].pinTotal;
		}
		
		switch (bonusType)
		{
			default:
				break;
				
			case 1:
				// An open frame closes only on its second throw. After a tenth-frame strike the
				// first throw is 10, so a second throw under 10 leaves the frame waiting for the
				// third.
				if (gameData.rules.frames[gameData.frame].throwCount == 1 && 
				gameData.rules.frames[gameData.frame].firstThrow < MAX_PINS)
				{
					if (gameData.frame > 0)
					{
						gameData.rules.frames[gameData.frame].runningTotal = gameData.rules.frames[gameData.frame].pinTotal + 
						gameData.rules.frames[gameData.frame - 1].runningTotal;
					}
					else
					{
					    gameData.rules.frames[gameData.frame].runningTotal = gameData.rules.frames[gameData.frame].pinTotal;
					}
					
					gameData.rules.frames[gameData.frame].complete = true;
				}
				
				break;
			
			case 2:
				// The tenth frame gets no `bonusThrows`; its extra throws come through
				// `bonusAllowed` and case 4 instead.
				if (gameData.frame != 9)
				{
					gameData.rules.frames[gameData.frame].bonusThrows = 1;
				}
				
				break;
			
			case 3:
				if (gameData.frame != 9)
				{
					gameData.rules.frames[gameData.frame].bonusThrows = 2;
				}
				
				break;
			
			case 4:
			    // The tenth-frame bonus throw closes the game: its running total is `pinTotal`
			    // plus frame 8's running total, and `bonusAllowed` is cleared.
			    if (gameData.frame == 9 && !gameData.rules.frames[gameData.frame].complete)
				{
			        gameData.rules.frames[gameData.frame].runningTotal = gameData.rules.frames[gameData.frame].pinTotal + 
					    gameData.rules.frames[gameData.frame - 1].runningTotal;
			        gameData.rules.frames[gameData.frame].complete = true;
		
			        gameData.rules.bonusAllowed = false;
				}
				
				break;
		}
	}
	
	public void computeScore()
	{							
		int downed = 0;
		int result = 0;
		
		// Turns standing pins into pins knocked down by this throw, subtracting pins already down
		// on the same rack. For example, 7 down on the first throw and 1 still standing gives 10 -
		// 1 - 7 = 2. A `firstThrow` of -2 counts as no earlier throw.
		if (gameData.frame < 9)
		{
			if (gameData.rules.frames[gameData.frame].firstThrow != -2)
			{
				downed = gameData.rules.frames[gameData.frame].firstThrow;
			}
			
			result = MAX_PINS - missCount - downed;
		}
		else
		{
			// The tenth frame reracks after a strike, so a first throw of 10 subtracts nothing. A
			// third throw after a strike and a non-strike subtracts the second throw; for example,
			// 10, 6, then 3 standing gives 1. After a spare or two strikes, the rack is fresh.
			if (gameData.frame == 9)
			{
				if (gameData.rules.frames[gameData.frame].throwCount == 1)
				{
			        downed = gameData.rules.frames[gameData.frame].firstThrow;	
				}
			    else if (gameData.rules.frames[gameData.frame].throwCount >= 2 
			    		&& gameData.rules.frames[gameData.frame].firstThrow == MAX_PINS 
			    		&& gameData.rules.frames[gameData.frame].secondThrow != MAX_PINS)
				{
			        downed = gameData.rules.frames[gameData.frame].secondThrow;
				}
			    	
			    if (downed < MAX_PINS)
			    {
			    	result = MAX_PINS - missCount - downed;
				}
			    else
			    {
			    	result = MAX_PINS - missCount;
				}
			}		
		}
		
		recordScore(result);
	}
	
	public void showMenu(int selection)
	{
		// Opening the menu clears every sub-overlay flag and rebuilds the item list, so it always
		// opens on the plain list at the given index.
		gameData.menuOpen = true;
		gameData.confirmQuit = false;
		gameData.showingHelp = false;
		gameData.showingAchievements = false;
		gameData.confirmRestart = false;
		gameData.menuSelection = (short) selection;
		gameData.menuItemCount = 0;
		
		switch (core.selectedItem)
		{
			case MODE_TOUR:
				gameData.menuItems[gameData.menuItemCount++] = 33;
				
				// Tour offers restart (34) only in states strictly between `STATE_MENU` and
				// `STATE_GAME_OVER2`, quick game in any state after `STATE_MENU`, and challenges
				// never. Challenges and quick game also omit the achievements item (28) and list
				// four or five items.
				if (state > STATE_MENU && state < STATE_GAME_OVER2)
				{
					gameData.menuItems[gameData.menuItemCount++] = 34;
				}
					
				gameData.menuItems[gameData.menuItemCount++] = 231;
				gameData.menuItems[gameData.menuItemCount++] = 31;
				gameData.menuItems[gameData.menuItemCount++] = 28;
				gameData.menuItems[gameData.menuItemCount++] = 35;
				
				break;
			
			case MODE_CHALLENGES:
				gameData.menuItems[gameData.menuItemCount++] = 33;
				gameData.menuItems[gameData.menuItemCount++] = 231;
				gameData.menuItems[gameData.menuItemCount++] = 31;
				gameData.menuItems[gameData.menuItemCount++] = 28;
				gameData.menuItems[gameData.menuItemCount++] = 35;
			
				break;
		
			case MODE_QUICK_GAME:
				gameData.menuItems[gameData.menuItemCount++] = 33;
						
				if (state > STATE_MENU)
				{
					gameData.menuItems[gameData.menuItemCount++] = 34;
				}
					
				gameData.menuItems[gameData.menuItemCount++] = 231;
				gameData.menuItems[gameData.menuItemCount++] = 31;
				gameData.menuItems[gameData.menuItemCount++] = 35;
			
				break;
		}
		
		core.sound.stop();
	}
		
	public void openDialog()
	{
		// Sets the flag that `render` draws as a confirmation dialog and that `keyPressed` answers
		// before any state input.
		gameData.dirty = true;
	}
}
