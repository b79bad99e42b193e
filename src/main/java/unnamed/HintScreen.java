/*
 * Runs a hint screen. It draws a centred crop of a background image, a footer image pinned to the
 * bottom edge, and a blinking label from string 54 just above the footer. onShow loads both images
 * and starts sound only on a fresh show, and onHide destroys them, so render depends on onShow
 * having run. Key 8 or 21 switches to slot 6.
 */
package unnamed;

public class HintScreen extends Screen {
   public DialogRenderer gameCanvas;

   public PngImage backgroundImage;
   public PngImage footerImage;

   public float animTime;

   public static HintScreen instance;

   public HintScreen() {
      // The screen is destroyed when left. It re-renders every 30 ms, because SlotManager rearms
      // its timer with repeatDelay in milliseconds.
      settings.destroyOnLeave = true;
      settings.repeat = true;
      settings.repeatDelay = 30;

      gameCanvas = (DialogRenderer) getState();
      instance = this;
   }

   public void render() {

      gameCanvas.cursor.tick();
      // Half the excess size centres the crop: a 240-pixel-wide background on a 176-pixel screen
      // starts at x 32.
      int offX = (backgroundImage.getWidth() - DialogRenderer.screenWidth) >> 1;
      int offY = (backgroundImage.getHeight() - DialogRenderer.screenHeight) >> 1;
      gameCanvas.canvas.drawImage(backgroundImage,
            0, 0, offX, offY,
            DialogRenderer.screenWidth, DialogRenderer.screenHeight, 0, 0);

      gameCanvas.canvas.drawImage(footerImage,
            0, DialogRenderer.screenHeight - footerImage.getHeight(),
            0, 0, footerImage.getWidth(), footerImage.getHeight(), 0, 1);

      // Blink the label: shown while the timer is between 1 and 2.
      animTime += gameCanvas.cursor.getDelta();
      if (animTime >= 1 && animTime <= 2) {
         int labelW = gameCanvas.textMeasurer.measureWidth(
               gameCanvas.strings[54].toCharArray(), 0);
         int boxH = gameCanvas.textMeasurer.getFontHeight(0) + 1;
         int boxY = DialogRenderer.screenHeight
               - footerImage.getHeight() - boxH;
         // The filled strip extends one pixel past each side of the label and is inset 2 pixels
         // vertically within the line height, forming a backing box for the text.
         gameCanvas.canvas.fillRect(
               ((DialogRenderer.screenWidth - labelW) >> 1) - 1,
               boxY + 2, labelW + 2, boxH - 4, 0, true);
         gameCanvas.textMeasurer.drawText(
               gameCanvas.strings[54], 0,
               DialogRenderer.screenHeight - footerImage.getHeight() - boxH,
               0, 4, gameCanvas.textMeasurer.layout, gameCanvas.canvas);
      } else if (animTime > 2) {
         // The timer only wraps once it passes 2, so the label is hidden from 0 to 1, shown from 1
         // to 2, and then the cycle restarts.
         animTime = 0;
      }
   }

   public void onShow(boolean resumed) {
      if (backgroundImage == null) {
         backgroundImage = new PngImage();
         backgroundImage.open(4099, null);
      }

      if (footerImage == null) {
         footerImage = new PngImage();
         footerImage.open(4096, null);
      }

      if (!resumed) {
         gameCanvas.sound.prepareChannel(0);
         gameCanvas.sound.play(0);
      }

      gameCanvas.cursor.reset();
   }

   public void keyPressed(int i) {
      switch (i) {
         case 8:
         case 21:
            goTo(6, true);
            break;
      }
   }

   public void onHide(boolean paused) {
      if (paused) {
         gameCanvas.sound.stop();
      }

      // onHide destroys both images even when merely paused. onShow reloads them because it finds
      // the fields null.
      backgroundImage.destroy();
      backgroundImage = null;
      footerImage.destroy();
      footerImage = null;
   }

   public void onResume() {
   }
}
