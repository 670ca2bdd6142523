/*
 * Both controls move down; the shown one starts at minus height and ends at 0.
 */
package com.lanvavo.ui.transition;

public class SlideDownTransition extends VerticalTransition {
  public SlideDownTransition(int time) {
    super(time);
  }

  @Override
  protected int[] getBounds(int position) {
    return new int[] {
        0, position, 0, position - height
    };
  }
}
