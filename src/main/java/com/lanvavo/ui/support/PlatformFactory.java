/*
 * Picks a DesktopPlatform implementation by operating system and loads it by class name through
 * reflection. getPlatform returns the single instance kept in PlatformHolder, which is built on
 * first access.
 */
package com.lanvavo.ui.support;

import com.lanvavo.ui.platform.DesktopPlatform;

import org.bridj.Platform;

public class PlatformFactory {
  public static DesktopPlatform getPlatform() {
    return PlatformHolder.platform;
  }

  static DesktopPlatform createPlatform() {
    String className = "";
    if (Platform.isWindows()) {
      className = "WindowsPlatformDesktop";
    }
    // The checks run in sequence, so if more than one matched, the later one would decide the
    // name.
    if (Platform.isLinux()) {
      className = "LinuxPlatformDesktop";
    }
    if (Platform.isMacOSX()) {
      className = "MacOSXPlatformDesktop";
    }
    // The platform implementation is loaded reflectively by its class name.
    try {
      return (DesktopPlatform)
          Class.forName("com.lanvavo.ui.platform." + className).newInstance();
    } catch (Exception e) {
      // Any reflection failure, such as a missing class or no public no-argument constructor, is
      // rethrown unchecked.
      throw new RuntimeException(e);
    }
  }
}
