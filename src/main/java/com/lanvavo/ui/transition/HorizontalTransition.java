/*
 * Horizontal slides travel the parent's client-area width, which animate captures.
 */
package com.lanvavo.ui.transition;

public abstract class HorizontalTransition extends Transition {
  public HorizontalTransition(int time) {
    super(time);
  }

  @Override
  protected int getLength() {
    return width;
  }
}
