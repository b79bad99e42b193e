/*
 * Holds a triangle mesh (three Vec3 vertices per triangle), a short index array and a short 2D
 * offset. Triangles are either read from a resource through BinaryReader or copied from a range of
 * another triangle array. They can then be shifted by a vector or passed to a Rasterizer. The
 * ownership flags record whether each array was allocated here. copyIndices sizes its array from
 * triangles, so triangles must be set first.
 */
package unnamed;

public class Model {
  public VectorTriple[] triangles = null;
  public short[] indices = null;
  public short offsetX;
  public short offsetY;
  private boolean trianglesOwned = false;
  private boolean indicesOwned = false;

  /**
   * Returns true only when the reader opens and the first readType is 4. Owned triangles are
   * dropped before opening, so a failed load leaves triangles null.
   */
  public boolean load(int resourceId) {
    BinaryReader reader = new BinaryReader();
    boolean loaded = false;
    if (trianglesOwned && triangles != null) {
      for (int i = triangles.length - 1; i >= 0; i--) {
        triangles[i] = null;
      }
      triangles = null;
      trianglesOwned = false;
    }
    if (reader.open(resourceId, null)) {
      if (reader.readType() == 4) {
        reader.skip(2, 4);
        // The triangle count is the next readType value after the skip.
        triangles = new VectorTriple[reader.readType()];
        trianglesOwned = true;
        for (int i = 0; i < triangles.length; i++) {
          triangles[i] = new VectorTriple();
          readVector(reader, triangles[i].vertices[0]);
          readVector(reader, triangles[i].vertices[1]);
          readVector(reader, triangles[i].vertices[2]);
          reader.skip(2, 12);
        }
        loaded = true;
      }
      reader.close();
    }
    return loaded;
  }

  private void readVector(BinaryReader reader, Vec3 vector) {
    vector.x = reader.readFloat();
    vector.y = reader.readFloat();
    vector.z = reader.readFloat();
  }

  /**
   * Reads source[offset] through source[offset + count - 1]; for example, offset 3 and count 2
   * copy entries 3 and 4.
   */
  public void copyTriangles(VectorTriple[] source, int offset, int count) {
    if (trianglesOwned && triangles != null) {
      for (int i = triangles.length - 1; i >= 0; i--) {
        triangles[i] = null;
      }
      triangles = null;
    }
    triangles = new VectorTriple[count];
    trianglesOwned = true;
    for (int i = count - 1; i >= 0; i--) {
      triangles[i] = new VectorTriple();
      triangles[i].vertices[0].copyFrom(source[offset + i].vertices[0]);
      triangles[i].vertices[1].copyFrom(source[offset + i].vertices[1]);
      triangles[i].vertices[2].copyFrom(source[offset + i].vertices[2]);
    }
  }

  public void transformPoints(Vec3 offset) {
    for (int i = triangles.length - 1; i >= 0; i--) {
      triangles[i].vertices[0].add(offset);
      triangles[i].vertices[1].add(offset);
      triangles[i].vertices[2].add(offset);
    }
  }

  public void applyTransform(Rasterizer transform) {
    for (int i = triangles.length - 1; i >= 0; i--) {
      // Uses the same array as input and output, so all three vertices are overwritten in place.
      transform.transformVertices(triangles[i].vertices, 0, triangles[i].vertices, 0, 3);
    }
  }

  public void copyIndices(short[] source, int offset) {
    if (indicesOwned) {
      indices = null;
    }
    indicesOwned = true;
    // Allocates one index per triangle, so triangles must already be non-null.
    indices = new short[triangles.length];
    System.arraycopy(source, offset, indices, 0, indices.length);
  }

  /**
   * Stores the caller's array without copying it and marks it as not owned.
   */
  public void setIndices(short[] indices) {
    if (indicesOwned) {
      this.indices = null;
      indicesOwned = false;
    }
    this.indices = indices;
  }

  public void setOffset(short offsetX, short offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
}
