/*
 * Holds an array of Model meshes and applies each operation to every mesh in turn: copyFrom
 * rebuilds the array as new Model instances from another set, and transform and draw pass one
 * offset or rasterizer to each mesh.
 */
package unnamed;

public class MeshSet {
    public Model[] meshes;

    public MeshSet() {
        this.meshes = null;
    }

    public void copyFrom(MeshSet meshSet) {
        // meshes starts null, so copyFrom or an assignment must come before transform or draw.
        this.meshes = new Model[meshSet.meshes.length];
        for (int i = meshSet.meshes.length - 1; i >= 0; --i) {
            this.meshes[i] = new Model();
            this.meshes[i].copyTriangles(meshSet.meshes[i].triangles, 0, meshSet.meshes[i].triangles.length);
            this.meshes[i].setIndices(meshSet.meshes[i].indices);
            this.meshes[i].setOffset(meshSet.meshes[i].offsetX, meshSet.meshes[i].offsetY);
        }
    }

    public void transform(Vec3 offset) {
        for (int i = this.meshes.length - 1; i >= 0; --i) {
            this.meshes[i].transformPoints(offset);
        }
    }

    public void draw(Rasterizer graphics) {
        for (int i = this.meshes.length - 1; i >= 0; --i) {
            this.meshes[i].applyTransform(graphics);
        }
    }
}
