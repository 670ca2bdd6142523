/*
 * Both controls move left; the shown one starts at x equal to width and ends at 0.
 */
package com.lanvavo.ui.transition;

public class SlideLeftTransition extends HorizontalTransition {
  public SlideLeftTransition(int time) {
    super(time);
  }

  @Override
  protected int[] getBounds(int position) {
    return new int[] {-position, 0, width - position, 0};
  }
}
