package unnamed;

/**
 * Position, size and visibility of a single screen element.
 */
public class LayoutConfig {

   public int offsetX;
   public int offsetY;
   public int width;
   public int height;
   public int thickness;
   public boolean visible;

   public LayoutConfig() {
      offsetY = 0;
      offsetX = 0;
      width = 176;
      height = 205;
      thickness = 2;
      visible = true;
   }
}
