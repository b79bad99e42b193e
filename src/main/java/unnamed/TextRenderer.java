/*
 * Lays out and draws bitmap-font text into a PixelBuffer, and loads string lists ending in '#'
 * from resources. Widths and source offsets for each glyph, for two font sizes, live in static
 * tables: glyphIndex maps a character to a slot, measureWidth and wrapText add up widths, and
 * drawText copies glyph strips from the matching font page. The seven-argument drawText is the
 * main path: it wraps the text into lines, lets updateScroll choose the visible window
 * firstLine..lastLine, draws that window left, right or centred, adds scroll arrows and then
 * empties lines. The window persists between calls, so scrollUp or scrollDown requests take effect
 * on the next draw.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

public class TextRenderer {

    // Glyph tables per font size; each has ASCII + wide glyph tables
    public static final int[][] asciiOffsets = new int[3][];
    /**
     * Indexed first by font size and then by glyphIndex for codes 33..126; only sizes 0 and 1 are
     * filled in by the constructor.
     */
    public static final int[][] asciiWidths  = new int[3][];
    public static final int[]   asciiHeight  = new int[3];

    /**
     * Indexed by glyphIndex minus 94, so code 127 maps to slot 0, code 255 to slot 128, and any
     * code outside 33..255 maps to slot 33.
     */
    public static final int[][] wideOffsets  = new int[3][];
    public static final int[][] wideWidths   = new int[3][];
    public static final int[]   wideHeight   = new int[3];

    /**
     * Vertical step between wrapped lines in pixels, one more than the font height.
     */
    public static final int[]   lineSpacing  = new int[3];

    /**
     * Static and replaced by every construction, so all instances share the most recently opened
     * pages.
     */
    public static PngImage[] fontPages  = null;
    public static PngImage[] widePages  = null;

    public LayoutConfig layout;
    /**
     * 2 disables scrolling, 0 scrolls one line at a time through scrollTop, and 1 pages through
     * the text; overwritten from the layout on each full drawText.
     */
    public int scrollMode = 2;
    public int fontIndex = 0;

    /**
     * Set by scrollUp or scrollDown and consumed by the next updateScroll that finds the text
     * taller than the box.
     */
    public boolean scrollDownPending = false;
    public boolean scrollUpPending = false;
    /**
     * Pixels added after every glyph except spaces; measureWidth removes the trailing one.
     */
    public int letterSpacing = 1;

    /**
     * Half-open range of indices into lines that is drawn; it survives between draws so paging can
     * continue from it.
     */
    private int firstLine = 0;
    private int lastLine = 0;

    private int visibleLineCount = 0;
    /**
     * First visible line in mode 0 only.
     */
    private int scrollTop = 0;
    /**
     * Line count of the last wrap, compared against lastLine to decide whether a down arrow is
     * shown.
     */
    public int lineCount = 0;
    public int markerX = 0;
    public int markerY = 0;
    public int markerIndex = 0;
    /**
     * Spaces have no glyph; they just advance the pen by this many pixels.
     */
    public int spaceWidth = 5;
    /**
     * Filled by wrapText and emptied after each draw, so it holds lines only during one drawText
     * call.
     */
    public Vector lines = new Vector();

    /**
     * Fills the shared static tables for sizes 0 and 1, opens the glyph pages, and starts with an
     * empty window.
     */
    public TextRenderer() {
        // Each entry is the horizontal source offset that drawText passes to drawImage for that
        // glyph.
        asciiOffsets[0] = new int[]{
            0, 1, 5, 12, 17, 23, 28, 30, 32, 34, 37, 40, 42, 45, 46, 50,
            54, 56, 60, 64, 69, 73, 77, 81, 85, 89, 90, 92, 95, 98, 101, 104,
            111, 116, 120, 124, 128, 132, 136, 140, 144, 147, 151, 155, 158, 163, 167, 171,
            175, 180, 184, 188, 191, 195, 200, 205, 210, 215, 219, 221, 225, 227, 232, 235,
            237, 240, 243, 246, 249, 252, 255, 258, 261, 262, 264, 267, 268, 273, 276, 279,
            282, 285, 287, 290, 293, 296, 301, 306, 310, 315, 318, 321, 322, 325};
        asciiWidths[0] = new int[]{1, 4, 7, 5, 6, 5, 2, 2, 2, 3, 3, 2, 3, 1, 4, 4, 2, 4, 4, 5, 4, 4, 4, 4, 4, 1, 2, 3, 3, 3, 3, 7,
            5, 4, 4, 4, 4, 4, 4, 4, 3, 4, 4, 3, 5, 4, 4, 4, 5, 4, 4, 3, 4, 5, 5, 5, 5, 4, 2, 4, 2, 5, 3, 2, 3, 3, 3,
            3, 3, 3, 3, 3, 1, 2, 3, 1, 5, 3, 3, 3, 3, 2, 3, 3, 3, 5, 5, 4, 5, 3, 3, 1, 3, 4};
        asciiHeight[0] = 11;
        wideOffsets[0] = new int[]{
            0, 10, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 270, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 278, 0, 0,
            0, 0, 19, 0, 20, 0, 0, 0, 0, 0, 3, 0, 24, 284, 287, 290,
            295, 28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 31, 0, 0, 0,
            35, 38, 43, 48, 53, 58, 63, 68, 75, 79, 83, 87, 91, 95, 98, 101,
            104, 107, 112, 117, 121, 125, 129, 133, 137, 141, 147, 151, 155, 159, 163, 168,
            172, 176, 179, 182, 185, 189, 192, 195, 200, 203, 206, 209, 212, 216, 218, 220,
            223, 226, 230, 234, 237, 240, 243, 246, 249, 252, 258, 261, 264, 267, 0, 300,
            307};
        wideWidths[0] = new int[]{3, 5, 3, 3, 3, 4, 3, 3, 3, 3, 3, 3, 3, 8, 314, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 6, 3,
            3, 3, 3, 1, 3, 4, 3, 3, 3, 3, 3, 7, 3, 4, 3, 3, 5, 5, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 3, 3, 3, 3, 5,
            5, 5, 5, 5, 5, 7, 4, 4, 4, 4, 4, 3, 3, 3, 3, 5, 5, 4, 4, 4, 4, 4, 4, 6, 4, 4, 4, 4, 5, 4, 4, 3, 3, 3, 4,
            3, 3, 5, 3, 3, 3, 3, 4, 2, 2, 3, 3, 4, 4, 3, 3, 3, 4, 3, 3, 6, 3, 3, 3, 3, 3, 7, 7};
        wideHeight[0] = 11;
        lineSpacing[0] = asciiHeight[0] + 1;
        asciiOffsets[1] = new int[]{
            0, 2, 7, 18, 26, 33, 40, 42, 46, 50, 54, 60, 62, 68, 70, 74,
            80, 86, 92, 98, 105, 111, 117, 123, 129, 135, 137, 139, 143, 148, 152, 157,
            168, 175, 182, 188, 194, 200, 206, 213, 220, 226, 232, 238, 244, 252, 259, 266,
            273, 280, 287, 293, 299, 306, 313, 321, 328, 334, 341, 345, 349, 353, 359, 365,
            367, 373, 379, 385, 391, 397, 403, 409, 415, 417, 422, 427, 429, 437, 443, 449,
            455, 461, 466, 472, 478, 484, 490, 498, 504, 510, 516, 520, 522, 526};
        asciiWidths[1] = new int[]{2, 5, 11, 8, 7, 7, 2, 4, 4, 4, 6, 2, 6, 2, 4, 6, 6, 6, 6, 7, 6, 6, 6, 6, 6, 2, 2, 4, 5, 4, 5,
            11, 7, 7, 6, 6, 6, 6, 7, 7, 6, 6, 6, 6, 8, 7, 7, 7, 7, 7, 6, 6, 7, 7, 8, 7, 6, 7, 4, 4, 4, 6, 6, 2, 6,
            6, 6, 6, 6, 6, 6, 6, 2, 5, 5, 2, 8, 6, 6, 6, 6, 5, 6, 6, 6, 6, 8, 6, 6, 6, 4, 2, 4, 6};
        asciiHeight[1] = 12;
        wideOffsets[1] = new int[]{
            0, 15, 0, 0, 0, 24, 0, 506, 508, 510, 512, 514, 0, 457, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 469, 0, 0,
            0, 0, 28, 0, 30, 0, 0, 0, 0, 0, 5, 0, 37, 480, 483, 486,
            491, 45, 0, 0, 0, 0, 496, 498, 500, 502, 504, 0, 0, 0, 0, 49,
            57, 63, 70, 77, 84, 91, 98, 105, 117, 124, 131, 138, 145, 152, 158, 164,
            170, 176, 183, 190, 197, 204, 211, 218, 225, 231, 240, 247, 254, 261, 268, 274,
            280, 287, 293, 299, 305, 311, 317, 323, 333, 339, 345, 351, 357, 363, 365, 367,
            370, 373, 379, 385, 392, 399, 406, 413, 420, 425, 433, 439, 445, 451, 0, 0,
            0};
        wideWidths[1] = new int[]{5, 9, 5, 5, 5, 4, 5, 2, 2, 2, 2, 2, 5, 12, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 11, 5,
            5, 5, 5, 2, 5, 7, 5, 5, 5, 5, 5, 10, 5, 8, 3, 3, 5, 5, 4, 5, 5, 5, 5, 2, 2, 2, 2, 2, 5, 5, 5, 5, 8, 6,
            7, 7, 7, 7, 7, 7, 12, 7, 7, 7, 7, 7, 6, 6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 6, 9, 7, 7, 7, 7, 6, 6, 7, 6, 6,
            6, 6, 6, 6, 10, 6, 6, 6, 6, 6, 2, 2, 3, 3, 6, 6, 7, 7, 7, 7, 7, 5, 8, 6, 6, 6, 6, 5, 5, 5};
        wideHeight[1] = 12;
        lineSpacing[1] = asciiHeight[1] + 1;
        layout = new LayoutConfig();
        // Page index matches the font size index, pairing each image with the tables built above.
        fontPages = new PngImage[2];
        fontPages[0] = new PngImage(); fontPages[0].open(1026, null);
        fontPages[1] = new PngImage(); fontPages[1].open(1024, null);
        widePages = new PngImage[2];
        widePages[0] = new PngImage(); widePages[0].open(1027, null);
        widePages[1] = new PngImage(); widePages[1].open(1025, null);
        reset();
    }

    /**
     * Floors the division; for example a height of 50 at size 0 (spacing 12) fits 4 lines.
     */
    public int linesInHeight(int height, int size) {
        return height / lineSpacing[size];
    }

    public int getFontHeight(int size) {
        return asciiHeight[size];
    }

    public int getWideGlyphHeight(int size) {
        return wideHeight[size];
    }

    /**
     * Adds spaceWidth for each space and glyph width plus letterSpacing for every other character,
     * then drops the final letterSpacing; two glyphs of width 3 with spacing 1 give 3+1+3+1-1 = 7,
     * and an empty array gives -letterSpacing.
     */
    public int measureWidth(char[] text, int size) {
        int total = 0;
        for (int i = 0; i < text.length; i++) {
            if (text[i] == ' ') {
                total += spaceWidth;
            } else {
                int idx = glyphIndex((int)text[i]);
                if (idx + 33 <= 0x7E) {
                    total += asciiWidths[size][idx] + letterSpacing;
                } else {
                    total += wideWidths[size][idx - 94] + letterSpacing;
                }
            }
        }
        return total - letterSpacing;
    }

    /**
     * Codes 33..255 map to code-33, so indices up to 93 address the ASCII tables and 94..222 the
     * wide tables; every other code, including newline and control characters, falls back to 127,
     * which is wide slot 33.
     */
    public int glyphIndex(int c) {
        int idx = 0;
        int c2 = c;
        if (c2 >= 33 && c2 <= 0xFF) {
            idx = c2 - 33;
        } else {
            idx = 127;
        }
        return idx;
    }

    /**
     * Draws one line at the current fontIndex starting at x, advancing x by each glyph's width
     * plus letterSpacing; the text is not wrapped or clipped.
     */
    public void drawText(String text, int x, int y, PixelBuffer canvas) {
        int curY = 0;
        int curX = 0;
        for (int ci = 0; ci < text.length(); ci++) {
            char c = text.charAt(ci);
            if (c == ' ') {
                x += spaceWidth;
            } else {
                int idx = glyphIndex((int)c);
                if (idx + 33 <= 0x7E) {
                    canvas.drawImage(fontPages[fontIndex], x, y, asciiOffsets[fontIndex][idx], 0,
                        asciiWidths[fontIndex][idx], asciiHeight[fontIndex], 0, 1);
                    x += asciiWidths[fontIndex][idx] + letterSpacing;
                } else {
                    int wi = idx - 94;
                    canvas.drawImage(widePages[fontIndex], x, y, wideOffsets[fontIndex][wi], 0,
                        wideWidths[fontIndex][wi], wideHeight[fontIndex], 0, 1);
                    x += wideWidths[fontIndex][wi] + letterSpacing;
                }
            }
        }
    }

    /**
     * Sets fontIndex and scrollMode before wrapping, because updateScroll and the line drawers
     * read them; x and y are shifted by the layout offsets first.
     */
    public void drawText(String text, int x, int y, int size, int flags, LayoutConfig cfg, PixelBuffer canvas) {
        fontIndex = size;
        scrollMode = cfg.thickness;
        x += cfg.offsetX;
        y += cfg.offsetY;
        updateScroll(text, cfg);
        // Bit 8 centres the block vertically, for example (60 - 3*12) >> 1 = 12 pixels down for
        // three size-0 lines in a 60-pixel box; taller text gives a negative shift.
        if ((flags & 8) > 0) {
            y += (cfg.height - lineCount * lineSpacing[fontIndex]) >> 1;
        }
        // Bit 1 wins over 2, and 2 over 4; with none of them set nothing is drawn.
        if ((flags & 1) > 0) {
            drawLinesLeft(text, x, y, cfg, canvas);
        } else if ((flags & 2) > 0) {
            drawLinesRight(text, x, y, cfg, canvas);
        } else if ((flags & 4) > 0) {
            drawLinesCentered(text, x, y, cfg, canvas);
        }
    }

    /**
     * The String parameter is ignored; the text comes from lines as wrapped by updateScroll.
     */
    public void drawLinesCentered(String unused, int x, int y, LayoutConfig cfg, PixelBuffer canvas) {
        String line;
        int lineW;
        for (int i = firstLine; i < lastLine; i++) {
            line = (String)lines.elementAt(i);
            lineW = measureWidth(line.toCharArray(), fontIndex);
            // Centres each line on its own measured width; a 40-pixel line in a 100-pixel box
            // starts 30 pixels in.
            drawText(line, x + ((cfg.width - lineW) >> 1), y, canvas);
            y += lineSpacing[fontIndex];
        }
        drawScrollArrows(x, y, cfg, canvas);
        // Clearing is required because wrapText appends to lines and never empties it.
        lines.removeAllElements();
    }

    public void drawLinesRight(String unused, int x, int y, LayoutConfig cfg, PixelBuffer canvas) {
        for (int i = firstLine; i < lastLine; i++) {
            String line = (String)lines.elementAt(i);
            int lineW = measureWidth(line.toCharArray(), fontIndex);
            // Right-aligns by starting each line at its measured width back from the right edge of
            // the box.
            drawText(line, x + cfg.width - lineW, y, canvas);
            y += lineSpacing[fontIndex];
        }
        drawScrollArrows(x, y, cfg, canvas);
        lines.removeAllElements();
    }

    public void drawLinesLeft(String unused, int x, int y, LayoutConfig cfg, PixelBuffer canvas) {
        for (int i = firstLine; i < lastLine; i++) {
            drawText((String)lines.elementAt(i), x, y, canvas);
            y += lineSpacing[fontIndex];
        }
        drawScrollArrows(x, y, cfg, canvas);
        lines.removeAllElements();
    }

    /**
     * Re-wraps the text on every call and then moves the firstLine..lastLine window; scrolling is
     * considered only when the mode is not 2 and the lines exceed the box.
     */
    public void updateScroll(String text, LayoutConfig cfg) {
        lineCount = wrapText(text, cfg);
        visibleLineCount = cfg.height / lineSpacing[fontIndex];
        if (scrollMode != 2 && lineCount > visibleLineCount) {
            if (scrollUpPending) {
                if (scrollMode == 0) {
                    if (scrollTop + visibleLineCount >= lineCount) {
                        scrollTop = lineCount - visibleLineCount;
                    } else {
                        scrollTop++;
                    }
                } else if (scrollMode == 1) {
                    // Mode 1 pages forward keeping the previous last line on screen: with 10 lines
                    // and 4 visible, 0..4 becomes 3..7, then 6..10, after which nothing changes.
                    if (lastLine != lineCount) {
                        if (lastLine + visibleLineCount >= lineCount) {
                            firstLine = lastLine - 1;
                            lastLine = lineCount;
                        } else {
                            firstLine = lastLine - 1;
                            lastLine = firstLine + visibleLineCount;
                        }
                    }
                }
                scrollUpPending = false;
            } else if (scrollDownPending) {
                if (scrollMode == 0) {
                    if (scrollTop <= 0) {
                        scrollTop = 0;
                    } else {
                        scrollTop--;
                    }
                } else if (scrollMode == 1) {
                    // Paging back mirrors this: from 6..10 it goes to 3..7 (lastLine = 7,
                    // firstLine = 6-4+1), then clamps to 0..4 once firstLine - 4 would be at most
                    // 0.
                    if (firstLine != 0) {
                        if (firstLine - visibleLineCount <= 0) {
                            firstLine = 0;
                            lastLine = firstLine + visibleLineCount;
                        } else {
                            lastLine = firstLine + 1;
                            firstLine = firstLine - visibleLineCount + 1;
                        }
                    }
                }
                scrollDownPending = false;
            }
            // Mode 0 derives the window from scrollTop on every call; in mode 1 only a window at
            // the top is resized to the box.
            if (scrollMode == 0) {
                firstLine = scrollTop;
                lastLine = firstLine + visibleLineCount;
            } else if (firstLine == 0) {
                lastLine = firstLine + visibleLineCount;
            }
        } else {
            // When everything fits, or scrolling is off, all wrapped lines are shown.
            firstLine = 0;
            lastLine = lineCount;
        }
    }

    /**
     * Puts the window back at the top and empties lines.
     */
    public void reset() {
        firstLine = 0;
        lastLine = 0;
        scrollTop = 0;
        scrollUpPending = false;
        lines.removeAllElements();
    }

    /**
     * Greedy word wrap at cfg.width using fontIndex widths, appending each line to lines and
     * returning how many were added. On overflow it rewinds to the last space that still fit; a
     * word that alone is too wide is split at the overflowing character. A newline forces a break,
     * and an empty string gives 0.
     */
    public int wrapText(String text, LayoutConfig cfg) {
        int curW = 0;
        int curWord = 0;
        int wordW = 0;
        int lastSpaceIdx = 0;
        int spaceCount = 0;
        String curLine = "";
        String wordBuf = "";
        boolean pastSpaces = false;
        boolean hasSpace = false;
        int lineCount = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int c2 = c;
            if (c2 == ' ') {
                // A word is committed to curLine only when the space after it still fits, and
                // lastSpaceIdx marks where to restart.
                if (curW <= cfg.width) {
                    lastSpaceIdx = i;
                    curLine = curLine + wordBuf;
                }
                curW += spaceWidth;
                wordBuf = "";
                hasSpace = true;
            } else {
                int idx = glyphIndex(c2);
                if (idx + 33 <= 0x7E) {
                    curW += asciiWidths[fontIndex][idx] + letterSpacing;
                } else {
                    curW += wideWidths[fontIndex][idx - 94] + letterSpacing;
                }
            }
            // The newline itself is never copied into a line, and curW restarts at 0 for the next
            // line.
            if (c2 == '\n' || curW > cfg.width) {
                // break the line; on overflow, restart after the last space that fit
                if (c2 == '\n' || !hasSpace) {
                    curLine = curLine + wordBuf;
                    if (c2 != '\n' && wordBuf.length() > 0) {
                        i--; // the character that overflowed starts the next line
                    }
                } else {
                    // The loop increment resumes just after the recorded space; for example with
                    // 5-pixel glyphs and width 15, "ab cd" overflows at 'c' and rewinds, giving
                    // lines "ab" and "cd".
                    i = lastSpaceIdx;
                }
                lines.addElement(curLine);
                curLine = "";
                wordBuf = "";
                pastSpaces = false;
                hasSpace = false;
                curW = 0;
                lineCount++;
            } else {
                // A space that did not break is kept in wordBuf, so it leads the next word and is
                // committed together with it.
                wordBuf = wordBuf + c;
                pastSpaces = true;
            }
        }
        curLine = curLine + wordBuf;
        // pastSpaces is true only if a character was buffered after the last break, so text ending
        // in a newline adds no empty final line.
        if (pastSpaces) {
            lines.addElement(curLine);
            lineCount++;
        }
        return lineCount;
    }

    /**
     * Only flags the request; it moves the window toward later lines on the next draw.
     */
    public void scrollUp() {
        scrollUpPending = true;
        scrollDownPending = false;
    }

    public void scrollDown() {
        scrollUpPending = false;
        scrollDownPending = true;
    }

    /**
     * Counts each '\n' and '~' before the first '#'; any exception ends the count early and
     * returns what was counted so far.
     */
    public int countStrings(int resId) {
        int count = 0;
        int c = 0;
        InputStream stream = Resources.openStream(resId);
        try {
            c = stream.read();
            while ((char)c != '#') {
                if ((char)c == '\n' || (char)c == '~') count++;
                c = stream.read();
            }
            stream.close();
            c = 0;
        } catch (Exception ex) {
        }
        return count;
    }

    /**
     * Stores one entry per text line into out until an entry starts with '#', which is only
     * recognised at the start of an entry. Any exception, including an index past the end of out,
     * ends loading silently and keeps the entries already stored.
     */
    public void loadStrings(int resId, String[] out) {
        int ch = 0;
        int idx = 0;
        InputStream stream = Resources.openStream(resId);
        try {
            ch = (char)stream.read();
            while ((char)ch != '#') {
                out[idx] = "";
                while ((char)ch != '\n' && (char)ch != '\r') {
                    // '~' inside an entry becomes an embedded newline that wrapText will break on.
                    if ((char)ch == '~') {
                        out[idx] = out[idx] + '\n';
                    } else {
                        out[idx] = out[idx] + (char)ch;
                    }
                    ch = (char)stream.read();
                }
                // Skips one extra '\n' or '\r' so a CRLF pair ends a single entry rather than
                // producing an empty one.
                ch = (char)stream.read();
                if ((char)ch == '\n' || (char)ch == '\r') {
                    ch = (char)stream.read();
                }
                idx++;
            }
            stream.close();
            ch = 0;
        } catch (Exception ex) {
        }
    }

    /**
     * Draws a centred marker below the last drawn line, one glyph if earlier lines are hidden and
     * another if later lines are; both codes fall in the wide glyph range.
     */
    public void drawScrollArrows(int x, int y, LayoutConfig cfg, PixelBuffer canvas) {
        if (cfg.visible) {
            String arrows = new String();
            if (firstLine != 0) {
                arrows += '\u00af';
            }
            if (lastLine != lineCount) {
                arrows += '\u00ae';
            }
            String arrowStr = arrows;
            drawText(arrowStr, x + ((cfg.width - measureWidth(arrowStr.toCharArray(), fontIndex)) >> 1), y, canvas);
        }
    }
}
