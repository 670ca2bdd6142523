/*
 * Part of the stand-in for the backup engine (see StandInBackend), not of this project:
 * where it keeps what it backs up.
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the backup engine: its store in standin/ of the working directory. The
 * content of a backed-up file lives at standin/store/ followed by the file's absolute path, and the
 * record of stored files (path to {size, modified time}) in standin/stored.txt, so both outlast a
 * restart.
 */
final class Store {
    private final Path files;
    private final Path record;
    /** Where a file is read before its content is kept; the client may have it cleared. */
    final Path tmp;
    /** The record: path to {size, modified time}. */
    final Map<String, long[]> stored = new ConcurrentHashMap<>();

    /** Opens the store in dir and loads its record. */
    Store(Path dir) {
        files = dir.resolve("store");
        record = dir.resolve("stored.txt");
        tmp = dir.resolve("tmp");
        try {
            if (Files.exists(record)) {
                for (String line : Files.readAllLines(record)) {
                    String[] fields = line.split("\t", 3);
                    stored.put(fields[2], new long[] {Long.parseLong(fields[0]), Long.parseLong(fields[1])});
                }
            }
        } catch (IOException | RuntimeException e) {
            StandInBackend.logger.warn("Could not read {}, starting empty", record, e);
        }
    }

    /** Where the backed-up content of a file lives. */
    Path content(String path) {
        Path file = Paths.get(path);
        return files.resolve(file.getRoot().relativize(file).toString());
    }

    /** A new empty file in standin/tmp, into which a file is read before its content is kept. */
    Path createPart() throws IOException {
        return Files.createTempFile(Files.createDirectories(tmp), "read", ".part");
    }

    /** Puts a part read whole in place of what was stored of the file before. */
    void keep(Path part, Path file) throws IOException {
        Path content = content(file.toString());
        Files.createDirectories(content.getParent());
        Files.move(part, content, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Writes the record, one line "size TAB modified time TAB path" a file. */
    synchronized void save() {
        List<String> lines = new ArrayList<>();
        stored.forEach((path, entry) -> lines.add(entry[0] + "\t" + entry[1] + "\t" + path));
        try {
            Files.createDirectories(record.getParent());
            Files.write(record, lines);
        } catch (IOException e) {
            StandInBackend.logger.error("Could not save {}", record, e);
        }
    }

    /** Drops the stored files the filter matches, with their content, and saves the record. */
    void remove(Predicate<String> filter) {
        for (String path : stored.keySet()) {
            if (filter.test(path)) {
                stored.remove(path);
                content(path).toFile().delete();
            }
        }
        save();
    }
}
