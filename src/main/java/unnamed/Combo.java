package unnamed;

public class Combo {
	public int lastHit;
	public int previousHit;
	public int streak;
	public int count;
	
	public Combo(){
		reset();
	}
	
	public void reset(){
		this.lastHit = -2;
		this.previousHit = -2;
		this.streak = 0;
		this.count = 0;
	}
}
