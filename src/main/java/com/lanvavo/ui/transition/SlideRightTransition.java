/*
 * Both controls move right; the shown one starts at minus width and ends at 0.
 */
package com.lanvavo.ui.transition;

public class SlideRightTransition extends HorizontalTransition {
  public SlideRightTransition(int time) {
    super(time);
  }

  @Override
  protected int[] getBounds(int position) {
    return new int[] {
        position, 0, position - width, 0
    };
  }
}
