/*
 * Runs the library once under Robolectric. It inits with a 30 s interval and a callback that
 * prints each uploaded record and confirms it at once. It then collects two locations, starts
 * tracking, advances 30 s of main-looper time, and prints how many records remain.
 */
package ai.garvevel.datacollection;

import ai.garvevel.datacollection.model.LocationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app's part, run by mvn -B -ntp test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        NBAssetData.init(RuntimeEnvironment.getApplication(),
                new AssetCollectConfig(new AssetCollect(), 30_000, (recordName, locationData) -> {
                    System.out.println("upload " + recordName + ": " + locationData);
                    NBAssetData.onDataReportSuccess(recordName);
                }));
        NBAssetData.collect(new LocationData(31.2304, 121.4737, 1_700_000_000_000L));
        NBAssetData.collect(new LocationData(31.2310, 121.4741, 1_700_000_005_000L));
        NBAssetData.startTracking();
        // Moves the main looper's clock 30 s forward, running the tasks due in that span.
        ShadowLooper.idleMainLooper(30_000, TimeUnit.MILLISECONDS);
        System.out.println("remaining records: " + NBAssetData.getRemainingDataSize());
    }
}
