/*
 * Guice singleton that holds the injected event bus and backend client and hands both to each
 * NotificationComposite it builds. Callers supply only the parent and the column span.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.ui.backend.BackendClient;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.eclipse.swt.widgets.Composite;

@Singleton
public class NotificationCompositeFactory {
    private EventBus eventBus;
    private BackendClient client;

    @Inject
    public NotificationCompositeFactory(final EventBus eventBus, final BackendClient client) {
        this.eventBus = eventBus;
        this.client = client;
    }

    public NotificationComposite createComposite(Composite parent, int spanColumns) {
        return new NotificationComposite(parent, spanColumns, eventBus, client);
    }
}
