package com.lanvavo.ui.tables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lanvavo.ui.UiUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite that holds a group of controls of which only the selected ones are shown.
 */
public class ControlGroup extends ListenerPanel {
    /**
     * Registered controls in insertion order. ControlDisposeListener removes them when they are
     * disposed.
     */
    final List<Control> controls = new ArrayList<Control>(4);

    public ControlGroup(final Composite parent) {
        super(parent);
    }

    public void addControl(final Control control) {
        checkWidget();
        // A disposed control is not added, because SWT throws when adding a listener to a disposed
        // widget.
        if (control.isDisposed()) {
            return;
        }
        this.controls.add(control);
        control.addListener(SWT.Dispose, new ControlDisposeListener(this));
    }

    /**
     * Sets the list of selected controls from the group. All others will be excluded from view.
     *
     * @param selectedControls to show
     */
    public void updateSelection(final Control... selectedControls) {
        checkWidget();

        // An empty call leaves visibility as it is; use clearSelection to hide everything.
        if (selectedControls.length < 1) {
            return;
        }

        boolean changed = false;
        final List<Control> selectedList = Arrays.asList(selectedControls);

        for (final Control control : this.controls) {
            // Skips controls that are disposed but not yet removed by their listener.
            if (control.isDisposed()) {
                continue;
            }
            // The return value reports whether this control changed; layout runs only if at least
            // one did.
            changed |= UiUtils.setControlVisible(control, selectedList.contains(control));
        }

        if (changed) {
            // Lays out the whole subtree, with cached sizes flushed, so shown and hidden controls
            // resize.
            this.layout(true, true);
        }
    }

    /**
     * Removes the selection from all controls, making them all hidden.
     */
    public void clearSelection() {
        checkWidget();

        boolean changed = false;

        for (final Control control : this.controls) {
            if (control.isDisposed()) {
                continue;
            }
            changed |= UiUtils.setControlVisible(control, false);
        }

        if (changed) {
            this.layout(true, true);
        }
    }
}
