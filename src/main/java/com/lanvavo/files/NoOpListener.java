/*
 * Listener with no members of its own; it relies entirely on FileChangeListener.
 */
package com.lanvavo.files;

final class NoOpListener implements FileChangeListener {
}
