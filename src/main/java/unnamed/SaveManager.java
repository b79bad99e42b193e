/*
 * Keeps five player save slots and the high-score tables in memory, and reads and writes them all
 * as one record through AppHandle's shared read and write buffers. A lazily created singleton
 * loads the record when it is constructed. Game screens then store and restore progress per mode
 * by slot index, where mode 0 is the tour, 1 the challenges and 2 the quick game, and each store
 * of a named slot also posts a score to that mode's ranking. A slot whose name is the empty string
 * counts as free.
 */
package unnamed;

import Main.CMidlet;

public class SaveManager {

	public byte version;
	public CMidlet midlet;
	/**
	 * Five slots, filled with fresh PlayerRecord objects in the constructor so that load can
	 * overwrite their fields in place.
	 */
	public PlayerRecord slots[];
	/**
	 * Five tables are created, but load and save read and write only indices 0 to 2, one per game
	 * mode.
	 */
	public HighScores ranks[];
	/**
	 * Set by save to the canvas whose saveRecord stores the serialized data.
	 */
	public MainCanvas storage;
	public static SaveManager instance = null;



	/**
	 * The slots and tables must exist before load runs, because load writes into their fields
	 * rather than replacing them; if no record exists the defaults stay.
	 */
	public SaveManager(CMidlet p_midlet) {
		version = 0;
		midlet = p_midlet;
		slots = new PlayerRecord[5];

		for (int i = 0; i < 5; i++) {
			slots[i] = new PlayerRecord();
		}

		ranks = new HighScores[5];
		for (int i = 0; i < 5; i++) {
			ranks[i] = new HighScores();
		}

		load();
	}

	/**
	 * Returns zero when the characters of input spell exactly name; the whole array becomes the
	 * string, so trailing zero characters count as part of it.
	 */
	public static int compareName(char input[], String name) {
		String s2 = new String(input);
		return name.compareTo(s2);
	}

	/**
	 * Synchronized so two threads can't each create an instance on first use.
	 */
	public static synchronized SaveManager getInstance() {
		if (instance == null) {
			instance = new SaveManager(CMidlet.getInstance());
		}
		return instance;
	}

	/**
	 * Reads record 1 in exactly the field order save writes it; a change to the order or counts in
	 * one method must be mirrored in the other, or every later field shifts. A null buffer means
	 * nothing has been saved yet, and the current values are kept.
	 */
	public void load() {
		AppHandle handle = MainCanvas.getInstance();
		// Reset before the buffer is taken so reads start at its first byte.
		AppHandle.readOffset = 0;
		AppHandle.readBuffer = handle.loadRecord(1);
		if (AppHandle.readBuffer == null) {
			return;
		}

		version = (byte) AppHandle.readInt();
		// Per slot: the name, then for each of the three modes the score, lane, frame and stage,
		// ten sheet frames of six ints and a boolean, and the sheet's bonus pins, total and bonus
		// flag; then six queue ints, achievements and challenge.
		for (int i = 0; i < 5; i++) {
			slots[i].name = AppHandle.readString();

			for (int j = 0; j < 3; j++) {
				slots[i].scores[j] = AppHandle.readInt();
				slots[i].lanes[j] = AppHandle.readInt();
				slots[i].frames[j] = AppHandle.readInt();
				slots[i].stages[j] = AppHandle.readInt();

				for (int k = 0; k < 10; k++) {
					slots[i].sheets[j].frames[k].firstThrow = AppHandle.readInt();
					slots[i].sheets[j].frames[k].secondThrow = AppHandle.readInt();
					slots[i].sheets[j].frames[k].throwCount = AppHandle.readInt();
					slots[i].sheets[j].frames[k].bonusThrows = AppHandle.readInt();
					slots[i].sheets[j].frames[k].pinTotal = AppHandle.readInt();
					slots[i].sheets[j].frames[k].runningTotal = AppHandle.readInt();
					slots[i].sheets[j].frames[k].complete = AppHandle.readBoolean();
				}

				slots[i].sheets[j].bonusPins = AppHandle.readInt();
				slots[i].sheets[j].totalScore = AppHandle.readInt();
				slots[i].sheets[j].bonusAllowed = AppHandle.readBoolean();
			}

			for (int l = 0; l < 6; l++) {
				slots[i].queue[l] = AppHandle.readInt();
			}

			slots[i].achievements = AppHandle.readInt();
			slots[i].challenge = AppHandle.readInt();
		}

		// Then three tables of five name-and-score entries each.
		for (int m = 0; m < 3; m++) {
			for (int i1 = 0; i1 < 5; i1++) {
				ranks[m].entries[i1].name = AppHandle.readString();
				ranks[m].entries[i1].score = AppHandle.readInt();
			}
		}
	}

	/**
	 * Serializes everything into a fresh 50000-byte buffer from offset zero and hands it to record
	 * 1, the id load reads. p_finalize is not read.
	 */
	public void save(boolean p_finalize) {
		storage = MainCanvas.getInstance();
		AppHandle.writeOffset = 0;
		AppHandle.writeBuffer = new byte[50000];
		AppHandle.writeInt(version);
		for (int i = 0; i < 5; i++) {
			AppHandle.writeString(slots[i].name);
			for (int j = 0; j < 3; j++) {
				AppHandle.writeInt(slots[i].scores[j]);
				AppHandle.writeInt(slots[i].lanes[j]);
				AppHandle.writeInt(slots[i].frames[j]);
				AppHandle.writeInt(slots[i].stages[j]);

				for (int k = 0; k < 10; k++) {
					AppHandle.writeInt(slots[i].sheets[j].frames[k].firstThrow);
					AppHandle.writeInt(slots[i].sheets[j].frames[k].secondThrow);
					AppHandle.writeInt(slots[i].sheets[j].frames[k].throwCount);
					AppHandle.writeInt(slots[i].sheets[j].frames[k].bonusThrows);
					AppHandle.writeInt(slots[i].sheets[j].frames[k].pinTotal);
					AppHandle.writeInt(slots[i].sheets[j].frames[k].runningTotal);
					AppHandle.writeBoolean(slots[i].sheets[j].frames[k].complete);
				}

				AppHandle.writeInt(slots[i].sheets[j].bonusPins);
				AppHandle.writeInt(slots[i].sheets[j].totalScore);
				AppHandle.writeBoolean(slots[i].sheets[j].bonusAllowed);
			}

			for (int l = 0; l < 6; l++) {
				AppHandle.writeInt(slots[i].queue[l]);
			}

			AppHandle.writeInt(slots[i].achievements);
			AppHandle.writeInt(slots[i].challenge);
		}

		for (int i1 = 0; i1 < 3; i1++) {
			for (int j1 = 0; j1 < 5; j1++) {
				AppHandle.writeString(ranks[i1].entries[j1].name);
				AppHandle.writeInt(ranks[i1].entries[j1].score);
			}
		}
		storage.saveRecord(1, AppHandle.writeBuffer);
	}

	/**
	 * Returns the index of the first slot whose name equals p_name, or -2 if none does; an empty
	 * p_name matches the first free slot.
	 */
	public int findSlot(String p_name) {
		int b0 = -2;
		for (int i = 0; i < 5; i++) {
			if (slots[i].name.compareTo(p_name) == 0) {
				return i;
			}
		}

		return b0;
	}

	/**
	 * The empty name is rejected first, since it would otherwise match any free slot.
	 */
	public boolean hasSlot(String p_name) {
		if (p_name.compareTo("") == 0) {
			return false;
		}
		for (int i = 0; i < 5; i++) {
			if (p_name.compareTo(slots[i].name) == 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Claims the first free slot for p_name and returns its index, or -2 for an empty name or when
	 * all five are taken. Duplicates are not checked here; hasSlot answers that.
	 */
	public int addSlot(String p_name) {
		if (p_name.compareTo("") == 0) {
			return -2;
		}

		for (int i = 0; i < 5; i++) {
			if (slots[i].name.compareTo("") == 0) {
				slots[i].name = p_name;
				return i;
			}
		}

		return -2;
	}

	/**
	 * Counts slots with a non-empty name, from 0 to 5.
	 */
	public int countUsed() {
		int count = 0;
		for (int i = 0; i < 5; i++) {
			if (slots[i].name.compareTo("") != 0) {
				count++;
			}
		}

		return count;
	}

	public HighScores getRank(int p_rankIndex) {
		return ranks[p_rankIndex];
	}


	public void setAchievements(int p_slot, int p_achievements) {
		slots[p_slot].achievements = p_achievements;
	}

	public int getAchievements(int p_slot) {
		return slots[p_slot].achievements;
	}

	/**
	 * Stores quick-game progress in mode 2; p_score goes only to the ranking, not into the slot.
	 */
	public void saveQuickGame(int p_slot, int p_score, int p_frame, int p_stage, ProgressTable p_sheet) {
		slots[p_slot].frames[2] = p_frame;
		slots[p_slot].stages[2] = p_stage;
		slots[p_slot].sheets[2].copyFrom(p_sheet);
		updateRank(2, p_slot, p_score);
	}

	/**
	 * Stores tour progress in mode 0 with a copy of the sheet and six queue entries; the ranked
	 * score is the stored score plus the sheet total, e.g. 120 and 85 post 205.
	 */
	public void saveTour(int p_slot, int p_score, int p_lane, int p_frame, int p_stage, ProgressTable p_sheet, int p_queue[]) {
		slots[p_slot].scores[0] = p_score;
		slots[p_slot].lanes[0] = p_lane;
		slots[p_slot].frames[0] = p_frame;
		slots[p_slot].stages[0] = p_stage;
		slots[p_slot].sheets[0].copyFrom(p_sheet);

		for (int i = 0; i < 6; i++) {
			slots[p_slot].queue[i] = p_queue[i];
		}

		updateRank(0, p_slot, p_score + p_sheet.totalScore);
	}

	/**
	 * Fills p_values with score, lane, frame and stage in that order, so it needs at least four
	 * entries and p_queue at least six.
	 */
	public void loadTour(int p_slot, int p_values[], ProgressTable p_sheet, int p_queue[]) {
		p_values[0] = slots[p_slot].scores[0];
		p_values[1] = slots[p_slot].lanes[0];
		p_values[2] = slots[p_slot].frames[0];
		p_values[3] = slots[p_slot].stages[0];
		p_sheet.copyFrom(slots[p_slot].sheets[0]);

		for (int i = 0; i < 6; i++) {
			p_queue[i] = slots[p_slot].queue[i];
		}

	}

	public void saveChallenges(int p_slot, int p_challenge, int p_score) {
		slots[p_slot].challenge = p_challenge;
		slots[p_slot].scores[1] = p_score;
		updateRank(1, p_slot, p_score);
	}

	/**
	 * p_values receives the challenge value, then the mode 1 score.
	 */
	public void loadChallenges(int p_slot, int p_values[]) {
		p_values[0] = slots[p_slot].challenge;
		p_values[1] = slots[p_slot].scores[1];
	}

	/**
	 * p_values receives the mode 2 frame, then stage.
	 */
	public void loadQuickGame(int p_slot, int p_values[], ProgressTable p_sheet) {
		p_values[0] = slots[p_slot].frames[2];
		p_values[1] = slots[p_slot].stages[2];
		p_sheet.copyFrom(slots[p_slot].sheets[2]);
	}

	/**
	 * Unnamed slots never reach a ranking table.
	 */
	public void updateRank(int p_mode, int p_slot, int p_score) {
		if (slots[p_slot].name.compareTo("") != 0) {
			ranks[p_mode].addScore(slots[p_slot].name, p_score, 0);
		}
	}

	/**
	 * True if p_name appears in any of the three mode tables.
	 */
	public boolean isRanked(String p_name) {
		for (int i = 0; i < 3; i++) {
			if (ranks[i].hasName(p_name)) {
				return true;
			}
		}

		return false;
	}
}
