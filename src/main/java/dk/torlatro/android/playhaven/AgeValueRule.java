/*
 * Plain holder for one rule: an inclusive age range paired with a value range bounded by minValue
 * and maxValue.
 */
package dk.torlatro.android.playhaven;

public final class AgeValueRule
{
  public int maxAge;
  public long maxValue;
  public int minAge;
  public long minValue;

  public AgeValueRule()
  {
  }

  public AgeValueRule(int paramInt1, int paramInt2, long paramLong1, long paramLong2)
  {
    this.minAge = paramInt1;
    this.maxAge = paramInt2;
    this.minValue = paramLong1;
    this.maxValue = paramLong2;
  }
}
