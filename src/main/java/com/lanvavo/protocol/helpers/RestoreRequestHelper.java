/*
 * Wraps the restore parameters into a RestoreRequest message, turning the local java.nio Path
 * target into the protocol's FilePath form through FilePathHelper.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.FilePathInfo;
import com.lanvavo.protocol.ClientAPIProtos.RestoreRequest;
import com.lanvavo.protocol.CommonProtos.NodeID;

import java.nio.file.Path;

public class RestoreRequestHelper {

    /**
     * Asks to restore source, as backed up by fromNode, into the directory toPath.
     */
    public static RestoreRequest create(FilePathInfo source, NodeID fromNode, boolean allowOverwrite, Path toPath) {
        // Every field is set, so source and fromNode must be non-null; generated protobuf setters
        // throw NullPointerException on null.
        return RestoreRequest.newBuilder()
                .setSource(source)
                .setFromNode(fromNode)
                .setAllowOverwrite(allowOverwrite)
                .setToPath(FilePathHelper.create(toPath))
                .build();
    }
}
