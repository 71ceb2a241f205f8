/*
 * Converts between objects and JSON with Gson. toJson and fromJson share one instance that writes
 * null fields out. fromJsonArray parses the text as a JSON array using a separate default Gson and
 * maps each element, in order, to the given class; input that is not an array throws.
 */
package io.rongcloud.moment.lib.file;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    private static Gson gson = new GsonBuilder().serializeNulls().create();

    public static <T> String toJson(T t) {
        return gson.toJson(t);
    }

    public static Object fromJson(String json, Class cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        JsonArray arry = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement jsonElement : arry) {
            list.add(gson.fromJson(jsonElement, clazz));

        }
        return list;
    }

}
