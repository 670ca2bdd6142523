package com.lanvavo.ui;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The Debug argument's resource viewer: lists every SWT resource (colour, font, image, GC, ...)
 * still allocated on the display, with a count per kind, and shows where the selected one was
 * allocated. It refreshes whenever its window is activated or its list gets the focus, and when the empty list is clicked.
 */
class LeakMonitorWindow {
    private Display display;
    private Shell shell;
    private Label summary;
    private List list;
    private Text stack;
    private Object[] objects = new Object[0];
    private Error[] errors = new Error[0];

    /**
     * Builds the viewer inside shell and turns on resource tracking, which the display otherwise
     * only does when Device.DEBUG was set before it was created.
     */
    void attachTo(final Shell shell) {
        this.shell = shell;
        this.display = shell.getDisplay();
        if (!display.isTracking()) {
            display.setTracking(true);
        }
        summary = new Label(shell, SWT.NONE);
        list = new List(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        stack = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        list.addListener(SWT.MouseDown, new LeakMonitorMouseDownListener(this));
        list.addListener(SWT.Selection, new LeakMonitorMouseDownListener(this));
        shell.addListener(SWT.Dispose, new LeakMonitorDisposeListener(this));
        shell.addListener(SWT.Resize, new LeakMonitorResizeListener(this));
        shell.addListener(SWT.Activate, new LeakMonitorFocusListener(this));
        list.addListener(SWT.FocusIn, new LeakMonitorFocusListener(this));
        refresh();
        onResize();
    }

    /**
     * Lists the resources if the list is still empty, and shows the allocation stack of the selected
     * one.
     */
    void onMouseDown() {
        if (objects.length == 0) {
            refresh();
        }
        final int index = list.getSelectionIndex();
        if (index < 0 || index >= errors.length || errors[index] == null) {
            stack.setText("");
            return;
        }
        final StringWriter writer = new StringWriter();
        errors[index].printStackTrace(new PrintWriter(writer));
        stack.setText(writer.toString());
    }

    /**
     * The viewer is gone, so the display stops recording allocations.
     */
    void onClose() {
        if (!display.isDisposed()) {
            display.setTracking(false);
        }
    }

    /**
     * Summary on top, the list on the left and the stack on the right.
     */
    void onResize() {
        final Rectangle area = shell.getClientArea();
        final Point summarySize = summary.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        summary.setBounds(area.x, area.y, area.width, summarySize.y);
        final int top = area.y + summarySize.y;
        final int height = Math.max(0, area.height - summarySize.y);
        final int half = area.width / 2;
        list.setBounds(area.x, top, half, height);
        stack.setBounds(area.x + half, top, area.width - half, height);
    }

    void onFocus() {
        refresh();
    }

    /**
     * Reads the live resources from the display and lists them.
     */
    private void refresh() {
        final DeviceData data = display.getDeviceData();
        objects = data.objects == null ? new Object[0] : data.objects;
        errors = data.errors == null ? new Error[objects.length] : data.errors;
        final Map<String, Integer> counts = new TreeMap<>();
        final String[] items = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            final String kind = objects[i].getClass().getSimpleName();
            counts.merge(kind, 1, Integer::sum);
            items[i] = objects[i].toString();
        }
        list.setItems(items);
        final StringBuilder text = new StringBuilder(objects.length + " resources");
        for (final Map.Entry<String, Integer> entry : counts.entrySet()) {
            text.append(", ").append(entry.getKey()).append(": ").append(entry.getValue());
        }
        summary.setText(text.toString());
        stack.setText("");
    }
}
