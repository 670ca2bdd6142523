/*
 * Converts NodeID messages to and from several forms: decimal strings, the node part of "id@..."
 * JIDs, compact encoded strings inside "|"-separated identity strings, and database rows. Every
 * conversion into a NodeID ends in fromLong, which rejects negative ids and reuses cached messages
 * for ids 1 to 4. The class also classifies ids by server range and by complete data block
 * storage. It holds two mutable statics: a lazily built path and a process-wide flag.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos.NodeID;
import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.util.StringUtils;
import com.google.common.base.Splitter;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.TreeSet;

public class NodeIDHelper {

    public static final String IDENTITY_DELIMITER = "|";

    // The node id is the first "|"-separated field, after a three-character prefix.
    public static NodeID fromIdentityString(String nodeIDAndVersion) throws IOException {
        // String.split takes a regex, which is why "|" is escaped. A first field shorter than
        // three characters makes substring throw StringIndexOutOfBoundsException.
        String[] fields = nodeIDAndVersion.split("\\" + IDENTITY_DELIMITER);
        String firstField = fields[0];
        return fromCompactString(firstField.substring(3));
    }

    public static NodeID fromJidString(String jidString) {
        // The splitter yields the text before the first '@', or the whole string if there is none,
        // so "42@host" gives node 42. A non-numeric part throws NumberFormatException.
        String jidNodeIdPart = JID_SPLITTER.split(jidString).iterator().next();
        return fromNormalString(jidNodeIdPart);
    }

    public static NodeID fromNormalString(String normalString) {
        return fromLong(Long.parseLong(normalString));
    }

    private static final NodeID ID_ONE = buildNodeID(1);
    private static final NodeID ID_TWO = buildNodeID(2);
    private static final NodeID ID_THREE = buildNodeID(3);
    private static final NodeID ID_FOUR = buildNodeID(4);

    public static final int MAXIMUM_SERVER_NODE_ID = 127;

    public static NodeID fromLong(long id) {
        if (id < 0) {
            throw new IllegalArgumentException("Cannot create negative NodeIDs");
        }

        // Reuse cached instances for the lowest node ids
        switch (id <= 4 ? (int) id : 0) {
            case 1:
                return ID_ONE;
            case 2:
                return ID_TWO;
            case 3:
                return ID_THREE;
            case 4:
                return ID_FOUR;
            default:
                return buildNodeID(id);
        }
    }

    private static NodeID buildNodeID(long id) {
        NodeID.Builder nodeIDBuilder = NodeID.newBuilder();
        nodeIDBuilder.setId(id);
        return nodeIDBuilder.build();
    }

    public static String toNormalString(NodeID nodeID) {
        return String.valueOf(nodeID.getId());
    }

    private static NodeID fromCompactString(String compactString) throws IOException {
        return fromBytes(StringUtils.decodeBytes(compactString));
    }

    public static boolean isServerNode(NodeID nodeID) {
        long id = nodeID.getId();
        // Server ids are 1 to MAXIMUM_SERVER_NODE_ID; 0 is not a server.
        return id <= MAXIMUM_SERVER_NODE_ID && id > 0;
    }

    public static String toCompactString(NodeID nodeID) throws IOException {
        return StringUtils.encodeBytes(toBytes(nodeID));
    }

    private static NodeID fromBytes(byte[] bytes) throws IOException {
        return fromLong(ProtocolBuffersHelper.toLong(bytes));
    }

    private static byte[] toBytes(NodeID nodeID) {
        return ProtocolBuffersHelper.toByteArray(nodeID.getId());
    }

    public static NodeID fromDBRow(ResultSet rs) throws SQLException {
        long nodeID = rs.getLong("NODEID");
        return fromLong(nodeID);
    }

    public static final Comparator<NodeID> COMPARATOR = new NodeIdComparator();

    public static TreeSet<NodeID> createTreeSet() {
        return new TreeSet<>(COMPARATOR);
    }

    private static final Splitter JID_SPLITTER = Splitter.on('@');

    private static Path uninstalledNodeIDPath = null;

    public static Path getUninstalledNodeIDPath() {
        // The lazy initialization is not synchronized, so two threads may both compute the path on
        // first use.
        if (uninstalledNodeIDPath == null) {
            uninstalledNodeIDPath = PlatformPaths.getAppPath().resolve("UNP.txt");
        }
        return uninstalledNodeIDPath;
    }

    public static boolean isStoringCompleteDataBlocks(NodeID nodeID) {
        final int lastIdWithoutCompleteBlocks = 115000;
        // With the threshold at 115000, id 115001 gives true and id 115000 gives false. Once
        // forceDataBlockUpload has been called, every id gives true.
        return nodeID.getId() > lastIdWithoutCompleteBlocks || forceCompleteBlockStorage;
    }

    /**
     * Only forceDataBlockUpload changes this flag, and only to true, so once set it holds for the
     * rest of the process.
     */
    private static boolean forceCompleteBlockStorage = false;

    public static void forceDataBlockUpload() {
        forceCompleteBlockStorage = true;
    }
}
