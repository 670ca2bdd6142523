package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.ShutdownEvent;

public class ShutdownEventHelper {

    /**
     * With isRestart the client starts again after shutting down.
     */
    public static ShutdownEvent create(boolean isRestart) {
        return ShutdownEvent.newBuilder().setIsRestart(isRestart).build();
    }
}
