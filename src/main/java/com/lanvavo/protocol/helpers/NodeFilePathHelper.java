package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.NodeFilePath;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.NodeID;

public class NodeFilePathHelper {

    /**
     * All three fields are always set, so results for the same values are equal and can serve as
     * cache keys.
     */
    public static NodeFilePath create(NodeID owningNodeId, FilePath filePath, boolean isInRecycleBin) {
        return NodeFilePath.newBuilder()
                .setOwningNodeId(owningNodeId)
                .setFilePath(filePath)
                .setIsInRecycleBin(isInRecycleBin)
                .build();
    }
}
