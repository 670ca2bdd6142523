/*
 * Packs three node-listing switches into a UserNodesFilter message; every field is set on each
 * call, so filters built from the same flags are equal.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.UserNodesFilter;

public class UserNodesFilterHelper {

    public static UserNodesFilter create(boolean ignoreClientNodes, boolean onlineNodesOnly, boolean includeVirtualNodes) {
        return UserNodesFilter.newBuilder()
                .setIgnoreClientNodes(ignoreClientNodes)
                .setOnlineNodesOnly(onlineNodesOnly)
                .setIncludeVirtualNodes(includeVirtualNodes)
                .build();
    }
}
