/*
 * A piece of I/O work that the retry executor may run several times.
 */
package com.lanvavo.retry;

import java.io.IOException;

public interface IoAction {
  void perform() throws IOException;
}
