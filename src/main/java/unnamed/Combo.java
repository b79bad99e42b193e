/*
 * Holds two ints reset to -2 and an x,y position reset to zero.
 */
package unnamed;

public class Combo {
	public int label;
	public int link;
	public int x;
	public int y;
	
	public Combo(){
		reset();
	}
	
	public void reset(){
		this.label = -2;
		this.link = -2;
		this.x = 0;
		this.y = 0;
	}
}
