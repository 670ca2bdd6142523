/*
 * Holds the shared state and easing for sliding one control out and another in. animate measures
 * the parent, lays out the start frame and submits an AnimationTask, which then polls nextPosition
 * using the subclass's getLength and getBounds.
 */
package com.lanvavo.ui.transition;

import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.util.StringUtils;

import org.eclipse.swt.widgets.Control;

/**
 * duration is the length of the animation, in the unit elapsedSince returns.
 */
public abstract class TransitionBase {
  protected final long duration;
  protected int startPosition;
  protected long startTime;
  protected int height;
  protected int width;

  protected TransitionBase(int duration) {
    this.duration = duration;
  }

  protected void animate(Control hide, Control show) {
    // Disposed controls cannot be moved, so the call returns without animating.
    if (hide.isDisposed() || show.isDisposed()) return;
    // width and height must be set before getBounds is called, since subclasses compute offsets
    // from them.
    width = hide.getParent().getClientArea().width;
    height = hide.getParent().getClientArea().height;
    int[] oldBounds = getBounds(0);

    hide.setBounds(oldBounds[0], oldBounds[1], width, height);
    show.setBounds(oldBounds[2], oldBounds[3], width, height);
    hide.moveAbove(show);
    show.setVisible(true);
    OneTimeThreadPoolExecutor.getInstance().execute(new AnimationTask(this,
        hide, show));
  }

  protected abstract int getLength();

  protected abstract int[] getBounds(int position);

  // Quartic ease-out from startPosition towards the full length.
  protected int nextPosition() {
    double time = elapsedTime();
    // Example: duration 1000, length 300, start 0 and elapsed 500 give -(301)*(0.0625-1) = 282.2,
    // truncated to 282. The +1 lets the value reach 300 before the duration runs out.
    return time >= duration ? getLength() : (int) (-(getLength() + 1) * ((time / duration - 1)
        * (time / duration - 1) * (time / duration - 1) * (time / duration - 1) - 1) + startPosition);
  }

  private long elapsedTime() {
    return StringUtils.elapsedSince(startTime);
  }
}
