/*
 * Mutable float 3D vector whose add, subtract and scale change this object in place and return it
 * for chaining. The static difference and scaled instead build new vectors and leave their inputs
 * unchanged.
 */
package unnamed;

public class Vec3 {
    public float x;
    public float y;
    public float z;
    
    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public Vec3(Vec3 that) {
        this.x = that.x;
        this.y = that.y;
        this.z = that.z;
    }
    
    public Vec3() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }
    
    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public void copyFrom(Vec3 that) {
        this.x = that.x;
        this.y = that.y;
        this.z = that.z;
    }
    
    public final Vec3 add(Vec3 that) {
        this.x = this.x + that.x;
        this.y = this.y + that.y;
        this.z = this.z + that.z;
        return this;
    }
    
    /**
     * Returns vector1 minus vector2 as a new vector; nulling the parameters only clears local
     * copies, so callers' references are unaffected.
     */
    public static final Vec3 difference(Vec3 vector1, Vec3 vector2) {
        Vec3 vector = new Vec3((vector1.x - vector2.x), (vector1.y - vector2.y), (vector1.z - vector2.z));
        vector1 = null;
        vector2 = null;
        return vector;
    }
    
    public final Vec3 subtract(Vec3 that) {
        this.x = this.x - that.x;
        this.y = this.y - that.y;
        this.z = this.z - that.z;
        return this;
    }
    
    public final Vec3 scale(float scale) {
        this.x = this.x * scale;
        this.y = this.y * scale;
        this.z = this.z * scale;
        return this;
    }
    
    /**
     * New vector; the input keeps its components.
     */
    public static final Vec3 scaled(Vec3 vector, float fl0) {
        return new Vec3(vector.x * fl0, vector.y * fl0, vector.z * fl0);
    }
    
    /**
     * Skips the square root, e.g. (3,4,0) gives 25.
     */
    public final float lengthSquared() {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }
    
    public final float length() {
        return (float) Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }
    
    public final float dot(Vec3 that) {
        return this.x * that.x + this.y * that.y + this.z * that.z;
    }
    
    /**
     * Returns the reciprocal of the original length, e.g. (3,4,0): squared 25, factor 0.2, becomes
     * (0.6,0.8,0), returns 0.2; zero or exactly unit vectors stay unchanged and return 0.
     */
    public float normalize() {
        float length = this.x * this.x + this.y * this.y + this.z * this.z;
        
        if (length == 0.0f || length == 1.0f) {
            return 0.0f;
        }
        length = 1.0f / (float) Math.sqrt(length);
        this.x = this.x * length;
        this.y = this.y * length;
        this.z = this.z * length;
        return length;
    }
    
    /**
     * Returns void, so unlike add or scale it cannot be chained.
     */
    public void invert() {
        this.x = -this.x;
        this.y = -this.y;
        this.z = -this.z;
    }
}
