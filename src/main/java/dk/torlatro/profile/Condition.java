/*
 * Named profile goal with its best value, direction and reached flag.
 */
package dk.torlatro.profile;

public final class Condition
{
  String name;
  public long threshold;
  int direction;
  public boolean reached;
}
