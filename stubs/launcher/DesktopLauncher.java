/*
 * Stand-in for the installed native launcher of the desktop client ("StashboxDesktop", formerly
 * "LanvavoDesktop"), which is not part of this project. It relaunches this client: a new JVM with
 * the same class path, JVM options and main class, given the arguments of the command line.
 */
package launcher;

import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.ui.MainWindow;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DesktopLauncher {
    private static final DesktopLauncher instance = new DesktopLauncher();

    public static DesktopLauncher getInstance() {
        return instance;
    }

    /**
     * Starts a new client. The first word of commandLine names the launcher and is dropped; the
     * rest are the client's arguments. A client run from its working directory
     * (ForceWorkingDirectoryUse) is relaunched the same way, as the installed launcher would start
     * the client of its own installation.
     */
    public Process launch(final String commandLine) throws IOException {
        final List<String> words = new ArrayList<>(Arrays.asList(commandLine.trim().split("\\s+")));
        final List<String> arguments = words.subList(1, words.size());
        if (PlatformPaths.useWorkingDir && !arguments.contains("ForceWorkingDirectoryUse")) {
            arguments.add("ForceWorkingDirectoryUse");
        }
        final ProcessBuilder builder = new ProcessBuilder(buildCommand(arguments));
        builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        return builder.start();
    }

    /**
     * java, the JVM's -D and -X options, the class path, the main class, then the arguments.
     */
    List<String> buildCommand(final List<String> arguments) {
        final List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        for (final String option : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (option.startsWith("-D") || option.startsWith("-X")) {
                command.add(option);
            }
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(MainWindow.class.getName());
        command.addAll(arguments);
        return command;
    }
}
