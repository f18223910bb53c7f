/*
 * Checks TrackPlayer's timing and drawing of a SpriteAnimation on a tiny sheet: step length,
 * looping, a holding step, layer choice and one-off opacity, read back from the top-left pixel of
 * a 2x2 screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrackPlayerTest {
   private static final int RED = 0xFF0000;
   private static final int GREEN = 0x00FF00;
   private static final int BLUE = 0x0000FF;
   private SpriteAnimation animation;
   private TrackPlayer player;
   private Image screen;

   @BeforeClass
   public static void startHost() throws Exception {
      Host.startStopped();
   }

   /** Two frames of 2x2 in two layers; animation 0 steps 3 and 1 ticks, animation 1 holds at a 0. */
   @Before
   public void sprite() {
      // Rows 0-1 are layer 0, red in columns 0-1 for frame 0 and green in columns 2-3 for frame 1;
      // rows 2-3 are layer 1, blue for both frames.
      int[] sheet = new int[16];
      for (int i = 0; i < 16; ++i) {
         int row = i / 4;
         int column = i % 4;
         sheet[i] = 0xFF000000 | (row < 2 ? (column < 2 ? RED : GREEN) : BLUE);
      }
      this.animation = new SpriteAnimation(Image.createRGBImage(sheet, 4, 4, true), 2, 2,
            new byte[][] { { 0, 1 }, { 0, 1, 0 } }, new byte[][] { { 3, 1 }, { 1, 0, 1 } });
      this.player = new TrackPlayer(this.animation);
      this.screen = Image.createImage(2, 2);
      // The player draws through GameEngine.renderTarget, here pointed at the test screen and
      // cleared to black.
      GameEngine.renderTarget = this.screen.getGraphics();
      GameEngine.renderTarget.setColor(0);
      GameEngine.renderTarget.fillRect(0, 0, 2, 2);
   }

   private int drawn() {
      this.player.render();
      int[] pixel = new int[1];
      this.screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
      return pixel[0] & 0xFFFFFF;
   }

   @Test
   public void aStepLastsTicksTimes62MsAndAdvancesAtMostOneFrameACall() {
      this.player.startAnimation(0, 0);
      // Step 0 has 3 ticks; 186 ms over two calls still leaves frame 0, and one 1000 ms call moves
      // just one step.
      this.player.advance(185);
      this.player.advance(1);
      assertEquals(0, this.player.getFrameIndex());
      this.player.advance(1000);
      assertEquals(1, this.player.getFrameIndex());
      assertEquals(GREEN, this.drawn());
      // Even a 0 ms call then steps on, wrapping to frame 0.
      this.player.advance(0);
      assertEquals(0, this.player.getFrameIndex());
   }

   private int callsToEnd(int loops) {
      this.player.startAnimation(0, loops);
      int calls = 0;
      while (!this.player.isFinished() && calls < 50) {
         this.player.advance(186);
         ++calls;
      }
      return calls;
   }

   @Test
   public void playsNTimesAndZeroLoopsForever() {
      // At 186 ms a call, one pass through the two steps takes 3 calls and two passes take 5; with
      // 0 loops it never finishes and hits the cap of 50.
      assertEquals(3, this.callsToEnd(1));
      assertEquals(5, this.callsToEnd(2));
      assertEquals(50, this.callsToEnd(0));
   }

   @Test
   public void aZeroTickStepHolds() {
      this.player.startAnimation(1, 0);
      for (int i = 0; i < 10; ++i) {
         // Step 1 of animation 1 has 0 ticks, so 620 ms leave it there.
         this.player.advance(62);
      }
      assertEquals(1, this.player.getFrameIndex());
   }

   @Test
   public void setLayerDrawsThatLayerAndLeavesTheAnimationsOwn() {
      this.player.play(0);
      this.player.setLayer(1);
      assertEquals(BLUE, this.drawn());
      assertEquals(0, this.animation.getRenderLayer());
   }

   @Test
   public void opacityDrawsTheFrameTranslucentOnce() {
      this.player.play(0);
      this.player.setOpacity(50);
      // Opacity 50 scales an alpha of 255 to 127, so red over black comes out near 0x7F.
      int red = this.drawn() >> 16;
      assertTrue(red > 0x70 && red < 0x90);
      // A fresh player on the same animation draws full red, so the opacity did not stay behind.
      this.player = new TrackPlayer(this.animation);
      this.player.play(0);
      assertEquals(RED, this.drawn());
   }
}
