/*
 * Runs the front-end menu as a set of numbered pages: a main menu, score tables, a save-slot list,
 * text pages, an about page, and exit and more-games prompts, all drawn into layout rectangles on
 * the shared DialogRenderer. showScreen picks a page id. setupItems then fills the seven shared
 * item slots and that page's Progress record with labels, links, title, subtitle, soft keys and
 * the select and back targets, and layoutItems stacks the items vertically. keyPressed moves the
 * selection and sends select and back keys to handleSelect and handleBack, which call showScreen
 * again, so navigation is a graph of page ids in which -2 means none. onShow loads images and
 * computes the layout before the first showScreen, and render advances the transition each frame
 * before paint draws.
 */
package unnamed;

import Main.CMidlet;

/**
 * Page ids 0 to 14 index menuPages; id 13 has no layout of its own in showScreen.
 */
public class GameMenu extends Screen {
    
    /**
     * Renderer taken from getState; it supplies the canvas, fonts, string table, save data, sound
     * and the layout rectangles that every method here draws into.
     */
    public DialogRenderer game;
    
    /**
     * Loaded once in onShow and drawn centred with its bottom edge on rightArea.y.
     */
    public PngImage headerImage;
    
    /**
     * Loaded once in onShow; frames 4 and 40 set the layout margins, and the sprite also feeds
     * drawPanel and the transition animator.
     */
    public AnimatedSprite tiles;
    
    public int frameCount = 0;

    /**
     * While set, render moves to page 9 once the transition's elapsed time reaches
     * GameConstants.speedFast; showScreen clears it.
     */
    public boolean exitPending;
    
    /**
     * Page id indexing menuPages. -2 means no page is shown: paint then draws only the panel, and
     * the next showScreen treats itself as the first.
     */
    public int currentScreen;
    
    /**
     * Page shown before the current one; pages 10 and 12 choose their title and targets from it,
     * and page 10 uses it as a back target.
     */
    public int lastScreen;
    
    /**
     * Seven slots reused by every page; setupItems resets all of them before filling the first
     * listLength, so no page can list more than seven entries.
     */
    public Combo[] menuItems;
    
    /**
     * One record per page id, so the selection survives leaving and returning unless showScreen is
     * asked to highlight the first item.
     */
    public Progress[] menuPages;
    
    /**
     * While this animator is opening or closing, paint draws only the panel and keyPressed ignores
     * select and back.
     */
    public TransitionAnimator cursor;	
    
    /**
     * Copied from contentArea on every showScreen; used for page 5's text and for subtitles when
     * useClipBox is 0.
     */
    public LayoutConfig clipRect;
    
    /**
     * Alignment for subtitles drawn in clipRect; showScreen resets it to 1 and some pages override
     * it.
     */
    public int textAlign;
    
    public static GameMenu instance;
    
    /**
     * String index of the more-games label, used as a main-menu item and as page 14's title; paint
     * blinks any item carrying this label.
     */
    public static int moreGamesItem;
    
    /**
     * 1 draws the subtitle in a box covering all of rightArea at alignment 12 instead of in
     * clipRect.
     */
    public int useClipBox;
    
    /**
     * Main-menu index of the sound toggle (label 231); selecting that index toggles mute instead
     * of navigating.
     */
    public int lastItemIndex = 2;
    
    /**
     * Accumulates frame deltas while the more-games item is painted; it drives that item's blink.
     */
    public float blinkTimer;

    public StringBuffer nameBuffer = new StringBuffer("");

    // letters reachable from each numeric key
    public char[][] keypadLetters = {{'A', 'B', 'C'}, {'D', 'E', 'F'}, {'G', 'H', 'I'}, {'J', 'K', 'L'}, {'M', 'N', 'O'},
            {'P', 'Q', 'R', 'S'}, {'T', 'U', 'V'}, {'W', 'X', 'Y', 'Z'}};

    public boolean nameEntryActive = false;

    public int nameEntryIndex = 0;

    /**
     * Sets key repeat, keeps the screen alive after it is left, allocates the fixed item and page
     * pools, picks the more-games label and the sound-toggle position from midlet settings, and
     * registers itself as the static instance.
     */
    public GameMenu () {
        settings.repeatDelay = 30;
        settings.repeat = true;
        settings.destroyOnLeave = false;
        settings.notifySwitch = true;
        game = ((DialogRenderer) getState());
        
        // Seven slots cap the list length; fifteen records cover page ids 0 to 14.
        menuItems = new Combo[7];
        for (int i = 0; i < 7; i++) {
            menuItems[i] = new Combo();
        }
        
        menuPages = new Progress[15];
        for (int i = 0; i < 15; i++) {
            menuPages[i] = new Progress();
        }
        
        // Only the two exact spellings of the plain more-games text select 236; the other checked
        // spellings and any unrecognised value select 235.
        if (CMidlet.moreGamesString.equals("MORE ACME GAMES") || CMidlet.moreGamesString.equals("More Acme Games")) {
            moreGamesItem = 235;
        } else if (CMidlet.moreGamesString.equals("MORE GAMES") || CMidlet.moreGamesString.equals("More Games")) {
            moreGamesItem = 236;
        } else {
            moreGamesItem = 235;
        }

	// With upsell the main menu is {27, moreGamesItem, 46, 231, ...}, so 231 sits at index 3;
	// without it, the more-games entry is dropped and 231 moves to index 2.
	if (CMidlet.upsellEnabled) {
            lastItemIndex = 3;
        } else {
            lastItemIndex = 2;
        }
        
        exitPending = false;
        
        // onShow restores lineCount as the selection, so zero here starts the first visit on the
        // first item.
        game.lineCount = 0;
        
        cursor = new TransitionAnimator(game);
        
        clipRect = new LayoutConfig();
        
        textAlign = 1;
        useClipBox = 0;
        
        instance = this;
        blinkTimer = 0;
    }
    
    /**
     * Switches to pageID, records the previous page, rebuilds that page's items and targets, and
     * lays them out. -2 forces the main menu with its first item highlighted.
     */
    public void showScreen(int pageID, boolean highlightFirstItem) {
        textAlign = 1;
        useClipBox = 0;
        
        // The transition bar covers the whole screen, and clipRect is reset to contentArea because
        // paint may draw subtitles into it.
        cursor.barWidth = DialogRenderer.screenWidth;
        cursor.barHeight = DialogRenderer.screenHeight;
        
        clipRect.offsetX = game.contentArea.x;
        clipRect.offsetY = game.contentArea.y;
        clipRect.width = game.contentArea.width;
        clipRect.height = game.contentArea.height;
        
        // Set these pages back to the main menu.
        if (pageID == -2) {
            this.lastScreen = 0;
            pageID = 0;
            currentScreen = 0;
            highlightFirstItem = true;
        }
        
        // On the first show after reset both fields become pageID, so the assignments below leave
        // lastScreen equal to pageID; page 10 reads this as being entered from itself.
        if (currentScreen == -2) {
            this.lastScreen = pageID;
            currentScreen = pageID;
        }
        
        // currentScreen must be updated before setupItems, which writes into
        // menuPages[currentScreen].
        this.lastScreen = currentScreen;
        currentScreen = pageID;
        exitPending = false;
        
        // Resets the page's Progress record; without this the selection remembered from the last
        // visit is kept.
        if (highlightFirstItem) {
            menuPages[pageID].reset();
        }
        
        switch (pageID) {
            // MAIN MENU
            case 0:
                game.sound.play(0);
                int[] menuItemList = {27, moreGamesItem, 46, 231, 31, 45, 32};
                
                // Links run parallel to the labels; the sound toggle's link is -2 because
                // keyPressed handles it directly.
                int[] pageLink = {9, 14, 1, -2, 6, 7, 8};
                if (!CMidlet.upsellEnabled) {
                    int[] newMenuItemList = {27, 46, 231, 31, 45, 32};
                    
                    int[] newPageLink = {9, 1, -2, 6, 7, 8};
                    menuItemList = newMenuItemList;
                    pageLink = newPageLink;
                }
                int menuSize = menuItemList.length;
                // No title, subtitle or select target; back leads to the exit prompt on page 8.
                // With no title, layoutItems centres the items in rightArea.
                setupItems(menuItemList, pageLink, 
                        -2, -2, menuSize, -2, 8, 
                        8, 21);
                layoutItems(menuSize);
                break;
                
            case 1:
                game.sound.stop();
                int[] menuItemList2 = {41, 42, 43, 28};
                
                // The first three entries open score pages 2 to 4 and the fourth opens the
                // save-slot list; back returns to the main menu.
                int[] pageLink2 = {2, 3, 4, 10};
                
                int menuSize2 = menuItemList2.length;
                setupItems(menuItemList2, pageLink2, 46,
                        -2, menuSize2, -2, 0,
                        8, 19);
                layoutItems(menuSize2);
                break;
                
            // HIGH SCORE TABLES
            case 2:
            case 3:
            case 4:
                game.sound.stop();
                // Page id minus 2 picks the table, so page 3 reads ranks[1]. An empty table shows
                // only boxed subtitle 56, with back leading to page 1.
                int field = game.saves.ranks[pageID - 2].countEntries();
                if (field <= 0) {
                    setupItems(null, null, 
                            169, 56, 0,
                            -2, 1, -2, 19);
                    textAlign = 4;
                    useClipBox = 1;
                    break;
                }
                
                // Five zero labels, not -2, so paint's loop runs once per entry and calls
                // drawScores. Links and selectPage are -2, so select does nothing. countEntries
                // must not exceed five.
                int[] menuItemList3 = new int[5];
                int[] pageLink3 = {-2, -2, -2, -2, -2};
                int menuSize3 = game.saves.ranks[pageID - 2].countEntries();
                setupItems(menuItemList3, pageLink3, 169, -2, menuSize3,
                        -2, 1, -2, 19);
                layoutItems(menuSize3);
                break;
                
            case 5:
                game.sound.stop();
                game.textMeasurer.reset();
                game.buildPageText();
                // paint draws game.pageText and game.markerText on this page; back returns to page
                // 10.
                setupItems(null, null, 
                        28, -2, 0,
                        -2, 10, -2, 19);
                break;
                
            case 6:
                game.sound.stop();
                game.textMeasurer.reset();
                // Text page with subtitle 78 drawn in clipRect; back returns to the main menu.
                setupItems(null, null, 
                        31, 78, 0,
                        -2, 0, -2, 19);
                textAlign = 1;
                break;
                
            // ABOUT
            case 7:
                game.sound.stop();
                game.textMeasurer.reset();
                // paint prefixes subtitle 80 with the app name and version on this page.
                setupItems(null, null, 
                        45, 80, 0,
                        -2, 0, -2, 19);
                textAlign = 4;
                break;
                
            // EXIT
            case 8:
                game.sound.stop();
                // Exit prompt: boxed subtitle 52, back to the main menu, and handleSelect's case 8
                // decides whether to call destroyApp.
                setupItems(null, null, 
                        -2, 52, 0,
                        0, 0, 11, 12);
                textAlign = 12;
                useClipBox = 1;
                break;

            case 9:
                game.sound.stop();
                game.textMeasurer.reset();
                int[] menuItemList4 = {37, 38};

                int[] pageLink4 = {10, 11};

                int menuSize4 = menuItemList4.length;
                // Entries open pages 10 and 11; back returns to the main menu.
                setupItems(menuItemList4, pageLink4, 47,
                        -2, menuSize4, -2, 0,
                        8, 19);
                layoutItems(menuSize4);
                break;
                
            // PROFILE LIST
            case 10:
                // With no used save slot, boxed message 56 is shown and back returns to whichever
                // page opened the list.
                if (game.saves.countUsed() <= 0) {
                    setupItems(null, null, 
                            39,
                            56, 0,
                            -2, lastScreen,
                            -2, 19);
                    useClipBox = 1;
                    break;
                }
                
                int menuItemList9[] = new int[5];
                int pageLink9[] = {-2, -2, -2, -2, -2};
                int menuSize9 = game.saves.countUsed();
                
                // Worked targets: from 12, select 12 and back 9; from 5, select 5 and back 1; from
                // 10, select 12 with no back and no right soft key; otherwise select 12, or 5 when
                // coming from page 1, and back to lastScreen.
                int backPage = 12;
                if (this.lastScreen == 1) {
                    backPage = 5;
                }
                if(this.lastScreen == 12) {
                    setupItems(menuItemList9, pageLink9, 
                        40, -2, menuSize9,
                        backPage, 9, 8, 
                               19);
                }
                else if(this.lastScreen == 5) {
                    setupItems(menuItemList9, pageLink9, 
                        39, -2, menuSize9,
                        5, 1, 8, 
                               19);
                }
                else if(this.lastScreen == 10) {
                    setupItems(menuItemList9, pageLink9, 
                        39, -2, menuSize9,
                        12, -2, 8, 
                               -2);
                }
                else {
                    setupItems(menuItemList9, pageLink9, 
                        39, -2, menuSize9,
                        backPage, this.lastScreen, 8, 
                               19);
                }
                // Always lays out five rows, one per slot position, whatever the used count.
                layoutItems(5);
                break;
                
            case 11:
                game.sound.stop();
                goTo(10, true);
                break;
                
            case 12:
                game.sound.stop();
                // Entries have no links; handleSelect stores the chosen index in game.selectedItem
                // and moves to page 9. Back returns to 10 when entered from the list, otherwise to
                // 9.
                int[] menuItemList7 = {41, 42, 43};
                
                int[] pageLink7 = {-2, -2, -2
                };
                
                int menuSize7 = menuItemList7.length;
                if (this.lastScreen == 10) {
                    setupItems(menuItemList7, pageLink7, 40,
                            -2, menuSize7, -2, 10, 8,
                            19);
                } else {
                    setupItems(menuItemList7, pageLink7, 40,
                            -2, menuSize7, -2, 
                            9, 8,
                            19);
                }
                layoutItems(menuSize7);
                break;
                
            // MORE GAMES
            case 14:
                game.sound.stop();
                // More-games prompt: the label as title, boxed subtitle 237, and the same soft
                // keys as the exit prompt.
                setupItems(null, null, 
                        moreGamesItem, 237, 0,
                        -2, 0, 11, 12);
                textAlign = 12;
                useClipBox = 1;
                break;
        }
    }
    
    /**
     * Stacks itemCount rows of font-1 height with half-height gaps, centred vertically. Example:
     * height 16, gap 8, three items gives a block of 64; in an area 200 high the first row is 68
     * below its top, and the rows follow at +92 and +116.
     */
    public void layoutItems(int itemCount) {
        int itemHeight = game.textMeasurer.getFontHeight(1);
        int spaceBetweenItems = itemHeight >> 1;
        int y;
        
        // center the item block vertically in the chosen area
        if (menuPages[currentScreen].title == -2) {
             y = game.rightArea.y + (game.rightArea.height
                - (itemCount * itemHeight + (itemCount - 1) * spaceBetweenItems)
                >> 1);
        } else {
            y = game.contentArea.y + (game.contentArea.height
                - (itemCount * itemHeight + (itemCount - 1) * spaceBetweenItems)
                >> 1);
        }
        for (int i = 0; i < itemCount; i++) {
            menuItems[i].x = 0;
            menuItems[i].y = y;
            y += itemHeight + spaceBetweenItems;
        }
    }
    
    /**
     * Writes one page's state into menuPages[currentScreen] and copies the first listLength labels
     * and links into the shared slots; items and links must hold at least listLength entries, and
     * listLength at most seven.
     */
    public void setupItems(int[] items, int[] links, int title, int subtitle, 
            int listLength, int selectPage, int backPage, int leftSoftKey, int rightSoftKey) {
        
        for (int i = 0; i < 7; i++) {
            menuItems[i].reset();
        }
        menuPages[currentScreen].title = title;
        menuPages[currentScreen].subtitle = subtitle;
        menuPages[currentScreen].leftSoftKey = leftSoftKey;
        menuPages[currentScreen].rightSoftKey = rightSoftKey;
        // Out-of-range selections snap to 0; with listLength 0 the selection is always 0.
        if (menuPages[currentScreen].selectedItem < 0 || menuPages[currentScreen].selectedItem >= listLength) {
            menuPages[currentScreen].selectedItem = 0;
        }
        if (items != null) {
            for (int i = 0; i < listLength; i++) {
                menuItems[i].label = items[i];
                if (links != null) {
                    menuItems[i].link = links[i];
                }
            }
        }
        
        menuPages[currentScreen].itemCount = listLength;
        menuPages[currentScreen].selectPage = selectPage;
        menuPages[currentScreen].backPage = backPage;
    }
    
    /**
     * Clears both page ids to -2 so paint stops drawing menu content and the next showScreen takes
     * its first-show branch.
     */
    public void reset() {
        lastScreen = -2;
        currentScreen = -2;
        for (int i = 0; i < 7; i++) {
            menuItems[i].reset();
        }
        for (int i = 0; i < 15; i++) {
            menuPages[i].reset();
        }
    }
    
    /**
     * Keys 1/18 move up, 6/24 move down, 4/29 go back, and 8/21/27 select.
     */
    public void keyPressed(int keyID) {

        switch (keyID) {
            case 1:
            case 18:
                // Up wraps from the first entry to the last only when there are at least two
                // entries; the text scroll position moves as well.
                if (menuPages[currentScreen].selectedItem > 0) {
                    menuPages[currentScreen].selectedItem--;
                } else if (menuPages[currentScreen].itemCount > 1) {
                    menuPages[currentScreen].selectedItem = menuPages[currentScreen].itemCount - 1;
                }
                game.textMeasurer.scrollUp();
                break;
                
            case 6:
            case 24:
                // Down wraps to 0 past the last entry; with no entries, 0 < -1 fails and the
                // selection stays 0.
                if (menuPages[currentScreen].selectedItem < menuPages[currentScreen].itemCount - 1) {
                    menuPages[currentScreen].selectedItem++;
                } else {
                    menuPages[currentScreen].selectedItem = 0;
                }
                game.textMeasurer.scrollDown();
                break;
                
            case 4:
            case 29:
                // Backing out of pages 8, 13 or 14 starts sound 0, backing out of the main menu
                // stops sound, and other pages leave it unchanged.
                if (currentScreen == 8) {
                    game.sound.play(0);
                } else if (currentScreen != 14 && currentScreen != 13) {
                    if (currentScreen == 0) {
                        game.sound.stop();
                    }
                } else {
                    game.sound.play(0);
                }
                
                if (!cursor.opening && !cursor.closing) {
                    handleBack(keyID);
                }
                break;
                
            case 8:
            case 21:
            case 27:
                if (!cursor.opening && !cursor.closing) {
                    // The sound toggle has no link, so it is handled here: mute flips and sound 0
                    // plays, so the new state is heard at once.
                    if (currentScreen == 0 && menuPages[currentScreen].selectedItem == lastItemIndex) {
			            SoundManager.toggleMute();
                        game.sound.play(0);
                    } else {
                        handleSelect(keyID);
                    }
                }
                break;
        }
    }
    
    /**
     * Ticks the frame clock, advances the transition by its delta, handles a pending exit to page
     * 9, then paints.
     */
    public void render() {
        
        game.cursor.tick();
        
        cursor.update(tiles, game.cursor.getDelta());
        
	if (exitPending) {
            if (cursor.elapsed >= GameConstants.speedFast) {
                goTo(9, true);
            }
        }
        paint();
    }
    
    /**
     * Loads the sprite and header on first use. On a fresh show it builds the layout rectangles
     * and restores the page and selection saved in game.scrollOffset and game.lineCount.
     */
    public void onShow(boolean resumed) {
        if (tiles == null) {
            tiles = new AnimatedSprite();
            tiles.load(5123, 5126);
        }
        if (headerImage == null) {
            headerImage = new PngImage();
            headerImage.open(3075, null);
        }
        if (resumed == false) {
            int fontHeight = game.textMeasurer.getFontHeight(0);
            // Example: screen height 320 and font height 16 give (320 - 16 - 193) >> 1 = 55, plus
            // 44 = 99, so leftArea is 149 pixels tall from y 99.
            int offsetY = (DialogRenderer.screenHeight - fontHeight - 193 >> 1) + 44;
            game.leftArea.setBounds(0, offsetY, DialogRenderer.screenWidth, 149);   
            // Shift binds looser than plus, so the width is screenWidth - 4 * (leftArea.x + frame
            // 40 width); with leftArea.x at 0 this leaves a 2-frame margin on each side.
            game.titleArea.setBounds(game.leftArea.x + (tiles.frames[40].width << 1), game.leftArea.y + tiles.frames[4].height, DialogRenderer.screenWidth - (game.leftArea.x + tiles.frames[40].width << 2), game.leftArea.height - (tiles.frames[4].height << 1));
            // rightArea starts below the part of the header image that reaches into titleArea.
            int logoHeight = (headerImage.getHeight() - 44) - tiles.frames[4].height;
            game.rightArea.setBounds(game.titleArea.x, (game.titleArea.y + logoHeight), game.titleArea.width, game.titleArea.height - logoHeight);
            int margin = game.textMeasurer.getFontHeight(1);
            // contentArea sits two font-1 lines below rightArea's top, leaving room for the title,
            // and is three lines shorter.
            game.contentArea.setBounds(game.rightArea.x, game.rightArea.y + (margin << 1), game.rightArea.width, game.rightArea.height - margin * 3);
            
            showScreen(game.scrollOffset, false);
            menuPages[game.scrollOffset].selectedItem = game.lineCount;
            cursor.start(true);
        }
        game.cursor.reset();
    }
    
    public void onResume() {
    }
    
    /**
     * A real leave, not a pause, clears page state; sound stops in both cases.
     */
    public void onHide(boolean paused) {
        if (paused == false) {
            reset();
        }
	game.sound.stop();
    }
    
    /**
     * Clears the screen and draws the panel, then the items, selection markers, page text, title,
     * subtitle, header and soft keys. It draws only the panel while no page is shown or a
     * transition runs.
     */
    public void paint() {
        
        game.canvas.fillScreen(0);
        game.drawPanel(this.tiles, cursor.clip);	
        
        if (currentScreen == -2 || cursor.opening || cursor.closing) {
            return;
        }
        
        // The loop ends at itemCount or at the first slot whose label is -2, whichever comes
        // first.
        for (int i = 0; i < menuPages[currentScreen].itemCount && menuItems[i].label != -2; i++) {
            
            int anchor = 4;
            
            // Score pages get no markers; elsewhere the selected row is measured using the same
            // text that is drawn below.
            if (currentScreen != 2
                    && currentScreen != 3
                    && currentScreen != 4
                    && menuPages[currentScreen].selectedItem == i
                    && menuItems[i].label != -2) {
                int itemWidth;
                
                if (currentScreen == 10) {
                    itemWidth = game.textMeasurer.measureWidth(game.saves.slots[i].name.toCharArray(), 1);
                } else {
                    itemWidth = game.textMeasurer.measureWidth(game.strings[menuItems[i].label].toCharArray(), 1);
                }
                // The sound toggle shows string 231 when the volume is 0 and 230 otherwise, so its
                // width is taken from the one actually shown.
                if (menuItems[i].label == 231) {
                    itemWidth = game.textMeasurer.measureWidth(game.strings[231].toCharArray(), 1);
		            if(SoundManager.volume > 0) {
                        itemWidth = game.textMeasurer.measureWidth(game.strings[230].toCharArray(), 1);
                    }
                }
                int spacer = 4;
                
                // DRAW LEFT CURSOR
                int x = (DialogRenderer.screenWidth - itemWidth >> 1) - spacer
                        - game.textMeasurer.measureWidth("\u00AD".toCharArray(), 1) - 1;
                int y = menuItems[i].y;
                game.textMeasurer.drawText("\u00AD", x, y, 1, 1, game.textMeasurer.layout, game.canvas);
                
                // DRAW RIGHT CURSOR
                x = (DialogRenderer.screenWidth + itemWidth >> 1) + spacer;
                y = menuItems[i].y;
                game.textMeasurer.drawText("\u00AC", x, y, 1, 1, game.textMeasurer.layout, game.canvas);

            }
           
            if (currentScreen == 10) {
                game.textMeasurer.drawText(game.saves.slots[i].name, menuItems[i].x,
                    menuItems[i].y, 1, anchor,
                    game.textMeasurer.layout, game.canvas);
            } else if (currentScreen == 2
                || currentScreen == 3
                || currentScreen == 4) {
                drawScores(game.saves.getRank(currentScreen - 2));
            } else if (menuItems[i].label == 231) {
                if (SoundManager.volume == 0) {
                    game.textMeasurer.drawText(game.strings[231], menuItems[i].x,
                        menuItems[i].y, 1, anchor,
                        game.textMeasurer.layout, game.canvas);
                } else {
                    game.textMeasurer.drawText(game.strings[230], menuItems[i].x,
                        menuItems[i].y, 1, anchor,
                        game.textMeasurer.layout, game.canvas);
                }
            } else if (menuItems[i].label == moreGamesItem) {
                // blink the more-games entry
                blinkTimer = blinkTimer + game.cursor.getDelta();
                // The label shows only while the timer lies between 0.5 and 1.0; above 1.0 it
                // restarts at 0, so the label is hidden for the first half of each cycle.
                if ((blinkTimer >= 0.5f) && (blinkTimer <= 1.0f)) {
                game.textMeasurer.drawText(game.strings[menuItems[i].label], menuItems[i].x,
                        menuItems[i].y, 1, anchor,
                        game.textMeasurer.layout, game.canvas);
                } else if (blinkTimer > 1.0f) {
                    blinkTimer = 0.0f;
                }
            } else {
                // DRAW FONT
                game.textMeasurer.drawText(game.strings[menuItems[i].label], menuItems[i].x,
                        menuItems[i].y, 1, anchor,
                        game.textMeasurer.layout, game.canvas);
            }
       

        }
        if (currentScreen == 5) {
            clipRect.thickness = 0;
	    	// Page text uses alignment 1 and marker text alignment 2, both inside the content box.
	    	game.textMeasurer.drawText(game.pageText, 0, 0, 0, 1, clipRect, game.canvas);
            game.textMeasurer.drawText(game.markerText, 0, 0, 0, 2, clipRect, game.canvas);
        }
        if (menuPages[currentScreen].title != -2) {
            game.textMeasurer.drawText(game.strings[menuPages[currentScreen].title], 0, game.rightArea.y, 1, 4, game.textMeasurer.layout, game.canvas);
        }
        
        if (menuPages[currentScreen].subtitle != -2) {
            clipRect.thickness = 0;
            // Boxed subtitles get a fresh box covering all of rightArea, so the message is centred
            // below the title rather than in contentArea.
            if (useClipBox == 1) {
                LayoutConfig clipRect9 = new LayoutConfig();
                
                clipRect9.offsetX = game.rightArea.x;
                clipRect9.offsetY = game.rightArea.y;
                clipRect9.width = game.rightArea.width;
                clipRect9.height = game.rightArea.height;
                game.textMeasurer.drawText(game.strings[menuPages[currentScreen].subtitle], 0, 0, 
                        1, 12, clipRect9, game.canvas);
                clipRect9 = null;
            } else {
                String drawText = game.strings[menuPages[currentScreen].subtitle];
                if (currentScreen == 7) {
                    StringBuffer appText = new StringBuffer(String.valueOf(CMidlet.getInstance().appName));
                    appText.append("\nVersion ").append(CMidlet.getInstance().appVersion).append("\n\n");
                    appText.append(drawText);
                    drawText = appText.toString();
                }
		    game.textMeasurer.drawText(drawText, 0, 0, 0, textAlign, clipRect, game.canvas);
            }
        }
        
        // Centred horizontally, with its bottom edge on rightArea's top.
        game.canvas.drawImage(headerImage, (DialogRenderer.screenWidth - headerImage.getWidth() >> 1), 
	    game.rightArea.y - headerImage.getHeight(), 0, 0, headerImage.getWidth(), headerImage.getHeight(), 0, 1);
        
        game.drawSoftKeys(menuPages[currentScreen].leftSoftKey, menuPages[currentScreen].rightSoftKey, false, game.canvas);
    }
    
    /**
     * Acts on select for the pages that need special handling; other pages follow the selected
     * item's link, or else the page's selectPage.
     */
    public void handleSelect(int keyID) {
        switch (currentScreen) {
            // EXIT
            case 8:
                try {
                    // Only key 27 exits here; keys 8 and 21 leave the prompt open.
                    if (keyID != 8 && keyID != 21) {
                        CMidlet.getInstance().destroyApp(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
                
            case 10:
                game.pageIndex = menuPages[currentScreen].selectedItem;
                // The chosen index goes to game.pageIndex first, so the rest of the game sees it
                // even when selectPage is -2 and nothing else happens.
                if (menuPages[currentScreen].selectPage != -2) {
                    // When the list was entered from itself, the chosen slot is reset and a new
                    // slot named from the digits in game.digitBuffer is added, and pageIndex
                    // becomes that new slot.
                    if (lastScreen == 10) {
                        String levelIndex = new String();
                        for (int i = 0; i < game.digitBuffer.length; i++) {
                            levelIndex += game.digitBuffer[i];
                        }
                        game.saves.slots[game.pageIndex].reset();
                        game.pageIndex = game.saves.addSlot(levelIndex);
                        levelIndex = null;
                    }
                    showScreen(menuPages[currentScreen].selectPage, true);
                }
                break;
                
            case 12:
                game.selectedItem = menuPages[currentScreen].selectedItem + 0;
                goTo(9, true);
                break;
                
            case 13:
                showScreen(14, false);
                break;
                
            // MORE GAMES
            case 14:
                // Key 21 does nothing. Other select keys open the request on its own thread, so
                // the key handler returns without waiting, then go back to the main menu.
                if (keyID == 21) {
                    break;
                }
                Thread learnMore = new Thread(new Runnable() {
                        public void run() {
                            try {
                                CMidlet.getInstance().platformRequest(CMidlet.upsellUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                learnMore.start();
                showScreen(0, false);
                break;
                
            default:
                // An item link takes priority over the page-wide selectPage, and it also resets
                // the target page's selection.
                if (menuItems[menuPages[currentScreen].selectedItem].link != -2) {
                    showScreen(menuItems[menuPages[currentScreen].selectedItem].link, true);
                } else if (menuPages[currentScreen].selectPage != -2) {
                    showScreen(menuPages[currentScreen].selectPage, true);
                }
                break;
        }
    }
    
    /**
     * Goes back without resetting the target page's selection and always resets the text scroll
     * position.
     */
    public void handleBack(int keyID) {
        if (menuPages[currentScreen].backPage != -2) {
            showScreen(menuPages[currentScreen].backPage, false);
        }
        game.textMeasurer.reset();
    }

    /**
     * Draws the non-empty entries of a five-entry table one per row, from two font lines below
     * rightArea's top and 1.5 lines apart; empty names are skipped, so the rows close up.
     */
    public void drawScores(HighScores uiHighScores) {
        int dy = game.textMeasurer.getFontHeight(1);
        int offsetY = dy >> 1;
		// The colon column sits ten "W" widths from the left edge, minus 20.
		int offsetX = 10 * game.textMeasurer.measureWidth("W".toCharArray(), 1);
        int x = game.rightArea.x;
        int y = game.rightArea.y + (dy << 1);
         
        for (int i = 0; i < 5; i ++) {
            if (uiHighScores.entries[i].name.compareTo("") != 0) {
                game.textMeasurer.drawText(uiHighScores.entries[i].name, x, y, 1, 1, game.textMeasurer.layout, game.canvas);  
                game.textMeasurer.drawText(":", x + offsetX - 20, y, 1, 1, game.textMeasurer.layout, game.canvas);
                game.textMeasurer.drawText((new StringBuffer()).append(uiHighScores.entries[i].score).toString(), -x, y, 1, 2, game.textMeasurer.layout, game.canvas);
                y += dy + offsetY;
            }
        }
    }
}
