/*
 * Builds a FilePathInfo message that pairs a file path with whether it names a directory.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.FilePathInfo;
import com.lanvavo.protocol.CommonProtos.FilePath;

public class FilePathInfoHelper {

    public static FilePathInfo create(FilePath filePath, boolean isDirectory) {
        return FilePathInfo.newBuilder().setFilePath(filePath).setIsDirectory(isDirectory).build();
    }
}
