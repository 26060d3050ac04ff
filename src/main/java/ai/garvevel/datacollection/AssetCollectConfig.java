/*
 * Immutable settings that NBAssetData is started with: the store, the tracking interval and the
 * app's upload callback. AssetCollect.forceReport reads the callback through
 * NBAssetData.getAssetCollectConfig().
 */
package ai.garvevel.datacollection;

import ai.garvevel.datacollection.api.IAssetCollect;
import ai.garvevel.datacollection.api.IShouldReportCallback;

public class AssetCollectConfig {

    /**
     * May be null; NBAssetDataTest expects collect then to store nothing.
     */
    private final IAssetCollect assetCollect;

    private final long interval;

    private final IShouldReportCallback shouldReportCallback;

    /** interval: ms between two reports while tracking */
    public AssetCollectConfig(IAssetCollect assetCollect, long interval,
                              IShouldReportCallback shouldReportCallback) {
        this.assetCollect = assetCollect;
        this.interval = interval;
        this.shouldReportCallback = shouldReportCallback;
    }

    public IAssetCollect getAssetCollect() {
        return assetCollect;
    }

    public long getInterval() {
        return interval;
    }

    public IShouldReportCallback getShouldReportCallback() {
        return shouldReportCallback;
    }
}
