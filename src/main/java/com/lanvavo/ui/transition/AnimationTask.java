/*
 * Drives a transition off the UI thread. It polls the eased position until it reaches the length,
 * sends each new position to the UI thread as a PositionUpdate, and then snaps both controls to
 * their end with FinishAnimation.
 */
package com.lanvavo.ui.transition;

import com.lanvavo.ui.UiUtils;
import com.lanvavo.util.StringUtils;

import org.eclipse.swt.widgets.Control;

class AnimationTask implements Runnable {
  final Control first;
  final Control second;
  final TransitionBase transition;

  AnimationTask(TransitionBase transition, Control first, Control second) {
    this.transition = transition;
    this.first = first;
    this.second = second;
  }

  @Override
  public void run() {
    int[] position = new int[] {1, 0};
    int[] bounds;
    transition.startTime = System.nanoTime();
    transition.startPosition = 0;
    while (position[0] < transition.getLength()) {
      // Only a position greater than the last one drawn is sent, so repeated values cause no
      // redraw; starting at {1, 0} makes the first frame position 1.
      if (position[0] > position[1]) {
        bounds = transition.getBounds(position[0]);
        UiUtils.runSync(new PositionUpdate(this, bounds));
        position[1] = position[0];
      }
      StringUtils.sleep(0L);
      position[0] = transition.nextPosition();
    }
    UiUtils.runSync(new FinishAnimation(this));
  }
}
