/*
 * Holds a selection index, an item count and six int fields; reset sets the first two to 0 and the
 * other six to -2.
 */
package unnamed;

public class Progress {
	public int selectedItem;
	public int itemCount;
	public int selectPage;
	public int backPage;
	public int title;
	public int subtitle;
	public int rightSoftKey;
	public int leftSoftKey;
	
	public Progress(){
		reset();
	}
	
	public void reset(){
		this.selectedItem = 0;
		this.itemCount = 0;
		this.selectPage = -2;
		this.backPage = -2;
		this.title = -2;
		this.subtitle = -2;
		this.rightSoftKey = -2;
		this.leftSoftKey = -2;
	}
}
