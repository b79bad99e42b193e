/*
 * Keeps a projection matrix, an accumulated view matrix and a position, and lazily combines them.
 * Setters mark dirty flags. getMatrix rebuilds the combined matrix only when matrixDirty is set.
 * getInverseView transforms the position through that matrix and inverts the result, rebuilding
 * only when viewDirty is set. Position changes set only viewDirty, because the combined matrix
 * does not include the position.
 */
package unnamed;

public class Camera{
	public float nearPlane;
	public float farPlane;
	public float halfFovRadians;
	public float cotangent;
	
	public boolean viewDirty;
	public boolean matrixDirty;
	
	public Matrix3 mvpMatrix = new Matrix3();
	public Matrix3 projectionMatrix = new Matrix3();
	public Matrix3 viewMatrix = new Matrix3();
	private Matrix3 rotationMatrix = new Matrix3();
	
	public Vec3 position = new Vec3();
	public Vec3 inverseView = new Vec3();
	
	public Camera (int width, int height){
		// A 45 degree field of view gives a half angle of 22.5 degrees and a cotangent of about
		// 2.414.
		this.setPerspectiveScaleY(45.0f,(float)width / (float)height,1.0f,100.0f);
		this.viewMatrix.values[8] = -1.0f;
	}
	
	/**
	 * Only the diagonal is non-zero. The vertical scale is the cotangent times the aspect, so
	 * 640x480 gives 2.414 * 1.333 ≈ 3.219.
	 */
	public void setPerspectiveScaleY(float fovDegrees, float aspect, float near, float far){
		this.nearPlane = near;
		this.farPlane = far;
		this.halfFovRadians = (float)Math.toRadians((double)(fovDegrees * 0.5f));
		this.cotangent = (float)(Math.cos((double)this.halfFovRadians) / Math.sin((double)this.halfFovRadians));
		this.projectionMatrix.values[0] = this.cotangent;
		this.projectionMatrix.values[1] = 0.0f;
		this.projectionMatrix.values[2] = 0.0f;
		this.projectionMatrix.values[3] = 0.0f;
		this.projectionMatrix.values[4] = this.cotangent * aspect;
		this.projectionMatrix.values[5] = 0.0f;
		this.projectionMatrix.values[6] = 0.0f;
		this.projectionMatrix.values[7] = 0.0f;
		this.projectionMatrix.values[8] = -1.0f;
		this.matrixDirty = true;
		this.viewDirty = true;
	}
	
	/**
	 * The horizontal scale is the cotangent divided by the aspect, so 640x480 gives 2.414 / 1.333
	 * ≈ 1.811, while the vertical scale stays 2.414.
	 */
	public void setPerspectiveScaleX(float fovDegrees, float aspect, float near, float far){
		this.nearPlane = near;
		this.farPlane = far;
		this.halfFovRadians = (float)Math.toRadians((double)(fovDegrees * 0.5f));
		this.cotangent = (float)(Math.cos((double)this.halfFovRadians) / Math.sin((double)this.halfFovRadians));
		this.projectionMatrix.values[0] = this.cotangent / aspect;
		this.projectionMatrix.values[1] = 0.0f;
		this.projectionMatrix.values[2] = 0.0f;
		this.projectionMatrix.values[3] = 0.0f;
		this.projectionMatrix.values[4] = this.cotangent;
		this.projectionMatrix.values[5] = 0.0f;
		this.projectionMatrix.values[6] = 0.0f;
		this.projectionMatrix.values[7] = 0.0f;
		this.projectionMatrix.values[8] = -1.0f;
		this.matrixDirty = true;
		this.viewDirty = true;
	}
	
	public Vec3 getPosition(){
		return this.position;
	}
	
	public void setPosition(float x, float y, float z){
		this.position.x = x;
		this.position.y = y;
		this.position.z = z;
		this.viewDirty = true;
	}
	
	/**
	 * Each call multiplies the current view by a new rotation, so rotations add up rather than
	 * replace one another.
	 */
	public void rotate(int angle){
		this.rotationMatrix.setRotation(angle,true,false,false);
		this.viewMatrix = this.viewMatrix.multiply(this.rotationMatrix);
		this.matrixDirty = true;
		this.viewDirty = true;
	}
	
	public Matrix3 getMatrix(){
		if(this.matrixDirty){
			// Each result entry is a view entry times the projection diagonal entry chosen by its
			// index mod 3. Index 5, for example, uses projection entry 8.
			Matrix3 viewCopy = this.viewMatrix.copy();
			this.mvpMatrix.values[0] = this.projectionMatrix.values[0] * viewCopy.values[0];
			this.mvpMatrix.values[1] = this.projectionMatrix.values[4] * viewCopy.values[1];
			this.mvpMatrix.values[2] = this.projectionMatrix.values[8] * viewCopy.values[2];
			this.mvpMatrix.values[3] = this.projectionMatrix.values[0] * viewCopy.values[3];
			this.mvpMatrix.values[4] = this.projectionMatrix.values[4] * viewCopy.values[4];
			this.mvpMatrix.values[5] = this.projectionMatrix.values[8] * viewCopy.values[5];
			this.mvpMatrix.values[6] = this.projectionMatrix.values[0] * viewCopy.values[6];
			this.mvpMatrix.values[7] = this.projectionMatrix.values[4] * viewCopy.values[7];
			this.mvpMatrix.values[8] = this.projectionMatrix.values[8] * viewCopy.values[8];
			viewCopy = null;
			this.matrixDirty = false;
		}
		return this.mvpMatrix;
	}
	
	public Vec3 getInverseView(){
		if(this.viewDirty){
			// Calling getMatrix here first brings a stale combined matrix up to date before the
			// position is transformed.
			this.inverseView = this.getMatrix().transform(this.position);
			this.inverseView.invert();
			this.viewDirty = false;
		}
		return this.inverseView;
	}

}
