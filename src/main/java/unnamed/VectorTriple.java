package unnamed;

/**
 * Holds three reusable 3D vectors.
 */
public class VectorTriple {
   public Vec3[] vectors = null;

   public VectorTriple() {
      vectors = new Vec3[3];
      vectors[0] = new Vec3();
      vectors[1] = new Vec3();
      vectors[2] = new Vec3();
   }
}
