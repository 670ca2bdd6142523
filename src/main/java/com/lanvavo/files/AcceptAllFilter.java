/*
 * Directory-stream filter that accepts every entry, so openDirectoryStream lists all children
 * unfiltered.
 */
package com.lanvavo.files;

import java.nio.file.DirectoryStream;
import java.nio.file.Path;

final class AcceptAllFilter implements DirectoryStream.Filter<Path> {
    public boolean accept(Path entry) {
        return true;
    }
}
