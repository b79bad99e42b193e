/*
 * Shows up to two centred splash images on a black screen, advancing one frame per timed render at
 * 100 ms. When the logo is enabled, stage 0 shows image 4097 for 20 frames; stage 1 then shows
 * 4098 for 25 frames. After that, both images are freed, the locales are loaded, and the screen
 * switches to slot 3 if there is one locale or slot 2 otherwise. Stage, counter and images are
 * static.
 */
package unnamed;

import Main.CMidlet;

public class SplashScreen extends Screen {

   public static PngImage firstImage;
   public static PngImage secondImage;
   /**
    * Counts rendered frames in the current stage and is reset when stage 0 hands over to stage 1.
    */
   public static long frameCounter = 0;
   public static int stage;

   public SplashScreen() {
      settings.repeat = true;
      settings.repeatDelay = 100;
      // With the logo disabled, stage 0 is skipped and image 4097 is never loaded.
      if (CMidlet.logoEnabled) {
         stage = 0;
      } else {
         stage = 1;
      }
   }

   public void render() {
      MainCanvas.checkOrientation();
      // Frames are not counted while the orientation is wrong, so the splash timing pauses.
      if (MainCanvas.wrongOrientation) {
         return;
      }
      DialogRenderer game = (DialogRenderer) getState();

      switch (stage) {
         case 0:
            if (firstImage == null) {
               firstImage = new PngImage();
               firstImage.open(4097, null);
            }
            if (firstImage != null) {
               // 20 frames at the 100 ms repeat delay keep the first image up for about 2 seconds.
               if (frameCounter < 20) {
                  frameCounter++;
                  int imgX = (DialogRenderer.screenWidth
                        - firstImage.getWidth()) >> 1;
                  int imgY = (DialogRenderer.screenHeight
                        - firstImage.getHeight()) >> 1;
                  game.canvas.fillScreen(0);
                  game.canvas.drawImage(firstImage,
                        imgX, imgY, 0, 0,
                        firstImage.getWidth(), firstImage.getHeight(), 0, 0);
                  return;
               }
               stage = 1;
               frameCounter = 0;
            }
            break;

         case 1:
            if (secondImage == null) {
               secondImage = new PngImage();
               secondImage.open(4098, null);
            }
            if (secondImage != null) {
               if (frameCounter < 25) {
                  frameCounter++;
                  int imgX = (DialogRenderer.screenWidth
                        - secondImage.getWidth()) >> 1;
                  int imgY = (DialogRenderer.screenHeight
                        - secondImage.getHeight()) >> 1;
                  game.canvas.fillScreen(0);
                  game.canvas.drawImage(secondImage,
                        imgX, imgY, 0, 0,
                        secondImage.getWidth(), secondImage.getHeight(), 0, 0);
                  return;
               }

               // firstImage is only loaded when the logo stage ran, so it is destroyed only in
               // that case.
               if (CMidlet.logoEnabled) {
                  secondImage.destroy();
                  secondImage = null;
                  firstImage.destroy();
                  firstImage = null;
               } else {
                  secondImage.destroy();
                  secondImage = null;
               }
               stage = 0;
               CMidlet.loadLocales();

               // A single locale goes straight to slot 3; more than one goes to slot 2.
               if (CMidlet.locales.size() == 1) {
                  goTo(3, true);
               } else {
                  goTo(2, true);
               }
            }
            break;

         default:
            break;
      }
   }

   public void onEnter() {
   }
}
