import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game screen. It sets up the sound, the animated sprite and the particle effects, and runs
 * them in its loop thread until release.
 */
final class GameEngine extends Canvas implements Runnable {
   /**
    * Angle units in one turn, so toAngle(360) is baseLength.
    */
   static final int baseLength = 4096;
   static int screenWidth;
   static int screenHeight;
   static Graphics renderTarget;
   /**
    * Render state 13 draws the next sprite at opacity percent, until flushRender.
    */
   static final int RENDER_BLEND = 13;
   static int renderState;
   static int opacity = 100;
   static volatile boolean suspended;
   static final Object lockObj = new Object();
   static int loadedTrackType;
   private static String soundFile;
   private static final String[] MEDIA_TYPES = { "audio/midi" };
   static final int MUSIC = 0;
   static final int EFFECT = 1;
   private static final int FRAME_MILLIS = 40;
   private static final Random random = new Random();
   // The thread of the game loop; release clears it, which ends the loop.
   private static volatile Thread loop;
   // The states that Particle knows, with one pool of particles each.
   private static final byte[] STATES = { 9, 10, 11, 12, 13, 19 };
   final Particle[][] particles = new Particle[STATES.length][6];
   TrackPlayer sprite;
   private final Display display;
   private int burstX;
   private int burstY;

   GameEngine(MIDlet midlet, Display display) {
      this.display = display;
   }

   /**
    * The screen size is read first, since GameConstants and the particles use it.
    */
   final void initialize() {
      this.setFullScreenMode(true);
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      TrackPlayer.init();
      try {
         TrackPlayer.loadSound("music.mid", MUSIC, 1);
         TrackPlayer.loadSound("effect.mid", EFFECT, 0);
      } catch (Exception e) {
         // The game runs on without sound.
      }

      try {
         this.sprite = new TrackPlayer(new SpriteAnimation(Image.createImage("/sprite.png"), 16, 16,
               new byte[][] { { 0, 1, 2, 3 } }, new byte[][] { { 3, 3, 3, 3 } }));
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }

      this.sprite.setPosition(screenWidth / 2 - 8, screenHeight / 2 - 8);
      this.sprite.startAnimation(0, 0);
      for (int k = 0; k < STATES.length; ++k) {
         for (int i = 0; i < this.particles[k].length; ++i) {
            this.particles[k][i] = new Particle();
            this.particles[k][i].state = STATES[k];
            this.launch(this.particles[k][i], i);
         }
      }
   }

   /**
    * The channels are cleared while still suspended, so at once, before the music starts again.
    */
   final void resume() {
      this.display.setCurrent(this);
      TrackPlayer.resumeAll();
      synchronized (lockObj) {
         suspended = false;
         lockObj.notifyAll();
      }

      TrackPlayer.playLooped(0, MUSIC, 0, 0);
      if (loop == null) {
         (loop = new Thread(this)).start();
      }
   }

   /**
    * stopAll drains the stops at once while suspended, after any drain the sound thread is in.
    */
   static void pause() {
      synchronized (lockObj) {
         suspended = true;
         TrackPlayer.stopAll();
      }
   }

   static void release() {
      synchronized (lockObj) {
         loop = null;
         lockObj.notifyAll();
      }
   }

   public final void run() {
      long last = System.currentTimeMillis();
      while (loop == Thread.currentThread()) {
         synchronized (lockObj) {
            if (suspended) {
               try {
                  lockObj.wait();
               } catch (InterruptedException ignored) {
               }

               last = System.currentTimeMillis();
               continue;
            }
         }

         long now = System.currentTimeMillis();
         this.update((int) (now - last));
         last = now;
         this.repaint();
         try {
            Thread.sleep(FRAME_MILLIS);
         } catch (InterruptedException ignored) {
         }
      }
   }

   private void update(int elapsed) {
      this.sprite.advance(elapsed);
      for (int k = 0; k < STATES.length; ++k) {
         for (int i = 0; i < this.particles[k].length; ++i) {
            Particle p = this.particles[k][i];
            p.update(elapsed);
            // State 9 has no life rule of its own: it is launched again once off the screen.
            if (!p.isVisible() || p.state == 9 && p.posX / 2 > screenWidth) {
               this.launch(p, i);
            }
         }
      }
   }

   /**
    * Start values for each state, as Particle's rules need them. States 9 to 11 draw x halved.
    */
   private void launch(Particle p, int index) {
      p.scale = 10000;
      p.color = randomRange(0x202020, 0x1000000);
      switch (p.state) {
      case 9: // streak crossing from the left
         p.posX = 0;
         p.posY = randomRange(0, screenHeight);
         p.targetAngle = toAngle(0);
         p.speed = randomRange(12, 24);
         p.lifeTime = 0;
         break;
      case 10: // from the centre, turning once after 2000 ms
         p.posX = screenWidth;
         p.posY = screenHeight / 2;
         p.targetAngle = toAngle(randomRange(0, 360));
         p.speed = 8;
         p.targetSpeed = 12;
         p.size = 2;
         p.lifeTime = p.elapsedTime = randomRange(3000, 4000);
         break;
      case 11: // thrown up from the bottom, shrinking in its second half
         p.posX = randomRange(0, screenWidth << 1);
         p.posY = screenHeight;
         p.targetAngle = toAngle(randomRange(60, 120));
         p.speed = 10;
         p.size = 4;
         p.lifeTime = p.elapsedTime = randomRange(1500, 2500);
         break;
      case 12: // bubble held in place, then rising and shrinking
         p.posX = p.baseX = randomRange(0, screenWidth);
         p.posY = randomRange(screenHeight / 2, screenHeight);
         p.targetAngle = toAngle(90);
         p.speed = 8;
         p.size = (byte) randomRange(8, 14);
         p.phase = (byte) randomRange(0, 3);
         p.angleRange = toAngle(4);
         p.elapsedTime = 0;
         p.lifeTime = randomRange(1500, 2500);
         break;
      case 13: // debris in fixed point; a pool is launched together from one point
         if (index == 0) {
            this.burstX = randomRange(screenWidth / 4, screenWidth * 3 / 4);
            this.burstY = randomRange(screenHeight / 4, screenHeight / 2);
            TrackPlayer.playLooped(1, EFFECT, 1, 0);
         }

         p.posX = Particle.toFixed(this.burstX);
         p.posY = Particle.toFixed(this.burstY);
         p.targetAngle = 0;
         p.speed = -randomRange(Particle.toFixed(2), Particle.toFixed(5));
         p.targetSpeed = randomRange(-Particle.toFixed(4), Particle.toFixed(4));
         p.elapsedTime = 0;
         p.lifeTime = 2000;
         break;
      case 19: // confetti thrown up, slowing for 1500 ms, then swaying as it falls
         p.posX = randomRange(0, screenWidth);
         p.posY = screenHeight;
         p.targetAngle = toAngle(90);
         p.speed = p.startSpeed = randomRange(16, 24);
         p.gravity = 30;
         p.driftTime = 0;
         p.angleRange = 400;
         p.elapsedTime = 600;
         p.lifeTime = randomRange(4000, 6000);
         break;
      default:
         break;
      }
   }

   protected final void paint(Graphics g) {
      renderTarget = g;
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      for (int k = 0; k < STATES.length; ++k) {
         for (int i = 0; i < this.particles[k].length; ++i) {
            this.particles[k][i].draw(g);
         }
      }

      this.sprite.render();
   }

   static int toAngle(int degrees) {
      return degrees * baseLength / 360;
   }

   /**
    * The size of an angle within one turn, never negative: -6 and 6 both give 6.
    */
   static int wrapAngle(int angle) {
      return (angle < 0 ? -angle : angle) % baseLength;
   }

   /**
    * The arc that the angle spans on a circle of that radius. cosFixed and sinFixed take such a
    * direction on a circle of screenWidth.
    */
   static int scaleByAngle(int radius, int angle) {
      return radius * angle;
   }

   /**
    * 12-bit fixed point, so 4096 is 1.0.
    */
   static int cosFixed(int direction) {
      return (int) Math.floor(Math.cos(radians(direction)) * 4096 + 0.5);
   }

   static int sinFixed(int direction) {
      return (int) Math.floor(Math.sin(radians(direction)) * 4096 + 0.5);
   }

   private static double radians(int direction) {
      return direction * 2 * Math.PI / screenWidth / baseLength;
   }

   static int toPixels(int fixed) {
      return fixed >> 12;
   }

   /**
    * From min up to max - 1.
    */
   static int randomRange(int min, int max) {
      return min + random.nextInt(max - min);
   }

   static void setColor(int rgb) {
      renderTarget.setColor(rgb);
   }

   static void fillRect(int x, int y, int width, int height) {
      renderTarget.fillRect(x, y, width, height);
   }

   static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
      renderTarget.fillTriangle(x1, y1, x2, y2, x3, y3);
   }

   static void applyColor(Graphics g, int rgb) {
      g.setColor(rgb);
   }

   static void fillOval(Graphics g, int x, int y, int width, int height) {
      g.fillArc(x, y, width, height, 0, 360);
   }

   static void fillArc(Graphics g, int x, int y, int width, int height, int start, int arc) {
      g.fillArc(x, y, width, height, start, arc);
   }

   static void setRenderState(int state) {
      renderState = state;
   }

   static void applyOpacity(int percent) {
      opacity = percent;
   }

   static void flushRender() {
      renderState = 0;
   }

   /**
    * Names the resource file that loadTrackData reads.
    */
   static void prepareSound(String file) {
      soundFile = file;
   }

   /**
    * The prepared file holds the one track, a MIDI sequence (type 0).
    */
   static byte[] loadTrackData(int trackId) throws IOException {
      InputStream in = GameEngine.class.getResourceAsStream("/" + soundFile);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[256];
      for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
         out.write(buffer, 0, n);
      }

      in.close();
      loadedTrackType = 0;
      return out.toByteArray();
   }

   static String mediaType(int type) {
      return MEDIA_TYPES[type];
   }

   /**
    * Gives back the memory of closed players and dropped tracks.
    */
   static void refreshMedia() {
      System.gc();
   }
}
