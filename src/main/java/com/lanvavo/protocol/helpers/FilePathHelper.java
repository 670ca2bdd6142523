/*
 * Converts between path strings, java.nio Paths and FilePath messages, and joins directories with
 * names. Strings and Paths have their separators normalized by FileUtil before being wrapped, and
 * null or empty results share one cached empty message. toPath goes the other way and passes the
 * result through the platform's canonicalize. getParent uses both directions.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.util.StringUtils;
import com.lanvavo.files.FileUtil;
import com.lanvavo.filesystem.PlatformPaths;
import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;

public class FilePathHelper {
    private static final FilePath EMPTY_PATH = buildPath("");

    public static FilePath create(String filePath) {
        String normalizedPath = FileUtil.normalizeSeparators(filePath);
        return createAlreadyNormalized(normalizedPath);
    }

    public static FilePath create(Path filePath) {
        String normalizedPath = FileUtil.toNormalizedString(filePath);
        return createAlreadyNormalized(normalizedPath);
    }

    public static FilePath createAlreadyNormalized(String filePath) {
        // Both null and "" map to the shared EMPTY_PATH instance, so a null string never reaches
        // setPath, whose protobuf setter rejects null.
        return Strings.isNullOrEmpty(filePath) ? EMPTY_PATH : buildPath(filePath);
    }

    private static FilePath buildPath(String filePath) {
        FilePath.Builder filePathBuilder = FilePath.newBuilder();
        filePathBuilder.setPath(filePath);
        return filePathBuilder.build();
    }

    public static java.nio.file.Path toPath(FilePath filePath) {
        java.nio.file.Path path = Paths.get(filePath.getPath());
        // The stored string is parsed with the default file system, and the result is then passed
        // to canonicalize, so the returned Path may not match the stored text exactly.
        return PlatformPaths.getInstance().canonicalize(path);
    }

    public static FilePath fromResultSet(ResultSet rs) throws SQLException {
        // Reads the FILEPATH column of the row the cursor is on, so the caller must already have
        // positioned the ResultSet.
        String path = rs.getString("FILEPATH");
        return create(path);
    }
    
    /**
     * Fixed at class load. When it is true, an empty directory is still joined, so "" and "b" give
     * "/b" with "/" as the separator. When it is false, they give "b".
     */
    private static final boolean emptyParentAllowed = PlatformPaths.getInstance().supportsWatch();
    
    /**
     * A separator is inserted only when neither side already has one. With "/" as the separator,
     * "a" and "b" give "a/b", and "a/" and "b" also give "a/b". A null directory gives the name.
     */
    public static String resolve(String directory, String name) {
        // && binds tighter than ||, so the name is returned alone for a null directory, or for an
        // empty directory only when emptyParentAllowed is false.
        if (directory == null || StringUtils.isNullOrEmpty(directory) && !emptyParentAllowed) {
            return name;
        } else {
            String separator = FileUtil.separator;
            if(!directory.endsWith(separator) && !name.startsWith(separator)) {
                return directory + separator + name;
            }
            else {
                return directory + name;
            }
        }
    }

    public static Comparator<FilePath> createComparator() {
        return new FilePathComparator();
    }

    public static FilePath getParent(FilePath filePath) {
        java.nio.file.Path path = FilePathHelper.toPath(filePath);
        java.nio.file.Path parent = path.getParent();
        // A path with no parent, such as a root or a single relative name, yields the default
        // FilePath instance rather than a newly built message.
        if (parent == null) {
            return FilePath.getDefaultInstance();
        }
        return FilePathHelper.create(parent);
    }
}
