package unnamed;

import Main.CMidlet;

public class SaveManager {

	public byte version;
	public CMidlet midlet;
	public PlayerRecord slots[];
	public HighScores ranks[];
	public MainCanvas storage;
	public static SaveManager instance = null;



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

	public static int compareName(char input[], String name) {
		String s2 = new String(input);
		return name.compareTo(s2);
	}

	public static synchronized SaveManager getInstance() {
		if (instance == null) {
			instance = new SaveManager(CMidlet.getInstance());
		}
		return instance;
	}

	public void load() {
		AppHandle handle = MainCanvas.getInstance();
		AppHandle.readOffset = 0;
		AppHandle.readBuffer = handle.loadRecord(1);
		if (AppHandle.readBuffer == null) {
			return;
		}

		version = (byte) AppHandle.readInt();
		for (int i = 0; i < 5; i++) {
			slots[i].name = AppHandle.readString();

			for (int j = 0; j < 3; j++) {
				slots[i].counts[j] = AppHandle.readInt();
				slots[i].scores[j] = AppHandle.readInt();
				slots[i].times[j] = AppHandle.readInt();
				slots[i].bonuses[j] = AppHandle.readInt();

				for (int k = 0; k < 10; k++) {
					slots[i].slots[j].frames[k].firstThrow = AppHandle.readInt();
					slots[i].slots[j].frames[k].secondThrow = AppHandle.readInt();
					slots[i].slots[j].frames[k].throwCount = AppHandle.readInt();
					slots[i].slots[j].frames[k].bonusThrows = AppHandle.readInt();
					slots[i].slots[j].frames[k].pinTotal = AppHandle.readInt();
					slots[i].slots[j].frames[k].runningTotal = AppHandle.readInt();
					slots[i].slots[j].frames[k].complete = AppHandle.readBoolean();
				}

				slots[i].slots[j].bonusPins = AppHandle.readInt();
				slots[i].slots[j].totalScore = AppHandle.readInt();
				slots[i].slots[j].bonusAllowed = AppHandle.readBoolean();
			}

			for (int l = 0; l < 6; l++) {
				slots[i].values[l] = AppHandle.readInt();
			}

			slots[i].index = AppHandle.readInt();
			slots[i].total = AppHandle.readInt();
		}

		for (int m = 0; m < 3; m++) {
			for (int i1 = 0; i1 < 5; i1++) {
				ranks[m].entries[i1].name = AppHandle.readString();
				ranks[m].entries[i1].score = AppHandle.readInt();
			}
		}
	}

	public void save(boolean p_finalize) {
		storage = MainCanvas.getInstance();
		AppHandle.writeOffset = 0;
		AppHandle.writeBuffer = new byte[50000];
		AppHandle.writeInt(version);
		for (int i = 0; i < 5; i++) {
			AppHandle.writeString(slots[i].name);
			for (int j = 0; j < 3; j++) {
				AppHandle.writeInt(slots[i].counts[j]);
				AppHandle.writeInt(slots[i].scores[j]);
				AppHandle.writeInt(slots[i].times[j]);
				AppHandle.writeInt(slots[i].bonuses[j]);

				for (int k = 0; k < 10; k++) {
					AppHandle.writeInt(slots[i].slots[j].frames[k].firstThrow);
					AppHandle.writeInt(slots[i].slots[j].frames[k].secondThrow);
					AppHandle.writeInt(slots[i].slots[j].frames[k].throwCount);
					AppHandle.writeInt(slots[i].slots[j].frames[k].bonusThrows);
					AppHandle.writeInt(slots[i].slots[j].frames[k].pinTotal);
					AppHandle.writeInt(slots[i].slots[j].frames[k].runningTotal);
					AppHandle.writeBoolean(slots[i].slots[j].frames[k].complete);
				}

				AppHandle.writeInt(slots[i].slots[j].bonusPins);
				AppHandle.writeInt(slots[i].slots[j].totalScore);
				AppHandle.writeBoolean(slots[i].slots[j].bonusAllowed);
			}

			for (int l = 0; l < 6; l++) {
				AppHandle.writeInt(slots[i].values[l]);
			}

			AppHandle.writeInt(slots[i].index);
			AppHandle.writeInt(slots[i].total);
		}

		for (int i1 = 0; i1 < 3; i1++) {
			for (int j1 = 0; j1 < 5; j1++) {
				AppHandle.writeString(ranks[i1].entries[j1].name);
				AppHandle.writeInt(ranks[i1].entries[j1].score);
			}
		}
		((AppHandle) storage).saveRecord(1, AppHandle.writeBuffer);
	}

	public int findSlot(String p_name) {
		int b0 = -2;
		for (int i = 0; i < 5; i++) {
			if (slots[i].name.compareTo(p_name) == 0) {
				return i;
			}
		}

		return b0;
	}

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


	public void setScore(int p_slot, int p_value) {
		slots[p_slot].index = p_value;
	}

	public int getScore(int p_slot) {
		return slots[p_slot].index;
	}

	public void saveBonus(int p_slot, int p_score, int p_times, int p_bonuses, ProgressTable p_slots) {
		slots[p_slot].times[2] = p_times;
		slots[p_slot].bonuses[2] = p_bonuses;
		slots[p_slot].slots[2].copyFrom(p_slots);
		updateRank(2, p_slot, p_score);
	}

	public void saveStage(int p_name, int p_values, int p_counts, int p_scores, int p_times, ProgressTable p_slots, int p_offset[]) {
		slots[p_name].counts[0] = p_values;
		slots[p_name].scores[0] = p_counts;
		slots[p_name].times[0] = p_scores;
		slots[p_name].bonuses[0] = p_times;
		slots[p_name].slots[0].copyFrom(p_slots);

		for (int i = 0; i < 6; i++) {
			slots[p_name].values[i] = p_offset[i];
		}

		updateRank(0, p_name, p_values + p_slots.totalScore);
	}

	public void loadStage(int p_name, int p_values[], ProgressTable p_counts, int p_scores[]) {
		p_values[0] = slots[p_name].counts[0];
		p_values[1] = slots[p_name].scores[0];
		p_values[2] = slots[p_name].times[0];
		p_values[3] = slots[p_name].bonuses[0];
		p_counts.copyFrom(slots[p_name].slots[0]);

		for (int i = 0; i < 6; i++) {
			p_scores[i] = slots[p_name].values[i];
		}

	}

	public void saveTime(int p_name, int p_values, int p_counts) {
		slots[p_name].total = p_values;
		slots[p_name].counts[1] = p_counts;
		updateRank(1, p_name, p_counts);
	}

	public void loadTime(int p_name, int p_values[]) {
		p_values[0] = slots[p_name].total;
		p_values[1] = slots[p_name].counts[1];
	}

	public void loadBonus(int p_name, int p_values[], ProgressTable p_counts) {
		p_values[0] = slots[p_name].times[2];
		p_values[1] = slots[p_name].bonuses[2];
		p_counts.copyFrom(slots[p_name].slots[2]);
	}

	public void updateRank(int p_unlockBonus, int p_name, int p_values) {
		if (slots[p_name].name.compareTo("") != 0) {
			ranks[p_unlockBonus].addScore(slots[p_name].name, p_values, 0);
		}
	}

	public boolean isRanked(String p_unlockBonus) {
		for (int i = 0; i < 3; i++) {
			if (ranks[i].hasName(p_unlockBonus)) {
				return true;
			}
		}

		return false;
	}
}
