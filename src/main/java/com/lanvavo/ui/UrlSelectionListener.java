/*
 * Selection listener that opens its fixed url through UiUtils.openUrl whenever the widget is
 * selected.
 */
package com.lanvavo.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class UrlSelectionListener extends SelectionAdapter {
    final String url;
    
    UrlSelectionListener(final String url) {
        super();
        this.url = url;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent event) {
        UiUtils.openUrl(this.url);
    }
}
