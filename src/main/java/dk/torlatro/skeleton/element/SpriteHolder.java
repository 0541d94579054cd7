/*
 * Keeps a sprite view in step with a building's progress value. refreshView creates the view,
 * swaps its icon or releases it, and moveView places it with a fixed vertical offset. update
 * releases the view when the element is torn down.
 */
package dk.torlatro.skeleton.element;

import dk.torlatro.util.FixedPoint;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.movement.Building;
import dk.torlatro.skeleton.widget.Button2;

public final class SpriteHolder extends BaseElement {
    /** Vertical offset applied to the view. */
    public static final int OFFSET_Y;
    public Building owner;
    public Button2 view;

    public SpriteHolder(Building owner) {
        this.owner = owner;
        this.view = null;
    }

    /** Releases the active sprite view. */
    private void releaseView() {
        // Callers check that view is non-null first; dispose runs before the field is cleared.
        this.view.dispose();
        this.view = null;
    }

    /** Releases the view if one exists. */
    @Override
    public final void update() {
        if (this.view != null) {
            this.releaseView();
        }
    }

    /** Moves the sprite view to follow the element. */
    public final void moveView(int offX, int offY) {
        if (this.view != null) {
            Button2 v = this.view;
            int x = offX;
            int y = SpriteHolder.OFFSET_Y + offY;
            v.setAbsolutePosition(x, y);
            v.render();
        }
    }

    /** Synchronizes the view with the owner's sprite. */
    public final int refreshView() {
        final int progress = owner.getProgress();
        if (this.view == null) {
            // A progress of -1 means no icon, so a view is only built when progress has another
            // value.
            if (progress != -1) {
                this.view = new Button2(false, null, progress, -1, 215, 215, 0, 0);
                this.view.setSlot(1, 0, 122);
                this.view.setScale(32768, 32768);
            }
        } else if (this.view.getIconId() != progress) {
            // If progress falls back to -1, the view is dropped; any other change keeps the same
            // view and only swaps its icon id.
            if (progress == -1) {
                this.releaseView();
            } else {
                this.view.setIconId(progress);
            }
        }
        // Without a view the result is 16777214, the value TextWidget.tick treats as unhandled.
        int check = (view != null ? view.tick() : 16777214);
        return check;
    }

    static {
        // Computed once at class load. For example, a slotSize of 64 gives 64*80/130 = 39 by
        // integer division before the *65536 shift into 16.16 form. That value goes through
        // fixedMul with 32768, is brought back with >>16, and is negated.
        OFFSET_Y = -(FixedPoint.fixedMul(Dimens.slotSize * 80 / 130 * 65536, 32768) >> 16);
    }
}
