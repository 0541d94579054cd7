/*
 * Holds a Session reference that is passed to its constructor.
 */
package dk.torlatro.callbacks;

import dk.torlatro.profile.Session;

public final class StateHolder {
  Session owner;
  
  public StateHolder(final Session ownerParam) {
    owner = ownerParam;
  }
}
