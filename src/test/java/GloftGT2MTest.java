/*
 * Drives the MIDlet through start, pause, resume and destroy, checking the music channel, the
 * motion of one streak particle and the two worker threads at each step.
 */
import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class GloftGT2MTest {

   @Test
   public void startPauseResumeExit() throws Exception {
      GameEngine engine = Host.start();
      GloftGT2M midlet = Host.midlet;
      assertTrue("music plays on channel 0", Host.waitUntil(() -> TrackPlayer.isPlaying(0)));
      assertEquals(GameEngine.MUSIC, TrackPlayer.getChannelTrack(0));
      // Pool 0 holds state 9 streaks, which are launched again off screen and so keep moving while
      // the loop runs.
      Particle streak = engine.particles[0][0];
      int x = streak.posX;
      assertTrue("the loop runs", Host.waitUntil(() -> streak.posX != x));

      midlet.pauseApp();
      assertTrue(GameEngine.suspended);
      assertTrue("silent", Host.waitUntil(() -> !TrackPlayer.isPlaying(0)));
      Thread loop = Host.threadOf(GameEngine.class);
      Thread sound = Host.threadOf(TrackPlayer.class);
      int pausedX = streak.posX;
      // Less than 50 ms of CPU across 500 ms shows that the loop and sound threads block rather
      // than poll.
      ThreadMXBean threads = ManagementFactory.getThreadMXBean();
      long loopCpu = threads.getThreadCpuTime(loop.getId());
      long soundCpu = threads.getThreadCpuTime(sound.getId());
      Thread.sleep(500);
      assertEquals(pausedX, streak.posX);
      assertTrue("the loop waits", threads.getThreadCpuTime(loop.getId()) - loopCpu < 50000000L);
      assertTrue("the sound thread waits", threads.getThreadCpuTime(sound.getId()) - soundCpu < 50000000L);

      midlet.startApp();
      assertSame(engine, Display.getDisplay(midlet).getCurrent());
      // resume starts a thread only while loop is null, so the waiting thread is woken and goes
      // on.
      assertSame(loop, Host.threadOf(GameEngine.class));
      assertTrue(Host.waitUntil(() -> TrackPlayer.isPlaying(0) && streak.posX != pausedX));

      // Both threads are expected to end within two seconds of exit.
      midlet.destroyApp(true);
      loop.join(2000);
      sound.join(2000);
      assertFalse(loop.isAlive());
      assertFalse(sound.isAlive());
      assertEquals(-1, TrackPlayer.getPlayerState());
   }
}
