/*
 * Exercises NBAssetData with a real AssetCollect under Robolectric, advancing main-looper time by
 * hand. The callback only records what it was given and never confirms, so each test decides the
 * outcome by calling onDataReportSuccess or onDataReportFailed. Expected records are built with
 * record(), which matches the callback's List.toString of the same JSON.
 */
package ai.garvevel.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.garvevel.datacollection.api.IShouldReportCallback;
import ai.garvevel.datacollection.model.LocationData;
import ai.garvevel.datacollection.util.Object2JSONStringUtils;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NBAssetDataTest {

    private static final long INTERVAL = 60_000;

    private final Context context = RuntimeEnvironment.getApplication();

    private final List<String> names = new ArrayList<>();

    private final List<String> locations = new ArrayList<>();

    private final IShouldReportCallback callback = (recordName, locationData) -> {
        names.add(recordName);
        locations.add(locationData.toString());
    };

    /**
     * Runs after every test so that an unconfirmed upload does not block uploads in the next test.
     */
    @After
    public void clearStaticInFlightFlag() {
        NBAssetData.onReportFailedByLogOut();
    }

    private AssetCollect start() {
        AssetCollect collect = new AssetCollect();
        NBAssetData.init(context, new AssetCollectConfig(collect, INTERVAL, callback));
        return collect;
    }

    /**
     * at(1) is (31, 121.5, 1_700_000_000_001); each index gives distinct coordinates and a
     * distinct time.
     */
    private static LocationData at(int i) {
        return new LocationData(30 + i, 120.5 + i, 1_700_000_000_000L + i);
    }

    private static String record(LocationData... data) {
        return Arrays.asList(data).toString();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The first tick, one interval after startTracking, closes the record holding this location
     * and uploads it.
     */
    private void trackOneInterval(LocationData location) {
        NBAssetData.collect(location);
        NBAssetData.startTracking();
        idle(INTERVAL);
    }

    @Test
    public void debugShowsAndHidesLogLines() {
        NBAssetData.debug(true);
        at(1).toString();
        NBAssetData.debug(false);
        at(1).toString();
        assertEquals(1, ShadowLog.getLogsForTag("JSON").size());
    }

    @Test
    public void converterGivesLocationFieldsAsJson() {
        assertEquals("{\"latitude\":31.5,\"longitude\":121.25,\"time\":42}",
                Object2JSONStringUtils.converter(new LocationData(31.5, 121.25, 42)));
    }

    @Test
    public void withoutCollectorCollectIsSkipped() {
        NBAssetData.init(context, new AssetCollectConfig(null, INTERVAL, callback));
        NBAssetData.collect(at(1));
        assertEquals(0, NBAssetData.getRemainingDataSize());
    }

    /**
     * Key "1" sorts before the record that earlierRun opens, and its value fails JSON parsing. The
     * test expects nothing at 9 999 ms and, at 10 000 ms, only the readable record uploaded.
     */
    @Test
    public void initHandsReadableLeftoverRecordsTenSecondsLater() {
        MMKV.initialize(context);
        MMKV.mmkvWithID("AssetCollect").encode("1", "not json");
        AssetCollect earlierRun = new AssetCollect();
        earlierRun.init(context);
        earlierRun.write(at(1));
        start();
        idle(9_999);
        assertTrue(names.isEmpty());
        idle(1);
        assertEquals(Arrays.asList(record(at(1))), locations);
    }

    @Test
    public void trackingReportsEachIntervalUntilStopped() {
        start();
        NBAssetData.collect(at(1));
        trackOneInterval(at(2));
        assertEquals(Arrays.asList(record(at(1), at(2))), locations);
        NBAssetData.onDataReportSuccess(names.get(0));
        NBAssetData.collect(at(3));
        idle(INTERVAL);
        NBAssetData.onDataReportSuccess(names.get(1));
        NBAssetData.collect(at(4));
        // at(4) is collected, but after stopTracking no tick follows, so three more intervals add
        // no upload.
        NBAssetData.stopTracking();
        idle(3 * INTERVAL);
        assertEquals(Arrays.asList(record(at(1), at(2)), record(at(3))), locations);
    }

    @Test
    public void failedUploadIsRetriedAndSuccessDeletesIt() {
        start();
        trackOneInterval(at(1));
        NBAssetData.stopTracking();
        // The upload is unconfirmed, so binding a new asset id is refused until the record is
        // deleted.
        assertFalse(NBAssetData.shouldAllowNewAssetIdBind());
        // Failure should bring a retry of the same record within 10 s, which the two equal names
        // check.
        NBAssetData.onDataReportFailed();
        idle(10_000);
        assertEquals(Arrays.asList(names.get(0), names.get(0)), names);
        NBAssetData.onDataReportSuccess(names.get(0));
        assertEquals(0, NBAssetData.getRemainingDataSize());
        assertTrue(NBAssetData.shouldAllowNewAssetIdBind());
    }

    @Test
    public void inFlightUploadBlocksTicksUntilLogOutClearsIt() {
        start();
        trackOneInterval(at(1));
        idle(INTERVAL);
        // The tick at 120 s found the first upload still in flight and sent nothing. Once that is
        // cleared here, nothing comes at 179.999 s, but the tick at 180 s resends the record,
        // which was never deleted.
        NBAssetData.onReportFailedByLogOut();
        idle(INTERVAL - 1);
        assertEquals(1, names.size());
        idle(1);
        assertEquals(Arrays.asList(names.get(0), names.get(0)), names);
    }

    @Test
    public void remainingLocationsCountIsOfTheOldestClosedRecord() {
        start();
        NBAssetData.collect(at(1));
        // Only the open record exists, and the open record does not count.
        assertEquals(0, NBAssetData.getRemainingLocationsCount());
        trackOneInterval(at(2));
        NBAssetData.collect(at(3));
        // The tick closed at(1) and at(2) together, and at(3) opened a new record, so the count is
        // 2, not 1 or 3.
        assertEquals(2, NBAssetData.getRemainingLocationsCount());
    }

    @Test
    public void cleanCacheDataRemovesRecordsAndMmkvFolder() {
        start();
        NBAssetData.collect(at(1));
        NBAssetData.cleanCacheData(context);
        assertEquals(0, NBAssetData.getRemainingDataSize());
        // files/mmkv is the folder where MMKV.initialize puts its stores.
        assertFalse(new File(context.getFilesDir(), "mmkv").exists());
    }

    @Test
    public void newRecordSortsAfterEveryStoredOne() {
        MMKV.initialize(context);
        // This key is far beyond the clock, so the next write names its record 9000000000000001
        // instead of the current time.
        MMKV.mmkvWithID("AssetCollect").encode("9000000000000000", record(at(1)));
        AssetCollect collect = start();
        NBAssetData.collect(at(2));
        // Closes the open record without uploading, leaving 2 records with the stored one as the
        // oldest.
        collect.forceReport(true);
        assertEquals(2, NBAssetData.getRemainingDataSize());
        assertEquals(record(at(1)), collect.getLastUnUploadRecordData().getLocationData().toString());
    }
}
