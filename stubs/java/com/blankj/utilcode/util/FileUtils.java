package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for AndroidUtilCode's FileUtils (members the app calls): plain java.io file work. */
public final class FileUtils {

    private FileUtils() {
    }

    public static File getFileByPath(String filePath) {
        return filePath == null || filePath.trim().isEmpty() ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        return isFileExists(getFileByPath(filePath));
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /** Deletes a file, or a directory with all it holds. */
    public static boolean delete(String filePath) {
        return delete(getFileByPath(filePath));
    }

    private static boolean delete(File file) {
        if (file == null) return false;
        if (!file.exists()) return true;
        if (file.isDirectory() && !deleteAllInDir(file)) return false;
        return file.delete();
    }

    /** Deletes what a directory holds, keeping the directory. */
    public static boolean deleteAllInDir(String dirPath) {
        return deleteAllInDir(getFileByPath(dirPath));
    }

    private static boolean deleteAllInDir(File dir) {
        if (dir == null) return false;
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!delete(f)) return false;
            }
        }
        return true;
    }

    /** Renames a file in its own directory. */
    public static boolean rename(String filePath, String newName) {
        File file = getFileByPath(filePath);
        if (file == null || !file.exists() || newName == null || newName.trim().isEmpty()) return false;
        if (newName.equals(file.getName())) return true;
        File newFile = new File(file.getParent() + File.separator + newName);
        return !newFile.exists() && file.renameTo(newFile);
    }

    /** Length of a file, or the total length of a directory's files. */
    public static long getLength(String filePath) {
        return getLength(getFileByPath(filePath));
    }

    private static long getLength(File file) {
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        long len = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) len += getLength(f);
        }
        return len;
    }

    /** The directory part of a path, ending with the separator. */
    public static String getDirName(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) return "";
        int lastSep = filePath.lastIndexOf(File.separator);
        return lastSep == -1 ? "" : filePath.substring(0, lastSep + 1);
    }

    /** Copies a file (or a directory's files) to the destination path. */
    public static boolean copy(String srcPath, String destPath) {
        File src = getFileByPath(srcPath), dest = getFileByPath(destPath);
        if (src == null || dest == null || !src.exists() || src.equals(dest)) return false;
        return copy(src, dest);
    }

    private static boolean copy(File src, File dest) {
        // Unlike AndroidUtilCode's FileUtils, which returns false when the destination directory
        // lies inside the source directory, this stub makes no such check.
        if (src.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs()) return false;
            File[] files = src.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!copy(f, new File(dest, f.getName()))) return false;
                }
            }
            return true;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
