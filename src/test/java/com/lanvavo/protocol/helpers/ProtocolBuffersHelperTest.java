package com.lanvavo.protocol.helpers;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvavo.protocol.CommonProtos.NodeID;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtocolBuffersHelperTest {

    @TempDir
    Path dir;

    @Test
    void aTargetThatCannotBeOpenedInAnExistingDirectoryIsAnError() {
        // The target is a directory, so opening it fails although its parent exists.
        assertThrows(FileNotFoundException.class, () -> ProtocolBuffersHelper.writeMessageToDiskFast(dir, NodeIDHelper.fromLong(7)));
    }
}
