/*
 * macOS settings: the application root comes from PlatformLight, only stores of type hfs count as
 * local, watches are per directory, symlinks are not allowed and canonicalize returns paths
 * unchanged. The constructor fills one static PathRules, shared by every instance, with exclusion
 * rules for device files, trash, caches, logs, system and temporary folders and application data.
 * Attribute-based exclusion treats anything under /System as a system entry.
 */
package com.lanvavo.filesystem;

import com.lanvavo.util.PlatformLight;
import com.google.inject.Singleton;

import java.nio.file.FileStore;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.HashSet;

@Singleton
public class MacOSPlatformPaths extends PlatformPaths {

    public MacOSPlatformPaths() {
        // The prefix decides the kind: Contains: and StartsWith: rules are stored as plain strings
        // once their prefix is cut, and any other rule is compiled as a regular expression.
        addRule(rules, "StartsWith:/dev/"); //Device files
        addRule(rules, "Contains:.Trash.");
        addRule(rules, "StartsWith:/.vol/."); // path-based volume references
        addRule(rules, "StartsWith:/mach.sym");
        addRule(rules, "StartsWith:/mach_kernel"); // kernel, kernel-extension symlinks for boot-time
        // Without a prefix this rule is compiled as a regular expression; the escaped dots match
        // literal dots.
        addRule(rules, ".*\\.hotfiles\\.btree.*"); // journalled HFS+ only
        addRule(rules, "Contains:Network Trash Folder/");
        addRule(rules, "Contains:VM Storage");
        addRule(rules, ".*\\.fseventsd.*");

        // Cache directories
        addRule(rules, "Contains:Library/Caches/");
        addRule(rules, ".*\\.Spotlight-.*/.*");

        // System-Related directories
        addRule(rules, "StartsWith:/Network/");
        addRule(rules, "StartsWith:/S/");
        addRule(rules, "StartsWith:/cores/");
        addRule(rules, "StartsWith:/afs/");
        addRule(rules, "StartsWith:/automount/");

        // System-Related Directories used by the local host in place of the root directory
        addRule(rules, "StartsWith:/private/Network/");
        addRule(rules, "StartsWith:/private/tmp/");
        addRule(rules, "StartsWith:/private/var/tmp/");
        addRule(rules, "StartsWith:/private/var/folders/");
        addRule(rules, "StartsWith:/private/var/run/");
        addRule(rules, "StartsWith:/private/var/spool/postfix/");
        addRule(rules, "StartsWith:/private/var/vm/");
        addRule(rules, "Contains:/lost+found/");

        // Microsoft Office Cruft
        addRule(rules, "Contains:Microsoft User Data/Entourage Temp/");

        // Also prefix-less, so it is a regular expression too, with .* matching any run of
        // characters.
        addRule(rules, "iP.* Software Updates/");
        addRule(rules, "Contains:Library/Application Support/SyncServices/");
        addRule(rules, "Contains:Library/Logs/");
        addRule(rules, "Contains:Library/Mail/Envelope Index");
        addRule(rules, "Contains:Library/Mail/AvailableFeeds/");
        addRule(rules, "Contains:Library/Mirrors/");
        addRule(rules, "Contains:Library/PubSub/Database/");
        addRule(rules, "Contains:Library/PubSub/Downloads/");
        addRule(rules, "Contains:Library/PubSub/Feeds/");
        addRule(rules, "Contains:Library/Safari/Icons.db");
        addRule(rules, "Contains:Library/Safari/WebpageIcons.db");
        addRule(rules, "Contains:Library/Safari/HistoryIndex.sk");
        addRule(rules, "Contains:Library/Calendars/Calendar Cache");
        addRule(rules, "Contains:iTunes/Album Artwork/Cache/");
        addRule(rules, "Contains:iPhoto Library/iPod Photo Cache");
        addRule(rules, "Contains:/backups.backupdb"); // time machine on HFS-formatted volumes
        addRule(rules, "StartsWith:/Desktop DB");
        addRule(rules, "StartsWith:/Desktop DF");
        addRule(rules, "StartsWith:/Network/Servers");
        addRule(rules, "StartsWith:/Users/Shared/SC Info");
        addRule(rules, "StartsWith:/net/"); // NFS dynamic mounts

        addRule(rules, "StartsWith:/private/var/automount/");
        addRule(rules, "StartsWith:/private/var/db/dhcpclient/");
        addRule(rules, "StartsWith:/private/var/db/fseventsd/");
        addRule(rules, "StartsWith:/System/Library/Extensions/Caches/");
        // A regular expression matching any path with Mobile and then Backups/ later in it, for
        // example /Users/x/Library/MobileSync/Backups/abc.
        addRule(rules, ".*Mobile.*Backups/.*");
        addRule(rules, "Contains:Library/Saved Application State/");
        // The same prefix is also caught by isExcludedAttributes.
        addRule(rules, "StartsWith:/System/");
    }

    @Override
    public boolean isLocalStore(FileStore store) {
        // An exact, case-sensitive match on the store type, so a store of type apfs, for example,
        // is not local.
        return store.type().equals("hfs");
    }

    @Override
    public Path getRootPath() {
        return PlatformLight.OSX_APPLICATION_WRITEABLE_PATH;
    }

    @Override
    public boolean supportsRecursiveWatch() {
        return false;
    }

    @Override
    public boolean excludedByDefault() {
        return false;
    }

    /**
     * A per-instance path, compared by Path.startsWith.
     */
    private final Path systemDir = Paths.get("/System");

    @Override
    public boolean isExcludedAttributes(Path path, BasicFileAttributes attributes) {
        // Comparison works on whole name elements: /System/Library matches, while /SystemData does
        // not.
        return path.startsWith(systemDir);
    }

    @Override
    public boolean requiresElevation() {
        return false;
    }

    @Override
    protected Collection<? extends Path> getExtraBackupPaths() {
        // A new, empty, mutable set on each call.
        return new HashSet<>();
    }

    @Override
    public void onCancelled() {
        //Nothing to do
    }

    @Override
    public boolean usesOsAccountStore() {
        return false;
    }

    @Override
    public boolean supportsWatch() {
        return true;
    }

    @Override
    public Path canonicalize(Path path) {
        return path;
    }

    @Override
    public boolean allowsSymlinks() {
        return false;
    }

    /**
     * Static, so it is created when the class loads, before any constructor adds to it.
     */
    private static final PathRules rules = new PathRules();
}
