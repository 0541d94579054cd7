package dk.torlatro.engine.ui;

/**
 * Set while an on-screen notification is running; presses and releases then also count as key bit 1.
 */
public class Notification {
    public static boolean running;
}
