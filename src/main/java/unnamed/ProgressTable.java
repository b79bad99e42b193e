/*
 * Holds ten mutable entries plus three table-wide values. The constructor allocates every entry
 * and then calls reset. copyFrom overwrites values field by field into the existing entries
 * instead of sharing them.
 */
package unnamed;

public class ProgressTable {

	public Entry frames[] = new Entry[10];
	public int bonusPins;
	public int totalScore;
	public boolean bonusAllowed;



	public ProgressTable() {
		for (int i = 9; i >= 0; i--) {
			frames[i] = new Entry();
		}
		reset();
	}

	public void copyFrom(ProgressTable p_from) {
		// Copies into this table's own entries, so the source array must hold ten non-null
		// entries.
		for (int j = 9; j >= 0; j--) {
			frames[j].copyFrom(p_from.frames[j]);
		}

		bonusPins = p_from.bonusPins;
		totalScore = p_from.totalScore;
		bonusAllowed = p_from.bonusAllowed;
	}

	public void reset() {
		for (int i = 9; i >= 0; i--) {
			frames[i].reset();
		}

		// -2 is the reset value here and for four of the per-entry fields, while counts and totals
		// reset to zero.
		bonusPins = -2;
		totalScore = 0;
		bonusAllowed = false;
	}

	public class Entry {
		public int firstThrow;
		public int secondThrow;
		public int throwCount;
		public int bonusThrows;
		public int pinTotal;
		public int runningTotal;
		public boolean complete;

		public void copyFrom(Entry p_it) {
			firstThrow = p_it.firstThrow;
			secondThrow = p_it.secondThrow;
			throwCount = p_it.throwCount;
			bonusThrows = p_it.bonusThrows;
			pinTotal = p_it.pinTotal;
			runningTotal = p_it.runningTotal;
			complete = p_it.complete;
		}

		public void reset() {
			firstThrow = -2;
			secondThrow = -2;
			throwCount = 0;
			bonusThrows = -2;
			pinTotal = 0;
			runningTotal = -2;
			complete = false;
		}

		Entry() {
			super();
			reset();
		}
	}
}
