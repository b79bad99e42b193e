/*
 * Multi-tap name entry on a keypad: letter keys insert a pending character at the cursor, repeated
 * presses of the same key cycle it, and pressing another letter key or waiting one second moves
 * the cursor past it. Text lives zero-terminated in a nine-char buffer, and the cursor never
 * passes cell.maxLength. paint draws the field, caret and mode label and also drives the blink and
 * pending timers from screen.cursor's frame delta, so those timers advance only while paint is
 * called. Modes cycle through capitalized first letter, all lowercase and all uppercase.
 */
package unnamed;

public class TextInput {

	/**
	 * Offset below the field's top for the help line that paint draws.
	 */
	public static int lineHeight = 18;
	public static int MODE_CAPITAL = 0;
	public static int MODE_LOWER = 1;
	public static int MODE_UPPER = 2;

	public DialogRenderer screen;
	public boolean uppercase;
	public int mode;
	public CursorState cell;
	public Bounds size;

	/**
	 * Up to eight characters plus a zero terminator; setText rejects longer input.
	 */
	public char[] chars = new char[9];
	public int length;
	public int cursorPos;

	public float blinkTimer;
	public boolean cursorVisible;
	/**
	 * True while the character at cursorPos is still being chosen by repeated presses; the cursor
	 * stays on it until it is committed.
	 */
	public boolean pending;
	/**
	 * Position within the current key's letter group of the next letter to use.
	 */
	public int charIndex;
	public float pendingTimer;
	/**
	 * lastKey is the key being handled now and prevKey the last key onKey accepted; appendKey
	 * compares them to spot a repeat press.
	 */
	public int lastKey;
	public int prevKey;



	public TextInput() {
		int i;

		for (i = 0; i < chars.length; i++) {
			chars[i] = 0;
		}
		cell = new CursorState();
		size = new Bounds();
		blinkTimer = 0;
		pendingTimer = 0;
		pending = false;
		charIndex = 0;
	}

	/**
	 * Returns the index of the first zero char, or the array length when there is none; e.g.
	 * {'a','b',0,...} gives 2.
	 */
	public int strLength(char p_c[]) {

		for (int i = 0;; i++) {
			if (p_c[i] == 0) {
				return i;
			}
			if (i + 1 < p_c.length)
				continue;
			return p_c.length;
		}
	}

	/**
	 * Copies the cell's fields instead of keeping p_cs; exceptions during the copy are ignored.
	 */
	public void bind(CursorState p_cs, DialogRenderer p_s) {

		screen = p_s;
		try {
			cell.rect = p_cs.rect;
			cell.flags = p_cs.flags;
			cell.baseline = p_cs.baseline;
			cell.colour = p_cs.colour;
			cell.maxLength = p_cs.maxLength;
		} catch (Exception e) {
		}
	}

	public String getText() {
		int i = strLength(chars);
		return (new String(chars, 0, i));
	}

	/**
	 * Returns true when the key was handled, and only then records it as prevKey. Cursor moves,
	 * delete and mode changes do nothing while a character is pending.
	 */
	public boolean onKey(int p_key) {

		lastKey = p_key;
		switch (p_key) {
			case 2: // '\002'
				if (!pending) {
					moveCursorLeft();
				}
			break;
			case 5: // '\005'
				if (!pending) {
					moveCursorRight();
				}
			break;
			case 4: // '\004'
				if (!pending) {
					if (!deleteBack()) {
						return false;
					}
				}
			break;
			case 16: // '\020'
				if (!pending) {
					// Cycles 0, 1, 2 and back to 0.
					mode++;
					if (mode > MODE_UPPER) {
						mode = MODE_CAPITAL;
					}
					setMode(mode);
				}
			break;
			case 22: // '\026'
				char ac2[] = {
					'm', 'n', 'o'
				};
				appendKey(ac2, ac2.length);
			break;
			case 17: // '\021'
			break;
			case 23: // '\027'
				char ac3[] = {
					'p', 'q', 'r', 's'
				};
				appendKey(ac3, ac3.length);
			break;
			case 24: // '\030'
				char ac4[] = {
					't', 'u', 'v'
				};
				appendKey(ac4, ac4.length);
			break;
			case 18: // '\022'
				char ac5[] = {
					'a', 'b', 'c'
				};
				appendKey(ac5, ac5.length);
			break;
			case 19: // '\023'
				char ac6[] = {
					'd', 'e', 'f'
				};
				appendKey(ac6, ac6.length);
			break;
			case 20: // '\024'
				char ac7[] = {
					'g', 'h', 'i'
				};
				appendKey(ac7, ac7.length);
			break;
			case 21: // '\025'
				char ac8[] = {
					'j', 'k', 'l'
				};
				appendKey(ac8, ac8.length);
			break;
			case 25: // '\031'
				char ac9[] = {
					'w', 'x', 'y', 'z'
				};
				appendKey(ac9, ac9.length);
			break;
			case 8: // '\b'
			case 27: // '\033'
				// These keys return false when text is present and true on an empty field.
				if (chars[0] != 0) {
					return false;
				}
			break;
			default:
				// Unlisted keys return false without touching prevKey.
				return false;
		}

		prevKey = lastKey;
		return true;
	}

	public void setText(char p_c[]) {
		int i = strLength(p_c);
		// Input longer than eight characters is ignored; otherwise the buffer is replaced, the
		// cursor goes to the end and nothing is pending.
		if (i <= 8) {
			for (int j = 0; j < chars.length; j++) {
				chars[j] = 0;
			}

			for (int j = 0; j < p_c.length; j++) {
				chars[j] = p_c[j];
			}

			length = strLength(chars);
			cursorPos = length;
			System.out.println(" ui8_Length=" + length);
			pending = false;
		}
	}

	public void paint(PixelBuffer p_graphics, int p_i) {
		char delim = '\0';
		try {
			int pad = 5;
			int h = 14;
			screen.cursor.tick();

			Bounds rc = new Bounds();
			rc.x = cell.rect.x;
			rc.y = cell.rect.y;
			rc.width = cell.rect.width;
			rc.height = cell.rect.height;

			p_graphics.fillRect(cell.rect.x, cell.rect.y, cell.rect.width, cell.rect.height, cell.colour, false);

			int length;
			for (length = 0; chars[length] > delim; length++) {
			}
			String text = new String(chars, 0, length);

			screen.textMeasurer.drawText(text, cell.rect.x + pad, cell.rect.y + pad - 1, 0, 1, screen.textMeasurer.layout, p_graphics);

			if (cursorVisible) {
				char[] caretChars = (new String(chars, 0, cursorPos)).toCharArray();
				int caretWidth = screen.textMeasurer.measureWidth(caretChars, 0);
				// The caret sits at the field's left edge plus padding plus one plus the width of
				// the text before the cursor.
				int caretX = cell.rect.x + caretWidth + 1 + pad;
				p_graphics.fillRect(caretX, cell.rect.y + 3, 1, h, cell.colour, false);
				String lbl = new String(chars, 0, cursorPos);
				screen.textMeasurer.drawText(lbl, cell.rect.x + pad, cell.rect.y + pad - 1, 0, 1, screen.textMeasurer.layout, p_graphics);
			}

			screen.textMeasurer.drawText(text, cell.rect.x + pad, cell.rect.y + pad - 1, 0, 1, screen.textMeasurer.layout, p_graphics);

			char[] modeText = "ABC".toCharArray();
			// The label is placed by the width of "ABC", so every mode's label starts at the same
			// x.
			int modeWidth = screen.textMeasurer.measureWidth(modeText, 0);

			if (mode == MODE_CAPITAL) {
				screen.textMeasurer.drawText("Abc", rc.width - modeWidth, rc.y + pad - 1, 0, 1, screen.textMeasurer.layout, p_graphics);
			} else if (mode == MODE_LOWER) {
				screen.textMeasurer.drawText("abc", rc.width - modeWidth, rc.y + pad - 1, 0, 1, screen.textMeasurer.layout, p_graphics);
			} else {
				screen.textMeasurer.drawText("ABC", rc.width - modeWidth, rc.y + pad - 1, 0, 1, screen.textMeasurer.layout, p_graphics);
			}
		} catch (Exception exception) {
		}

		// Drawn outside the try, so the help string appears even if drawing the field throws.
		int x = -5;
		int y = cell.rect.y + lineHeight + 5;
		screen.textMeasurer.drawText(screen.strings[60], x, y, 0, 4, screen.textMeasurer.layout, p_graphics);

		updateCursorBlink();
		updatePending();
	}

	/**
	 * Commits the pending character by moving the cursor past it once one second of frame time has
	 * built up.
	 */
	public void updatePending() {

		if (pending) {
			pendingTimer += screen.cursor.getDelta();
			if (pendingTimer >= 1.0F) {
				pendingTimer = 0;
				pending = false;
				incrementCursor();
			}
		}
	}

	/**
	 * Toggles caret visibility every half second.
	 */
	public void updateCursorBlink() {
		blinkTimer += screen.cursor.getDelta();
		if (blinkTimer >= 0.5F) {
			blinkTimer = 0;
			cursorVisible = !cursorVisible;
		}
	}

	public boolean incrementCursor() {
		if (cursorPos < cell.maxLength) {
			cursorPos++;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shifts the text one place left over the character before the cursor, recounts length and
	 * moves the cursor back; returns false at position 0.
	 */
	public boolean deleteBack() {
		if (cursorPos > 0) {
			int j = cursorPos - 1;
			for (; j <= strLength(chars); j++) {
				chars[j] = chars[j + 1];
			}

			chars[j] = 0;
			int length = 0;
			for (; chars[length] != 0; length++) {
			}
			this.length = length;
			moveCursorLeft();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes the character at the cursor, which is the pending one appendKey is about to replace;
	 * any exception is swallowed.
	 */
	public void deleteChar() {

		try {
			int x = 0;
			int y = 0;
			int j = cursorPos <= 0 ? 0 : cursorPos;
			for (; j <= strLength(chars); j++) {
				chars[j] = chars[j + 1];
			}

			chars[strLength(chars)] = 0;
			length = strLength(chars);
		} catch (Exception exception) {
		}
	}

	public void moveCursorRight() {
		if (cursorPos < strLength(chars)) {
			cursorPos++;
		}
	}

	public void moveCursorLeft() {
		if (cursorPos > 0) {
			cursorPos--;
		}
	}

	// Multi-tap entry: pressing the same key again while a character is pending replaces it with the key's next letter
	public void appendKey(char[] p_c, int p_i) {
		// Stays zero if no case below assigns it.
		char char0 = '\0';
		char c[] = new char[9];
		for (int i = 0; i < c.length; i++) {
			c[i] = 0;
		}

		// First press: the key's first letter is inserted at cursorPos without moving the cursor.
		// In MODE_CAPITAL the first character of an empty field is uppercased by subtracting 32,
		// so 'a' becomes 'A'.
		if (!pending) {
			if (length < cell.maxLength) {
				pendingTimer = 0;
				charIndex = 0;
				if (mode == MODE_CAPITAL && length == 0) {
					if (p_c[charIndex] >= '0' && p_c[charIndex] <= '9') {
						char0 = p_c[charIndex];
					} else {
						char0 = (char) (p_c[charIndex] - 32);
					}
				} else if (p_c[charIndex] >= '0' && p_c[charIndex] <= '9' || p_c[charIndex] >= 'a' && p_c[charIndex] <= 'z' && !uppercase) {
					char0 = p_c[charIndex];
				} else if (uppercase) {
					char0 = (char) (p_c[charIndex] - 32);
				}
				charIndex++;
				pending = true;

				for (int k = 0; k < strLength(chars); k++) {
					c[k] = chars[k];
				}

				insertChar(c, chars, char0, cursorPos);
				length = strLength(chars);
			}
		} else if (prevKey == lastKey) {
			pendingTimer = 0;
			if (charIndex >= p_i) {
				charIndex = 0; // past the key's last letter, wrap to its first
			}
			if (charIndex < p_i) {
				deleteChar();
				if (mode == MODE_CAPITAL && length == 0) {
					if (p_c[charIndex] >= '0' && p_c[charIndex] <= '9') {
						char0 = p_c[charIndex];
					} else {
						char0 = (char) (p_c[charIndex] - 32);
					}
				} else if (p_c[charIndex] >= '0' && p_c[charIndex] <= '9' || p_c[charIndex] >= 'a' && p_c[charIndex] <= 'z' && !uppercase) {
					char0 = p_c[charIndex];
				} else if (uppercase) {
					char0 = (char) (p_c[charIndex] - 32);
				}
				charIndex++;

				for (int i = 0; i < strLength(chars); i++) {
					c[i] = chars[i];
				}

				insertChar(c, chars, char0, cursorPos);
				length = strLength(chars);
			} else {
				charIndex = 0;
			}
		} else if (length < cell.maxLength) {
			incrementCursor();
			pendingTimer = 0;
			charIndex = 0;
			if (p_c[charIndex] >= '0' && p_c[charIndex] <= '9' || p_c[charIndex] >= 'a' && p_c[charIndex] <= 'z' && !uppercase) {
				char0 = p_c[charIndex];
			} else if (uppercase) {
				char0 = (char) (p_c[charIndex] - 32);
			}
			charIndex++;
			pending = true;

			for (int j = 0; j < strLength(chars); j++) {
				c[j] = chars[j];
			}

			insertChar(c, chars, char0, cursorPos);
			length = strLength(chars);
		}
	}

	// Copies p_c1 into p_c2 with p_c3 inserted at position p_i
	public void insertChar(char[] p_c1, char p_c2[], char p_c3, int p_i) {
		// Copies the source up to and including its terminator, writing p_c3 when the output index
		// reaches p_i; e.g. "ab" with 'x' at 1 gives "axb", and at 2 gives "abx".
		int i = strLength(p_c1);
		try {
			int j = 0;
			int k = 0;

			for (int l = 0; l < p_c2.length; l++) {
				p_c2[l] = 0;
			}

			j = 0;
			k = 0;
			do {
				if (j > i) {
					break;
				}
				if (k == p_i) {
					p_c2[k] = p_c3;
				} else {
					p_c2[k] = p_c1[j];
					j++;
				}
				k++;
			} while (true);
			p_c2[i + 1] = 0;
		} catch (Exception exception) {
		}
	}

	/**
	 * MODE_CAPITAL and MODE_LOWER both leave uppercase off; capital mode differs only in how
	 * appendKey treats the first letter.
	 */
	public void setMode(int p_setMode) {
		mode = p_setMode;
		if (mode == MODE_CAPITAL || mode == MODE_LOWER) {
			uppercase = false;
		} else if (mode == MODE_UPPER) {
			uppercase = true;
		}
	}

}
