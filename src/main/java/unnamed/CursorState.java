/*
 * Groups a rectangle with length, colour, baseline and flag values as plain mutable fields.
 */
package unnamed;

public class CursorState {

	public Bounds rect;
	public int maxLength;
	public int colour;
	public int baseline;
	public int flags;



	public CursorState() {
		rect = new Bounds();
	}
}
