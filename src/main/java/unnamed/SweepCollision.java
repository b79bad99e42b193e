/*
 * Tests a sphere moving over a segment against a fixed sphere by solving a quadratic, reporting
 * the hit fraction through shared static state.
 */
package unnamed;

public class SweepCollision {
    /**
     * Every sweepSphere call overwrites this, so read it straight after the call.
     */
    public static float hitTime = 0;

    public static boolean sweepSphere(Vec3 from, float size, Vec3 to, Vec3 center, float radius) {
        float adjustedRadius = size + radius;
        float r2 = adjustedRadius * adjustedRadius;
        Vec3 p1 = Vec3.difference(from, to).subtract(center);
        float c = p1.lengthSquared();

        // already overlapping
        if (c < r2) {
            hitTime = 1;
            return true;
        }

        Vec3 point = new Vec3(to);
        float a = point.lengthSquared();
        float b = p1.dot(point);
        float k = b * b - a * (c - r2);

        // earlier root of the quadratic
        float d = (float)((-b - Math.sqrt(k)) / a);

        hitTime = d;

        boolean hit = false;

        // A negative k makes hitTime NaN, which fails both comparisons, so no hit is reported.
        if (hitTime >= 0 && hitTime <= 1)
            hit = true;

        return hit;
    }
}
