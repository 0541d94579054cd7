/*
 * Shared static state: a selected BuildMenu and an x/y offset.
 */
package dk.torlatro.skeleton.dailybonus;

public final class MenuState
{
   public static BuildMenu selectedItem;
   public static int offsetX, offsetY;
}
