/*
 * Deletes a tree depth-first, because File.delete fails on non-empty folders; any failure is
 * ignored.
 */
package ai.garvevel.datacollection.util;

import java.io.File;

public class FileHelper {
    // Removes the folder and all under it
    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        dir.delete();
    }
}
