/*
 * Implements the RPC service that the background service calls on the UI. There are three kinds of
 * request. Pings are answered with the empty message. Queries for user idle time, UI hidden time
 * and the file server port are wrapped in a `LongWrapper`. Event messages are posted unchanged to
 * the shared Guava `EventBus` for UI subscribers and then acknowledged with the empty message.
 * When answering throws, the controller is marked failed with the formatted throwable and the
 * callback is run with null. Its dependencies are injected through the constructor.
 */
package com.lanvavo.ui.backend;

import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.protocol.ClientAPIProtos.BackupProgressChangedEvent;
import com.lanvavo.protocol.ClientAPIProtos.BackupStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.QuotaUpdateEvent;
import com.lanvavo.protocol.ClientAPIProtos.RestoreConnectionStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.RestoreWindowEvent;
import com.lanvavo.protocol.ClientAPIProtos.ShutdownEvent;
import com.lanvavo.protocol.ClientAPIProtos.StorageAllocationUpdateEvent;
import com.lanvavo.protocol.ClientAPIProtos.UIService;
import com.lanvavo.protocol.ClientAPIProtos.UserNodesUpdateEvent;
import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.protocol.CommonProtos.LongWrapper;
import com.lanvavo.protocol.CommonProtos.UserNotificationEvent;
import com.lanvavo.protocol.CommonProtos.VoidWrapper;
import com.lanvavo.protocol.helpers.LongWrapperHelper;
import com.lanvavo.ui.idle.IdleTracker;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIServiceImpl extends UIService {
    /**
     * Subscribers receive the protobuf message object itself and are chosen by its type.
     */
    private final EventBus eventBus;
    private final IdleTracker idleTracker;
    private final FileServerPort fileServerPort;
    @Inject
    public UIServiceImpl(final EventBus eventBus, IdleTracker idleTracker, FileServerPort fileServerPort) {
        this.eventBus = eventBus;
        this.idleTracker = idleTracker;
        this.fileServerPort = fileServerPort;
    }

    @Override
    public void testConnection(RpcController controller, VoidWrapper request, RpcCallback<VoidWrapper> done) {
        sendVoidResponse(done);
    }

    @Override
    public void requestAuthenticationData(RpcController controller, VoidWrapper request, RpcCallback<VoidWrapper> done) {
        sendVoidResponse(done);
    }

    private void sendVoidResponse(RpcCallback<VoidWrapper> done) {
        done.run(VoidWrapper.getDefaultInstance());
    }

    @Override
    public void getUserIdleTime(RpcController controller, VoidWrapper request, RpcCallback<LongWrapper> done) {
        // The tracker is called before `sendLongResponse`, so only failures in wrapping or
        // replying go through its error path.
        sendLongResponse(controller, done, idleTracker.getUserIdleTime());
    }

    @Override
    public void getUIHiddenTime(RpcController controller, VoidWrapper request, RpcCallback<LongWrapper> done) {
        sendLongResponse(controller, done, idleTracker.getUIHiddenTime());
    }

    @Override
    public void getFileServerPort(RpcController controller, VoidWrapper request, RpcCallback<LongWrapper> done) {
        // The first call starts the file server. A bind failure is thrown from `getPort` before a
        // reply is attempted.
        sendLongResponse(controller, done, fileServerPort.getPort());
    }


    private void sendLongResponse(RpcController controller, RpcCallback<LongWrapper> done, long value) {
        try {
            // `LongWrapperHelper` wraps the value, and `done` delivers it to the caller.
            done.run(LongWrapperHelper.create(value));
        } catch (Exception e) {
            sendErrorResponse(controller, done, e);
        }
    }

    @Override
    public void postQuotaUpdateEvent(RpcController controller, QuotaUpdateEvent request, RpcCallback<VoidWrapper> done) {
        // Each post method passes its request unchanged to `postEvent`, which publishes it and
        // replies.
        postEvent(controller, request, done);
    }

    @Override
    public void postUserNodesUpdateEvent(RpcController controller, UserNodesUpdateEvent request, RpcCallback<VoidWrapper> done) {
        postEvent(controller, request, done);
    }

    @Override
    public void postStorageAllocationUpdateEvent(RpcController controller, StorageAllocationUpdateEvent request, RpcCallback<VoidWrapper> done) {
        postEvent(controller, request, done);
    }

    @Override
    public void postNotificationEvent(RpcController controller, UserNotificationEvent request, RpcCallback<VoidWrapper> done) {
        postEvent(controller, request, done);
    }

    @Override
    public void postRestoreConnectionStatusEvent(RpcController controller, RestoreConnectionStatusEvent request, RpcCallback<VoidWrapper> done) {
        postEvent(controller, request, done);
    }

    @Override
    public void postBackupStatusEvent(RpcController controller, BackupStatusEvent request, RpcCallback<VoidWrapper> done) {
        postEvent(controller, request, done);
    }

    @Override
    public void postShutdownEvent(RpcController controller, ShutdownEvent request, RpcCallback<VoidWrapper> done) {
        postEvent(controller, request, done);
    }

    @Override
    public void postRestoreWindowEvent(RpcController controller, RestoreWindowEvent request, RpcCallback<VoidWrapper> done) {
        postEvent(controller, request, done);
    }

    @Override
    public void postBackupProgressChangedEvent(RpcController controller, BackupProgressChangedEvent request, RpcCallback<VoidWrapper> done) {
        postEvent(controller, request, done);
    }

    private void postEvent(RpcController controller, Message event, RpcCallback<VoidWrapper> done) {
        try {
            // The empty reply is sent only after `post` returns. If `post` throws, no empty reply
            // is sent and the error reply is used instead.
            eventBus.post(event);
            sendVoidResponse(done);
        } catch (Exception e) {
            sendErrorResponse(controller, done, e);
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(UIServiceImpl.class);

    /**
     * The error is logged, and the formatted throwable becomes the controller's failure text. The
     * callback then gets null instead of a message, as protobuf RPC callers expect on failure.
     */
    private void sendErrorResponse(RpcController controller, RpcCallback<? extends MessageLite> done, Exception e) {
        LOG.error("Error in UIServiceImpl", LogType.UIBackend, LogSubType.Service, e);
        controller.setFailed(PathLogFormatter.formatThrowable(e));
        done.run(null);
    }
}
