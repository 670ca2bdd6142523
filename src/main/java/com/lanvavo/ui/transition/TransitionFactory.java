/*
 * Maps a move between two indices and an axis to a slide direction: a higher target index slides
 * left or up, and a lower one slides right or down. Equal indices throw.
 */
package com.lanvavo.ui.transition;

public class TransitionFactory {
  public static Transition create(int from, int to, int time, Orientation
      orientation) {
    // A null orientation matches no branch and also ends in the exception.
    if (from < to && orientation == Orientation.Horizontal) {
      return new SlideLeftTransition(time);
    } else if (from < to && orientation == Orientation.Vertical) {
      return new SlideUpTransition(time);
    } else if (from > to && orientation == Orientation.Horizontal) {
      return new SlideRightTransition(time);
    } else if (from > to && orientation == Orientation.Vertical) {
      return new SlideDownTransition(time);
    } else throw new IllegalArgumentException("A swipe transition require two" +
        " unique indices, got " + from);
  }
}
