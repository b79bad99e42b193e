package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class DrawTest {
	@Test
	public void aTriangleIsFilledBetweenItsEdgesUpToTheViewportsRightSide() throws Exception {
		// The middle corner lies right of the long edge, the bottom corner further right: row 8 spans 4..16.
		int[] pixels = fill(point(0, 0), point(20, 10), point(24, 40));
		// The buffer is indexed as row * 40 + column. Column 10 is filled but 14 is not, although
		// the triangle's row runs to 16: filling stops at the viewport's right side.
		assertEquals(7, pixels[8 * 40 + 10]);
		assertEquals(0, pixels[8 * 40 + 14]);
		// The middle corner right of the long edge, left of the top corner: row 12 spans 6..20.
		pixels = fill(point(30, 0), point(28, 10), point(-10, 20));
		assertEquals(7, pixels[12 * 40 + 10]);
		assertEquals(0, pixels[12 * 40 + 14]);
	}

	@Test
	public void aCopiedRotationIsTheSameMatrix() {
		Matrix3 rotation = new Matrix3();
		rotation.setRotation(30, false, false, true);
		// A delta of 0 means the copy must match the original exactly.
		assertArrayEquals(rotation.values, rotation.copy().values, 0.0f);
	}

	/** Fills the triangle in a 40 by 30 buffer whose scene's viewport is the left 10 columns. */
	private static int[] fill(Point3 a, Point3 b, Point3 c) throws Exception {
		PixelBuffer buffer = new PixelBuffer(40, 30);
		Rasterizer scene = new Rasterizer(40, 30);
		scene.setViewport((short) 0, (short) 0, (short) 10, (short) 30);
		scene.fillTriangle(buffer, a, b, c, 7);
		// The field is read by reflection, so renaming it makes this throw NoSuchFieldException.
		Field pixels = PixelBuffer.class.getDeclaredField("pixels");
		pixels.setAccessible(true);
		return (int[]) pixels.get(buffer);
	}

	private static Point3 point(int x, int y) {
		Point3 p = new Point3();
		p.x = x;
		p.y = y;
		p.z = 1;
		return p;
	}
}
