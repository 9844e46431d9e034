/*
 * Holds one shared Gson set to the server's date text, used to turn objects into JSON and to parse
 * JSON arrays into typed lists.
 */
package dev.ttx.common.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson with the server's date pattern.
 */
public class JsonUtils {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> List<T> fromJsonToObjectList(Context context, String json, Class<T> cls) {
        // TypeToken.getParameterized builds List<cls> at runtime, so the elements come back as cls
        // instances rather than Gson's default maps.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
