/*
 * Pairs a stored record's name, which is needed to delete it after upload, with its parsed
 * locations.
 */
package ai.garvevel.datacollection.model;

import java.util.List;

/**
 * A stored record that is not uploaded yet.
 */
public class UnReportLocationData {

    private final String recordName;

    private final List<LocationData> locationData;

    public UnReportLocationData(String recordName, List<LocationData> locationData) {
        this.recordName = recordName;
        this.locationData = locationData;
    }

    public String getRecordName() {
        return recordName;
    }

    public List<LocationData> getLocationData() {
        return locationData;
    }

    /**
     * False for a record whose text parsed to no location, such as "not json".
     */
    public boolean isValid() {
        return !locationData.isEmpty();
    }
}
