/*
 * Callable that returns the icon for one file path via Images.getFileIcon; Images.loadFileIcon
 * passes it to getCachedImage, which caches the result by extension.
 */
package com.lanvavo.ui;

import java.io.File;
import java.util.concurrent.Callable;

import org.eclipse.swt.graphics.Image;

final class FileIconLoader implements Callable {
    final String path;

    FileIconLoader(final String path) {
        this.path = path;
    }

    public Image load() {
        return Images.getFileIcon(new File(this.path));
    }

    @Override
    public Object call() {
        return this.load();
    }
}
