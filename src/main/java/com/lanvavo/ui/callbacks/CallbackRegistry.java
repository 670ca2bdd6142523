/*
 * Keeps a static, lazily created set of notification bars and resets each one when notifyCallbacks
 * is called.
 */
package com.lanvavo.ui.callbacks;

import com.lanvavo.ui.backup.NotificationComposite;

import java.util.HashSet;

public class CallbackRegistry {
  private static HashSet<NotificationComposite> listeners;

  public static void register(NotificationComposite listener) {
    // The set is created on the first register, which is why notifyCallbacks has to handle null.
    if (listeners == null) listeners = new HashSet<NotificationComposite>(3);
    listeners.add(listener);
  }

  /**
   * Resets every registered notification bar; does nothing before the first register.
   */
  public static void notifyCallbacks() {
    if (listeners == null) return;
    for (NotificationComposite listener : listeners) listener.reset();
  }
}
