package unnamed;

public class ProgressTable {

	public Entry entries[] = new Entry[10];
	public int bestIndex;
	public int count;
	public boolean finished;



	public ProgressTable() {
		for (int i = 9; i >= 0; i--) {
			entries[i] = new Entry();
		}
		reset();
	}

	public void copyFrom(ProgressTable p_from) {
		for (int j = 9; j >= 0; j--) {
			entries[j].copyFrom(p_from.entries[j]);
		}

		bestIndex = p_from.bestIndex;
		count = p_from.count;
		finished = p_from.finished;
	}

	public void reset() {
		for (int i = 9; i >= 0; i--) {
			entries[i].reset();
		}

		bestIndex = -2;
		count = 0;
		finished = false;
	}

	public class Entry {
		public int targetX;
		public int targetY;
		public int spacing;
		public int rowCount;
		public int rowOffset;
		public int lastRow;
		public boolean hit;

		public void copyFrom(Entry p_it) {
			targetX = p_it.targetX;
			targetY = p_it.targetY;
			spacing = p_it.spacing;
			rowCount = p_it.rowCount;
			rowOffset = p_it.rowOffset;
			lastRow = p_it.lastRow;
			hit = p_it.hit;
		}

		public void reset() {
			targetX = -2;
			targetY = -2;
			spacing = 0;
			rowCount = -2;
			rowOffset = 0;
			lastRow = -2;
			hit = false;
		}

		Entry() {
			super();
			reset();
		}
	}
}
