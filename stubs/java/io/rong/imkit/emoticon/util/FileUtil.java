// Stand-in for the IM UI kit's sticker FileUtil: deleting a folder tree and reading a file as text.
package io.rong.imkit.emoticon.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
    public static void recursiveDelete(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) for (File c : children) recursiveDelete(c);
        file.delete();
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String toString(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
