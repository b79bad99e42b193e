/*
 * Builds a menu of the locales listed by CMidlet, lets the user move a wrapping cursor through
 * them, and on confirm loads the matching string table and moves on with goTo(3, true). The
 * constructor maps each locale code to a language slot and loads a default table so the names can
 * be drawn. render draws every name centred, with arrows beside the highlighted one, and
 * keyPressed moves or confirms. The cursor position lives in game.lineCount, which is shared with
 * the DialogRenderer, so this screen resets it on entry and after confirming.
 */
package unnamed;

import Main.CMidlet;

public class LanguageSelectScreen extends Screen {
    public DialogRenderer game;
    public int languageCount = 0;
    public int itemHeight;
    /**
     * Language slot (0 to 4 for en, it, es, de, fr) for each visible row; slot plus one indexes
     * both the row's name in game.strings and the argument to loadLanguage.
     */
    public int[] languageIndices;
    public Bounds cursor;

    /**
     * Soft key caption for each language slot, drawn in the language of the highlighted row.
     */
    public String[] selectLabels = {
        "Select",
        "Seleziona",
        "Seleccionar",
        "Auswählen",
        "Sélectionner"
    };

    public LanguageSelectScreen() {
        settings.repeat = true;
        settings.repeatDelay = 30;

        game = (DialogRenderer)getState();
        itemHeight = game.textMeasurer.getFontHeight(1);

        languageIndices = new int[CMidlet.getInstance().locales.size()];
        cursor = new Bounds();

        languageCount = 0;
        game.lineCount = 0;

        for (int i = 0; i < CMidlet.getInstance().locales.size(); i++) {
            String lang = (String)CMidlet.getInstance().locales.elementAt(i);

            // Codes other than these five keep the array's default 0, yet still count as a row
            // below.
            if (lang.equals("en"))
                languageIndices[languageCount] = 0;
            else if (lang.equals("it"))
                languageIndices[languageCount] = 1;
            else if (lang.equals("es"))
                languageIndices[languageCount] = 2;
            else if (lang.equals("de"))
                languageIndices[languageCount] = 3;
            else if (lang.equals("fr"))
                languageIndices[languageCount] = 4;

            languageCount++;
        }

        // Table 2048 is the same one loadLanguage(1) reads, so row names come from it until a
        // choice is made.
        game.stringCount = game.textMeasurer.countStrings(2048);
        game.strings = new String[game.stringCount];
        game.textMeasurer.loadStrings(2048, game.strings);
    }

    /**
     * Takes a slot plus one, so 1 to 5; any other value still sets MainCanvas.language but leaves
     * game.strings unchanged.
     */
    public void loadLanguage(int language) {
        MainCanvas.language = language;

        // each language has its own string table
        switch (language) {
        case 1:
            game.stringCount = game.textMeasurer.countStrings(2048);
            game.strings = new String[game.stringCount];
            game.textMeasurer.loadStrings(2048, game.strings);
            break;

        case 2:
            game.stringCount = game.textMeasurer.countStrings(2051);
            game.strings = new String[game.stringCount];
            game.textMeasurer.loadStrings(2051, game.strings);
            break;

        case 3:
            game.stringCount = game.textMeasurer.countStrings(2052);
            game.strings = new String[game.stringCount];
            game.textMeasurer.loadStrings(2052, game.strings);
            break;

        case 4:
            game.stringCount = game.textMeasurer.countStrings(2050);
            game.strings = new String[game.stringCount];
            game.textMeasurer.loadStrings(2050, game.strings);
            break;

        case 5:
            game.stringCount = game.textMeasurer.countStrings(2049);
            game.strings = new String[game.stringCount];
            game.textMeasurer.loadStrings(2049, game.strings);
            break;
        }
    }

    public void keyPressed(int key) {
        switch (key) {
        case 8:
        case 21:
        case 27:
            // The table is loaded before goTo so the next screen draws with the chosen language,
            // and lineCount is then cleared for whoever reads it next.
            loadLanguage(languageIndices[game.lineCount] + 1);
            goTo(3, true);
            game.lineCount = 0;
            break;

        case 6:
        case 24:
            // Wraps around: with three rows, moving on from row 2 returns to row 0, and the branch
            // below moves back from row 0 to row 2.
            if (game.lineCount == languageCount - 1)
                game.lineCount = 0;
            else
                game.lineCount++;
            break;

        case 1:
        case 18:
            if (game.lineCount == 0)
                game.lineCount = languageCount - 1;
            else
                game.lineCount--;
            break;
        }
    }

    public void render() {
        game.canvas.fillScreen(0);

        cursor.width = DialogRenderer.screenWidth;
        // Rows sit 1.5 item heights apart with no gap after the last; for itemHeight 12 and three
        // rows that is 18 * 3 - 6 = 48, and the block is centred vertically.
        cursor.height = (itemHeight + (itemHeight >> 1)) * languageCount - (itemHeight >> 1);
        cursor.x = 0;
        cursor.y = (DialogRenderer.screenHeight - cursor.height) >> 1;

        int py = cursor.y;

        for (int i = 0; i < languageCount; i++) {
            game.textMeasurer.drawText(game.strings[languageIndices[i] + 1], 0, py, 1, 4, game.textMeasurer.layout, game.canvas);
            py += itemHeight + (itemHeight >> 1);
        }

        int sy = cursor.y + game.lineCount * (itemHeight + (itemHeight >> 1));

        // arrows on both sides of the selected entry
        int x = game.textMeasurer.measureWidth(game.strings[languageIndices[game.lineCount] + 1].toCharArray(), 1);
        // The left arrow must end 4 pixels plus 1 before the centred name, so its own width is
        // subtracted; the right arrow starts 4 pixels after the name.
        int sx = ((DialogRenderer.screenWidth - x) >> 1) - 4 - game.textMeasurer.measureWidth("\u00ad".toCharArray(), 1) - 1;

        game.textMeasurer.drawText("\u00ad", sx, sy, 1, 1, game.textMeasurer.layout, game.canvas);

        int bx = ((DialogRenderer.screenWidth + x) >> 1) + 4;
        game.textMeasurer.drawText("\u00ac", bx, sy, 1, 1, game.textMeasurer.layout, game.canvas);

        game.drawSoftKeyLabels(selectLabels[languageIndices[game.lineCount]], null, false, game.canvas);
    }

    public void onShow(boolean resumed) {
        // A resumed screen keeps its highlighted row.
        if (!resumed)
            game.lineCount = 0;

        // nothing to choose from, skip the screen
        if (languageCount < 2)
            goTo(3, true);
    }
}
