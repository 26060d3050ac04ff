/*
 * Builds a JSON object from the object's fields read by reflection, logs it and returns its text,
 * or returns "{}" when a JSON or access error occurs.
 */
package ai.garvevel.datacollection.util;

import ai.garvevel.datacollection.utils.NBAssetLogUtil;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class Object2JSONStringUtils {
    // Serializes the object's declared fields into a JSON string
    public static String converter(Object obj){
        try {
            Class<?> clz = obj.getClass();
            JSONObject jsonObject = new JSONObject();
            // Includes static fields and omits inherited ones; a null obj throws at getClass
            // outside the handled exceptions.
            Field[] fields = clz.getDeclaredFields();
            for (Field field: fields) {
                field.setAccessible(true);
                Object fieldValue = field.get(obj);
                jsonObject.put(field.getName(), fieldValue);
            }
            String jsonStringResult = jsonObject.toString();
            NBAssetLogUtil.d("JSON", jsonStringResult);
            return jsonStringResult;
        } catch (JSONException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return "{}";
    }
}
