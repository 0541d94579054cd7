package dk.torlatro.skeleton.attractions;

/**
 * Type 9. isKind accepts 9 and nothing else.
 */
public final class Path extends Guest {
    public int startX = 0;
    public int startY = 0;
    protected int firstLength = 0;
    protected int secondLength = 0;
    public int step = 1;
    /**
     * A helper's job: its shift's length (the server's shiftDuration, set through setD) and its
     * rest after a shift (restingDuration), both in seconds, and the time left in the running
     * shift in milliseconds. The first and second lengths are the overtime's cash and ticket
     * prices.
     */
    public int time = 0;
    public int duration = 0;
    public int remaining = 0;
    /** What a helper collects before the next step. */
    public int lengthB = 0;

    public Path() {
    }

    /**
     * Copies only the listed fields; speed, flags, quest, vouchers and the rest keep their
     * defaults. Lengths pass through the setters, so negative values become 0.
     */
    public Path(Path other) {
        this.label = other.label;
        this.id = other.id;
        this.nameId = other.nameId;
        this.tier = other.tier;
        setCooldown(other.getCooldown());
        setWaitTime(other.getWaitTime());
        this.priority = other.priority;
        this.lastIndex = other.lastIndex;
        this.startX = other.startX;
        this.startY = other.startY;
        setSecondLength(other.secondLength);
        setFirstLength(other.firstLength);
        this.step = other.step;
        this.time = other.time;
        this.duration = other.duration;
        this.remaining = other.remaining;
        this.lengthB = other.lengthB;
    }

    @Override
    public final int getType() {
        return 9;
    }

    @Override
    public final boolean isKind(int kindId) {
        if (kindId == 9) {
            return true;
        }
        return super.isKind(kindId);
    }

    /**
     * Negative input is clamped to 0, e.g. -4 stores 0. The same rule applies to the second
     * length.
     */
    public final void setFirstLength(int value) {
        if (value < 0) {
            value = 0;
        }
        this.firstLength = value;
    }

    public final void setSecondLength(int value) {
        if (value < 0) {
            value = 0;
        }
        this.secondLength = value;
    }

    public final void setD(int value) {
        this.time = value;
    }

    public final int getFirstLength() {
        return this.firstLength;
    }

    public final int getSecondLength() {
        return this.secondLength;
    }
}
