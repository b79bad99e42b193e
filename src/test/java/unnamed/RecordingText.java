package unnamed;

/** A text renderer that also keeps what it was asked to draw. */
class RecordingText extends TextRenderer {
	final StringBuffer drawn = new StringBuffer();

	public void drawText(String text, int x, int y, int size, int flags, LayoutConfig cfg, PixelBuffer canvas) {
		// Draws come from the frame loop while take runs on the test thread, so both lock drawn.
		// '|' ends each drawn string.
		synchronized (drawn) {
			drawn.append(text).append('|');
		}
		super.drawText(text, x, y, size, flags, cfg, canvas);
	}

	String take() {
		synchronized (drawn) {
			String text = drawn.toString();
			drawn.setLength(0);
			return text;
		}
	}
}
