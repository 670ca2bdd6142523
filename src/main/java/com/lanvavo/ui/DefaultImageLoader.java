package com.lanvavo.ui;

import java.util.concurrent.Callable;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Gives the image used where a resource is missing: one blank 16x16 image, shared until disposed
 * and then made again. Runs on the UI thread through UiUtils.callSync.
 */
final class DefaultImageLoader implements Callable<Image> {
    private static Image defaultImage;

    @Override
    public Image call() {
        if (defaultImage == null || defaultImage.isDisposed()) {
            defaultImage = new Image(Display.getCurrent(), 16, 16);
        }
        return defaultImage;
    }
}
