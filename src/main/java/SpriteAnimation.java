import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animations over a sheet of equal frames in a grid: each column is a frame id and each row a
 * layer, such as another colour of the same sprite. Step i of animation a shows frame
 * frameIds[a][i] for frameTicks[a][i] ticks.
 */
final class SpriteAnimation {
   private final Image sheet;
   private final int frameWidth;
   private final int frameHeight;
   private final byte[][] frameIds;
   private final byte[][] frameTicks;
   private int renderLayer;

   SpriteAnimation(Image sheet, int frameWidth, int frameHeight, byte[][] frameIds, byte[][] frameTicks) {
      this.sheet = sheet;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.frameIds = frameIds;
      this.frameTicks = frameTicks;
   }

   final int getFrameCount(int anim) {
      return this.frameIds[anim].length;
   }

   final int getFrameIdAt(int anim, int frame) {
      return this.frameIds[anim][frame];
   }

   final int getFrameTicks(int anim, int frame) {
      return this.frameTicks[anim][frame];
   }

   final int getRenderLayer() {
      return this.renderLayer;
   }

   final void setRenderLayer(int layer) {
      this.renderLayer = layer;
   }

   /**
    * Draws the step's frame from the current layer with its top left corner at (x, y); flags is
    * the MIDP transform. In the engine's blend state the frame is drawn at GameEngine.opacity
    * percent.
    */
   final void draw(Graphics g, int anim, int frame, int x, int y, int flags) {
      Image source = this.sheet;
      int sx = this.getFrameIdAt(anim, frame) * this.frameWidth;
      int sy = this.renderLayer * this.frameHeight;
      if (GameEngine.renderState == GameEngine.RENDER_BLEND) {
         int[] argb = new int[this.frameWidth * this.frameHeight];
         this.sheet.getRGB(argb, 0, this.frameWidth, sx, sy, this.frameWidth, this.frameHeight);
         for (int i = 0; i < argb.length; ++i) {
            argb[i] = (argb[i] >>> 24) * GameEngine.opacity / 100 << 24 | argb[i] & 0xFFFFFF;
         }

         source = Image.createRGBImage(argb, this.frameWidth, this.frameHeight, true);
         sx = 0;
         sy = 0;
      }

      g.drawRegion(source, sx, sy, this.frameWidth, this.frameHeight, flags, x, y, Graphics.TOP | Graphics.LEFT);
   }
}
