/*
 * One sample, which converter turns into {"latitude":…,"longitude":…,"time":…}. Stored records are
 * parsed back by those keys, so renaming a field breaks reading them.
 */
package ai.garvevel.datacollection.model;

import ai.garvevel.datacollection.util.Object2JSONStringUtils;

/**
 * One location of the asset. No static fields: converter would include them.
 */
public class LocationData {

    private final double latitude;

    private final double longitude;

    /** When the location was taken, in ms. */
    private final long time;

    public LocationData(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    /**
     * Gives the same JSON, so a List of these prints as an array that the tests compare.
     */
    @Override
    public String toString() {
        return Object2JSONStringUtils.converter(this);
    }
}
