package com.lanvavo.ui;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.lanvavo.inject.AppInjectorHolder;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.UserNotificationEventHelper;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.EventListener;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Child-process entry of MainWindowStartTest: runs MainWindow.main and answers the commands read
 * from stdin on stdout ("PROBE answer"), reading the client's own widgets on its UI thread.
 */
public class ClientProbe {
    static Thread uiThread;

    public static void main(final String[] args) {
        uiThread = Thread.currentThread();
        final Thread probe = new Thread(ClientProbe::serve, "probe");
        probe.setDaemon(true);
        probe.start();
        MainWindow.main(args);
    }

    static void serve() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) {
                String answer;
                try {
                    answer = answer(line.trim());
                } catch (Exception e) {
                    answer = "error " + e;
                }
                System.out.println("PROBE " + answer);
            }
        } catch (Exception e) {
            System.out.println("PROBE error " + e);
        }
    }

    static String answer(final String command) throws InterruptedException {
        final String[] words = command.split(" ", 2);
        final Display display = Display.findDisplay(uiThread);
        if (display == null) {
            return "nodisplay";
        }
        switch (words[0]) {
            case "shutdown":
                bus().register(new NoticePrinter());
                bus().post(ClientAPIProtos.ShutdownEvent.newBuilder().setIsRestart(Boolean.parseBoolean(words[1])).build());
                return "posted";
            case "balloon":
                bus().post(UserNotificationEventHelper.create("Balloon text", words[1], "", CommonProtos.DisplayMethod.Balloon, false, CommonProtos.NotificationType.NotificationText));
                return "posted";
            case "busy":
                keepPoolBusy(Long.parseLong(words[1]));
                return "busy";
            default:
                final String[] result = new String[1];
                final CountDownLatch done = new CountDownLatch(1);
                display.asyncExec(() -> {
                    try {
                        result[0] = onUiThread(display, words);
                    } catch (RuntimeException e) {
                        result[0] = "error " + e;
                    } finally {
                        done.countDown();
                    }
                });
                // While a message box runs its own loop, SWT on GTK can leave a message unrun when
                // it comes as its idle handler ends; a further post brings it in.
                while (!done.await(1, TimeUnit.SECONDS)) {
                    display.asyncExec(null);
                }
                return result[0];
        }
    }

    /**
     * Every thread of the client's pool works for the given milliseconds, so what the client posts
     * through it in that time comes after the backend's events.
     */
    public static void keepPoolBusy(final long millis) {
        final OneTimeThreadPoolExecutor pool = OneTimeThreadPoolExecutor.getInstance();
        for (int i = 0; i < pool.getCorePoolSize(); i++) {
            pool.enqueue(() -> StringUtils.sleep(millis));
        }
    }

    static EventBus bus() {
        return AppInjectorHolder.getInjector().getInstance(EventBus.class);
    }

    /**
     * state, select ITEM (tray menu), activate SHELL, close (main window's close button).
     */
    static String onUiThread(final Display display, final String[] words) {
        Shell main = null;
        for (final Shell shell : display.getShells()) {
            if (find(shell, CTabFolder.class) != null) {
                main = shell;
            }
        }
        final TrayItem tray = display.getSystemTray() == null || display.getSystemTray().getItemCount() == 0 ? null : display.getSystemTray().getItem(0);
        switch (words[0]) {
            case "state":
                final StringBuilder s = new StringBuilder("state");
                s.append(" shell=").append(main == null ? "none" : main.isVisible() ? "visible" : "hidden");
                final CTabFolder folder = main == null ? null : find(main, CTabFolder.class);
                s.append(" tabs=");
                if (folder != null) {
                    for (final CTabItem item : folder.getItems()) {
                        s.append(item.getText().trim()).append(',');
                    }
                }
                s.append(" splash=").append(MainWindow.splashDialog != null);
                final Shell leak = findShell(display, "S-Leak");
                s.append(" leak=").append(leak == null ? -1 : find(leak, List.class).getItemCount());
                final ToolTip balloon = tray == null ? null : tray.getToolTip();
                s.append(" balloon=").append(balloon == null ? "none" : balloon.getText());
                final MenuItem pause = menuItem(tray, 1);
                final Dialog dialog = modalDialog(display);
                s.append(" dialog=").append(dialog instanceof MessageBox ? dialog.getText() + "|" + ((MessageBox) dialog).getMessage() : "none");
                s.append(" pause=").append(pause == null ? "none" : pause.getText() + ":" + pause.getEnabled());
                s.append(" tray=").append(tray == null ? "none" : tray.getToolTipText());
                return s.toString();
            case "select":
                for (int i = 0; i < 3; i++) {
                    final MenuItem item = menuItem(tray, i);
                    if (item != null && item.getText().equals(words[1])) {
                        item.notifyListeners(SWT.Selection, new Event());
                        return "selected";
                    }
                }
                return "missing";
            case "activate":
                findShell(display, words[1]).notifyListeners(SWT.Activate, new Event());
                return "activated";
            case "close":
                main.close();
                return "closed";
            default:
                return "unknown";
        }
    }

    /** The open modal dialog, e.g. a MessageBox: SWT only tells it to its own package. */
    static Dialog modalDialog(final Display display) {
        try {
            final Method method = Display.class.getDeclaredMethod("getModalDialog");
            method.setAccessible(true);
            return (Dialog) method.invoke(display);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static MenuItem menuItem(final TrayItem tray, final int index) {
        if (tray == null) {
            return null;
        }
        for (final Listener listener : tray.getListeners(SWT.MenuDetect)) {
            final EventListener typed = listener instanceof TypedListener ? ((TypedListener) listener).getEventListener() : null;
            if (typed instanceof TrayMenuDetectListener) {
                return ((TrayMenuDetectListener) typed).menu.getItem(index);
            }
        }
        return null;
    }

    static Shell findShell(final Display display, final String text) {
        for (final Shell shell : display.getShells()) {
            if (text.equals(shell.getText())) {
                return shell;
            }
        }
        return null;
    }

    static <T> T find(final Control control, final Class<T> type) {
        if (type.isInstance(control)) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            for (final Control child : ((Composite) control).getChildren()) {
                final T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the notices the client posts, e.g. before it shuts down. */
    public static class NoticePrinter {
        @Subscribe
        public void onNotice(final CommonProtos.UserNotificationEvent event) {
            System.out.println("PROBE notice " + event.getMessage());
        }
    }
}
