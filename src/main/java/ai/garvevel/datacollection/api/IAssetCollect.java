/*
 * Contract for the location store: write fills an open record, forceReport closes it and may start
 * an upload, and the other methods read or delete stored records by name.
 */
package ai.garvevel.datacollection.api;

import ai.garvevel.datacollection.model.LocationData;
import ai.garvevel.datacollection.model.UnReportLocationData;

import android.content.Context;

public interface IAssetCollect {
    void init(Context context);

    void setDataReporting(IDataReporting dataReporting);

    void write(LocationData location);

    void forceReport(boolean isReporting);

    UnReportLocationData getLastUnUploadRecordData();

    int getUnUploadedDataSize();

    void delete(String recordName);

    void deleteAll();
}
