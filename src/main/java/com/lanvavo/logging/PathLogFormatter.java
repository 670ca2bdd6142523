package com.lanvavo.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;
import com.lanvavo.protocol.CommonProtos;
import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Path;

/**
 * Sets up logback and turns values into the extra arguments of log calls. Those arguments are read
 * by the backend log appender (see LogMessageListHelper): a {@link CommonProtos.FilePath} fills
 * the message's file path, a Long its size and a "value=..." string its value.
 */
public final class PathLogFormatter {

    private PathLogFormatter() {
    }

    /**
     * Configures logback from the named file: the file given by the system property
     * logback.configurationFile if set, else the resource of that name on the class path. Without
     * either, logback keeps its defaults.
     */
    public static void configure(String logbackFile) {
        ILoggerFactory factory = LoggerFactory.getILoggerFactory();
        if (!(factory instanceof LoggerContext)) {
            return;
        }
        URL config = null;
        try {
            String override = System.getProperty("logback.configurationFile");
            if (override != null && new File(override).isFile()) {
                config = new File(override).toURI().toURL();
            } else {
                config = PathLogFormatter.class.getClassLoader().getResource(logbackFile);
            }
        } catch (Exception e) {
            config = null;
        }
        if (config == null) {
            return;
        }
        LoggerContext context = (LoggerContext) factory;
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        context.reset();
        try {
            configurator.doConfigure(config);
        } catch (JoranException e) {
            // the status printer below tells what went wrong
        }
        StatusPrinter.printInCaseOfErrorsOrWarnings(context);
    }

    /** A path as the FilePath of the log message; anything else as its value. */
    public static Object format(Object o) {
        if (o instanceof Path) {
            return CommonProtos.FilePath.newBuilder()
                    .setPath(o.toString().replace(File.separatorChar, '/')).build();
        }
        return formatPairs("value", o);
    }

    /** The message made from an slf4j pattern ("{}" placeholders) and its arguments, as value. */
    public static Object format(String pattern, Object... args) {
        return formatPairs("value", MessageFormatter.arrayFormat(pattern, args).getMessage());
    }

    /** A count as the size of the log message. */
    public static Object count(int count) {
        return Long.valueOf(count);
    }

    /** "key=value". */
    public static Object formatPairs(String key, Object value) {
        return key + "=" + value;
    }

    /** Alternating keys and values as "k1=v1, k2=v2", stored as the value of the message. */
    public static Object formatKeyValues(Object[] keysAndValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(keysAndValues[i]);
            if (i + 1 < keysAndValues.length) {
                sb.append('=').append(keysAndValues[i + 1]);
            }
        }
        return formatPairs("value", sb);
    }

    public static Object formatObjects(Object[] keysAndValues) {
        return formatKeyValues(keysAndValues);
    }

    /** The stack trace of t, causes included, as text. */
    public static String formatThrowable(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** Logs an unexpected exception under the logger of c. */
    public static void logException(Class<?> c, Throwable t) {
        LoggerFactory.getLogger(c).error("Unexpected exception", CommonProtos.LogType.UI, t);
    }
}
