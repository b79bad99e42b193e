/*
 * Holds a 3×3 float matrix in column-major order, where values[col*3 + row] is the entry at that
 * row and column. transform treats a vector as a column and returns M·v. multiply returns this·m,
 * and copy returns a duplicate; all three allocate a new result and leave their operands
 * unchanged. setRotation overwrites the matrix in place.
 */
package unnamed;

public class Matrix3 {
   public float[] values;

   public Matrix3() {
      values = new float[9];
      setIdentity();
   }

   /**
    * Arguments are given column by column: the first three fill column 0 (values 0–2), the next
    * three column 1, and the last three column 2.
    */
   public Matrix3(float v00, float v10, float v20,
                  float v01, float v11, float v21,
                  float v02, float v12, float v22) {
      values = new float[9];
      values[0] = v00;
      values[3] = v01;
      values[6] = v02;
      values[1] = v10;
      values[4] = v11;
      values[7] = v12;
      values[2] = v20;
      values[5] = v21;
      values[8] = v22;
   }

   public Vec3 transform(Vec3 v) {
      Vec3 result = new Vec3();
      // Row r of the product uses values[r], values[r+3] and values[r+6].
      result.x = values[0] * v.x + values[3] * v.y + values[6] * v.z;
      result.y = values[1] * v.x + values[4] * v.y + values[7] * v.z;
      result.z = values[2] * v.x + values[5] * v.y + values[8] * v.z;
      return result;
   }

   /**
    * Column j of the result is this matrix applied to column j of m, so applying the result equals
    * applying m first and then this matrix.
    */
   public Matrix3 multiply(Matrix3 m) {
      Matrix3 result = new Matrix3();
      result.values[0] = values[0] * m.values[0] + values[3] * m.values[1] + values[6] * m.values[2];
      result.values[1] = values[1] * m.values[0] + values[4] * m.values[1] + values[7] * m.values[2];
      result.values[2] = values[2] * m.values[0] + values[5] * m.values[1] + values[8] * m.values[2];
      result.values[3] = values[0] * m.values[3] + values[3] * m.values[4] + values[6] * m.values[5];
      result.values[4] = values[1] * m.values[3] + values[4] * m.values[4] + values[7] * m.values[5];
      result.values[5] = values[2] * m.values[3] + values[5] * m.values[4] + values[8] * m.values[5];
      result.values[6] = values[0] * m.values[6] + values[3] * m.values[7] + values[6] * m.values[8];
      result.values[7] = values[1] * m.values[6] + values[4] * m.values[7] + values[7] * m.values[8];
      result.values[8] = values[2] * m.values[6] + values[5] * m.values[7] + values[8] * m.values[8];
      return result;
   }

   public void clear() {
      for (int i = 0; i < 9; i++) {
         values[i] = 0.0f;
      }
   }

   public void setIdentity() {
      clear();
      values[0] = values[4] = values[8] = 1.0f;
   }

   /**
    * Passing values in storage order matches the constructor's column-by-column order, so the copy
    * is exact.
    */
   public Matrix3 copy() {
      return new Matrix3(values[0], values[1], values[2],
                         values[3], values[4], values[5],
                         values[6], values[7], values[8]);
   }

   /**
    * Starts from identity and writes rotation entries for each flagged axis in integer degrees.
    * With more than one flag set, later blocks replace shared entries such as values[8] instead of
    * composing. For 90 degrees about z, (1,0,0) transforms to about (0,1,0).
    */
   public void setRotation(int angleDeg, boolean xAxis, boolean yAxis, boolean zAxis) {
      float angle = (float) Math.toRadians(angleDeg);
      float sin = (float) Math.sin(angle);
      float cos = (float) Math.cos(angle);
      setIdentity();
      if (xAxis) {
      values[4] = cos;
      values[5] = sin;
      values[7] = -sin;
      values[8] = cos;
      }
      if (yAxis) {
      values[0] = cos;
      values[2] = -sin;
      values[6] = sin;
      values[8] = cos;
      }
      if (zAxis) {
      values[0] = cos;
      values[1] = sin;
      values[3] = -sin;
      values[4] = cos;
      }
   }
}
