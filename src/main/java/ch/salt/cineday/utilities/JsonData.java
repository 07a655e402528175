/*
 * Wraps a JSONObject and reads fields by name, printing and swallowing each JSONException instead
 * of throwing it. A null constructor argument gives an empty object, while a non-null value that
 * is not a JSONObject makes the cast throw ClassCastException. getObj and getArr are protected,
 * for subclasses that read nested objects and arrays.
 */
package ch.salt.cineday.utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {
    JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    public JsonData(Object jsonObject) {
        if (jsonObject != null) {
            json = (JSONObject) jsonObject;
        } else {
            json = new JSONObject();
        }
    }


    /**
     * Returns null when the key is missing or the value can't be read as a string.
     */
    public String get(String name) {
        String retVal = null;

        try {
            retVal = json.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Returns null on a missing or non-numeric value.
     */
    public Long getLng(String name) {
        Long retVal = null;

        try {
            retVal = json.getLong(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }


    public Double getDouble(String name) {
        // Unlike the other getters, the fallback is 0.0, so a missing key reads the same as a
        // stored zero.
        Double retVal = 0.0;

        try {
            retVal = json.getDouble(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    protected JSONObject getObj(String name) {
        JSONObject retVal = null;

        try {
            retVal = json.getJSONObject(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    protected JSONArray getArr(String name) {
        JSONArray retVal = null;

        try {
            retVal = json.getJSONArray(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }
}
