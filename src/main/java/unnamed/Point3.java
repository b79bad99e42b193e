/*
 * Mutable integer triple with public coordinates, created zeroed or copied from another.
 */
package unnamed;

public class Point3 {
  public int x;
  public int y;
  public int z;

  public Point3(Point3 that) {
    x = that.x;
    y = that.y;
    z = that.z;
  }

  public Point3() {
    z = 0;
    y = 0;
    x = 0;
  }
}
