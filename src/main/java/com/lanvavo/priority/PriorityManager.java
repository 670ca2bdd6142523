package com.lanvavo.priority;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.PlatformLight;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Sets the client process's scheduling priority: lowered while the window is hidden, normal
 * while the user works with it. Windows changes the priority class; Linux and macOS renice the
 * process (and on Linux set its I/O class), raising back only where the system permits it.
 * The changes run one after another on a background thread, so callers on the UI thread never
 * wait for them.
 */
public final class PriorityManager {

    private static final Logger logger = LoggerFactory.getLogger(PriorityManager.class);

    private static final ExecutorService applier = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PriorityManager");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile Boolean lowMeansIdle = Boolean.FALSE;
    private static volatile Boolean highMeansIdle = Boolean.FALSE;
    private static volatile boolean lowered;

    private PriorityManager() {
    }

    /** Lowers the CPU priority (cpu) and/or the disk priority (io) of the process. */
    public static void lowerPriority(boolean cpu, boolean io) {
        lowered = true;
        apply(cpu, io);
    }

    /** Returns the process to normal priority. */
    public static void restorePriority() {
        lowered = false;
        apply(true, true);
    }

    /** The window became active: the process gets the priority of a program in front. */
    public static void applyPriority() {
        restorePriority();
    }

    /** Split-test switch: a lowered process goes to the idle level instead of below normal. */
    public static void setLowMeansIdle(Boolean value) {
        lowMeansIdle = value;
    }

    /** Split-test switch: a lowered process also gives its disk access the idle class. */
    public static void setHighMeansIdle(Boolean value) {
        highMeansIdle = value;
    }

    private static void apply(boolean cpu, boolean io) {
        final boolean low = lowered;
        final boolean idle = Boolean.TRUE.equals(lowMeansIdle);
        final boolean ioIdle = Boolean.TRUE.equals(highMeansIdle);
        applier.execute(() -> {
            String pid = String.valueOf(ProcessHandle.current().pid());
            if (PlatformLight.isWindows()) {
                String priorityClass = !low ? "Normal" : idle ? "Idle" : "BelowNormal";
                run("powershell", "-NoProfile", "-Command",
                        "(Get-Process -Id " + pid + ").PriorityClass='" + priorityClass + "'");
                return;
            }
            // Linux keeps a nice value and an I/O class per thread, so every thread is changed.
            List<String> ids = PlatformLight.isLinux() ? threadIds(pid) : List.of(pid);
            if (cpu) {
                List<String> renice = new ArrayList<>(List.of("renice", "-n", !low ? "0" : idle ? "19" : "10", "-p"));
                renice.addAll(ids);
                run(renice.toArray(new String[0]));
            }
            if (io && PlatformLight.isLinux()) {
                List<String> ionice = new ArrayList<>(low && ioIdle
                        ? List.of("ionice", "-c", "3", "-p")
                        : List.of("ionice", "-c", "2", "-n", low ? "7" : "4", "-p"));
                ionice.addAll(ids);
                run(ionice.toArray(new String[0]));
            }
        });
    }

    private static List<String> threadIds(String pid) {
        String[] tasks = new File("/proc/" + pid + "/task").list();
        return tasks != null && tasks.length > 0 ? Arrays.asList(tasks) : List.of(pid);
    }

    private static void run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (!process.waitFor(10, TimeUnit.SECONDS) || process.exitValue() != 0) {
                logger.debug("Priority change refused", CommonProtos.LogType.UI, String.join(" ", command));
            }
        } catch (Exception e) {
            logger.debug("Priority change failed", CommonProtos.LogType.UI, String.join(" ", command), e);
        }
    }
}
