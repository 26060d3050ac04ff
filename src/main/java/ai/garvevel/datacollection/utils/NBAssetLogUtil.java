/*
 * One static flag, off at start, decides for every tag whether d, i and e reach android.util.Log.
 */
package ai.garvevel.datacollection.utils;

import android.util.Log;

/**
 * Writes to android.util.Log only while shown (NBAssetData.debug).
 */
public class NBAssetLogUtil {

    /**
     * Static, so a setShowLog call applies process-wide until it is called again.
     */
    private static boolean showLog = false;

    public static void setShowLog(boolean isShow) {
        showLog = isShow;
    }

    public static void d(String tag, String msg) {
        if (showLog) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (showLog) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (showLog) {
            Log.e(tag, msg);
        }
    }
}
