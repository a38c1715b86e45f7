package com.ge.predix.mobile.platform;

import com.ge.predix.mobile.enums.WaitState;

import java.util.Arrays;

/**
 * Information pertinent to describing a wait state
 */
public class WaitStateModel {
  /**
   * State of wait that is waiting/interacting state
   */
  public WaitState waitState;
  /**
   * Description to provide information to user regarding state
   */
  public String message;

  /**
   * Constructs wait state object
   * @param state state object
   * @param message state description
   */
  public WaitStateModel(WaitState state, String message) {
    this.waitState = state;
    this.message = message;
  }

  /**
   * Describes this object as equivalent to other
   * @param object Represents an object for equality test
   * @return true if WaitStateModel objects have the same values for member variables
   */
  @Override
  public boolean equals(Object object) {

    // instanceof already rejects null; subclasses also pass this check.
    if (object == null || !(object instanceof WaitStateModel)) return false;

    WaitStateModel state = (WaitStateModel) object;

    // nullsafe
    boolean isEqual =
        (message == null && state.message == null) || (message != null && message.equals(state.message));

    // waitState is compared with ==; message by value, with two nulls counting as equal.
    return state.waitState == waitState && isEqual;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields equals compares; they are public and mutable, so changing them
    // while in a hash set breaks lookup.
    return Arrays.hashCode(new Object[]{waitState, message});
  }

  /**
   * Human readable string representation of status data
   * @return String representation of object
   */
  @Override
  public String toString() {
      // Anything but Waiting, including null, prints "not waiting".
      String result = "WaitState: " + ((waitState==WaitState.Waiting)? "waiting" : "not waiting");
      // A null or empty message is left out.
      if ((message != null) && (0 < message.length())) {
          result += " Message: " + message;
      }
      return result;
  }

}
