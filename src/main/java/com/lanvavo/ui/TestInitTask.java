package com.lanvavo.ui;

import com.lanvavo.protocol.CommonProtos;

/**
 * TestInit: a start-up self check on its own thread. It waits for the backend, asks it to push the
 * current status, and logs the outcome.
 */
class TestInitTask implements Runnable {

    @Override
    public void run() {
        try {
            MainWindow.backendClient.connectIfNeeded(true);
            MainWindow.backendClient.refresh();
            MainWindow.logger.info("TestInit: backend connected and status requested", CommonProtos.LogType.UI, CommonProtos.LogSubType.Start);
        } catch (Exception e) {
            MainWindow.logger.error("TestInit failed", CommonProtos.LogType.UI, CommonProtos.LogSubType.Start, e);
        }
    }
}
