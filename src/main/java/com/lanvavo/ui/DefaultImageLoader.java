package com.lanvavo.ui;

import java.util.concurrent.Callable;

import org.eclipse.swt.graphics.Image;

/**
 * Gives the image used where a resource is missing: one blank 16x16 image, shared until disposed
 * and then made again.
 */
final class DefaultImageLoader implements Callable<Image> {
    private static Image defaultImage;

    @Override
    public Image call() {
        synchronized (DefaultImageLoader.class) {
            if (defaultImage == null || defaultImage.isDisposed()) {
                defaultImage = new Image(UiUtils.getDisplay(), 16, 16);
            }
            return defaultImage;
        }
    }
}
