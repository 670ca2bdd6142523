package com.lanvavo.ui;

import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.eclipse.swt.graphics.Image;

/**
 * Callable adapter so getCachedImage can load a folder's icon on a cache miss.
 */
final class FolderIconLoader implements Callable<Image> {
    final Path path;

    FolderIconLoader(final Path path) {
        this.path = path;
    }

    @Override
    public Image call() {
        return Images.loadIcon(this.path.toFile(), true);
    }
}
