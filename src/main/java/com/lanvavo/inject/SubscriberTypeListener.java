/*
 * Guice type listener that scans each type it meets, along with its superclasses, for @Subscribe
 * methods. Only for those types does it attach an EventBusRegistration, which then registers every
 * instance after injection. Types without subscribers get no per-instance work.
 */
package com.lanvavo.inject;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Provider;
import com.google.inject.TypeLiteral;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.lang.reflect.Method;

/**
 * Finds injected types that declare @Subscribe methods (in the class or a superclass) and has their
 * instances registered on the EventBus after injection.
 */
class SubscriberTypeListener implements TypeListener {
    private final Provider<EventBus> eventBusProvider;

    SubscriberTypeListener(final Provider<EventBus> eventBusProvider) {
        this.eventBusProvider = eventBusProvider;
    }

    @Override
    public <I> void hear(final TypeLiteral<I> type, final TypeEncounter<I> encounter) {
        if (hasSubscriber(type.getRawType())) {
            encounter.register(new EventBusRegistration<I>(eventBusProvider));
        }
    }

    static boolean hasSubscriber(final Class<?> type) {
        // getDeclaredMethods covers only one class, private methods included, so each superclass
        // is scanned in turn. Object is skipped since it declares no subscribers.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (final Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
