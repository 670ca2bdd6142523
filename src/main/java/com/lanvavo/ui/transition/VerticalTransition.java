/*
 * Vertical slides travel the parent's client-area height, which animate captures.
 */
package com.lanvavo.ui.transition;

public abstract class VerticalTransition extends Transition {
  public VerticalTransition(int time) {
    super(time);
  }

  @Override
  protected int getLength() {
    return height;
  }
}
