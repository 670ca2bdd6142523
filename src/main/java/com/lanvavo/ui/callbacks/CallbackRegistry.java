package com.lanvavo.ui.callbacks;

import com.lanvavo.ui.backup.NotificationComposite;

import java.util.HashSet;

public class CallbackRegistry {
  private static HashSet<NotificationComposite> listeners;

  public static void register(NotificationComposite listener) {
    if (listeners == null) listeners = new HashSet<NotificationComposite>(3);
    listeners.add(listener);
  }

  /**
   * Call only after at least one register; the set is created there and is null before that.
   */
  public static void resetAll() {
    for (NotificationComposite listener : listeners) listener.reset();
  }
}
