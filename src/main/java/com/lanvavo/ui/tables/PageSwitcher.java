package com.lanvavo.ui.tables;

import java.util.ArrayList;
import java.util.List;

import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.transition.Orientation;
import com.lanvavo.ui.transition.TransitionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * A convenience class to swap pages with custom animations.
 */
public class PageSwitcher<S extends ListenerPanel> extends PanelComposite {

    /**
     * Duration passed to every transition; the shorter constructors default it to 250 ms.
     */
    private final int transitionMs;
    final List<S> pages = new ArrayList<S>(2);
    /**
     * Position in pages of the page currently shown. It starts at 0, the first page added;
     * PageDisposeListener moves it when a page goes.
     */
    int index = 0;
    private Orientation orientation;

    public PageSwitcher(final Composite parent) {
        this(parent, UiUtils.getDefaultColor(), Orientation.Horizontal);
    }

    public PageSwitcher(final Composite parent, final Orientation orientation) {
        this(parent, UiUtils.getDefaultColor(), orientation);
    }

    public PageSwitcher(final Composite parent, final Color bgColor, final Orientation orientation) {
        this(parent, bgColor, orientation, 250);
    }

    public PageSwitcher(final Composite parent, final Color bgColor, final Orientation orientation, final int transitionMs) {
        super(parent, bgColor);
        this.orientation = orientation;
        this.transitionMs = transitionMs;
    }

    /**
     * Adds a new page to the group. If it's the first page to be added, it will be selected immediately.
     *
     * @param page to add
     */
    public void addPage(final ListenerPanel page) {
        // A disposed page is ignored, because SWT throws when adding a listener to a disposed
        // widget.
        if (page.isDisposed()) {
            return;
        }
        // Duplicates are ignored, so each page appears once and indexOf finds a single position.
        if (this.pages.contains(page)) {
            return;
        }
        // Stored as S without a runtime check, so callers must pass a page of the switcher's type
        // parameter.
        this.pages.add((S) page);
        // The flag is true only for the first page added; every later page gets false until it is
        // switched to.
        UiUtils.setControlVisible(page, this.pages.size() == 1);
        page.addListener(SWT.Dispose, new PageDisposeListener(this));
    }

    /**
     * @return the current page active, or null
     */
    public ListenerPanel currentPage() {
        if (!hasPages()) {
            return null;
        }
        // A page that is disposed but not yet removed yields null rather than a dead widget.
        if (this.pages.get(this.index).isDisposed()) {
            return null;
        }
        return this.pages.get(this.index);
    }

    /**
     * @return true if the group has at least one page added, false otherwise.
     */
    public boolean hasPages() {
        return this.pages.size() > 0;
    }

    /**
     * If there is a page to show after this one, this methods change it to visible and transitions
     * the current page to hidden.
     *
     * @return the page selected if there is one, null otherwise.
     */
    public ListenerPanel nextPage() {
        if (!hasNextPage()) {
            return null;
        }
        return switchTo(this.index + 1);
    }

    /**
     * @return true if there is a page after the current one, false otherwise.
     */
    public boolean hasNextPage() {
        // True while index + 1 is in range. With 3 pages, this holds at index 0 and 1 but not at
        // 2.
        return (this.index + 1 < this.pages.size()) && this.index >= 0;
    }

    /**
     * If there is a page to show before the current one, this methods change it to visible and transitions
     * the current page to hidden.
     *
     * @return the page selected if there is one, null otherwise.
     */
    public ListenerPanel previousPage() {
        if (!hasPreviousPage()) {
            return null;
        }
        return switchTo(this.index - 1);
    }

    /**
     * @return true if there is a page before the current one, false otherwise.
     */
    public boolean hasPreviousPage() {
        // True for any index of 1 or more, as long as at least one page exists.
        return (this.index - 1 >= 0) && this.pages.size() > 0;
    }

    /**
     * Shows the page that matched the page index, or null if the page is not in the container.
     *
     * @param page to show, if in container
     * @return the page shown, or null of not part of the container.
     */
    public ListenerPanel showPage(final ListenerPanel page) {
        // Lookup uses equals, and a page not in the list gives -1, so nothing switches.
        final int index = this.pages.indexOf(page);
        if (index == -1) {
            return null;
        }
        return switchTo(index);
    }

    /**
     * Takes an offset, either positive or negative, from the current page location, and switches to
     * that index
     *
     * @param offset relative to the current index
     * @return the page displayed after the switch.
     */
    public ListenerPanel pageAtOffset(final int offset) {
        // With 3 pages at index 1, offset -1 selects page 0, while offset 5 returns null and
        // nothing changes.
        final int newIndex = this.index + offset;

        if (!isValidIndex(newIndex)) {
            return null;
        }

        return switchTo(newIndex);
    }

    private boolean isValidIndex(final int newIndex) {
        if (newIndex < 0) {
            return false;
        }
        if (newIndex >= this.pages.size()) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private ListenerPanel switchTo(final int newIndex) {

        // Both pages are read before index changes, because the transition receives the old index
        // as well as the new one.
        final ListenerPanel hideThis = this.pages.get(this.index);
        final ListenerPanel showThis = this.pages.get(newIndex);

        // Switching to the page already shown runs no animation and returns that page.
        if (hideThis == showThis) {
            return hideThis;
        }

        TransitionFactory.create(this.index, newIndex, this.transitionMs, this.orientation).run(hideThis, showThis);

        // index is updated only after the animation has been started with the old value.
        this.index = newIndex;
        return showThis;
    }


}
