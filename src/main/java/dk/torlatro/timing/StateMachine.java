/*
 * Runs a small state machine over integer state codes, and dispatch picks the enter, update and
 * leave handler for each code. request only records the target and its argument. The next update
 * leaves the current state, keeps it in lastState, and enters the target, passing requestedArg to
 * the enter handler. State -1 stops audio and shuts Main down. update returns true after an update
 * step or on shutdown, and false after a transition.
 */
package dk.torlatro.timing;

import dk.torlatro.engine.audio.AudioManager;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.input.KeyState;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.frontend.FrontendState;
import dk.torlatro.skeleton.frontend.LoadingOverlay;
import dk.torlatro.skeleton.frontend.RetryCounter;
import dk.torlatro.skeleton.frontend.ScreenSwitcher;
import dk.torlatro.skeleton.frontend.StateInGame;

public final class StateMachine {
  public static boolean paused = false;
  private static boolean pending = true;

  /**
   * -2 is never dispatched, and pending starts true, so the first update only enters
   * requestedState, which is 0 unless request was called.
   */
  public static int currentState = -2;
  public static int lastState;
  public static int requestedState;
  public static int requestedArg;

  public static void init() {
    Main.init();
  }

  public static void request(int newState, int arg) {
    requestedState = newState;
    requestedArg   = arg;
    pending        = true;
  }

  private static void dispatch(int state, int phase) {
    // phase 0 enters the state, 1 updates it, 2 leaves it
    if (state < 0) return;
    // Codes that have no case here are silently ignored.
    switch (state) {
      case 2:
        switch (phase) {
          case 0: FrontendState.start(requestedArg); break;
          case 1: FrontendState.update();            break;
          case 2: FrontendState.shutdown();          break;
        }
        break;
      case 0:
        switch (phase) {
          case 0: StateInGame.startState(requestedArg); break;
          case 1: StateInGame.update();                 break;
          case 2: StateInGame.unloadGame();             break;
        }
        break;
      case 3:
        switch (phase) {
          case 0: ScreenSwitcher.openScreen(requestedArg); break;
          case 1: ScreenSwitcher.refreshScreen();          break;
          case 2: ScreenSwitcher.closeScreen();            break;
        }
        break;
      case 4:
        switch (phase) {
          case 0: RetryCounter.resetAttempts(); break;
          case 1: RetryCounter.retry();     break;
          case 2: RetryCounter.reserved(); break;
        }
        break;
      case 1:
        switch (phase) {
          case 0: LoadingOverlay.show(requestedArg); break;
          case 1: LoadingOverlay.unload();           break;
          case 2: LoadingOverlay.hide();             break;
        }
        break;
    }
  }

  public static boolean update() {
    boolean result = false;

    // While FrameThrottle.running is set and shutdown has not been requested, normal dispatch is
    // held off; releasing key 1 clears the flag.
    if (FrameThrottle.running && requestedState != -1) {
      Main.onDestroyHook();
      Canvas2.flush();
      KeyState.update();
      if (KeyState.isReleased(1)) FrameThrottle.running = false;

    } else if (pending) {
      pending    = false;
      dispatch(currentState, 2);
      lastState  = currentState;
      currentState = requestedState;
      dispatch(currentState, 0);

    } else {
      dispatch(currentState, 1);
      result = true;
    }

    // This check runs after either branch, so shutdown happens on the same call that enters -1 and
    // again on every later call.
    if (currentState == -1) {
      AudioManager.stopAll();
      AudioManager.update();
      Main.deinit();
      result = true;
    }

    return result;
  }
}
