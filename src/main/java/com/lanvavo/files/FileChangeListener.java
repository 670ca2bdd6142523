/*
 * Method-less listener interface; FileUtil keeps a no-op instance of it in a static field.
 */
package com.lanvavo.files;

public interface FileChangeListener {
}
