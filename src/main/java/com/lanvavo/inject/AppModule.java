package com.lanvavo.inject;

import com.lanvavo.config.ConfigStore;
import com.lanvavo.files.FileUtil;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.FileServerPort;
import com.lanvavo.ui.backend.UIServiceImpl;
import com.lanvavo.ui.idle.IdleTracker;
import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Named;

import org.eclipse.swt.widgets.Shell;

/**
 * Bindings of the desktop client. Every object Guice creates whose class has @Subscribe methods is
 * registered on the one EventBus (SubscriberTypeListener), since nothing else registers them.
 */
class AppModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(EventBus.class).toInstance(new EventBus("Stashbox"));
        bindListener(Matchers.any(), new SubscriberTypeListener(getProvider(EventBus.class)));
        bind(ClientAPIProtos.UIService.class).to(UIServiceImpl.class).in(Singleton.class);
        bind(UIServiceImpl.class).in(Singleton.class);
        bind(ConfigStore.class).in(Singleton.class);
        bind(IdleTracker.class).in(Singleton.class);
        bind(FileServerPort.class).in(Singleton.class);
        // FileUtil is static apart from its shutdown subscriber, so one instance is made up front
        // to be registered.
        bind(FileUtil.class).asEagerSingleton();
    }

    /**
     * The pool that OneTimeThreadPoolExecutor.getInstance() returns, so there is only one.
     */
    @Provides
    OneTimeThreadPoolExecutor provideExecutor() {
        return OneTimeThreadPoolExecutor.getInstance();
    }

    @Provides
    @Singleton
    @Named("MainShell")
    Shell provideMainShell() {
        return new Shell(UiUtils.getDisplay());
    }
}
