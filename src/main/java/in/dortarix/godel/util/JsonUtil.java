/*
 * Null and emptiness checks for org.json values. isValid tests only for null, while isNotEmpty
 * also needs at least one key.
 */
package in.dortarix.godel.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
    public static boolean isValid(JSONObject object) {
        return object != null;
    }

    public static boolean isValid(JSONArray array) {
        return array != null;
    }

    public static boolean isNotEmpty(JSONObject object) {
        return object != null && object.length() > 0;
    }
}
