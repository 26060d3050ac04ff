/*
 * Stand-in for Tencent's MMKV (com.tencent:mmkv), whose native library cannot load on a desktop JVM.
 * Only the members the library calls: each store keeps its string values in one file under
 * files/mmkv, written on every change.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {

    private static File rootDir;

    private final File file;

    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (IOException e) {
            // no file yet: an empty store
        }
    }

    public static String initialize(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv");
        return rootDir.getAbsolutePath();
    }

    /**
     * Each call reads the file into a new, separate instance, so stores opened earlier miss its
     * later writes; real MMKV gives stores of one ID that share their data.
     */
    public static MMKV mmkvWithID(String mmapID) {
        return new MMKV(new File(rootDir, mmapID));
    }

    public boolean encode(String key, String value) {
        values.setProperty(key, value);
        return save();
    }

    public String decodeString(String key) {
        return values.getProperty(key);
    }

    public String[] allKeys() {
        return values.stringPropertyNames().toArray(new String[0]);
    }

    public void removeValueForKey(String key) {
        values.remove(key);
        save();
    }

    public void clearAll() {
        values.clear();
        save();
    }

    private boolean save() {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
