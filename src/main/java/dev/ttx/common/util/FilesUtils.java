package dev.ttx.common.util;

import java.io.File;
import java.io.IOException;

public class FilesUtils {

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    /** Creates the directory and its missing parents; true when it exists afterwards. */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Creates an empty file in dirPath unless it already exists. */
    public static File createFile(String fileName, String dirPath) throws IOException {
        File file = new File(dirPath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public static File getFile(String path) {
        return new File(path);
    }
}
