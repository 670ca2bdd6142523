package com.lanvavo.protocol.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvavo.protocol.CommonProtos.NodeID;
import org.junit.jupiter.api.Test;

class NodeIDHelperTest {

    @Test
    void negativeIdsAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> NodeIDHelper.fromLong(-1));
        assertEquals(0, NodeIDHelper.fromLong(0).getId());
    }

    @Test
    void serverNodesAreOneTo127() {
        assertFalse(NodeIDHelper.isServerNode(NodeIDHelper.fromLong(0)));
        assertTrue(NodeIDHelper.isServerNode(NodeIDHelper.fromLong(1)));
        assertTrue(NodeIDHelper.isServerNode(NodeIDHelper.fromLong(NodeIDHelper.MAXIMUM_SERVER_NODE_ID)));
        assertFalse(NodeIDHelper.isServerNode(NodeIDHelper.fromLong(128)));
    }

    @Test
    void identityStringCarriesTheCompactIdAfterAThreeCharacterPrefix() throws Exception {
        NodeID id = NodeIDHelper.fromLong(123456789L);
        String identity = "abc" + NodeIDHelper.toCompactString(id) + NodeIDHelper.IDENTITY_DELIMITER + "1.0";
        assertEquals(id, NodeIDHelper.fromIdentityString(identity));
    }

    @Test
    void jidUsesThePartBeforeTheAt() {
        assertEquals(42, NodeIDHelper.fromJidString("42@host/resource").getId());
        assertThrows(NumberFormatException.class, () -> NodeIDHelper.fromJidString("x@host"));
    }
}
