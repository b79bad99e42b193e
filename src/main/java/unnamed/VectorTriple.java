/*
 * Groups three separately allocated Vec3 objects in one array.
 */
package unnamed;

/**
 * Holds three reusable 3D vertices.
 */
public class VectorTriple {
   public Vec3[] vertices = null;

   /**
    * Fills each of the three slots with its own Vec3, so none stays null.
    */
   public VectorTriple() {
      vertices = new Vec3[3];
      vertices[0] = new Vec3();
      vertices[1] = new Vec3();
      vertices[2] = new Vec3();
   }
}
