/*
 * A single callback with no arguments and no result.
 */
package io.rongcloud.moment.touch;

public interface ActionCallback {

  void invoke();
}
