package com.lanvavo.inject;

import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * The program's one Guice injector, built on first use from AppModule. The first call must come
 * from the UI thread, since the module creates the main shell there.
 */
public class AppInjectorHolder {
    private static Injector injector;

    public static synchronized Injector getInjector() {
        if (injector == null) {
            injector = Guice.createInjector(new AppModule());
        }
        return injector;
    }
}
