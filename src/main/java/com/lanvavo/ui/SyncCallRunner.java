/*
 * Lets UiUtils.callSync return a value from Display.syncExec by storing the callable's result in
 * slot 0 of the array the caller shares. If the callable throws, the error is logged and the slot
 * keeps its earlier value, which is null in callSync.
 */
package com.lanvavo.ui;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;

import java.util.concurrent.Callable;

final class SyncCallRunner implements Runnable {
    final Object[] res;
    final Callable callable;

    SyncCallRunner(Object[] res, Callable callable) {
        this.res = res;
        this.callable = callable;
    }

    @Override
    public void run() {
        try {
            res[0] = callable.call();
        } catch (Exception e) {
            UiUtils.log.error(
                    "Error while calling syncExec", CommonProtos.LogType.UI, CommonProtos.LogSubType.Call, e);
        }
    }
}
