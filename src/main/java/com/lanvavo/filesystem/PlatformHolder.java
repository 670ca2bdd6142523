/*
 * Holds the single platform instance, created by the JVM's one-time initialization of this class
 * on first access.
 */
package com.lanvavo.filesystem;

class PlatformHolder {

    static final PlatformPaths platform = PlatformPaths.createPlatform();
}
