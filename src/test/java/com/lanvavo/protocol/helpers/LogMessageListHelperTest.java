/*
 * Tests how LogMessageListHelper turns logback events into LogMessage protos and groups them into
 * lists. Events are built directly with the pattern "msg {}" and the given arguments, which the
 * helper reads as typed fields such as log type, value=, hash=, size and severity. Further tests
 * cover severity levels, exception text along the cause chain, and identity stamping on lists.
 */
package com.lanvavo.protocol.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import com.lanvavo.protocol.CommonProtos.LogLevel;
import com.lanvavo.protocol.CommonProtos.LogMessage;
import com.lanvavo.protocol.CommonProtos.LogMessageList;
import com.lanvavo.protocol.CommonProtos.LogType;
import com.lanvavo.protocol.CommonProtos.Severity;
import java.io.IOException;
import java.util.List;
import org.junit.jupiter.api.Test;

class LogMessageListHelperTest {
    private final Logger logger = new LoggerContext().getLogger("test");

    private LogMessage log(Level level, Throwable t, Object... args) {
        return LogMessageListHelper.createLogMessage(new LoggingEvent("fqcn", logger, level, "msg {}", t, args), "id");
    }

    @Test
    void argumentsFillTheirFields() {
        // Expected mapping: "value=42" sets value to 42, "hash=" with nothing after it leaves hash
        // unset, and the bare 7L becomes the size.
        LogMessage m = log(Level.WARN, null, LogType.UI, "value=42", "hash=", 7L);
        assertEquals(LogLevel.warn, m.getLevel());
        assertEquals(LogType.UI, m.getLogType());
        assertEquals("42", m.getValue());
        assertFalse(m.hasHash());
        assertEquals(7, m.getSize());
        assertEquals("id", m.getIdentity());
    }

    @Test
    void aNullArgumentLeavesTheOthersInPlace() {
        // The null fills the placeholder as "null", and the LogType after it is still read.
        LogMessage m = log(Level.INFO, null, null, LogType.UI);
        assertEquals("msg null", m.getMessage());
        assertEquals(LogType.UI, m.getLogType());
    }

    @Test
    void severityCountsOnlyForErrorsAndOutOfMemoryIsTheHighest() {
        // Severity5 is ignored for INFO, kept for ERROR with an ordinary exception, and raised to
        // Severity6 for an OutOfMemoryError.
        assertEquals(Severity.Severity0, log(Level.INFO, null, Severity.Severity5).getSeverity());
        assertEquals(Severity.Severity5, log(Level.ERROR, new IOException("x"), Severity.Severity5).getSeverity());
        assertEquals(Severity.Severity6, log(Level.ERROR, new OutOfMemoryError("x"), Severity.Severity5).getSeverity());
    }

    @Test
    void exceptionTextFollowsTheCauseChain() {
        String text = log(Level.ERROR, new RuntimeException("outer", new IOException("inner"))).getException();
        // Each throwable is written as class name, a space and its message, then "  at " frames,
        // with the cause following the outer exception.
        assertTrue(text.startsWith("java.lang.RuntimeException outer\n  at "));
        assertTrue(text.contains("java.io.IOException inner\n  at "));
    }

    @Test
    void listStampsTheIdentityOnMessagesThatLackIt() {
        LogMessage same = LogMessage.newBuilder().setIdentity("p").build();
        LogMessage other = LogMessage.newBuilder().setIdentity("q").build();
        // true sets flushLog, and a message whose identity already equals "p" passes through as
        // the same object.
        LogMessageList list = LogMessageListHelper.fromLogEventList(List.of(same, other), true, "p");
        assertTrue(list.getFlushLog());
        assertSame(same, list.getLogMessages(0));
        // The message with identity "q" comes back carrying "p".
        assertEquals("p", list.getLogMessages(1).getIdentity());
        // With an empty identity, "q" stays as it was.
        assertEquals("q", LogMessageListHelper.fromLogEventList(List.of(other), false, "").getLogMessages(0).getIdentity());
    }
}
