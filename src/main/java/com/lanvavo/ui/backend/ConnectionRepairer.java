/*
 * Repairs the lost connection to the background service. Repairs are serialised on
 * `backend.connectLock`, so only one runs at a time, and a thread that waited re-checks and leaves
 * if another thread already reconnected. The repairer gives up the calling thread's read locks and
 * takes the write lock, so no backend call runs while it reconnects. It makes one connect attempt,
 * then up to 60 more about a second apart. After that it restores the read locks and releases the
 * write lock. If the connection is still down, it posts a shutdown event. `backend.repairing` is
 * true for the whole attempt.
 */
package com.lanvavo.ui.backend;

import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.protocol.helpers.ShutdownEventHelper;
import com.lanvavo.util.StringUtils;

class ConnectionRepairer implements Runnable {

    private final BackendClient backend;

    ConnectionRepairer(BackendClient backend) {
        this.backend = backend;
    }

    @Override
    public void run() {
        synchronized (backend.connectLock) {
            try {
                backend.repairing = true;
                //Check if a different thread successfully repaired the connection.
                if (backend.isConnected()) {
                    return;
                }
                BackendClient.logger.info("The connection with the background service is not longer open. Trying to repair connection.", LogType.UIBackend, LogSubType.Service);

                // A thread that holds read locks of a `ReentrantReadWriteLock` cannot take its
                // write lock, so the count is saved, the locks are dropped, and the same count is
                // taken back afterwards.
                int readLockCount = backend.rwLock.getReadHoldCount();
                for (int i = 0; i < readLockCount; i++) {
                    backend.endCall();
                }
                BackendClient.logger.info("Unlocked read-locks.", LogType.UIBackend, LogSubType.Service);

                backend.lockWrite();
                BackendClient.logger.info("Acquired write-lock.", LogType.UIBackend, LogSubType.Service);

                try {
                    //Ensure no other thread recovered the connection before we got the lock.
                    if (backend.isConnected()) {
                        BackendClient.logger.info("The connection was repaired in a different thread.", LogType.UIBackend, LogSubType.Service);
                        return;
                    }

                    backend.connect();
                } catch (Exception e) {
                    // Runs only if the first connect threw. It tries up to 60 times with one
                    // second between failures, about a minute in all. If every try fails, the loop
                    // just ends and the checks in `finally` decide the outcome.
                    for (int i = 0, n = 60; i < n; i++) {
                        try {
                            backend.connect();
                            break;
                        } catch (Exception retry) {
                            StringUtils.sleepQuietly(1000);
                        }
                    }
                } finally {
                    // The read locks are taken back while the write lock is still held, which the
                    // read-write lock allows. This leaves the caller holding exactly the count it
                    // had before, ready for its own `endCall`s.
                    for (int i = 0; i < readLockCount; i++) {
                        backend.readLock.lock();
                    }
                    backend.unlockWrite();
                }
            } finally {
                backend.repairing = false;
                // Checked after the locks are restored, so the shutdown event goes out without
                // this thread holding the write lock.
                if (!backend.isConnected()) {
                    // Since the connection could not been repaired quit
                    backend.eventBus.post(ShutdownEventHelper.create(true));
                }
            }
        }
    }
}
