/*
 * Draws dialog frames and text into a fixed 176 by 205 frame buffer, and runs a timed auto-scroll
 * for text that is too long for its area. Text comes from the strings table, is measured and
 * wrapped by textMeasurer, and is drawn by textRenderer. drawPanel frames an area with sprite
 * tiles, and buildPageText lays out twelve entries beside markers taken from the saved achievement
 * mask. The scroll methods run in order: startScroll once per text, then advanceScroll every
 * frame. The constructor does not create strings or saves, so both must be set before the methods
 * that read them.
 */
package unnamed;

import java.util.Random;

public class DialogRenderer {
    /**
     * The screen size is static, so every instance and every bottom-strip layout below shares it.
     */
    public  static int      screenWidth   = 176;
    public  static int      screenHeight  = 205;
    public  static Random   random        = new Random();
    public  PixelBuffer     canvas;           // frame buffer
    public  Bounds          leftArea;
    public  Bounds          rightArea;
    public  Bounds          titleArea;
    public  Bounds          contentArea;
    public  int             lineCount = 0;
    public  int             scrollOffset;
    public  int             pageIndex;
    public  int             selectedItem;
    public  boolean         dirty;
    public  SoundManager    sound;
    public  TextRenderer    textMeasurer;
    public  TextRenderer    titleRenderer;
    public  TextRenderer    textRenderer;
    public  TextRenderer    bodyRenderer;
    public  FrameTimer      cursor;
    public  SaveManager     saves;
    public  char[]          digitBuffer;
    public  int             stringCount;
    public  String[]        strings;          // string table
    public  String          pageText;
    public  String          markerText;
    /**
     * Scroll timing state. tickInterval is the delay before the next step, elapsed is the time
     * accumulated toward it, stepCount is the number of lines to scroll, and tickCount is the
     * number of steps taken in the current pass.
     */
    public  float           tickInterval = GameConstants.speedSlow;
    public  float           elapsed = 0.0f;
    public  int             stepCount = 0;
    public  int             tickCount = 0;
    public  boolean         animating = false;
    public  static int      MODE_SINGLE   = 1;
    public  static int      MODE_DOUBLE   = 2;
    
    public DialogRenderer() {
        canvas = new PixelBuffer(screenWidth, screenHeight);
        leftArea = new Bounds();
        rightArea = new Bounds();
        titleArea = new Bounds();
        contentArea = new Bounds();
        sound = new SoundManager();
        textMeasurer = new TextRenderer();
        titleRenderer = new TextRenderer();
        textRenderer = new TextRenderer();
        bodyRenderer = new TextRenderer();
        cursor = new FrameTimer();
        digitBuffer = new char[9];
        pageText = new String("");
        markerText = new String("");
    }
    
    /**
     * For a positive value, returns 0 to value-1, because the remainder of nextInt lies strictly
     * between -value and value before abs is applied; a value of 0 throws ArithmeticException.
     */
    public int randomBelow(int value) {
        return Math.abs(random.nextInt()%value);
    }
    
    public static String toText(char[] values) {
        return new String(values);
    }
    
    /**
     * Draws strings[pos1] at the left and strings[pos2] at the right of a strip one font line high
     * at the bottom of the screen, each over a filled box 4 pixels wider than its text; an index
     * of -2 skips that key. The box goes to canvas, while the text goes to buf.
     */
    public void drawSoftKeys(int pos1, int pos2, boolean unused, PixelBuffer buf) {
        int height = textMeasurer.getFontHeight(0);
        LayoutConfig layout = new LayoutConfig();
        layout.offsetX = 0;
        layout.offsetY = screenHeight-height;
        layout.width = screenWidth;
        layout.height = screenHeight;
        if((pos1 != -2) && (strings[pos1] != null)) {
            canvas.fillRect(0, layout.offsetY, textRenderer.measureWidth(strings[pos1].toCharArray(), 0)+4, height, -16777216, true);
            textRenderer.drawText(strings[pos1], 2, 0, 0, 1, layout, buf);
        }
        if((pos2 != -2) && (strings[pos2] != null)) {
            // The right box starts its text width plus 4 in from the right screen edge, so it ends
            // flush with that edge.
            canvas.fillRect(screenWidth-textRenderer.measureWidth(strings[pos2].toCharArray(), 0)-4, layout.offsetY, textRenderer.measureWidth(strings[pos2].toCharArray(), 0)+4, height, -16777216, true);
            textRenderer.drawText(strings[pos2], -2, 0, 0, 2, layout, buf);
        }
    }

    /**
     * Uses the same bottom strip as drawSoftKeys, but with literal labels and no background box; a
     * null label is skipped.
     */
    public void drawSoftKeyLabels(String pos1, String pos2, boolean unused, PixelBuffer buf) {
        int height = textMeasurer.getFontHeight(0);
        LayoutConfig layout = new LayoutConfig();
        layout.offsetX = 0;
        layout.offsetY = screenHeight-height;
        layout.width = screenWidth;
        layout.height = screenHeight;
        if(pos1 != null) textRenderer.drawText(pos1, 2, 0, 0, 1, layout, buf);
        if(pos2 != null) textRenderer.drawText(pos2, -2, 0, 0, 2, layout, buf);
    }
    
    /**
     * Rebuilds pageText from the twelve strings starting at index 64, and builds markerText as a
     * parallel column so the two can be drawn side by side.
     */
    public void buildPageText() {
        int i, j, t;
        // Bit i of the mask selects marker 254 for entry i when it is set and 255 when it is
        // clear.
        int g = saves.getAchievements(pageIndex);
        LayoutConfig layout = new LayoutConfig();
        layout.offsetX = contentArea.x;
        layout.offsetY = contentArea.y;
        layout.width = contentArea.width;
        layout.height = contentArea.height;
        pageText = "";
        markerText = "";
        for(i=0; i<12; i++) {
            t = textMeasurer.wrapText(strings[64+i], layout);
            pageText = pageText + strings[64+i] + "\n\n";
            if((g & (1<<i)) == 0) markerText = markerText + (char)255 + "\n\n";
            else                  markerText = markerText + (char)254 + "\n\n";
            // Adds one newline per extra wrapped line, using wrapText's result as the line count.
            // An entry that wraps to 3 lines adds two newlines, so the next marker lines up with
            // the next entry.
            for(j=1; j<t; j++) markerText = markerText + "\n";
        }
    }
    
    /**
     * Frames the area with sprite frames: 3 at the top corners, 2 at the bottom corners, 5 and 4
     * tiled along the top and bottom, 40 down both sides, and the inside filled with 0. An area
     * shorter than frame 3 gets only a strip of frame 5 across the whole screen.
     */
    public void drawPanel(AnimatedSprite sprites, Bounds area) {
        int i, j, h, xx, yy;
        if(area.height >= sprites.frames[3].height) {
            canvas.fillRect(area.x+sprites.frames[40].width, area.y+sprites.frames[5].height, area.width-(sprites.frames[40].width<<1), area.height-(sprites.frames[5].height<<1), 0, true);
            sprites.draw(canvas, 3, area.x, area.y, 1, 1);
            sprites.draw(canvas, 3, area.x+area.width-sprites.frames[3].width, area.y, 0, 1);
            sprites.draw(canvas, 2, area.x, area.y+area.height-sprites.frames[2].height, 1, 1);
            sprites.draw(canvas, 2, area.x+area.width-sprites.frames[2].width, area.y+area.height-sprites.frames[2].height, 0, 1);
            h = sprites.frames[3].width<=sprites.frames[2].width?sprites.frames[3].width:sprites.frames[2].width;
            // Edge tiles start after the narrower corner. j whole tiles fit, and one extra tile
            // placed flush against the right corner covers any gap. With width 100, corner 8 and
            // tile 16, five tiles cover x+8 to x+88, and the extra tile spans x+76 to x+92.
            j = (area.width-(h<<1))/sprites.frames[5].width;
            xx = area.x+h;
            yy = area.y;
            for(i=0; i<j; i++) {
                sprites.draw(canvas, 5, xx, area.y, 0, 1);
                sprites.draw(canvas, 4, xx, area.y+area.height-sprites.frames[5].height, 0, 1);
                xx += sprites.frames[5].width;
            }
            sprites.draw(canvas, 5, area.x+area.width-h-sprites.frames[5].width, area.y, 0, 1);
            sprites.draw(canvas, 4, area.x+area.width-h-sprites.frames[5].width, area.y+area.height-sprites.frames[5].height, 0, 1);
            h = sprites.frames[3].height<=sprites.frames[2].height?sprites.frames[3].height:sprites.frames[2].height;
            // The sides use the same scheme vertically, with the shorter corner height and frame
            // 40.
            j = (area.height-(h<<1))/sprites.frames[40].height;
            xx = area.x;
            yy = area.y+h;
            for(i=0; i<j; i++) {
                sprites.draw(canvas, 40, area.x+area.width-sprites.frames[40].width, yy, 0, 0);
                sprites.draw(canvas, 40, area.x, yy, 1, 0);
                yy += sprites.frames[40].height;
            }
            sprites.draw(canvas, 40, area.x+area.width-sprites.frames[40].width, area.y+area.height-h-sprites.frames[40].height, 0, 0);
            sprites.draw(canvas, 40, area.x, area.y+area.height-h-sprites.frames[40].height, 1, 0);
        } else {
            // Uses one tile more than fit whole, so the strip reaches the right edge. With
            // 20-pixel tiles, 176/20 is 8, so 9 tiles cover 180 pixels.
            i = (screenWidth/sprites.frames[5].width)+1;
            xx = 0;
            yy = screenHeight-109;
            for(j=0; j<i; j++) {
                sprites.draw(canvas, 5, xx, yy, 0, 0);
                xx += sprites.frames[5].width;
            }
        }
    }

    public void resetScroll() {
        tickInterval = GameConstants.speedSlow;
        stepCount = 0;
        tickCount = 0;
        elapsed = 0.0f;
        animating = false;
    }
    
    /**
     * stepCount becomes the wrapped line count minus the lines that fit in layout.height, which is
     * the number of one-line steps needed to reach the end. Text that fits gives zero or less and
     * never scrolls.
     */
    public void startScroll(String text, LayoutConfig layout, int unused) {
        resetScroll();
        stepCount = textMeasurer.wrapText(text, layout)-textMeasurer.linesInHeight(layout.height, unused);
        animating = true;
    }
    
    /**
     * Each time elapsed reaches tickInterval, one tick happens and any leftover time is dropped.
     * Ticks 1 to stepCount scroll one line each. The next tick rewinds textMeasurer and doubles
     * the delay, and the tick after that restores the normal delay. With stepCount 2, the text
     * therefore holds at the bottom for one interval and at the top for two.
     */
    public void advanceScroll(float deltaTime) {
        if(animating == false) return;
        elapsed += deltaTime;
        if(elapsed >= tickInterval) {
            tickInterval = GameConstants.speedSlow;
            elapsed = 0.0f;
            tickCount++;
            if(tickCount <= stepCount) textMeasurer.scrollUp();
            else {
                tickInterval = GameConstants.speedSlow + GameConstants.speedSlow;
                tickCount = 0;
                elapsed = 0.0f;
                textMeasurer.reset();
            }
        }
    }
}
