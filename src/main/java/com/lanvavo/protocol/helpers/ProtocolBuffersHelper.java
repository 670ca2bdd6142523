/*
 * Serialises longs and protobuf messages to bytes, file-system-safe strings and files. toByteArray
 * and toLong are inverses over the protobuf varint encoding, and the NodeID string is built from
 * those varint bytes. writeMessageToDiskFast streams a message straight into a file and creates a
 * missing parent directory once.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.files.FileUtil;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.ByteArrayOutput;
import com.lanvavo.util.StringUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;

public class ProtocolBuffersHelper {

  public static byte[] toByteArray(long value) {
    ByteArrayOutput output = new ByteArrayOutput(8);

    CodedOutputStream codedOutput = CodedOutputStream.newInstance(output);
    try {
      // Writes a base-128 varint with no field tag; for example, 1 becomes a single byte, while
      // any negative value takes ten bytes.
      codedOutput.writeInt64NoTag(value);
      codedOutput.flush();
    } catch (IOException exception) {
      throw new RuntimeException("Unable to serialize long", exception);
    }
    return output.toByteArray();
  }

  public static boolean isNullOrEmpty(MessageLite message) {
    // A message whose fields all hold their defaults equals the default instance and so counts as
    // empty.
    return message == null || message.equals(message.getDefaultInstanceForType());
  }

  public static boolean isNullOrEmpty(ByteString bytes) {
    return (bytes == null || bytes.size() == 0);
  }

  public static String toFileSystemSafeString(MessageLite messageLite) {
    return toFileSystemSafeString(messageLite.toByteArray());
  }

  public static String toFileSystemSafeString(byte[] bytes) {
    return StringUtils.toFileSystemSafeString(bytes);
  }

  public static String toFileSystemSafeString(CommonProtos.NodeID nodeID) {
    return toFileSystemSafeString(toByteArray(nodeID.getId()));
  }

  public static long toLong(byte[] varintBytes) throws IOException {
    return CodedInputStream.newInstance(varintBytes).readRawVarint64();
  }

  public static void writeMessageToDiskFast(Path file, MessageLite messageLite) throws IOException {
    try (final FileOutputStream fileOutputStream = new FileOutputStream(file.toFile())) {
      // Buffer size is the message size but at most 128 KiB, so small messages get small buffers.
      int sizeHint = Math.min(128 * 1024, messageLite.getSerializedSize());
      CodedOutputStream codedOutput = CodedOutputStream.newInstance(fileOutputStream, sizeHint);
      messageLite.writeTo(codedOutput);
      codedOutput.flush();
    } catch (FileNotFoundException e) {
      // The parent directory may be missing: create it and retry once. Any other failure is thrown.
      Path parent = file.getParent();
      if (parent != null && !FileUtil.existsNoFollow(parent)) {
        FileUtil.ensureDirectory(parent);
        // If the parent exists by the time of this retry, a second FileNotFoundException is
        // rethrown rather than retried again.
        writeMessageToDiskFast(file, messageLite);
      } else {
        throw e;
      }
    }
  }
}
