/*
 * Each test loads both tracks and ends the sound thread afterwards, so channels start empty; the
 * checks cover priority on a busy channel, cancelling of queued commands, replay of a finished
 * effect, dropping while suspended, and closing of players on stop and unload.
 */
import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The queue and channel rules of TrackPlayer's sound, with real MIDI players. */
public class SoundTest {
   private static final int MUSIC = GameEngine.MUSIC;
   private static final int EFFECT = GameEngine.EFFECT;

   /**
    * Starts and ends the game so its own music and loop leave TrackPlayer to these tests.
    */
   @BeforeClass
   public static void startHost() throws Exception {
      Host.startStopped();
   }

   @Before
   public void load() throws Exception {
      TrackPlayer.init();
      TrackPlayer.loadSound("music.mid", MUSIC, 1);
      TrackPlayer.loadSound("effect.mid", EFFECT, 0);
   }

   @After
   public void shutdown() throws Exception {
      // The thread is looked up before shutdown, since threadOf finds only live threads, and
      // joined so it has ended before the next test's init.
      Thread sound = Host.threadOf(TrackPlayer.class);
      TrackPlayer.shutdown();
      sound.join(2000);
   }

   /**
    * Waits up to about five seconds for the channel to play that track.
    */
   private static boolean playing(int channel, int track) throws InterruptedException {
      return Host.waitUntil(() -> TrackPlayer.isPlaying(channel) && TrackPlayer.getChannelTrack(channel) == track);
   }

   @Test
   public void aPlayingChannelRefusesALargerPriorityNumberAndTakesASmallerOne() throws Exception {
      TrackPlayer.playLooped(2, MUSIC, 0, 5);
      assertTrue(playing(2, MUSIC));
      // Priority 9 is a larger number than the playing 5, so after 300 ms MUSIC should still hold
      // the channel; priority 1 then replaces it.
      TrackPlayer.playLooped(2, EFFECT, 0, 9);
      Thread.sleep(300);
      assertEquals(MUSIC, TrackPlayer.getChannelTrack(2));
      TrackPlayer.playLooped(2, EFFECT, 0, 1);
      assertTrue(playing(2, EFFECT));
   }

   @Test
   public void aNewerPlayCancelsAnOlderQueuedOneWithAPriorityNumberAtLeastItsOwn() throws Exception {
      // Holding the queue's lock keeps the sound thread from taking the first command alone.
      synchronized (TrackPlayer.class) {
         // The newer play has priority 3, above the older 1, so both stay queued; MUSIC then holds
         // the channel against the larger number.
         TrackPlayer.playLooped(2, MUSIC, 0, 1);
         TrackPlayer.playLooped(2, EFFECT, 0, 3);
      }
      assertTrue(playing(2, MUSIC));
      TrackPlayer.stopSound(2);
      synchronized (TrackPlayer.class) {
         // The older looping play (loop count 0) has a priority equal to the newer one's, so it is
         // cancelled and only the single play (loop count 1) runs.
         TrackPlayer.playLooped(2, EFFECT, 0, 3);
         TrackPlayer.playLooped(2, EFFECT, 1, 3);
      }
      assertTrue(playing(2, EFFECT));
      assertTrue("played once, not looped", Host.waitUntil(() -> !TrackPlayer.isPlaying(2)));
   }

   @Test
   public void anEffectThatHasPlayedOutPlaysAgain() throws Exception {
      TrackPlayer.playLooped(1, EFFECT, 1, 0);
      assertTrue(playing(1, EFFECT));
      assertTrue(Host.waitUntil(() -> !TrackPlayer.isPlaying(1)));
      TrackPlayer.playLooped(1, EFFECT, 1, 0);
      assertTrue(playing(1, EFFECT));
   }

   @Test
   public void playCommandsTakenWhileSuspendedAreDropped() throws Exception {
      ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
      long sound = Host.threadOf(TrackPlayer.class).getId();
      long before = cpu.getThreadCpuTime(sound);
      // With the flag set directly, the sound thread should wait on lockObj, using under 50 ms of
      // CPU in 200 ms.
      GameEngine.suspended = true;
      Thread.sleep(200);
      assertTrue("waits, not spins", cpu.getThreadCpuTime(sound) - before < 50000000L);
      TrackPlayer.playLooped(2, MUSIC, 0, 0);
      // Waking the thread while still suspended makes it take the queued play and drop it, so
      // channel 2 stays silent after resuming.
      synchronized (GameEngine.lockObj) {
         GameEngine.lockObj.notifyAll();
      }
      Thread.sleep(300);
      synchronized (GameEngine.lockObj) {
         GameEngine.suspended = false;
         GameEngine.lockObj.notifyAll();
      }
      Thread.sleep(300);
      assertFalse(TrackPlayer.isPlaying(2));
   }

   @Test
   public void stopSoundFreesTheChannel() throws Exception {
      TrackPlayer.playLooped(2, MUSIC, 0, 0);
      assertTrue(playing(2, MUSIC));
      TrackPlayer.stopSound(2);
      assertTrue(Host.waitUntil(() -> TrackPlayer.getChannelTrack(2) == -1 && !TrackPlayer.isPlaying(2)));
   }

   private static Player channelPlayer(int channel) throws Exception {
      // Reads the private channelPlayers array so the player can be held after the channel moves
      // on.
      Field players = TrackPlayer.class.getDeclaredField("channelPlayers");
      players.setAccessible(true);
      return ((Player[]) players.get(null))[channel];
   }

   @Test
   public void aPlayerBuiltOnDemandIsClosedWhenStoppedOrUnloaded() throws Exception {
      TrackPlayer.playLooped(1, EFFECT, 0, 0);
      assertTrue(playing(1, EFFECT));
      Player stopped = channelPlayer(1);
      TrackPlayer.stopSound(1);
      assertTrue(Host.waitUntil(() -> stopped.getState() == Player.CLOSED));
      TrackPlayer.playLooped(1, EFFECT, 0, 0);
      assertTrue(playing(1, EFFECT));
      Player unloaded = channelPlayer(1);
      TrackPlayer.unloadTrack(EFFECT);
      // No wait here: unloadTrack is expected to close the player before it returns.
      assertEquals(Player.CLOSED, unloaded.getState());
   }

   @Test
   public void unloadTrackEmptiesTheChannelsThatUsedIt() throws Exception {
      TrackPlayer.playLooped(0, MUSIC, 0, 0);
      TrackPlayer.playLooped(1, EFFECT, 0, 0);
      assertTrue(playing(0, MUSIC) && playing(1, EFFECT));
      TrackPlayer.unloadTrack(MUSIC);
      // Unloading MUSIC silences only channel 0; the effect on channel 1 plays on.
      assertFalse(TrackPlayer.isPlaying(0));
      assertFalse(TrackPlayer.hasSound(MUSIC));
      assertTrue(TrackPlayer.isPlaying(1));
      assertTrue(TrackPlayer.hasSound(EFFECT));
   }
}
