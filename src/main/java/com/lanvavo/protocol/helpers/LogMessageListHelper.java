/*
 * Turns logback events into LogMessage protobufs and bundles them into LogMessageList batches.
 * createLogMessage copies the event's time, level, formatted text, logger, thread, application
 * version and identity into the message. It adds a text stack trace, taken from the event's
 * throwable chain or, for ERROR events without one, from the current thread's stack, and then
 * fills typed fields from the log arguments. fromLogEventList and addAllLogMessages stamp a
 * non-empty identity onto each message and set the flush flag on the batch.
 */
package com.lanvavo.protocol.helpers;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.StackTraceElementProxy;

import com.lanvavo.protocol.CommonProtos.DataBlockID;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.LogLevel;
import com.lanvavo.protocol.CommonProtos.LogMessage;
import com.lanvavo.protocol.CommonProtos.LogMessageList;
import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.protocol.CommonProtos.Node;
import com.lanvavo.protocol.CommonProtos.NodeID;
import com.lanvavo.protocol.CommonProtos.NodeList;
import com.lanvavo.protocol.CommonProtos.Severity;
import com.lanvavo.protocol.CommonProtos.StorageAllocationStatus;
import com.lanvavo.protocol.CommonProtos.UserID;
import com.lanvavo.util.ApplicationInfo;
import com.lanvavo.util.StringSplitUtils;
import com.lanvavo.util.StringUtils;

import java.util.List;

public class LogMessageListHelper {
    public static LogMessageList fromLogEventList(List<LogMessage> logEventsToSend, boolean flush, String identity) {
        LogMessageList.Builder logMessageList = LogMessageList.newBuilder();
        LogMessageListHelper.addAllLogMessages(logMessageList, logEventsToSend, identity);
        logMessageList.setFlushLog(flush);
        return logMessageList.build();
    }

    public static void addAllLogMessages(LogMessageList.Builder logMessageList, List<LogMessage> messages, String identity) {
        // A null or empty identity adds the messages untouched. Otherwise each message is given
        // the supplied identity, replacing whatever it carried.
        if (StringUtils.isNullOrEmpty(identity)) {
            logMessageList.addAllLogMessages(messages);
        } else {
            for (LogMessage msg : messages) {
                logMessageList.addLogMessages(withIdentity(msg, identity));
            }
        }
    }

    private static LogMessage withIdentity(LogMessage msg, String identity) {
        // A message that already carries this identity is reused as is, which avoids a rebuild.
        if (msg.getIdentity().equals(identity)) {
            return msg;
        }
        return msg.toBuilder().setIdentity(identity).build();
    }

    public static LogMessage createLogMessage(ILoggingEvent loggingEvent, String identity) {
        LogMessage.Builder logMessageBuilder = LogMessage.newBuilder().setDate((loggingEvent.getTimeStamp()))
                .setLevel(toLogLevel(loggingEvent.getLevel())).setMessage(loggingEvent.getFormattedMessage())
                .setLogger(loggingEvent.getLoggerName()).setThread(loggingEvent.getThreadName()).
                setVersion(ApplicationInfo.getVersion(LogMessageListHelper.class)).setIdentity(identity);

        IThrowableProxy throwableProxy = loggingEvent.getThrowableProxy();
        // Each throwable and then its cause is appended in turn. For example, an IOException
        // caused by an EOFException gives "java.io.IOException msg", its "at" lines, a newline,
        // then "java.io.EOFException msg" and its "at" lines.
        if (throwableProxy != null) {
            StringBuilder trace = new StringBuilder();
            while (throwableProxy != null) {
                LogMessageListHelper.appendThrowable(throwableProxy, trace);
                throwableProxy = throwableProxy.getCause();
            }
            logMessageBuilder.setException(trace.toString());
        } else if (loggingEvent.getLevel() == Level.ERROR) {
            LogMessageListHelper.appendStackTrace(loggingEvent, logMessageBuilder);
        }

        // Arguments are applied last because the Severity handling reads the level and exception
        // text already set on the builder.
        LogMessageListHelper.addArguments(logMessageBuilder, loggingEvent.getArgumentArray());
        return logMessageBuilder.build();
    }

    private static void appendThrowable(IThrowableProxy throwable, StringBuilder trace) {
        appendThrowableTrace(throwable, trace, true);
    }

    /**
     * Writes "ClassName message", then one "\n  at frame" line per stack frame. Suppressed
     * throwables are followed one level only, and their own causes and suppressed throwables are
     * left out. Each throwable after the first starts on a new line.
     */
    private static void appendThrowableTrace(IThrowableProxy throwable, StringBuilder trace, boolean appendSuppressed) {
        {
            // A newline is written only when something precedes this throwable, so the first
            // throwable starts at the beginning of the text.
            if (trace.length() > 0) {
                trace.append("\n");
            }
            trace.append(throwable.getClassName());
            trace.append(" ");
            // A null message is appended as the text "null" by StringBuilder.
            trace.append(throwable.getMessage());
        }
        for (StackTraceElementProxy frameProxy : throwable.getStackTraceElementProxyArray()) {
            trace.append("\n  at ");
            StackTraceElement stackTraceElement = frameProxy.getStackTraceElement();
            trace.append(stackTraceElement.toString());
        }

        if (appendSuppressed) {
            IThrowableProxy[] suppressedThrowables = throwable.getSuppressed();
            if (suppressedThrowables != null) {
                for (IThrowableProxy suppressed : suppressedThrowables) {
                    appendThrowableTrace(suppressed, trace, false);
                }
            }
        }
    }

    private static void appendStackTrace(ILoggingEvent loggingEvent, LogMessage.Builder logMessageBuilder) {
        StringBuilder trace = new StringBuilder();
        String loggerName = loggingEvent.getLoggerName();

        // This captures the stack of the thread running createLogMessage, so the frames include
        // this helper and the logging code. If the call runs off the thread that logged, the stack
        // is not the logger's.
        Thread currentThread = Thread.currentThread();
        StackTraceElement[] stackTraceElements = currentThread.getStackTrace();
        if (stackTraceElements != null && stackTraceElements.length > 0) {
            trace.append(loggerName);
            trace.append(" ");
            // getMessage is the raw pattern, not the formatted text, so "Failed {}" keeps its
            // placeholder here.
            trace.append(loggingEvent.getMessage());

            for (StackTraceElement frame : stackTraceElements) {
                trace.append("\n  at ");
                trace.append(frame.toString());
            }
            logMessageBuilder.setException(trace.toString());

        }
    }

    /**
     * Only the five standard levels map to a LogLevel. Any other value throws
     * IllegalArgumentException, which makes createLogMessage fail. This method never produces
     * LogLevel.fatal.
     */
    private static LogLevel toLogLevel(Level level) {
        int intLevel = level.toInt();
        switch (intLevel) {
            case Level.TRACE_INT:
                return LogLevel.trace;
            case Level.DEBUG_INT:
                return LogLevel.debug;
            case Level.INFO_INT:
                return LogLevel.info;
            case Level.WARN_INT:
                return LogLevel.warn;
            case Level.ERROR_INT:
                return LogLevel.error;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Arguments are matched by exact class, so subclasses are ignored, and null arguments are
     * skipped. A later argument of the same type overwrites an earlier one.
     */
    private static void addArguments(LogMessage.Builder builder, Object[] argumentArray) {
        if (argumentArray == null) {
            return;
        }

        for (Object argument : argumentArray) {
            if (argument == null) {
                continue;
            }
            Class<?> argumentClass = argument.getClass();
            if (argumentClass.equals(LogType.class)) {
                builder.setLogType((LogType) argument);
            } else if (argumentClass.equals(LogSubType.class)) {
                builder.setLogSubType((LogSubType) argument);
            } else if (argumentClass.equals(Node.class)) {
                builder.setNode((Node) argument);
            } else if (argumentClass.equals(StorageAllocationStatus.class)) {
                builder.setStorageAllocationStatus((StorageAllocationStatus) argument);
            } else if (argumentClass.equals(NodeList.class)) {
                builder.setNodeList((NodeList) argument);
            } else if (argumentClass.equals(UserID.class)) {
                builder.setUserID((UserID) argument);
            } else if (argumentClass.equals(NodeID.class)) {
                builder.setNodeID((NodeID) argument);
            } else if (argumentClass.equals(FilePath.class)) {
                builder.setFilePath((FilePath) argument);
            } else if (argumentClass.equals(DataBlockID.class)) {
                builder.setDataBlockID((DataBlockID) argument);
            } else if (argumentClass.equals(Severity.class)) {
                // For an error level, the given severity is kept unless the exception text
                // mentions OutOfMemoryError. For every other level, severity is forced to
                // Severity0, so a WARN event carrying Severity3 stores Severity0.
                Severity severity = (Severity) argument;
                LogLevel level = builder.getLevel();
                if (level == LogLevel.error || level == LogLevel.fatal) {  // Only use argument severity for error or fatal logs
                    String exception = builder.getException();
                    // The exception text was set earlier, either from the throwable chain or from
                    // the ERROR stack trace.
                    if (!StringUtils.isNullOrEmpty(exception)) {
                        boolean outOfMemoryError = exception.contains("OutOfMemoryError");
                        if (outOfMemoryError) { // OutOfMemoryErrors always get Severity6
                            severity = Severity.Severity6;
                        }
                    }
                } else {
                    severity = Severity.Severity0;
                }
                builder.setSeverity(severity);
            } else if (argumentClass.equals(String.class)) {
                String string = argument.toString();

                String[] items = StringSplitUtils.split(string, '=', 2);

                // Only strings with a non-empty key and a non-empty value after the split are
                // used, and only the keys "value" and "hash" set a field. Every other string
                // argument is ignored.
                if (items.length == 2 && items[0].length() > 0 && items[1].length() > 0) {
                    switch (items[0]) {
                        case "value":
                            builder.setValue(items[1]);
                            break;
                        case "hash":
                            builder.setHash(items[1]);
                            break;
                        default:
                            break;
                    }
                }
            } else if (argumentClass.equals(Long.class)) {
                // Only boxed Long arguments become the size, so an Integer argument is ignored.
                builder.setSize((Long) argument);
            }
        }
    }
}
