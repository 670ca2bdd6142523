/*
 * Moves both controls to one frame's bounds, read as first x, first y, second x, second y.
 */
package com.lanvavo.ui.transition;

class PositionUpdate implements Runnable {
  final AnimationTask task;
  final int[] bounds;

  PositionUpdate(AnimationTask task, int[] bounds) {
    this.task = task;
    this.bounds = bounds;
  }

  @Override
  public void run() {
    task.first.setLocation(bounds[0], bounds[1]);
    task.second.setLocation(bounds[2], bounds[3]);
  }
}
