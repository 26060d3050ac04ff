/*
 * Receives the oldest closed record; recordName is its key in the store, the same key that delete
 * takes.
 */
package ai.garvevel.datacollection.api;

import ai.garvevel.datacollection.model.LocationData;

import java.util.List;

/**
 * Implemented by the app to upload a record; it then calls NBAssetData.onDataReportSuccess(recordName)
 * or NBAssetData.onDataReportFailed().
 */
public interface IShouldReportCallback {
    void shouldReport(String recordName, List<LocationData> locationData);
}
