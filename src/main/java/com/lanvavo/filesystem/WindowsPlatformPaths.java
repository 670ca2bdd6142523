/*
 * Answers the platform questions for Windows: default exclusion rules for recycle bins and system,
 * program and temp folders, whether a volume is a local fixed disk, the user's home, Swing's
 * default folder as an extra backup path, and a drive root for a bare drive letter. Other methods
 * return fixed flags.
 */
package com.lanvavo.filesystem;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.ReflectionUtil;
import com.lanvavo.util.StringUtils;
import com.google.inject.Singleton;

import java.nio.file.FileStore;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

@Singleton
public class WindowsPlatformPaths extends PlatformPaths {

  private static final PathRules rules = new PathRules();

  /**
   * The rules go into the static rule set shared by every instance, and they only exist once an
   * instance has been built, since they are added here rather than in a static block.
   */
  public WindowsPlatformPaths() {
    addRule(rules, "Contains:/$Recycle.Bin/");
    addRule(rules, "Contains:/AI_RecycleBin/");
    addRule(rules, "Contains:/System Volume Information/");
    addRule(rules, "Contains:/RECYCLER/");
    addRule(rules, "Contains:/MSOCache");
    addRule(rules, "Contains:UsrClass.dat");
    addRule(rules, "Contains:/ntuser.dat");
    addRule(rules, "Contains:/pagefile.sys");
    addRule(rules, "Contains:/hiberfil.sys");
    addRule(rules, "Contains::/Config\\.Msi/");
    addRule(rules, "Contains::/Windows/");
    addRule(rules, "Contains:Thumbs.db");
    addRule(rules, "Contains:.:/ProgramData/");
    addRule(rules, "Contains:/Program Files (x86)/");
    addRule(rules, "Contains:/Program Files/");
    addRule(rules, "Contains:/Spotify/Storage/");
    addRule(rules, "Contains:/Temporary Internet Files/");
    addRule(rules, "Contains:/Local Settings/Temp");
    addRule(rules, "Contains:/AppData/Local/Temp");
    addRule(rules, "Contains:/AppData/Temp");
    addRule(rules, "Contains:/Temporary Internet Files/");
  }

  @Override
  public Path getRootPath() {
    return Paths.get("./");
  }

  @Override
  public boolean isLocalStore(FileStore store) {
    /* First attempt to decide whether file system is removable or not */
    try {
      // A removable volume is never local; if the attribute is unsupported or missing, the
      // exception is ignored and the checks below decide.
      if (((Boolean) store.getAttribute("volume:isRemovable")).booleanValue()) {
        return false;
      }
    } catch (Exception e) {
      /* ignoring this one */
    }

    /* Read the store's internal fields by reflection */
    Object volInfo;
    Object volType;
    try {
      volType = ReflectionUtil.getField(store, "volType");
      // Any type other than 3 means not local; if the field cannot be read, the warning is logged
      // and the file system name decides.
      if (((Integer) volType).intValue() != 3) {
        return false;
      }
    } catch (Exception e) {
      log.warn("Failed to retrieve volume type", CommonProtos.LogType.PlatformWindows, CommonProtos.LogSubType.Retrieve, e);
    }

    try {
      volInfo = ReflectionUtil.getField(store, "volInfo");
      String fsName = ((String) ReflectionUtil.getField(volInfo, "fileSystemName")).trim();
      // Names are trimmed and compared ignoring case, and only NTFS and FAT pass; FAT32, for
      // instance, falls through to false.
      boolean fsOk = fsName.equalsIgnoreCase("ntfs") || fsName.equalsIgnoreCase("fat");
      if (fsOk) {
        return true;
      }
    } catch (Exception e) {
      log.warn("Failed to retrieve volume info", CommonProtos.LogType.PlatformWindows, CommonProtos.LogSubType.Retrieve, e);
      // When the file system name cannot be read, the volume is treated as local.
      return true /* assume ok */;
    }

    return false;
  }

  @Override
  public boolean supportsRecursiveWatch() {
    return true;
  }

  @Override
  public boolean excludedByDefault() {
    return true;
  }

  @Override
  public boolean isExcludedAttributes(Path path, BasicFileAttributes attrs) {
    // Callers on Windows must not use attribute-based exclusion; this always throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public String expandRule(String ruleSrc) {
    return StringUtils.expand(ruleSrc);
  }

  @Override
  public boolean supportsWatch() {
    return false;
  }

  @Override
  public boolean requiresElevation() {
    return true;
  }

  @Override
  protected Collection<? extends Path> getExtraBackupPaths() {
    final Set<Path> paths = new HashSet<>(1);
    try {
      paths.add(FileSystemView.getFileSystemView().getDefaultDirectory().toPath());
    } catch (Exception e) {
      log.error("Error adding Swing's default dir as recommended backup path.", CommonProtos.LogType.UI, e);
    }

    return paths;
  }

  @Override
  public void onCancelled() {

  }

  @Override
  public boolean usesOsAccountStore() {
    return true;
  }

  @Override
  public Path getUserHome() {
    // USERPROFILE must be set: a null value makes Paths.get throw NullPointerException.
    return Paths.get(System.getenv("USERPROFILE"));
  }

  @Override
  public Path canonicalize(Path path) {
    // On Windows a bare drive such as D: names the current directory on that drive, so it becomes
    // D:/ to mean the drive root; any other path, including D:/data, is returned unchanged.
    if (!path.isAbsolute() && path.toString().length() == 2 && path.toString().endsWith(":")) {
      return Paths.get(path.toString() + '/');
    } else {
      return path;
    }
  }

  @Override
  public boolean allowsSymlinks() {
    return true;
  }
}
