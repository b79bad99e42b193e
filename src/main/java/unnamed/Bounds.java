/*
 * Holds a mutable integer rectangle, position plus size, which setBounds overwrites in one call.
 */
package unnamed;

public class Bounds {
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

}
