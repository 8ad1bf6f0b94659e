package utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

/** JSON to and from objects through the app's Jackson mapper (JsonUtils2's). */
public final class JsonUtils {

    public static final ObjectMapper OBJECT_MAPPER = JsonUtils2.mapper;

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return JsonUtils2.convertToJson(object);
    }

    public static String convertToJson(Object object) {
        return JsonUtils2.convertToJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonUtils2.readFromJson(json, clazz);
    }

    public static <T> T fromJson(String json, TypeReference<T> typeReference) {
        return JsonUtils2.readFromJson(json, typeReference);
    }

    public static <T> T readFromJson(String json, Class<T> clazz) {
        return JsonUtils2.readFromJson(json, clazz);
    }

    public static <T> T readFromJson(String json, TypeReference<T> typeReference) {
        return JsonUtils2.readFromJson(json, typeReference);
    }

    /** The string under the key, or null when the object lacks it or holds JSON null there. */
    public static String getOptionalString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }
}
