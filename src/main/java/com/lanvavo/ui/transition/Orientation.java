/*
 * Axis passed to TransitionFactory to choose between a horizontal and a vertical slide.
 */
package com.lanvavo.ui.transition;

public enum Orientation {
  Horizontal, Vertical
}
