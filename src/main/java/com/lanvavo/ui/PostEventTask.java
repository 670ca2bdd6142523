package com.lanvavo.ui;

import com.google.common.eventbus.EventBus;

/**
 * Posts an event on an EventBus from the pool, so the posting thread never waits for a
 * subscriber that is busy on another thread.
 */
public class PostEventTask implements Runnable {
    final EventBus eventBus;
    final Object event;

    public PostEventTask(final EventBus eventBus, final Object event) {
        this.eventBus = eventBus;
        this.event = event;
    }

    @Override
    public void run() {
        this.eventBus.post(this.event);
    }
}
