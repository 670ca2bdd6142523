/*
 * Registers each object on the EventBus right after Guice injects it, so its @Subscribe methods
 * start receiving events.
 */
package com.lanvavo.inject;

import com.google.common.eventbus.EventBus;
import com.google.inject.Provider;
import com.google.inject.spi.InjectionListener;

/**
 * Registers a freshly injected subscriber on the EventBus.
 */
class EventBusRegistration<I> implements InjectionListener<I> {
    private final Provider<EventBus> eventBusProvider;

    EventBusRegistration(final Provider<EventBus> eventBusProvider) {
        this.eventBusProvider = eventBusProvider;
    }

    @Override
    public void afterInjection(final I injectee) {
        // The provider is resolved here per call because a module's provider only works once the
        // injector is built.
        eventBusProvider.get().register(injectee);
    }
}
