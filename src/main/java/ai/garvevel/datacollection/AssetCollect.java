/*
 * Stores collected locations as records and hands the oldest finished one to the app for upload.
 * write appends to the single open record, or opens one when none is open. init and forceReport
 * close that record by forgetting its name, so every other stored record counts as closed. Record
 * names are strictly increasing ms values, so a numeric sort gives age order.
 */
package ai.garvevel.datacollection;

import ai.garvevel.datacollection.api.IAssetCollect;
import ai.garvevel.datacollection.api.IDataReporting;
import ai.garvevel.datacollection.model.LocationData;
import ai.garvevel.datacollection.model.UnReportLocationData;
import ai.garvevel.datacollection.util.Object2JSONStringUtils;
import ai.garvevel.datacollection.utils.NBAssetLogUtil;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps each record in MMKV as the JSON array of its locations, named by the time it opened in ms.
 */
public class AssetCollect implements IAssetCollect {

    private static final String TAG = "AssetCollect";

    private MMKV mmkv;

    private IDataReporting dataReporting;

    /** The record being filled, or null when the next write opens one. */
    private String currentRecordName;

    /** Records found from an earlier run are all closed. */
    @Override
    public void init(Context context) {
        MMKV.initialize(context);
        mmkv = MMKV.mmkvWithID(TAG);
        currentRecordName = null;
    }

    @Override
    public void setDataReporting(IDataReporting dataReporting) {
        this.dataReporting = dataReporting;
    }

    @Override
    public void write(LocationData location) {
        String json = Object2JSONStringUtils.converter(location);
        if (currentRecordName == null) {
            List<String> names = getRecordNames();
            // With a stored key 9000000000000000 and an earlier clock, the name becomes
            // 9000000000000001, so a new record always sorts after every stored one.
            long name = System.currentTimeMillis();
            if (!names.isEmpty()) {
                name = Math.max(name, Long.parseLong(names.get(names.size() - 1)) + 1);
            }
            currentRecordName = String.valueOf(name);
            mmkv.encode(currentRecordName, "[" + json + "]");
            return;
        }
        // This edits the stored text instead of parsing it: "[{a}]" loses its last "]" and becomes
        // "[{a},{b}]". The open record must therefore still be stored.
        String record = mmkv.decodeString(currentRecordName);
        mmkv.encode(currentRecordName, record.substring(0, record.length() - 1) + "," + json + "]");
    }

    /** Closes the record being filled, then, unless one is in flight, uploads the oldest. */
    @Override
    public void forceReport(boolean isReporting) {
        // This runs even when isReporting is true, so every call makes the next write open a new
        // record.
        currentRecordName = null;
        if (isReporting) {
            return;
        }
        UnReportLocationData data = getLastUnUploadRecordData();
        if (data == null) {
            return;
        }
        // This runs before the app's callback, which may confirm the upload synchronously, as
        // Example's does. setDataReporting must have been called by now.
        dataReporting.onDataReporting();
        NBAssetData.getAssetCollectConfig().getShouldReportCallback()
                .shouldReport(data.getRecordName(), data.getLocationData());
    }

    /** The oldest closed record, or null; one that can't be read comes without locations. */
    @Override
    public UnReportLocationData getLastUnUploadRecordData() {
        List<String> names = getRecordNames();
        // The open record is always the newest, so when it is also the oldest, no closed record
        // exists.
        if (names.isEmpty() || names.get(0).equals(currentRecordName)) {
            return null;
        }
        String name = names.get(0);
        List<LocationData> locations = new ArrayList<>();
        // Locations parsed before a bad element are kept. "not json" fails at once and gives an
        // empty, invalid record.
        try {
            JSONArray array = new JSONArray(mmkv.decodeString(name));
            for (int i = 0; i < array.length(); i++) {
                JSONObject location = array.getJSONObject(i);
                locations.add(new LocationData(location.getDouble("latitude"),
                        location.getDouble("longitude"), location.getLong("time")));
            }
        } catch (JSONException e) {
            NBAssetLogUtil.e(TAG, "unreadable record " + name);
        }
        return new UnReportLocationData(name, locations);
    }

    @Override
    public int getUnUploadedDataSize() {
        return getRecordNames().size();
    }

    @Override
    public void delete(String recordName) {
        mmkv.removeValueForKey(recordName);
    }

    @Override
    public void deleteAll() {
        mmkv.clearAll();
        currentRecordName = null;
    }

    /** Oldest first. */
    private List<String> getRecordNames() {
        List<String> names = new ArrayList<>(Arrays.asList(mmkv.allKeys()));
        // The sort is numeric, so "10" follows "9". A key that is not a long makes parseLong
        // throw.
        names.sort(Comparator.comparingLong(Long::parseLong));
        return names;
    }
}
