/*
 * One game log entry: a category bit mask, a message, and whether it prints regardless of verbose
 * mode. GameLog fills in the timestamp.
 */
package dk.torlatro.skeleton;

public final class LogEvent {
    public long timestamp;

    public long category;

    public String message;

    public boolean alwaysPrint;

    public LogEvent(long category, String message, boolean print) {
        this.category = category;
        this.message = message;
        this.alwaysPrint = print;
    }

    public LogEvent(long category, String message) {
        this.category = category;
        this.message = message;
        this.alwaysPrint = false;
    }
}
