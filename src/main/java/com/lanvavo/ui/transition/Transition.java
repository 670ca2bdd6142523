/*
 * Public entry point that slides hide out and show in by delegating to TransitionBase.animate.
 */
package com.lanvavo.ui.transition;

import org.eclipse.swt.widgets.Control;

public abstract class Transition extends TransitionBase {
  protected Transition(int duration) {
    super(duration);
  }

  public void run(Control hide, Control show) {
    animate(hide, show);
  }
}
