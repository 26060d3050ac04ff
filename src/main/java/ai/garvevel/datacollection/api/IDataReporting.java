/*
 * AssetCollect.forceReport calls this just before invoking the app's upload callback.
 */
package ai.garvevel.datacollection.api;

/**
 * Told by the collector when it starts an upload.
 */
public interface IDataReporting {
    void onDataReporting();
}
