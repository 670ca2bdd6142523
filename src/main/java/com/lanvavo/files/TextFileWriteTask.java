/*
 * Writes a whole string to a file as a retryable IoAction, using the platform default charset, and
 * drops the parent's cached listing whether or not the write succeeds.
 */
package com.lanvavo.files;

import com.lanvavo.retry.IoAction;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

final class TextFileWriteTask implements IoAction {
    final Path file;
    final String text;

    TextFileWriteTask(Path file, String content) {
        this.file = file;
        this.text = content;
    }

    @Override
    public void perform() throws IOException {
        Charset charset = Charset.defaultCharset();
        try {
            // Default options create the file or truncate an existing one; the writer is closed
            // before the parent is invalidated.
            try (BufferedWriter writer = Files.newBufferedWriter(file, charset)) {
                writer.write(this.text, 0, text.length());
            }
        } finally {
            FileUtil.invalidateParent(file);
        }
    }
}
