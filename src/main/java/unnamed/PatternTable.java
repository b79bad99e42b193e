/*
 * Sized by the caller. steps and order each get length entries, weights always gets ten, and
 * cursor starts at zero.
 */
package unnamed;

public class PatternTable {
	public byte[] steps;
	public byte[] weights;
	public short cursor;
	public short[] order;
	public final GameLogic owner;
	
	public PatternTable(GameLogic owner, int length){
		this.owner = owner;
		this.steps = null;
		this.weights = null;
		this.order = null;
		this.steps = new byte[length];
		this.weights = new byte[10];
		this.cursor = 0;
		this.order = new short[length];
	}
}
