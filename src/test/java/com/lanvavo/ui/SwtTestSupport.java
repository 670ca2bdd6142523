package com.lanvavo.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.backend.UIServiceImpl;
import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.name.Names;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * What the tab tests share: the bindings the client's classes ask for, and finding, clicking and
 * waiting on widgets while the display runs.
 */
public final class SwtTestSupport {

    private SwtTestSupport() {
    }

    /** The event bus, the UI service, the one pool and the main shell, as the program binds them. */
    public static Module clientModule(EventBus bus, Shell mainShell) {
        return new AbstractModule() {
            @Override
            protected void configure() {
                bind(EventBus.class).toInstance(bus);
                bind(ClientAPIProtos.UIService.class).to(UIServiceImpl.class);
                bind(OneTimeThreadPoolExecutor.class).toInstance(OneTimeThreadPoolExecutor.getInstance());
                bind(Shell.class).annotatedWith(Names.named("MainShell")).toInstance(mainShell);
            }
        };
    }

    /** Runs the display until the condition holds; fails after 30 s. */
    public static void waitUntil(BooleanSupplier condition) {
        Display display = UiUtils.getDisplay();
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    public static void click(Button button) {
        button.notifyListeners(SWT.Selection, new Event());
    }

    public static Button button(Composite parent, String text) {
        return all(parent).filter(c -> c instanceof Button && text.equals(((Button) c).getText()))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    public static Label label(Composite parent, String text) {
        return all(parent).filter(c -> c instanceof Label && text.equals(((Label) c).getText()))
                .map(Label.class::cast).findFirst().orElse(null);
    }

    /**
     * The row is drawn once the display has settled for a second: its table shows and the row's
     * cell has a width inside the visible area.
     */
    public static void assertRowShown(Table table, int index) {
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        Rectangle row = table.getItem(index).getBounds();
        assertTrue(table.isVisible() && row.width > 1 && table.getClientArea().contains(row.x, row.y + row.height - 1), row.toString());
    }

    /** A sparse file one byte over the stand-in's 20 MB limit, which it excludes unless whitelisted. */
    public static Path largeFile(Path file) throws IOException {
        try (RandomAccessFile out = new RandomAccessFile(file.toFile(), "rw")) {
            out.setLength((20L << 20) + 1);
        }
        return file;
    }

    /**
     * Answers the next native message box with Return (No, or OK) from inside its own event loop,
     * and adds its message to the list, or "none" when no box was open.
     */
    public static void closeNextMessageBox(Shell shell, List<String> messages) {
        Display display = shell.getDisplay();
        display.timerExec(1500, () -> {
            Dialog dialog = ClientProbe.modalDialog(display);
            messages.add(dialog instanceof MessageBox ? ((MessageBox) dialog).getMessage() : "none");
            if (dialog != null) {
                Rectangle bounds = shell.getBounds();
                for (int type : new int[] {SWT.MouseMove, SWT.KeyDown, SWT.KeyUp}) {
                    Event event = new Event();
                    event.type = type;
                    event.x = bounds.x + bounds.width / 2;
                    event.y = bounds.y + bounds.height / 2;
                    if (type != SWT.MouseMove) {
                        event.keyCode = SWT.CR;
                        event.character = SWT.CR;
                    }
                    display.post(event);
                }
            }
        });
    }

    /** Every control below the parent, depth first. */
    public static Stream<Control> all(Composite parent) {
        return Stream.of(parent.getChildren())
                .flatMap(c -> c instanceof Composite ? Stream.concat(Stream.of(c), all((Composite) c)) : Stream.of(c));
    }
}
