/*
 * Turns 3D vertices into screen pixels through the Camera and fills flat-coloured triangles inside
 * a viewport. The transform and project methods write into caller arrays at given offsets, walking
 * from the last vertex to the first, and projection uses the camera's inverse view offset and the
 * half sizes from setViewport. fillTriangle takes projected points and draws clipped horizontal
 * spans.
 */
package unnamed;

public class Rasterizer  {
    public Bounds viewport;
    public Camera camera;
    public float halfWidth;
    public float halfHeight;

    public Rasterizer(int width, int height) {
        this.camera = null;
        this.viewport = null;
        this.camera = new Camera(width, height);
        this.viewport = new Bounds();
        this.setViewport((short)0, (short)0, (short)width, (short)height);
    }

    public void setViewport(short x, short y, short width, short height) {
        this.viewport.x = x;
        this.viewport.y = y;
        // viewport.width and height hold inclusive right and bottom edges, not sizes; halfWidth
        // maps -1..1 onto 0..width-1, e.g. width 240 gives 119.5, so x=0 lands on column 120 and
        // x=1 on 239.
        this.viewport.width = x + width - 1;
        this.viewport.height = y + height - 1;
        this.halfWidth = ((float)width - 1.0f) * 0.5f;
        this.halfHeight = ((float)height - 1.0f) * 0.5f;
    }

    public Camera getCamera() {
        return this.camera;
    }

    public void transformVertices(Vec3[] source,int sourceOffset, Vec3[] target, int targetOffset,int length) {
        int i = length;
        Matrix3 matrix = this.camera.getMatrix();
        while (i > 0) {
            --i;
            target[i + targetOffset] = matrix.transform(source[i + sourceOffset]);
        }
        matrix = null;
    }

    /**
     * Applies no matrix: each vertex is only shifted by the camera offset. Target points must
     * already exist, since only their fields are written.
     */
    public void projectToScreen(Vec3[] source,int sourceOffset, Point3[] target, int targetOffset,int length) {
        int i = length;
        Vec3 cameraOffset = this.camera.getInverseView();
        Vec3 tempVec = new Vec3();
        
        while (i > 0) {
            --i;
            tempVec.copyFrom(source[i + sourceOffset]);
            tempVec.add(cameraOffset);
            // Depths between -1 and 1 are forced to 1 so the divide below never uses a near-zero
            // z; such points are projected unscaled.
            if (tempVec.z >= -1.0f && tempVec.z <= 1.0f) {
                tempVec.z = 1.0f;
            }
            float subW = 1.0f / tempVec.z;
            // For negative depth x and y are moved by x/z and y/z rather than divided; with |z|
            // above 1 the sum keeps x's sign.
            if (tempVec.z < 0.0f) {
                tempVec.x += tempVec.x * subW;
                tempVec.y += tempVec.y * subW;
            }
            else {
                tempVec.x *= subW;
                tempVec.y *= subW;
            }
            // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel; y
            // is negated because screen rows grow downward.
            target[i + targetOffset].x = (int)(this.halfWidth * (tempVec.x + 1.0f) + 0.5f) + this.viewport.x;
            target[i + targetOffset].y = (int)(this.halfHeight * (-tempVec.y + 1.0f) + 0.5f) + this.viewport.y;
            target[i + targetOffset].z = (int)(tempVec.z + 0.5f);
        }
        cameraOffset = null;
        tempVec = null;
    }

    public void projectToScreenOffset(Vec3[] source,int sourceOffset, Point3[] target, int targetOffset,int length) {
        int i = length;
        Matrix3 matrix = this.camera.getMatrix();
        Vec3 cameraOffset = this.camera.getInverseView();
        
        while (i > 0) {
            --i;
            Vec3 tempVec = matrix.transform(source[i + sourceOffset]);
            tempVec.add(cameraOffset);
            if (tempVec.z >= -1.0f && tempVec.z <= 1.0f) {
                tempVec.z = 1.0f;
            }
            float subW = 1.0f / tempVec.z;
            if (tempVec.z < 0.0f) {
                tempVec.x += tempVec.x * subW;
                tempVec.y += tempVec.y * subW;
            }
            else {
                tempVec.x *= subW;
                tempVec.y *= subW;
            }
            target[i + targetOffset].x = (int)(this.halfWidth * (tempVec.x + 1.0f) + 0.5f) + this.viewport.x;
            target[i + targetOffset].y = (int)(this.halfHeight * (-tempVec.y + 1.0f) + 0.5f) + this.viewport.y;
            target[i + targetOffset].z = (int)(tempVec.z + 0.5f);
            tempVec = null;
        }
        matrix = null;
        cameraOffset = null;
    }

    public void fillTriangle(PixelBuffer graphic, Point3 point1, Point3 point2, Point3 point3, int color) {
        // Nothing is drawn only when every vertex has depth zero or less; one vertex in front
        // draws the whole triangle.
        if (point1.z <= 0 && point2.z <= 0 && point3.z <= 0) {
            return;
        }
        Point3[] pnts = new Point3[3];
        pnts[0] = new Point3(point1);
        pnts[1] = new Point3(point2);
        pnts[2] = new Point3(point3);
        
        // Three compare-and-swap steps order the points by y; only x and y move, while z stays in
        // its slot as it is no longer used.
        if (pnts[0].y > pnts[1].y) {
            int tmp = pnts[1].y;
            pnts[1].y = pnts[0].y;
            pnts[0].y = tmp;
            tmp = pnts[1].x;
            pnts[1].x = pnts[0].x;
            pnts[0].x = tmp;
        }
        
        if (pnts[0].y > pnts[2].y) {
            int tmp = pnts[2].y;
            pnts[2].y = pnts[0].y;
            pnts[0].y = tmp;
            tmp = pnts[2].x;
            pnts[2].x = pnts[0].x;
            pnts[0].x = tmp;
        }
        
        if (pnts[1].y > pnts[2].y) {
            int tmp = pnts[1].y;
            pnts[1].y = pnts[2].y;
            pnts[2].y = tmp;
            tmp = pnts[1].x;
            pnts[1].x = pnts[2].x;
            pnts[2].x = tmp;
        }
        
        // edge slopes in 16.16 fixed point
        int slope1 = (pnts[2].y - pnts[0].y == 0) ? 0 : ((pnts[2].x - pnts[0].x << 16) / (pnts[2].y - pnts[0].y));
        // Each slope is x change per row; e.g. from (10,0) to (30,20) gives (20<<16)/20 = 65536,
        // one pixel per row. A flat edge gets zero instead of a division by zero.
        int slope2 = (pnts[1].y - pnts[0].y == 0) ? 0 : ((pnts[1].x - pnts[0].x << 16) / (pnts[1].y - pnts[0].y));
        int slope3 = (pnts[2].y - pnts[1].y == 0) ? 0 : ((pnts[2].x - pnts[1].x << 16) / (pnts[2].y - pnts[1].y));
        
        int slopeLeft;
        int slopeRight;
        

        // the middle vertex against the long edge's x on its row
        int longX = (pnts[0].x << 16) + slope1 * (pnts[1].y - pnts[0].y);
        // If the middle vertex lies left of the long edge, the short upper edge bounds the top
        // half on the left.
        if ((pnts[1].x << 16) < longX) {
            slopeLeft = slope2;
            slopeRight = slope1;
        } else {
            slopeLeft = slope1;
            slopeRight = slope2;
        }
        
        int xLeft;
        int xRight = xLeft = pnts[0].x << 16;
        
        // When the top vertex is above the viewport, both edges are advanced by the skipped rows
        // so the first drawn span starts at the right x.
        if (pnts[0].y < this.viewport.y) {
            xLeft += slopeLeft * (this.viewport.y - pnts[0].y);
            xRight += slopeRight * (this.viewport.y - pnts[0].y);
        }
        
        for (int y = MathUtil.max(pnts[0].y, this.viewport.y); y <= MathUtil.min(pnts[1].y, this.viewport.height); ++y) {
            // Span ends are clamped to one pixel outside the viewport on each side.
            graphic.drawHLine(MathUtil.max(xLeft >> 16, this.viewport.x - 1), MathUtil.min(xRight >> 16, this.viewport.width + 1), y, color);
            xLeft += slopeLeft;
            xRight += slopeRight;
        }
        
        int slopeLower1;
        int slopeLower2;
        if ((pnts[1].x << 16) > longX) {
            slopeLower1 = slope1;
            slopeLower2 = slope3;
        } else {
            slopeLower1 = slope3;
            slopeLower2 = slope1;
        }
        
        int xLowerRight;
        // The lower half is walked upward from the bottom vertex, stepping x back by each slope,
        // so bottom clipping only skips rows past viewport.height; the middle row is drawn by both
        // loops.
        int xLowerLeft = xLowerRight = pnts[2].x << 16;
        if (pnts[2].y > this.viewport.height) {
            xLowerLeft -= slopeLower1 * (pnts[2].y - this.viewport.height);
            xLowerRight -= slopeLower2 * (pnts[2].y - this.viewport.height);
        }
        
        for (int y = MathUtil.min(pnts[2].y, this.viewport.height); y >= MathUtil.max(pnts[1].y, this.viewport.y); --y) {
            graphic.drawHLine(MathUtil.max(xLowerLeft >> 16, this.viewport.x - 1), MathUtil.min(xLowerRight >> 16, this.viewport.width + 1), y, color);
            xLowerLeft -= slopeLower1;
            xLowerRight -= slopeLower2;
        }
        
        pnts[0] = (pnts[1] = (pnts[2] = null));
        pnts = null;
    }
}
