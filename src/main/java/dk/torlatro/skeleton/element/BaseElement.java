package dk.torlatro.skeleton.element;

public class BaseElement {
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int id;
    public int alpha;
    public int typeId;
    public int flags;
    public int parentId;
    public int frameIndex;
    public int groupId;
    public int slotId;
    public short offsetX;
    public short offsetY;
    public int tileX;
    public int tileY;
    public int tileW;
    public int tileH;
    public int kind;
    public int spriteId;
    public int layer;

    public BaseElement() {
        // -1 marks an unset id field; alpha starts fully opaque at 255.
        this.id = -1;
        this.alpha = 255;
        this.typeId = -1;
        this.flags = 0;
        this.parentId = -1;
        this.frameIndex = -1;
        this.groupId = -1;
        this.slotId = -1;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    /** Releases resources held by this element; does nothing by default. */
    public void update() {
    }

    /** Checks if this element has the given flag. */
    public final boolean hasFlag(int flag) {
        // True when any bit of the mask is set, so a multi-bit mask matches on one bit.
        return (this.flags & flag) != 0;
    }

    /** Adds a flag to this element. */
    public final void setFlag(int flag) {
        // Only sets bits; nothing here clears them.
        this.flags |= flag;
    }
}
