/*
 * Linux settings: the filesystem root as root path, every file store counted as local,
 * per-directory watches only, no symlinks, and canonicalize returning paths unchanged. The
 * exclusion rules go into one static PathRules shared by all instances.
 */
package com.lanvavo.filesystem;

import com.google.inject.Singleton;

import java.nio.file.FileStore;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.Collections;

@Singleton
public class LinuxPlatformPaths extends PlatformPaths {
    public LinuxPlatformPaths() {
        // addRule splits each string on its prefix; the text after StartsWith: or Contains:, such
        // as /sys/.*, is stored as a plain string and is not compiled.
        addRule(rules, "StartsWith:/sys/.*");
        addRule(rules, "StartsWith:/dev/.*");
        addRule(rules, "StartsWith:/proc/.*");
        addRule(rules, "Contains:/lost+found/");
        addRule(rules, "StartsWith:/selinux/.*");
    }

    @Override
    public Path getRootPath() {
        return Paths.get("/");
    }

    @Override
    public boolean isLocalStore(FileStore store) {
        return true;
    }

    @Override
    public boolean supportsRecursiveWatch() {
        return false;
    }

    @Override
    public boolean excludedByDefault() {
        return false;
    }

    @Override
    public boolean isExcludedAttributes(Path path, BasicFileAttributes attributes) {
        // No attribute-based exclusion, so FileEntry marks every path as non-system on this
        // platform.
        return false;
    }

    @Override
    public boolean requiresElevation() {
        return false;
    }

    @Override
    protected Collection<? extends Path> getExtraBackupPaths() {
        // Linux has no folders to suggest beyond the ones in the user's home.
        return Collections.emptyList();
    }

    @Override
    public void onCancelled() {
        //Nothing to do
    }

    @Override
    public boolean usesOsAccountStore() {
        return true;
    }

    @Override
    public boolean supportsWatch() {
        return true;
    }

    @Override
    public boolean allowsSymlinks() {
        return false;
    }

    @Override
    public Path canonicalize(Path path) {
        return path;
    }

    private static final PathRules rules = new PathRules();
}
