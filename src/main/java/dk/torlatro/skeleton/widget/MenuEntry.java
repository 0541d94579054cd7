package dk.torlatro.skeleton.widget;

/**
 * Plain holder whose width is filled by MenuList.layoutItems.
 */
public final class MenuEntry {
    /** Backing text for this menu entry. */
    public String text = null;

    /** Height of the wrapped text, used for layout. */
    public int width = 0;
}
