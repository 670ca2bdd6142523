/*
 * Both controls move up; the shown one starts at y equal to height and ends at 0.
 */
package com.lanvavo.ui.transition;

public class SlideUpTransition extends VerticalTransition {
  public SlideUpTransition(int time) {
    super(time);
  }

  @Override
  protected int[] getBounds(int position) {
    return new int[] {0, -position, 0, height - position};
  }
}
