/*
 * Part of the stand-in for the backup engine (see StandInBackend), not of this project:
 * the sender of its UIService events to one client.
 */
package standin;

import com.google.protobuf.Message;
import com.google.protobuf.ServiceException;
import com.googlecode.protobuf.pro.duplex.ClientRpcController;
import com.googlecode.protobuf.pro.duplex.RpcClientChannel;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.ClientAPIProtos.BackupProgressChangedEvent;
import com.lanvavo.protocol.ClientAPIProtos.BackupStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.QuotaUpdateEvent;
import com.lanvavo.protocol.ClientAPIProtos.RestoreConnectionStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.RestoreWindowEvent;
import com.lanvavo.protocol.ClientAPIProtos.ShutdownEvent;
import com.lanvavo.protocol.ClientAPIProtos.StorageAllocationUpdateEvent;
import com.lanvavo.protocol.ClientAPIProtos.UserNodesUpdateEvent;
import com.lanvavo.protocol.CommonProtos.UserNotificationEvent;
import com.lanvavo.protocol.CommonProtos.VoidWrapper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in for the backup engine: the one thread per client connection that calls the
 * client's UIService with the queued events, one after the other, so no RPC handler ever waits on
 * the client. A failed push is logged and the next one is tried. Nothing is pushed before the
 * client's first call: until then its side of the connection may not serve UIService yet, and a
 * push sent then is dropped and only fails when it times out.
 */
final class UiSender extends Thread {
    final RpcClientChannel channel;
    private final ClientAPIProtos.UIService.BlockingInterface ui;
    private final BlockingQueue<Message> queue = new LinkedBlockingQueue<>();
    private final CountDownLatch firstCall = new CountDownLatch(1);
    private volatile boolean closed;
    private long fileServerPort = -1;

    UiSender(RpcClientChannel channel) {
        super("standin-ui-sender-" + channel.getPeerInfo());
        setDaemon(true);
        this.channel = channel;
        this.ui = ClientAPIProtos.UIService.newBlockingStub(channel);
    }

    void send(Message event) {
        queue.add(event);
    }

    /** Called on every call of this client; the first one lets the pushes begin. */
    void clientCalled() {
        firstCall.countDown();
    }

    /**
     * The port of this client's file server, asked once over UIService; -1 while the client has
     * not made its first call.
     */
    synchronized long getFileServerPort() throws ServiceException {
        if (fileServerPort < 0 && firstCall.getCount() == 0) {
            ClientRpcController controller = channel.newRpcController();
            controller.setTimeoutMs(10000);
            fileServerPort = ui.getFileServerPort(controller, VoidWrapper.getDefaultInstance()).getValue();
        }
        return fileServerPort;
    }

    void close() {
        closed = true;
        interrupt();
    }

    boolean isOpen() {
        return !closed && !channel.isClosed();
    }

    @Override
    public void run() {
        try {
            while (isOpen() && !firstCall.await(1, TimeUnit.SECONDS)) {
                // The client has not called yet.
            }
        } catch (InterruptedException e) {
            return;
        }
        while (isOpen()) {
            Message event;
            try {
                event = queue.poll(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (event == null) {
                continue;
            }
            try {
                deliver(event);
            } catch (ServiceException | RuntimeException e) {
                StandInBackend.logger.warn("Push of {} to {} failed: {}", event.getDescriptorForType().getName(), channel.getPeerInfo(), e.getMessage());
            }
        }
    }

    private void deliver(Message event) throws ServiceException {
        ClientRpcController controller = channel.newRpcController();
        controller.setTimeoutMs(60000);
        if (event instanceof QuotaUpdateEvent) {
            ui.postQuotaUpdateEvent(controller, (QuotaUpdateEvent) event);
        } else if (event instanceof UserNodesUpdateEvent) {
            ui.postUserNodesUpdateEvent(controller, (UserNodesUpdateEvent) event);
        } else if (event instanceof StorageAllocationUpdateEvent) {
            ui.postStorageAllocationUpdateEvent(controller, (StorageAllocationUpdateEvent) event);
        } else if (event instanceof UserNotificationEvent) {
            ui.postNotificationEvent(controller, (UserNotificationEvent) event);
        } else if (event instanceof RestoreConnectionStatusEvent) {
            ui.postRestoreConnectionStatusEvent(controller, (RestoreConnectionStatusEvent) event);
        } else if (event instanceof BackupStatusEvent) {
            ui.postBackupStatusEvent(controller, (BackupStatusEvent) event);
        } else if (event instanceof ShutdownEvent) {
            ui.postShutdownEvent(controller, (ShutdownEvent) event);
        } else if (event instanceof RestoreWindowEvent) {
            ui.postRestoreWindowEvent(controller, (RestoreWindowEvent) event);
        } else if (event instanceof BackupProgressChangedEvent) {
            ui.postBackupProgressChangedEvent(controller, (BackupProgressChangedEvent) event);
        }
    }
}
