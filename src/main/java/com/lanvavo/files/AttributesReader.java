/*
 * Packages one read of a path's basic attributes as a Callable, so FileUtil.readAttributes can
 * hand it to a retryer that calls it once per attempt.
 */
package com.lanvavo.files;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.Callable;

final class AttributesReader implements Callable<BasicFileAttributes> {
    final Path path;

    AttributesReader(Path path) {
        this.path = path;
    }

    public BasicFileAttributes call() throws IOException {
        return Files.readAttributes(path, BasicFileAttributes.class);
    }
}
