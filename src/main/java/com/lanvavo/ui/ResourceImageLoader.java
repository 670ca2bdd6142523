/*
 * Reads a classpath resource relative to MainWindow's class and decodes it into an SWT image on
 * UiUtils.getDisplay. It returns null when the resource does not exist.
 */
package com.lanvavo.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

final class ResourceImageLoader implements Callable<Image> {
    final String path;

    ResourceImageLoader(final String path) {
        this.path = path;
    }

    @Override
    public Image call() throws IOException {
        // The stream is closed by try-with-resources on every path, including the early null
        // return.
        try (final InputStream imageStream = MainWindow.class.getResourceAsStream(this.path)) {
            if (imageStream == null) {
                return null;
            }
            final Display display = UiUtils.getDisplay();
            final ImageData data = new ImageData(imageStream);
            // A transparent pixel index above zero gets the image built with a transparency mask
            // from that index.
            if (data.transparentPixel > 0) {
                return new Image(display, data, data.getTransparencyMask());
            }
            return new Image(display, data);
        }
    }
}
