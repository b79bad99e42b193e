package unnamed;

import java.io.DataInputStream;

/**
 * Reads one resource-pack entry. PNG lengths are big-endian; the other
 * numbers, and chunk types, are little-endian.
 */
public class BinaryReader {
	private DataInputStream in;
	private byte[] scratch = new byte[4];

	/** Opens entry id, then hands param to the {@link #open(Object)} hook. */
	public boolean open(int id, Object param) {
		close();
		try {
			in = Resources.openStream(id);
		} catch (RuntimeException e) {
			in = null;
		}
		return in != null && open(param);
	}

	/** Called once the entry is open; a subclass reads it here. */
	public boolean open(Object param) {
		return true;
	}

	public void close() {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
			in = null;
		}
	}

	public void readFully(byte[] buffer, int length) {
		try {
			in.readFully(buffer, 0, length);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Skips count bytes from the current position (the only origin used, 2). */
	public void skip(int origin, int count) {
		readFully(new byte[count], count);
	}

	public byte readByte() {
		readFully(scratch, 1);
		return scratch[0];
	}

	public short readShort() {
		readFully(scratch, 2);
		return (short) ((scratch[0] & 0xFF) | (scratch[1] & 0xFF) << 8);
	}

	public int readInt() {
		return readType();
	}

	public float readFloat() {
		return Float.intBitsToFloat(readType());
	}

	/** A big-endian 4-byte int, or -1 at the end of the entry. */
	public int readLength() {
		try {
			return in.readInt();
		} catch (Exception e) {
			return -1;
		}
	}

	/** A little-endian 4-byte int. */
	public int readType() {
		readFully(scratch, 4);
		return (scratch[0] & 0xFF) | (scratch[1] & 0xFF) << 8 | (scratch[2] & 0xFF) << 16 | (scratch[3] & 0xFF) << 24;
	}
}
