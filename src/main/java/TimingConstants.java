/**
 * Delays in 12-bit fixed-point seconds via Particle.fixedFromMillis: 500 ms gives 2048, 3500 ms
 * gives 14336.
 */
public interface TimingConstants {
   int fixedDelayShort = Particle.fixedFromMillis(500);
   int fixedDelayLong = Particle.fixedFromMillis(3500);
   int fixedDelayMedium = Particle.fixedFromMillis(500);
}
