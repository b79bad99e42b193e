package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import Main.CMidlet;

/**
 * The full-screen canvas the game runs on: its frame loop, the keys in the
 * game's own codes, the record store and the byte buffers saves are built in.
 */
public abstract class AppHandle extends Canvas implements Runnable {

	// Internal key codes: the MIDP game actions, the keypad and the soft keys.
	public static final byte KEY_FIRST_DIGIT = 16;
	public static final byte KEY_LEFT_SOFT = 27;
	public static final byte KEY_RIGHT_SOFT = 29;

	public static final int FRAME_MILLIS = 30;

	public static byte[] readBuffer;
	public static int readOffset;
	public static byte[] writeBuffer;
	public static int writeOffset;

	public SoundPlayer soundPlayer;
	public boolean soundEnabled = true;

	private CMidlet midlet;
	private Thread loop;
	private volatile boolean looping;
	private boolean painted;
	private volatile boolean hidden;
	private boolean settingsRead;

	private boolean[] keysDown = new boolean[32];
	private boolean[] keysUp = new boolean[32];
	private boolean[] pressed = new boolean[32];
	private boolean[] released = new boolean[32];

	public AppHandle(CMidlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	/** The game's work for one frame. */
	public abstract void updateFrame();

	/** Draws the frame. */
	public abstract void render(Graphics g);

	/**
	 * Each pass runs one frame, then sleeps out the rest of FRAME_MILLIS. A frame that took 12 ms
	 * sleeps 18 ms, and one that took 40 ms still sleeps 1 ms. An interrupt ends the loop.
	 */
	public void run() {
		while (looping) {
			long start = System.currentTimeMillis();
			// While another screen has the display, the game waits.
			if (!hidden) {
				updateFrame();
				repaint();
				// This waits until paint has run, so render always draws the state this frame's
				// updateFrame left.
				serviceRepaints();
				if (soundPlayer != null) {
					soundPlayer.run();
				}
			}
			long wait = FRAME_MILLIS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		render(g);
		painted = true;
	}

	protected void showNotify() {
		// The thread is started only on the first show. Later shows only clear hidden.
		if (loop == null) {
			looping = true;
			loop = new Thread(this);
			loop.start();
		}
		if (hidden) {
			hidden = false;
			handleAction(2);
		}
	}

	protected void hideNotify() {
		// A hide that comes before the first paint, or a second hide without a show in between, is
		// not reported.
		if (painted && !hidden) {
			hidden = true;
			handleAction(4);
		}
	}

	/** 3 ends the frame loop and the MIDlet. */
	public void handleAction(int action) {
		if (action == 3) {
			// run stops after the frame it is in.
			looping = false;
			midlet.notifyDestroyed();
		}
	}

	/** 1 when the screen turns away from the game's orientation, 2 when it is back. */
	public void notifyOrientation(int state) {
		if (state == 1 && soundPlayer != null) {
			soundPlayer.stop(-1);
		}
	}

	protected void keyPressed(int keyCode) {
		int key = toInternal(keyCode);
		// 0 means the game does not use the key, so slot 0 is never set.
		if (key > 0) {
			// keysDown is the lock for both event arrays, shared with flushInput, because key
			// events arrive on another thread.
			synchronized (keysDown) {
				keysDown[key] = true;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		int key = toInternal(keyCode);
		if (key > 0) {
			synchronized (keysDown) {
				keysUp[key] = true;
			}
		}
	}

	private int toInternal(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// Digits map to 16..25. KEY_NUM5 becomes 21.
			return KEY_FIRST_DIGIT + keyCode - KEY_NUM0;
		}
		switch (keyCode) {
		// These raw codes are matched before getGameAction, which throws IllegalArgumentException
		// on codes it does not know.
		case -6:
			return KEY_LEFT_SOFT;
		case -7:
			return KEY_RIGHT_SOFT;
		}
		int action;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		switch (action) {
		case UP:
		case DOWN:
		case LEFT:
		case RIGHT:
		case FIRE:
			return action;
		}
		return 0;
	}

	/** Latches the keys received since the last frame; each is seen once. */
	public void flushInput() {
		// Each latched state lasts one frame. A press and a release in the same frame are both
		// seen.
		synchronized (keysDown) {
			for (int i = keysDown.length - 1; i >= 0; i--) {
				pressed[i] = keysDown[i];
				released[i] = keysUp[i];
				keysDown[i] = false;
				keysUp[i] = false;
			}
		}
	}

	public boolean isKeyPressed(byte key) {
		return pressed[key];
	}

	public boolean isKeyReleased(byte key) {
		return released[key];
	}

	public static void drawRGB(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha) {
		g.drawRGB(rgb, offset, scanLength, x, y, width, height, alpha);
	}

	public static void appendNumber(StringBuffer buffer, int value) {
		buffer.append(value);
	}

	public static int readInt() {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// Big-endian: the bytes 00 00 01 02 read as 258.
			value = (value << 8) | (readBuffer[readOffset++] & 0xFF);
		}
		return value;
	}

	public static boolean readBoolean() {
		return readBuffer[readOffset++] != 0;
	}

	public static String readString() {
		// The prefix counts UTF-8 bytes, not characters, matching writeString.
		int length = readInt();
		try {
			String text = new String(readBuffer, readOffset, length, "UTF-8");
			readOffset += length;
			return text;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static void writeInt(int value) {
		for (int shift = 24; shift >= 0; shift -= 8) {
			// writeBuffer must already have room; it is never grown here.
			writeBuffer[writeOffset++] = (byte) (value >> shift);
		}
	}

	public static void writeBoolean(boolean value) {
		writeBuffer[writeOffset++] = (byte) (value ? 1 : 0);
	}

	public static void writeString(String text) {
		try {
			byte[] bytes = text.getBytes("UTF-8");
			// "é" writes a length of 2.
			writeInt(bytes.length);
			System.arraycopy(bytes, 0, writeBuffer, writeOffset, bytes.length);
			writeOffset += bytes.length;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Each record lives in a store of its own; null when it was never saved. */
	public byte[] loadRecord(int id) {
		try {
			// Each id gets its own store, created if absent: id 2 opens "record2".
			RecordStore store = RecordStore.openRecordStore("record" + id, true);
			try {
				return store.getNumRecords() > 0 ? store.getRecord(1) : null;
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			// Any failure reads as never saved.
			return null;
		}
	}

	public void saveRecord(int id, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore("record" + id, true);
			try {
				// Overwriting record 1 keeps the store at one record.
				if (store.getNumRecords() > 0) {
					store.setRecord(1, data, 0, data.length);
				} else {
					store.addRecord(data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Keeps soundEnabled in its settings record: store writes it, otherwise it is read once. */
	public void syncSettings(boolean store) {
		if (store) {
			saveRecord(2, new byte[] { (byte) (soundEnabled ? 1 : 0) });
		} else if (!settingsRead) {
			byte[] data = loadRecord(2);
			if (data != null) {
				soundEnabled = data[0] != 0;
			}
		}
		// After a store, later reads are skipped, so the value in memory stays the one that
		// counts.
		settingsRead = true;
	}
}
