package com.lanvavo.util;

import com.lanvavo.version.SystemExiter;

import java.security.Permission;

/**
 * Lets the process end only through {@link SystemExiter}, so that no library can stop the client
 * without its shutdown steps; every other permission is granted.
 */
public class AppSecurityManager extends SecurityManager {

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    @Override
    public void checkExit(int status) {
        if (!SystemExiter.isExiting()) {
            throw new SecurityException("Exit outside SystemExiter refused (status " + status + ")");
        }
    }
}
