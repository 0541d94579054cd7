/*
 * Listener contract for finish, restore from a Bundle, failure and timeout events.
 */
package dk.torlatro.callbacks;

import android.os.Bundle;

public interface Callback {
  void onFinished();
  void onRestore(Bundle savedInstanceState);
  void onFailure(ResponseException failure);
  void onTimeout(AbortException timeout);
}
