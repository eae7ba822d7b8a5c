// Stand-in for the TNK SDK's ValueObject (not served): an ad server response, a list of rows (the first holds the
// response's own values, the next ones the ads), read from the response's JSON array. A nested array of objects is
// a ValueObject again, any other array a List.
package com.tnkfactory.framework.vo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ValueObject implements Iterable<Map<String, Object>> {
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public ValueObject(JSONArray json) throws JSONException {
        for (int i = 0; i < json.length(); i++) {
            rows.add(toMap(json.getJSONObject(i)));
        }
    }

    private ValueObject(Map<String, Object> row) {
        rows.add(row);
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, convert(json.get(key)));
        }
        return map;
    }

    private static Object convert(Object value) throws JSONException {
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (!(value instanceof JSONArray)) return value;
        JSONArray array = (JSONArray) value;
        boolean rowsOnly = array.length() > 0;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rowsOnly &= array.get(i) instanceof JSONObject;
            list.add(convert(array.get(i)));
        }
        return rowsOnly ? new ValueObject(array) : list;
    }

    public int size() {
        return rows.size();
    }

    public Map<String, Object> get(int index) {
        return rows.get(index);
    }

    public Object get(String key) {
        return rows.isEmpty() ? null : rows.get(0).get(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return (int) getLong(key, defaultValue);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? defaultValue : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float getFloat(String key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).floatValue();
        try {
            return value == null ? 0f : Float.parseFloat(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public ValueObject getRowAsVo(int index) {
        return new ValueObject(rows.get(index));
    }

    @Override
    public Iterator<Map<String, Object>> iterator() {
        return rows.iterator();
    }
}
