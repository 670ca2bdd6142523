package com.lanvavo.backend.logging;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import com.lanvavo.protocol.CommonProtos.LogMessage;
import com.lanvavo.protocol.helpers.LogMessageListHelper;
import com.lanvavo.ui.backend.BackendClient;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Logback appender that hands the client's log events to the background service: each event
 * becomes a LogMessage at once, and the buffered messages go out as one LogMessageList through
 * {@link BackendClient#sendLogs} every few seconds, or sooner when a batch is full, while the
 * client is connected. At most {@link #MAX_BUFFERED} messages wait; older ones are dropped first.
 * Events logged while sending (for instance the send's own errors) are not sent again.
 */
public class ClientBackendLogAppender extends AppenderBase<ILoggingEvent> {

    static final int BATCH_SIZE = 100;
    static final int MAX_BUFFERED = 5000;
    static final long SEND_INTERVAL_MS = 5000;

    private static volatile ClientBackendLogAppender active;

    private final ArrayDeque<LogMessage> buffer = new ArrayDeque<>();
    private final Object sendLock = new Object();
    private final ThreadLocal<Boolean> sending = ThreadLocal.withInitial(() -> Boolean.FALSE);
    private ScheduledExecutorService sender;

    /** Sends every buffered message now and asks the service to flush its log; used at shutdown. */
    public static void flush() {
        ClientBackendLogAppender appender = active;
        if (appender != null) {
            appender.send(true);
        }
    }

    @Override
    public void start() {
        sender = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "ClientBackendLogAppender");
            thread.setDaemon(true);
            return thread;
        });
        sender.scheduleWithFixedDelay(() -> send(false), SEND_INTERVAL_MS, SEND_INTERVAL_MS, TimeUnit.MILLISECONDS);
        active = this;
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        if (active == this) {
            active = null;
        }
        if (sender != null) {
            sender.shutdownNow();
        }
    }

    @Override
    protected void append(ILoggingEvent event) {
        if (sending.get()) {
            return;
        }
        LogMessage message;
        try {
            message = LogMessageListHelper.createLogMessage(event, identity());
        } catch (RuntimeException e) {
            addError("Cannot convert log event", e);
            return;
        }
        boolean batchFull;
        synchronized (buffer) {
            buffer.addLast(message);
            while (buffer.size() > MAX_BUFFERED) {
                buffer.removeFirst();
            }
            batchFull = buffer.size() >= BATCH_SIZE;
        }
        if (batchFull && sender != null && !sender.isShutdown()) {
            sender.execute(() -> send(false));
        }
    }

    /** The context name (StashboxDesktop in the shipped configuration) identifies the sender. */
    private String identity() {
        return getContext() != null && getContext().getName() != null ? getContext().getName() : "";
    }

    /** Sends the buffer in batches while the client is connected; with flush the last batch says so. */
    void send(boolean flush) {
        synchronized (sendLock) {
            BackendClient client;
            try {
                client = BackendClient.getInstance();
            } catch (RuntimeException notCreated) {
                return;
            }
            if (!client.isConnected()) {
                return;
            }
            sending.set(Boolean.TRUE);
            try {
                while (true) {
                    List<LogMessage> batch = new ArrayList<>();
                    boolean last;
                    synchronized (buffer) {
                        while (batch.size() < BATCH_SIZE && !buffer.isEmpty()) {
                            batch.add(buffer.removeFirst());
                        }
                        last = buffer.isEmpty();
                    }
                    if (batch.isEmpty() && !flush) {
                        return;
                    }
                    client.sendLogs(LogMessageListHelper.fromLogEventList(batch, flush && last, identity()));
                    if (last) {
                        return;
                    }
                }
            } catch (RuntimeException e) {
                addError("Cannot send log messages to the background service", e);
            } finally {
                sending.set(Boolean.FALSE);
            }
        }
    }
}
