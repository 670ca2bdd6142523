package com.lanvavo.threading;

import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;

import java.util.concurrent.Executor;

/** The executor for background work started from the UI: the shared priority pool. */
public final class BackgroundExecutor {

    private BackgroundExecutor() {
    }

    public static Executor getInstance() {
        return OneTimeThreadPoolExecutor.getInstance();
    }
}
