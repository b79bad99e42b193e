/*
 * Checks the decoders under the PNG loader: DeflateDecoder.inflate against streams from
 * java.util.zip.Deflater, and PngImage reading entries out of resource packs, including one pack
 * the test writes itself from PNGs built chunk by chunk with their CRCs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;

public class DecodeTest {
	@Test
	public void inflatesStoredFixedAndDynamicBlocks() throws Exception {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			// The values repeat with period 7 and shift by one every 100 bytes, so the compressing
			// levels find matches.
			data[i] = (byte) (i * i % 7 + (i / 100));
		}
		int[] levels = { Deflater.NO_COMPRESSION, Deflater.BEST_SPEED, Deflater.BEST_COMPRESSION };
		for (int l = 0; l < levels.length; l++) {
			Deflater deflater = new Deflater(levels[l]);
			deflater.setInput(data);
			deflater.finish();
			// 4000 bytes hold even the stored form of 3000 bytes, which adds only block and zlib
			// headers, so one deflate call takes the whole stream.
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
		// Entry 1024 is the first of block 1, just as 7168 and 7169 below are the two entries of
		// block 7.
		assertTrue(font.open(1024, null));
		assertEquals(532, font.getWidth());
		assertEquals(12, font.getHeight());
		assertEquals(532 * 12, font.getData().length);
		assertEquals(0xFFFFFFFF, font.getPalette()[font.getData()[532 * 12 - 1]]);
	}

	@Test
	public void aPngOfFilteredRowsInTwoDataChunksIsDecodedAndOneThatDoesNotInflateIsRefused() throws Exception {
		// 4 by 4, 8-bit indexed; the rows filtered Sub, Up, Average and Paeth.
		byte[] rows = { 1, 1, 1, 1, 1, 2, 1, 0, 2, 1, 3, 2, 2, 1, 1, 4, 4, -1, -1, -2 };
		// Unfiltered by hand: the Average row's first pixel is 2 + (0 + 2) / 2 = 3, and the Paeth
		// row's second has left 7, up 4 and upper-left 3, so p = 8 picks left and gives 7 - 1 = 6.
		byte[] pixels = { 1, 2, 3, 4, 2, 2, 5, 5, 3, 4, 5, 6, 7, 6, 5, 4 };
		Deflater deflater = new Deflater();
		deflater.setInput(rows);
		deflater.finish();
		byte[] compressed = new byte[100];
		int length = deflater.deflate(compressed);
		// The first image's data is split after five bytes over two IDAT chunks, so the decoder
		// must join them; the second holds a short stream that does not inflate.
		byte[][] images = { png(Arrays.copyOfRange(compressed, 0, 5), Arrays.copyOfRange(compressed, 5, length)),
				png(new byte[] { 0x78, 1, 1, -1, -1, 0, 0 }) };

		// A pack of block 7 beside the test classes: a flag, the count, the sizes, the attributes, the data.
		DataOutputStream pack = new DataOutputStream(new FileOutputStream("target/test-classes/RP7.rp"));
		pack.writeByte(1);
		pack.writeShort(2);
		pack.writeInt(images[0].length);
		pack.writeInt(images[1].length);
		pack.writeShort(0);
		pack.writeInt(images[0].length + images[1].length);
		pack.write(images[0]);
		pack.write(images[1]);
		pack.close();

		PngImage image = new PngImage();
		assertTrue(image.open(7168, null));
		assertArrayEquals(pixels, image.getData());
		assertFalse(image.open(7169, null));
	}

	/** A 4 by 4 indexed PNG with one data chunk for each array given. */
	private static byte[] png(byte[]... dataChunks) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 4, 0, 0, 0, 4, 8, 3, 0, 0, 0 });
		// Eight zero RGB entries, enough for the indices 1 to 7 that the pixels use.
		chunk(out, "PLTE", new byte[24]);
		for (int i = 0; i < dataChunks.length; i++) {
			chunk(out, "IDAT", dataChunks[i]);
		}
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		DataOutputStream chunk = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		chunk.writeInt(data.length);
		chunk.writeBytes(type);
		chunk.write(data);
		chunk.writeInt((int) crc.getValue());
	}
}
