/*
 * Starts the game once in the headless host and checks it live: every particle pool moves, the
 * debris launch starts the effect on channel 1, and the sprite at the screen centre steps through
 * four colours.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameEngineTest {
   static GameEngine engine;

   @BeforeClass
   public static void startGame() throws Exception {
      engine = Host.start();
   }

   @Test
   public void particlesOfEveryStateMoveAndDebrisPlaysTheEffect() throws Exception {
      // Pools come in STATES order, so the failure message names the state through the pool's
      // first particle.
      for (Particle[] pool : engine.particles) {
         int[] x = new int[pool.length];
         int[] y = new int[pool.length];
         for (int i = 0; i < pool.length; ++i) {
            x[i] = pool[i].posX;
            y[i] = pool[i].posY;
         }
         // Passes once any visible particle of the pool has left its snapshot position; invisible
         // ones are skipped, as update launches them again.
         assertTrue("state " + pool[0].state, Host.waitUntil(() -> {
            for (int i = 0; i < pool.length; ++i) {
               if (pool[i].isVisible() && (pool[i].posX != x[i] || pool[i].posY != y[i])) {
                  return true;
               }
            }
            return false;
         }));
      }
      // Launching particle 0 of the debris pool calls playLooped on channel 1 with EFFECT, so the
      // effect should be heard within the wait.
      assertTrue(Host.waitUntil(() -> TrackPlayer.getChannelTrack(1) == GameEngine.EFFECT && TrackPlayer.isPlaying(1)));
   }

   @Test
   public void spriteStepsThroughItsFramesOnScreen() throws Exception {
      Image screen = Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight);
      Set<Integer> seen = java.util.concurrent.ConcurrentHashMap.newKeySet();
      int[] pixel = new int[1];
      // Up to 50 rounds of 60 ms, ending early once four colours have shown.
      for (int i = 0; i < 50 && seen.size() < 4; ++i) {
         // painted on the host's event thread, where the game's own paints run
         Display.getDisplay(Host.midlet).callSerially(() -> {
            engine.paint(screen.getGraphics());
            screen.getRGB(pixel, 0, 1, GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, 1, 1);
            seen.add(pixel[0] & 0xFFFFFF);
         });
         Thread.sleep(60);
      }
      assertEquals(new HashSet<>(java.util.Arrays.asList(0xFF0000, 0xFFFF00, 0x00FF00, 0x0000FF)), seen);
      // the host's full screen is taller than wide
      assertEquals(-(GameEngine.screenHeight >> 1), GameConstants.negativeHalfHeight);
   }
}
