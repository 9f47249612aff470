/*
 * Null-tolerant readers over org.json objects, with typed parsing handed to fastjson. Each keyed
 * reader checks that the object is non-null and that the key is present and not null before
 * reading. Otherwise it returns a default: an empty list, null, 0, an empty string or false. The
 * three-argument forms first descend into a nested object under parent, then apply the
 * two-argument form to it. A value of the wrong type still throws JSONException from org.json.
 */
package com.ixreren.liverecord.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json工具类，json解析统一调用该类，方便管理
 */
public class JSONUtil {

    public static String TAG = "JSONUtil";

    /**
     * Serializer flags that keep null map values and write null lists as [], numbers as 0,
     * booleans as false and strings as "".
     */
    public final static SerializerFeature features[] = {
            SerializerFeature.WriteMapNullValue,
            SerializerFeature.WriteNullListAsEmpty,
            SerializerFeature.WriteNullNumberAsZero,
            SerializerFeature.WriteNullBooleanAsFalse,
            SerializerFeature.WriteNullStringAsEmpty
    };


    public static <T> List<T> parseArray(JSONObject jsonObject, String parent, String key, Class<T> clazz) throws JSONException {
        // Example: for {"data":{"list":[...]}} with parent data and key list, the array is parsed.
        // A missing or null data yields a new empty list.
        return jsonObject != null && jsonObject.has(parent) && !jsonObject.isNull(parent) ?
                parseArray(jsonObject.getJSONObject(parent), key, clazz) : new ArrayList<T>();
    }

    public static <T> List<T> parseArray(JSONObject jsonObject, String key, Class<T> clazz) throws JSONException {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key) ?
                parseArray(jsonObject.getString(key), clazz) : new ArrayList<T>();
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) throws JSONException {
        // Returns whatever fastjson returns; unlike the keyed forms, there is no empty-list
        // fallback here.
        return JSON.parseArray(text, clazz);
    }

    public static <T> T parseObject(JSONObject jsonObject, String parent, String key, Class<T> clazz) throws JSONException {
        // A missing or null parent yields null rather than an empty object, so callers must
        // null-check the result.
        return jsonObject != null && jsonObject.has(parent) && !jsonObject.isNull(parent) ?
                parseObject(jsonObject.getJSONObject(parent), key, clazz) : null;
    }

    public static <T> T parseObject(JSONObject jsonObject, String key, Class<T> clazz) throws JSONException {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key) ?
                parseObject(jsonObject.getString(key), clazz) : null;
    }

    public static <T> T parseObject(String text, Class<T> clazz) throws JSONException {
        return JSON.parseObject(text, clazz);
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String parent, String key)
            throws JSONException {
        return jsonObject != null && jsonObject.has(parent) && !jsonObject.isNull(parent) ?
                getJSONObject(jsonObject.getJSONObject(parent), key) : null;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key) ?
                jsonObject.getJSONObject(key) : null;
    }

    public static int getInt(JSONObject jsonObject, String parent, String key) throws JSONException {
        return jsonObject != null && jsonObject.has(parent) && !jsonObject.isNull(parent) ?
                getInt(jsonObject.getJSONObject(parent), key) : 0;
    }

    public static int getInt(JSONObject jsonObject, String key) throws JSONException {
        // A missing or null key gives 0, which cannot be told apart from a stored 0.
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key) ?
                jsonObject.getInt(key) : 0;
    }

    public static String getString(JSONObject jsonObject, String parent, String key) throws JSONException {
        return jsonObject != null && jsonObject.has(parent) && !jsonObject.isNull(parent) ?
                getString(jsonObject.getJSONObject(parent), key) : "";
    }

    public static String getString(JSONObject jsonObject, String key) throws JSONException {
        // A missing or null key returns "", never null.
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key) ?
                jsonObject.getString(key) : "";
    }

    public static boolean getBoolean(JSONObject jsonObject, String parent, String key) throws JSONException {
        // The short-circuit && returns false for a missing parent before any nested read.
        return jsonObject != null && jsonObject.has(parent) && !jsonObject.isNull(parent) &&
                getBoolean(jsonObject.getJSONObject(parent), key);
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key) &&
                jsonObject.getBoolean(key);
    }

    /**
     * A malformed string throws JSONException, and no default is returned.
     */
    public static JSONObject parseObject(String json) throws JSONException {
        return new JSONObject(json);
    }

}
