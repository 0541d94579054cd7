package dk.torlatro.input;

import android.view.KeyEvent;

/**
 * Bitmask-based keyboard and gamepad state tracker.
 *
 * <p>Uses a double-buffer pattern: {@code held} holds the current frame's
 * active keys and {@code previouslyHeld} holds the prior frame's. Each call to
 * {@link #update()} shifts current held state back into {@code previouslyHeld}
 * so that press/release edges can be derived.
 *
 * <p>Press detection uses a latch: {@code pressedBits} is OR-ed on key-down
 * and masked with the inverse of {@code releasedBits} on update, after which
 * {@code releasedBits} is cleared.
 *
 * <p>Bits passed with the MSB <tt>0x80000000</tt> set go to the separate
 * gamepad masks instead of the keyboard masks.
 */
public final class KeyState {

    public static int held = 0;          // Keys/buttons currently held (current frame)
    public static int previouslyHeld = 0; // Keys/buttons held in the previous frame

    // Latch bitmasks for press/release edge detection.
    //   pressedBits — OR-ed on key-down, masked by releasedBits in update().
    //   releasedBits - OR-ed on key-up, cleared at end of update().
    public static int pressedBits = 0;
    public static int releasedBits = 0;

    // Gamepad state masks — same latch semantics as keyboard
    private static int heldGamepad = 0;
    private static int previouslyHeldGamepad = 0;
    private static int pressedGamepad = 0;
    private static int releasedGamepad = 0;

    // Shift current held state into previous, take the latched presses as held,
    // then drop latched keys that were released and clear the release latch.
    public static synchronized void update() {
        previouslyHeld = held;
        // held takes pressedBits before releases are masked out, so a key pressed and released
        // between two updates is still held for exactly one frame. Example: press(1) then
        // release(1) gives held=1 now and held=0 on the next update.
        held = pressedBits;
        pressedBits &= ~releasedBits;
        releasedBits = 0;

        previouslyHeldGamepad = heldGamepad;
        heldGamepad = pressedGamepad;
        pressedGamepad &= ~releasedGamepad;
        releasedGamepad = 0;

    }

    // Programmatically trigger a press event (e.g. for virtual joystick)
    public static synchronized void press(int bit) {
        // Bit 31 routes the call to the gamepad masks and is stripped before storing, so gamepad
        // masks never carry it.
        if ((bit & 0x80000000) != 0)
            pressedGamepad |= bit & 0x7FFFFFFF;
        else
            pressedBits |= bit;
    }

    // Called when a key is pressed.
    // Returns true if the key was consumed (false = default Android behaviour).
    public static synchronized boolean onKeyDown(KeyEvent e) {
        // Unmapped codes give 1073741824, which is still OR-ed into the mask. The return value
        // reports them as not consumed.
        int value = keyCodeToFlag(e.getKeyCode());
        pressedBits |= value;
        return value != 1073741824;
    }

    // Reset all key state
    public static synchronized void reset() {
        held = 0;
        previouslyHeld = 0;
        pressedBits = 0;
        releasedBits = 0;

        heldGamepad = 0;
        previouslyHeldGamepad = 0;
        pressedGamepad = 0;
        releasedGamepad = 0;

    }

    // Programmatically trigger a release event (e.g. for virtual joystick)
    public static synchronized void release(int bit) {
        if ((bit & 0x80000000) != 0)
            releasedGamepad |= bit & 0x7FFFFFFF;
        else
            releasedBits |= bit;
    }

    // Called when a key is released. Returns true if consumed.
    public static synchronized boolean onKeyUp(KeyEvent e) {
        int value = keyCodeToFlag(e.getKeyCode());
        releasedBits |= value;
        return value != 1073741824;
    }

    // Is this button currently held?
    public static boolean isHeld(int bit) {
        // The gamepad value is never negative because bit 31 is stripped, so > 0 acts as != 0.
        return ((bit & 0x80000000) != 0)
                ? (bit & 0x7FFFFFFF & heldGamepad) > 0
                : (held & bit) != 0;
    }

    // Was this button JUST pressed this frame (held now, not held last frame)?
    public static boolean isPressed(int bit) {
        return ((bit & 0x80000000) != 0)
                ? ((heldGamepad & (bit &= 0x7FFFFFFF)) != 0) && ((bit & previouslyHeldGamepad) == 0)
                : ((held & bit) != 0) && ((previouslyHeld & bit) == 0);
    }

    // Was this button JUST released this frame (held last frame, not held now)?
    public static boolean isReleased(int bit) {
        return ((bit & 0x80000000) != 0)
                ? ((previouslyHeldGamepad & (bit & 0x7FFFFFFF)) != 0) && ((bit & heldGamepad) == 0)
                : ((previouslyHeld & bit) != 0) && ((held & bit) == 0);
    }

    // Map Android KeyEvent key codes to our internal bitmask constants
    private static int keyCodeToFlag(int keyCode) {
        // Several codes share a flag; A, ENTER, SPACE and DPAD_CENTER all give 1. The D-pad flags
        // 0x8, 0x10, 0x20 and 0x40 equal the left, right, up and down entries of
        // TouchDispatcher.directionFlags.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return 0x4;
            case KeyEvent.KEYCODE_A:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return 1;
            case KeyEvent.KEYCODE_S:
            case KeyEvent.KEYCODE_BUTTON_X:
                return 0x2;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 0x20;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 0x8;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 0x40;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 0x10;
            case KeyEvent.KEYCODE_BUTTON_Y:
                return 0x10000;
            case KeyEvent.KEYCODE_BUTTON_L1:
                return 0x4000;
            case KeyEvent.KEYCODE_BUTTON_R1:
                return 0x8000;
        }
        return 1073741824;
    }
}
