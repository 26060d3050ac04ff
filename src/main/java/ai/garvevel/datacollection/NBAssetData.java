/*
 * A static entry point buffers location records in the configured collector and drives two Handler
 * loops that upload them. init stores the context and config, gives the collector a callback that
 * marks a report as in progress, and starts the retry loop if an unreported record is already
 * stored. startTracking repeats forceReport every configured interval until stopTracking is
 * called. The retry loop hands one stored record at a time to the host's shouldReport callback.
 * The host must then call onDataReportSuccess, onDataReportFailed or onReportFailedByLogOut,
 * because each of them clears the in-progress flag that holds back the next record.
 */
package ai.garvevel.datacollection;

import ai.garvevel.datacollection.api.IDataReporting;
import ai.garvevel.datacollection.model.LocationData;
import ai.garvevel.datacollection.model.UnReportLocationData;
import ai.garvevel.datacollection.util.FileHelper;
import ai.garvevel.datacollection.utils.NBAssetLogUtil;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class NBAssetData {

    /**
     * Delay in milliseconds (10 s) between runs of the retry loop.
     */
    private static final int UN_REPORT_INTERVAL = 10000;

    private static final String TAG = "NBAssetData";

    private static Context sContext;

    private static AssetCollectConfig assetCollectConfig;

    /**
     * The no-argument Handler uses the Looper of the thread that first loads this class, and
     * throws if that thread has no Looper.
     */
    private static Handler reportIntervalHandle = new Handler();

    private static Handler unReportDataHandle = new Handler();

    /**
     * With 0, binding is allowed only when the collector reports no unuploaded data.
     */
    private static final int ALLOW_NEW_ASSET_ID_BIND_THRESHOLD = 0;

    private static long lastReportTime = 0;

    private NBAssetData() {
    }

    public static void init(Context context, AssetCollectConfig collectConfig) {
        sContext = context;
        assetCollectConfig = collectConfig;
        // Without a collector only the fields are set, and the retry check that follows returns
        // without scheduling.
        if (collectConfig.getAssetCollect() != null) {
            collectConfig.getAssetCollect().init(context);
            collectConfig.getAssetCollect().setDataReporting(dataReporting);
        }
        checkNeedReportUnReportData();
    }

    private static IDataReporting dataReporting = new IDataReporting() {
        @Override
        public void onDataReporting() {
            isReporting = true;
        }
    };

    public static boolean shouldAllowNewAssetIdBind() {
        return getRemainingDataSize() <= ALLOW_NEW_ASSET_ID_BIND_THRESHOLD;
    }

    /**
     * Any exception, such as a missing config or no stored record, is logged and yields 0.
     */
    public static int getRemainingLocationsCount() {
        int unReportedDataSize = 0;
        try {
            UnReportLocationData unReportLocationData = getAssetCollectConfig()
                    .getAssetCollect().getLastUnUploadRecordData();
            unReportedDataSize = unReportLocationData.getLocationData().size();
        }catch (Exception e){
            NBAssetLogUtil.e(TAG,"error while querying not Uploaded data size");
        }
        return unReportedDataSize;
    }

    /**
     * Exceptions yield 0, so shouldAllowNewAssetIdBind returns true even when no config is set.
     */
    public static int getRemainingDataSize() {
        int unReportedDataSize = 0;
        try {
            unReportedDataSize = getAssetCollectConfig().getAssetCollect().
                    getUnUploadedDataSize();
        }catch (Exception e){
            NBAssetLogUtil.e(TAG,"error while querying not Uploaded data size");
        }
        return unReportedDataSize;
    }

    private static void checkNeedReportUnReportData() {
        UnReportLocationData data = getLastUnReportAssetData();
        if (data == null) {
            return;
        }

        startReportFailedData();
    }

    private static final Runnable reportInterval = new Runnable() {
        @Override
        public void run() {
            if (assetCollectConfig == null || assetCollectConfig.getAssetCollect() == null) {
                return;
            }
            // The collector receives the current in-progress flag. Rescheduling afterwards keeps
            // the loop going, but a missing config ends it.
            assetCollectConfig.getAssetCollect().forceReport(isReporting);
            NBAssetLogUtil.i(TAG, "forceReport");
            setReportInterval();
        }
    };

    private static void setReportInterval() {
        if (assetCollectConfig != null) {
            reportIntervalHandle.postDelayed(reportInterval, assetCollectConfig.getInterval());
            return;
        }
        NBAssetLogUtil.e(TAG, "please set AssetCollectConfig");
    }

    /**
     * Volatile so that a write from any thread is seen by the Handler runnables.
     */
    private static volatile boolean isReporting = false;

    private static final Runnable unReportData = new Runnable() {
        @Override
        public void run() {
            if (assetCollectConfig == null || assetCollectConfig.getShouldReportCallback() == null) {
                // Passing null clears every pending post on this Handler, which ends the loop.
                unReportDataHandle.removeCallbacksAndMessages(null);
                return;
            }
            UnReportLocationData data = getLastUnReportAssetData();
            if (data == null) {//no data need report
                //stop loop
                unReportDataHandle.removeCallbacksAndMessages(null);
                return;
            }
            // A named record with no valid data is deleted through the success path, then the loop
            // runs again at once on the next record.
            if (!data.isValid() && data.getRecordName() != null) {//delete the data when no location data
                onDataReportSuccess(data.getRecordName());
                unReportData.run();
                return;
            }
            // An invalid record with no name can't be deleted, so the loop stops.
            if (!data.isValid()) {
                unReportDataHandle.removeCallbacksAndMessages(null);
                return;
            }
            // Rescheduling comes before the in-progress check, so while a report is outstanding
            // the loop wakes every 10 s and returns early.
            startReportFailedData();
            if (isReporting) {//reporting
                return;
            }
            // The flag is set before the callback, so later ticks don't submit the same record
            // again.
            isReporting = true;
            //do report
            assetCollectConfig.getShouldReportCallback().shouldReport(data.getRecordName(),
                    data.getLocationData());
        }
    };

    public static void debug(boolean isDebug) {
        NBAssetLogUtil.setShowLog(isDebug);
    }

    public static void collect(LocationData location) {
        if (!checkConfiguration()) {
            return;
        }
        NBAssetLogUtil.d(TAG, "collect:" + location.toString());
        getAssetCollectConfig().getAssetCollect().write(location);
    }

    public static void onDataReportSuccess(String recordName) {
        isReporting = false;
        if (!checkConfiguration()) {
            return;
        }
        getAssetCollectConfig().getAssetCollect().delete(recordName);
        lastReportTime = System.currentTimeMillis();

        NBAssetLogUtil.d(TAG, "onDataReportSuccess:" + recordName);
    }

    /**
     * Clears the flag without scheduling a retry.
     */
    public static void onReportFailedByLogOut(){
        isReporting = false;
    }

    public static void onDataReportFailed() {
        isReporting = false;
        // Queues another attempt 10 s later.
        startReportFailedData();
    }

    public static void cleanCacheData(Context context) {
        if (assetCollectConfig == null || assetCollectConfig.getAssetCollect() == null) {
            NBAssetLogUtil.i(TAG, "assetCollectConfig == null || assetCollectConfig.getAssetCollect() == null");
            return;
        }
        // With no config, neither the records nor the mmkv directory are removed.
        assetCollectConfig.getAssetCollect().deleteAll();
        File file = context.getFilesDir();
        if (file == null) {
            return;
        }
        FileHelper.deleteDirectory(new File(file, "mmkv"));
    }

    /**
     * Returns null when the collector is not configured or holds no unreported record.
     */
    private static UnReportLocationData getLastUnReportAssetData() {
        if (!checkConfiguration()) {
            return null;
        }
        NBAssetLogUtil.d(TAG, "getLastUnReportAssetData");
        return getAssetCollectConfig().getAssetCollect().getLastUnUploadRecordData();
    }

    private static boolean checkConfiguration() {
        if (getAssetCollectConfig() == null) {
            Log.e(TAG, "AssetCollectConfig not set");
            return false;
        }
        if (getAssetCollectConfig().getAssetCollect() == null) {
            Log.e(TAG, "AssetCollectConfig not set");
            return false;
        }
        return true;
    }

    public static AssetCollectConfig getAssetCollectConfig() {
        return assetCollectConfig;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void startTracking() {
        // The first forceReport runs after one full interval, not at once.
        setReportInterval();
    }

    public static void stopTracking() {
        reportIntervalHandle.removeCallbacksAndMessages(null);
    }

    public static void startReportFailedData() {
        unReportDataHandle.postDelayed(unReportData, UN_REPORT_INTERVAL);
    }
}
