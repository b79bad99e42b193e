package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.zip.Deflater;

import org.junit.Test;

public class DecodeTest {
	@Test
	public void inflatesStoredFixedAndDynamicBlocks() throws Exception {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * i % 7 + (i / 100));
		}
		int[] levels = { Deflater.NO_COMPRESSION, Deflater.BEST_SPEED, Deflater.BEST_COMPRESSION };
		for (int l = 0; l < levels.length; l++) {
			Deflater deflater = new Deflater(levels[l]);
			deflater.setInput(data);
			deflater.finish();
			byte[] out = new byte[4000];
			int length = deflater.deflate(out);
			byte[] compressed = new byte[length];
			System.arraycopy(out, 0, compressed, 0, length);
			assertArrayEquals(data, DeflateDecoder.inflate(compressed, data.length));
		}
	}

	@Test
	public void readsAnIndexedPngOutOfItsResourcePack() {
		PngImage font = new PngImage();
		assertTrue(font.open(1024, null));
		assertEquals(532, font.getWidth());
		assertEquals(12, font.getHeight());
		assertEquals(532 * 12, font.getData().length);
		assertEquals(0xFFFFFFFF, font.getPalette()[font.getData()[532 * 12 - 1]]);
	}
}
