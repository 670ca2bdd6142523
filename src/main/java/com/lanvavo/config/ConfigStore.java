package com.lanvavo.config;

import com.google.inject.Singleton;
import com.lanvavo.filesystem.PlatformPaths;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The installation's settings: the Properties XML file at {@link PlatformPaths#getConfigFile()},
 * written by the background service (for instance with its port, ClientBackendServicePort).
 */
@Singleton
public class ConfigStore {

    private volatile Properties properties = new Properties();

    /** Re-reads the file; throws UncheckedIOException when it is missing or unreadable. */
    public void load() {
        Path file = PlatformPaths.getInstance().getConfigFile();
        Properties loaded = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            loaded.loadFromXML(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read config " + file, e);
        }
        properties = loaded;
    }

    /** The value read by the last {@link #load()}, or null. */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
