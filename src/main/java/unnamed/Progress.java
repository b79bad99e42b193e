package unnamed;

public class Progress {
	public int score;
	public int level;
	public int slot0;
	public int slot1;
	public int slot2;
	public int slot3;
	public int slot4;
	public int slot5;
	
	public Progress(){
		reset();
	}
	
	public void reset(){
		this.score = 0;
		this.level = 0;
		this.slot0 = -2;
		this.slot1 = -2;
		this.slot2 = -2;
		this.slot3 = -2;
		this.slot4 = -2;
		this.slot5 = -2;
	}
}
