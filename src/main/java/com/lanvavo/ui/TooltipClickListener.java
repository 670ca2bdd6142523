package com.lanvavo.ui;

import com.lanvavo.ui.backend.BackendClient;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Click on a tray balloon: opens its URL with the user's token and tracks the click.
 */
class TooltipClickListener extends SelectionAdapter {
    final BalloonTooltipTask task;

    TooltipClickListener(final BalloonTooltipTask task) {
        this.task = task;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        UiUtils.openAccountUrl(this.task.url, this.task.requireAuth, BackendClient.getInstance(), "Clicked balloon tooltip");
    }
}
