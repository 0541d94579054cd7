package dk.torlatro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.torlatro.skeleton.dynamicimages.GameUtils;
import org.junit.Test;

public class FixedPointTest {
  @Test
  public void multipliesAndDividesIn16Dot16() {
    assertEquals(3 << 16, FixedPoint.fixedMul(3 << 15, 2 << 16));
    assertEquals(-(3 << 16), FixedPoint.fixedMul(-(3 << 15), 2 << 16));
    // the product is kept in 64 bits before the shift, so large factors do not overflow
    assertEquals(30000 << 16 >> 4, FixedPoint.fixedMul(30000 << 12, 1 << 16));
    assertEquals(1 << 15, FixedPoint.fixedDiv(1 << 16, 2 << 16));
    assertEquals(Integer.MAX_VALUE, FixedPoint.fixedDiv(5, 0));
  }

  @Test
  public void lcgStepsAreRepeatableAndInRange() {
    LcgRandom.seed = 42;
    int first = LcgRandom.nextByte();
    LcgRandom.seed = 42;
    assertEquals(first, LcgRandom.nextByte());
    for (int i = 0; i < 1000; i++) {
      int b = LcgRandom.nextByte();
      int s = LcgRandom.nextShort();
      assertTrue(b >= 0 && b < 256);
      assertTrue(s >= 0 && s < 65536);
      assertTrue(LcgRandom.seed >= 0 && LcgRandom.seed < (1L << 48));
    }
  }

  @Test
  public void shuffleCanPickEitherOfTwo() {
    // LevelManager shuffles the rides or bins and starts the first ones, so either must come first
    int kept = 0;
    for (int seed = 0; seed < 100; seed++) {
      LcgRandom.seed = seed;
      String[] pair = { "a", "b" };
      GameUtils.shuffle(pair);
      if (pair[0].equals("a")) {
        kept++;
      }
    }
    assertTrue(kept > 0 && kept < 100);
  }
}
