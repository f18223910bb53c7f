import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's Headless host, which calls startApp as a phone does. */
final class Host {
   static GloftGT2M midlet;

   /** Returns the game screen once the host has made it current. */
   static GameEngine start() throws InterruptedException {
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GloftGT2M" });
      midlet = (GloftGT2M) MIDletBridge.getCurrentMIDlet();
      waitUntil(() -> Display.getDisplay(midlet).getCurrent() != null);
      return (GameEngine) Display.getDisplay(midlet).getCurrent();
   }

   /** Starts the host and ends the game, so a test has the device and TrackPlayer to itself. */
   static void startStopped() throws InterruptedException {
      start();
      midlet.destroyApp(true);
      // the ended game's threads stop, and its last paint, which sets GameEngine.renderTarget, runs
      // before a test sets its own
      waitUntil(() -> threadOf(GameEngine.class) == null && threadOf(TrackPlayer.class) == null);
      boolean[] painted = new boolean[1];
      Display.getDisplay(midlet).callSerially(() -> painted[0] = true);
      waitUntil(() -> painted[0]);
   }

   static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
      for (int i = 0; i < 100 && !condition.getAsBoolean(); ++i) {
         Thread.sleep(50);
      }
      return condition.getAsBoolean();
   }

   /** The live thread whose run() belongs to that class, or null. */
   static Thread threadOf(Class<?> runner) {
      for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
         for (StackTraceElement frame : e.getValue()) {
            if (frame.getClassName().equals(runner.getName()) && frame.getMethodName().equals("run")) {
               return e.getKey();
            }
         }
      }
      return null;
   }
}
