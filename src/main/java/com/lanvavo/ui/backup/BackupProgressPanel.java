/*
 * Shows backup progress in one of two bars stacked in a StackLayout container, with an optional
 * pause/run toggle button beside them. The determinate bar works on a 0–1000 scale, and
 * setProgress turns a 0–1 fraction into that scale, showing the indeterminate bar when the value
 * rounds to zero; the bar updates themselves are scheduled through UiUtils.runAsync. The panel
 * starts excluded from its parent's grid and takes space from the first showBar call on. A click
 * on the toggle goes through updateToggleState and postStatus, which posts both a backup and a
 * restore status event on the shared event bus.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.helpers.SoftwareStatusHelper;
import com.lanvavo.ui.Images;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.tables.PanelComposite;
import com.lanvavo.ui.widgets.ColoredButton;
import com.google.common.eventbus.EventBus;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

public class BackupProgressPanel extends PanelComposite {

    /**
     * Determinate bar, range 0–1000, so a fraction of 0.5 shows as 500; it is package-visible
     * rather than private.
     */
    final ProgressBar primaryBar;

    /**
     * Indeterminate bar, shown while progress rounds below one thousandth.
     */
    private final ProgressBar secondaryBar;

    private final Composite barContainer;

    /**
     * Its topControl chooses the visible bar; it stays null until the first showBar call.
     */
    private final StackLayout barLayout;

    private final ColoredButton toggleButton;

    /**
     * Starts true so the panel takes no room in the parent grid; showInLayout is the only place it
     * changes, and it only ever sets it to false.
     */
    private boolean excluded = true;

    private boolean showingPausedState = false;

    private boolean completed = false;

    private final EventBus eventBus;

    /**
     * When false, toggleButton is null and every public toggle method does nothing.
     */
    private boolean showToggle = true;

    private boolean showingRunButton = false;

    /**
     * Mirrors the button's enabled state so setToggleEnabled only touches the widget on a real
     * change.
     */
    private boolean toggleEnabled = true;

    /**
     * Last per-mille value scheduled; -1 means none yet, so the first positive value always
     * schedules an update.
     */
    private int lastProgress = -1;

    public BackupProgressPanel(Composite parent, BackendClient clientController, EventBus eventBus, boolean showToggle, boolean showBar) {
        super(parent);
        this.eventBus = eventBus;
        this.showToggle = showToggle;
        GridLayout layout = (GridLayout) getLayout();
        // Two columns when the toggle exists: the bar container and the button.
        layout.numColumns = showToggle ? 2 : 1;
        setLayout(layout);

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 3;
        gridData.horizontalAlignment = SWT.FILL;
        // Hidden from the parent's layout until showInLayout clears this flag.
        gridData.exclude = excluded;
        setLayoutData(gridData);

        barContainer = new Composite(this, SWT.NONE);
        GridData barContainerGridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        barContainer.setLayoutData(barContainerGridData);
        barContainer.setSize(barContainer.getBounds().width, barContainer.getBounds().height);

        barLayout = new StackLayout();
        barContainer.setLayout(barLayout);
        barContainer.setBackground(UiUtils.getDefaultColor());

        primaryBar = new ProgressBar(barContainer, SWT.SMOOTH | SWT.HORIZONTAL);
        primaryBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
        primaryBar.setBackground(UiUtils.getDefaultColor());
        primaryBar.setMinimum(0);
        primaryBar.setMaximum(1000);
        // The bar starts full.
        primaryBar.setSelection(1000);

        secondaryBar = new ProgressBar(barContainer, SWT.SMOOTH | SWT.HORIZONTAL | SWT.INDETERMINATE);
        secondaryBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        if (showToggle) {
            // Setup the toggle button
            toggleButton = new ColoredButton(this, SWT.WRAP);
            toggleButton.addSelectionListener(new PauseToggleListener(this, clientController));
            // The button first offers "Pause backup".
            updateToggleState(false);
        } else {
            toggleButton = null;
        }

        if (showBar) {
            showBar(false);
        }
    }

    /**
     * The same status feeds both a backup and a restore event, so listeners for either see it.
     */
    void postStatus(ClientAPIProtos.SoftwareStatus status) {
        eventBus.post(SoftwareStatusHelper.createBackupStatusEvent(status));
        eventBus.post(SoftwareStatusHelper.createRestoreStatusEvent(status));
    }

    public boolean isShowingRunButton() {
        return showingRunButton;
    }

    public boolean isButtonEnabled() {
        return toggleEnabled;
    }

    public void enableToggle() {
        if (showToggle) {
            setToggleEnabled(true);
        }
    }

    public void disableToggle() {
        if (showToggle) {
            setToggleEnabled(false);
        }
    }

    /**
     * Callers check showToggle first, because toggleButton is null without it.
     */
    private void setToggleEnabled(boolean enabled) {
        if (isButtonEnabled() != enabled) {
            toggleButton.setEnabled(enabled);
            toggleButton.setTouchEnabled(enabled);
            this.toggleEnabled = enabled;
        }
    }

    public void showRunButton() {
        if (showToggle) {
            setToggleEnabled(true);
            updateToggleState(true);
        }
    }

    public void showPauseButton() {
        if (showToggle) {
            setToggleEnabled(true);
            updateToggleState(false);
        }
    }

    /**
     * showingRunButton true means the button offers "Run backup now". Call only when showToggle is set,
     * since toggleButton is used without a null check.
     */
    final void updateToggleState(boolean showRun) {
        this.showingRunButton = showRun;

        String run = showRun ? "Run backup now" : "Pause backup";
        String tip = toggleButton.getToolTipText();
        // The tooltip is null on the first call, so it is always set then.
        boolean isUpdateToolTip = tip == null || !run.equals(tip);
        if (isUpdateToolTip) {
            toggleButton.setToolTipText(run);
        }
        Image image = showRun ? Images.getPlayOverlay() : Images.getPausedOverlay();
        Image currentImage = toggleButton.getImage();
        // Compares by reference, so the image and size are reset only when a different Image
        // instance is returned.
        boolean isUpdateImage = currentImage == null || currentImage != image;
        if (isUpdateImage) {
            toggleButton.setImage(image);
            toggleButton.setSize(image.getBounds().width, image.getBounds().height);
            toggleButton.pack();
            toggleButton.update();
        }
        // Lays out again, up to the grandparent, only when something changed, so repeated calls
        // with the same state cost nothing.
        if (isUpdateToolTip || isUpdateImage) {
            barContainer.layout(true, true);
            getParent().getParent().layout(true, true);
        }
    }

    public void setMinimumProgress(double progress) {
        // Same scale as the bar, e.g. 0.25 becomes a minimum of 250.
        int realProgress = (int) Math.round(progress * 1000);
        primaryBar.setMinimum(realProgress);
    }

    public void setProgress(double progress) {
        // Example: 0.0004 rounds to 0 and shows the indeterminate bar, while 0.0005 rounds to 1
        // and goes to the determinate path.
        int realProgress = (int) Math.round(progress * 1000);
        if (realProgress < 1) {
            UiUtils.runAsync(new ShowIndeterminateBarTask(this));
        } else {
            // Schedules an update even for an unchanged value if no bar is shown yet or the
            // indeterminate bar is on top, so the display can switch back to the determinate bar.
            if (lastProgress != realProgress || barLayout.topControl == null || barLayout.topControl.equals(secondaryBar)) {
                lastProgress = realProgress;
                UiUtils.runAsync(new ProgressUpdateTask(this, realProgress));
            }
        }
    }

    public void hideProgress() {
        showBar(false);
    }

    /**
     * primaryMode true picks the determinate bar and false the indeterminate one; a relayout
     * happens only when the top bar actually changes.
     */
    void showBar(boolean primaryMode) {
        if (excluded) {
            showInLayout();
        }
        ProgressBar topBar = secondaryBar;
        if (primaryMode) {
            topBar = primaryBar;
        }
        if (barLayout.topControl != topBar) {
            barLayout.topControl = topBar;
            barContainer.layout(true, true);
            getParent().getParent().layout(true, true);
        }
    }

    private void showInLayout() {
        excluded = false;
        // Changes the existing GridData in place; the relayout comes from showBar.
        GridData gridData = ((GridData) getLayoutData());
        gridData.exclude = excluded;
    }

    public void showPausedState() {
        // Both bars are set so whichever one is on top looks paused.
        primaryBar.setState(SWT.PAUSED);
        secondaryBar.setState(SWT.PAUSED);
        showingPausedState = true;
    }

    public void showNormalState() {
        primaryBar.setState(SWT.NORMAL);
        secondaryBar.setState(SWT.NORMAL);
        showingPausedState = false;
    }

    public void resetProgress() {
        // 1.0 becomes 1000, a full bar, scheduled like any other progress value.
        setProgress(1.0);
        primaryBar.setState(SWT.NORMAL);
        secondaryBar.setState(SWT.NORMAL);
    }

    public boolean isExcluded() {
        return excluded;
    }

    public boolean isShowingPausedState() {
        return showingPausedState;
    }

    public boolean isCompleted() {
        return completed;
    }
}
