/*
 * Collects a name of up to 8 characters. Confirming with key 8 or 27 copies the text into the
 * canvas's digitBuffer and runs submitName against the save slots. That either stores the name and
 * leaves for slot 6, or switches to prompt mode (isInputting true), where mask is the index of the
 * message string that drawPrompt shows. In prompt mode, key 27 acts on that mask and key 4 or 29
 * returns to editing. mask −2 marks no prompt.
 */
package unnamed;

public class NameInputScreen extends Screen {
   public DialogRenderer gameCanvas;
   public TextInput textState;
   public boolean isInputting;

   public int mask;

   public static NameInputScreen instance;

   public NameInputScreen() {
      // The screen is kept when left, so its typed text survives. notifySwitch makes
      // SlotManager.update call onShow and onHide on switches.
      settings.destroyOnLeave = false;
      settings.notifySwitch = true;
      settings.repeat = true;
      settings.repeatDelay = 30;

      gameCanvas = (DialogRenderer) getState();

      textState = new TextInput();
      // The input box is centred, 20 pixels narrower than the screen and 20 high: on a 176-pixel
      // screen it is 156 wide at x 10.
      CursorState cursor = new CursorState();
      cursor.rect.width = DialogRenderer.screenWidth - 20;
      cursor.rect.x = (DialogRenderer.screenWidth - cursor.rect.width) / 2;
      cursor.rect.height = 20;
      cursor.rect.y = (DialogRenderer.screenHeight - cursor.rect.height) / 2;
      cursor.maxLength = 8;
      cursor.colour = 0xFFDE00;
      cursor.baseline = 0;
      cursor.flags = 0xFFDE00;

      textState.bind(cursor, gameCanvas);

      isInputting = false;
      mask = -2;

      instance = this;
   }

   public void onHide(boolean paused) {
      // A normal switch-away clears any pending prompt; a pause only stops sound and keeps the
      // prompt.
      if (!paused) {
         isInputting = false;
         mask = -2;
      } else {
         gameCanvas.sound.stop();
      }
   }

   public void onShow(boolean resumed) {
      // On a fresh show the prompt is cleared and the text buffer replaced. A resume keeps both.
      if (!resumed) {
         isInputting = false;
         mask = -2;

         char[] chars = new char[1];
         textState.setText(chars);
      }
   }

   public void keyPressed(int i) {
      if (!isInputting) {
         // Only keys the text input does not consume reach the switch.
         if (!textState.onKey(i)) {
            switch (i) {
               case 4:
               case 29:
                  // With text present, key 4 or 29 is forwarded to the text input as key 4. Only
                  // an empty field leaves, to slot 6 with scroll offset 9.
                  if (textState.strLength(textState.chars) > 0) {
                     textState.onKey(4);
                  } else {
                     gameCanvas.dirty = false;
                     gameCanvas.scrollOffset = 9;
                     gameCanvas.lineCount = 1;
                     goTo(6, true);
                     return;
                  }
                  return;
               case 8:
               case 27:
                  gameCanvas.digitBuffer = null;
                  gameCanvas.digitBuffer = new char[textState.getText().length()];
                  gameCanvas.digitBuffer = textState.getText().toCharArray();
                  // pageIndex stays −2 unless submitName adds a slot. If no prompt opened, the
                  // screen leaves immediately with scroll offset 12.
                  gameCanvas.pageIndex = -2;
                  submitName(gameCanvas.digitBuffer);
                  if (!isInputting) {
                     gameCanvas.dirty = false;
                     gameCanvas.scrollOffset = 12;
                     gameCanvas.lineCount = 0;
                     goTo(6, true);
                  }
                  return;
            }
         }
      } else {
         // In prompt mode only keys 4, 29 and 27 do anything; key 8, which confirms while editing,
         // is ignored here.
         switch (i) {
            case 4:
            case 29:
               isInputting = false;
               mask = -2;
               break;
            case 27:
               switch (mask) {
                  // Prompt 57: if all 5 slots are in use, it switches to prompt 59 instead of
                  // saving; otherwise it adds a slot for the buffered name and leaves.
                  case 57:
                     if (gameCanvas.saves.countUsed() == 5) {
                        isInputting = true;
                        mask = 59;
                        gameCanvas.textMeasurer.drawText(
                              gameCanvas.strings[mask], 0,
                              DialogRenderer.screenHeight / 2, 1, 4,
                              gameCanvas.textMeasurer.layout, gameCanvas.canvas);
                     } else {
                        gameCanvas.pageIndex =
                              gameCanvas.saves.addSlot(
                                 DialogRenderer.toText(gameCanvas.digitBuffer));
                        gameCanvas.scrollOffset = 12;
                        gameCanvas.lineCount = 0;
                        goTo(6, true);
                     }
                     break;
                  case 58:
                     // Prompt 58: the name already has a slot, so its index is looked up instead
                     // of adding a new one.
                     gameCanvas.pageIndex =
                           gameCanvas.saves.findSlot(
                              DialogRenderer.toText(gameCanvas.digitBuffer));
                     gameCanvas.scrollOffset = 12;
                     gameCanvas.lineCount = 0;
                     goTo(6, true);
                     break;
                  case 59:
                     // Prompt 59 leaves with scroll offset 10 and saves nothing.
                     gameCanvas.scrollOffset = 10;
                     gameCanvas.lineCount = 0;
                     goTo(6, true);
                     break;
               }
               break;
         }
      }
   }

   public void render() {
      gameCanvas.canvas.fillScreen(0);
      if (!isInputting) {
         int height = gameCanvas.textMeasurer.getFontHeight(1);
         gameCanvas.textMeasurer.drawText(
               gameCanvas.strings[55],
               0, DialogRenderer.screenHeight / 2 - height * 3, 1, 4,
               gameCanvas.textMeasurer.layout, gameCanvas.canvas);

         textState.paint(gameCanvas.canvas, 0x797979);
         // Soft keys 13/15 are offered once text exists, and −2/14 while the field is empty.
         if (textState.strLength(textState.chars) > 0) {
            gameCanvas.drawSoftKeys(13,
                  15, false, gameCanvas.canvas);
         } else {
            gameCanvas.drawSoftKeys(-2,
                  14, false, gameCanvas.canvas);
         }
      } else {
         drawPrompt();
      }
   }

   public void onResume() {
   }

   public void submitName(char[] name) {
      // Nothing changes when compareName against "" returns 0. An existing slot opens prompt 58. A
      // new, unranked name gets a slot if fewer than 5 are used, and otherwise opens prompt 59.
      if (SaveManager.compareName(name, "") != 0) {
         if (!gameCanvas.saves.hasSlot(
               DialogRenderer.toText(name))) {
            if (!gameCanvas.saves.isRanked(
                  DialogRenderer.toText(name))) {
               if (gameCanvas.saves.countUsed() == 5) {
                  isInputting = true;
                  mask = 59;
               } else {
                  isInputting = false;
                  mask = -2;
                  gameCanvas.pageIndex =
                        gameCanvas.saves.addSlot(
                           DialogRenderer.toText(name));
               }
            }
         } else {
            isInputting = true;
            mask = 58;
         }

         // Runs whenever no prompt was chosen, including after a slot was just added, so a ranked
         // name ends in prompt 57.
         if (!isInputting) {
            if (gameCanvas.saves.isRanked(
                  DialogRenderer.toText(name))) {
               isInputting = true;
               mask = 57;
            }
         }
      }
   }

   public void drawPrompt() {
      // mask indexes the strings table directly, so this is only valid while a prompt (57, 58 or
      // 59) is set; render calls it only in prompt mode.
      gameCanvas.textMeasurer.drawText(
            gameCanvas.strings[mask], 0,
            DialogRenderer.screenHeight / 2, 0, 4,
            gameCanvas.textMeasurer.layout, gameCanvas.canvas);
      gameCanvas.drawSoftKeys(11,
            12, false, gameCanvas.canvas);
   }
}
