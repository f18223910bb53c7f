/*
 * Unit tests of Particle's motion rules for each state, its drawing and the fixed-point helpers,
 * run on bare particles after the host has started and ended a game, so GameEngine's screen size
 * is set.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParticleTest {

   @BeforeClass
   public static void startHost() throws Exception {
      Host.startStopped();
   }

   /**
    * Builds a particle at (100, 100) in the given state, with degrees turned into engine angle
    * units by toAngle.
    */
   private static Particle particle(int state, int lifeTime, int elapsedTime, int speed, int degrees) {
      Particle p = new Particle();
      p.state = (byte) state;
      p.lifeTime = lifeTime;
      p.elapsedTime = elapsedTime;
      p.speed = speed;
      p.targetAngle = GameEngine.toAngle(degrees);
      p.posX = 100;
      p.posY = 100;
      return p;
   }

   @Test
   public void movesAlongItsAngleAndANegativeAngleMovesLeft() {
      // With speed 16 and 163 ms each particle is expected to move 16 pixels; up lowers posY from
      // 100 to 84, as y grows down the screen.
      Particle up = particle(11, 10000, 10000, 16, 90);
      up.update(163);
      assertEquals(100, up.posX);
      assertEquals(84, up.posY);
      Particle right = particle(11, 10000, 10000, 16, 0);
      right.update(163);
      assertEquals(116, right.posX);
      assertEquals(100, right.posY);
      // toAngle(-45) is -512, which should point up and left.
      Particle left = particle(11, 10000, 10000, 16, -45);
      left.update(163);
      assertTrue(left.posX < 100 && left.posY < 100);
   }

   @Test
   public void state10TurnsOnceAsItsAgeCrosses2000() {
      Particle p = particle(10, 3000, 3000, 8, 0);
      p.targetSpeed = 12;
      // 1990 ms keeps the age under 2000; the next 20 ms crosses it and speed takes targetSpeed,
      // and setting speed again shows the switch does not repeat.
      p.update(1990);
      assertEquals(8, p.speed);
      p.update(20);
      assertEquals(12, p.speed);
      p.speed = 5;
      p.update(20);
      assertEquals(5, p.speed);
   }

   @Test
   public void state11ShrinksAndDiesInItsSecondHalf() {
      Particle p = particle(11, 1000, 1000, 4, 90);
      p.size = 2;
      // After half its life speed is unchanged; the loop then counts 10 ms updates, five of them,
      // until the particle is gone.
      p.update(500);
      assertEquals(4, p.speed);
      int updates = 0;
      while (p.isVisible()) {
         p.update(10);
         ++updates;
      }
      assertEquals(0, p.size);
      assertEquals(0, p.targetAngle);
      assertEquals(5, updates);
   }

   @Test
   public void state12StaysAtBaseXThenMovesAndShrinks() {
      Particle p = particle(12, 900, 0, 16, 45);
      p.baseX = 100;
      p.size = 10;
      // It holds still for the first 300 ms; then 16 pixels at 45 degrees, about 11.3 each way,
      // moves it to (111, 89) and takes one off its size.
      p.update(300);
      assertEquals(100, p.posX);
      assertEquals(100, p.posY);
      assertEquals(10, p.size);
      p.update(163);
      assertEquals(111, p.posX);
      assertEquals(89, p.posY);
      assertEquals(9, p.size);
   }

   @Test
   public void state13FallSpeedsUpToTheCapAndOnlyItsDriftMovesX() {
      Particle p = particle(13, 50, 0, 8000, 0);
      p.targetSpeed = 1630;
      // toFixed(2) is 8192, the expected cap on the fall speed; the drift of 1630 moves x once and
      // is then expected at 1610.
      p.update(163);
      assertEquals(100 + 8000, p.posY);
      assertEquals(100 + 1630, p.posX);
      assertEquals(8192, p.speed);
      assertEquals(1610, p.targetSpeed);
      assertEquals(-1, p.lifeTime);
   }

   @Test
   public void state19SlowsLinearlyFor1500MsThenSways() {
      Particle p = particle(19, 5000, 600, 8, 90);
      p.startSpeed = 8;
      p.angleRange = 400;
      // 750 of the 1500 slowing milliseconds halve startSpeed 8 to 4.
      p.update(750);
      assertEquals(4, p.speed);
      for (int t = 0; t < 3000; t += 50) {
         p.update(50);
         assertTrue(p.size >= 0 && p.size <= 6);
      }
      assertTrue(p.speed == 1 || p.speed == 2);
      // toAngle(85) is 967, the sway angle expected on either side.
      assertEquals(GameEngine.toAngle(85), Math.abs(p.targetAngle));
   }

   @Test
   public void drawnParticleLandsOnItsScaledAndOffsetPixels() {
      Image screen = Image.createImage(60, 60);
      GameEngine.renderTarget = screen.getGraphics();
      GameEngine.renderTarget.setColor(0);
      GameEngine.renderTarget.fillRect(0, 0, 60, 60);
      Particle p = particle(9, 0, 0, 0, 0);
      p.posX = 40;
      p.posY = 20;
      p.scale = 5000;
      p.offsetX = 10;
      p.offsetY = 6;
      // A lit span 10 pixels wide is expected on row 16, columns 20 to 29, with dark pixels beside
      // and above it.
      p.draw(GameEngine.renderTarget);
      int[] row = new int[60];
      screen.getRGB(row, 0, 60, 0, 16, 60, 1);
      assertEquals(0, row[19] & 0xFFFFFF);
      assertEquals(0xFFFFFF, row[20] & 0xFFFFFF);
      assertEquals(0xFFFFFF, row[29] & 0xFFFFFF);
      assertEquals(0, row[30] & 0xFFFFFF);
      screen.getRGB(row, 0, 60, 0, 15, 60, 1);
      assertEquals(0, row[20] & 0xFFFFFF);
   }

   @Test
   public void fixedPointHelpers() {
      // Fixed point here is 4096 per unit: 3 gives 12288, 500 ms is half a unit, and 36 km/h, that
      // is 10 m/s, is ten units.
      assertEquals(12288, Particle.toFixed(3));
      assertEquals(2048, Particle.fixedFromMillis(500));
      assertEquals(40960, Particle.fixedFromKmh(36));
      assertEquals(2048, TimingConstants.fixedDelayShort);
      assertEquals(14336, TimingConstants.fixedDelayLong);
   }
}
