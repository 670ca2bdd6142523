/*
 * Run through UiUtils.runSync once the loop ends, it places both controls at their final bounds,
 * then hides the first and shows the second.
 */
package com.lanvavo.ui.transition;

class FinishAnimation implements Runnable {
  final AnimationTask task;

  FinishAnimation(AnimationTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    int[] bounds = task.transition.getBounds(task.transition.getLength());
    task.first.setLocation(bounds[0], bounds[1]);
    task.first.setVisible(false);
    task.second.setLocation(bounds[2], bounds[3]);
    task.second.setVisible(true);
  }
}
