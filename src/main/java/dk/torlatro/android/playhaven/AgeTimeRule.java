/*
 * Plain holder for one rule: an inclusive age range paired with a session time range bounded by
 * minTime and maxTime.
 */
package dk.torlatro.android.playhaven;

public final class AgeTimeRule
{
  public int maxAge;
  public int maxTime;
  public int minAge;
  public int minTime;

  public AgeTimeRule()
  {
  }

  public AgeTimeRule(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.minAge = paramInt1;
    this.maxAge = paramInt2;
    this.minTime = paramInt3;
    this.maxTime = paramInt4;
  }
}
