/*
 * Compares JSON objects deeply: areEqual settles nulls and sizes, then checks each key of the
 * first against the second through valuesEqual, which recurses into objects and arrays.
 */
package util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * @return Whether both are null, or hold the same keys with equal values, nested objects and
     * arrays compared the same way and numbers by value.
     */
    public static boolean areEqual(JSONObject first, JSONObject second) {
        if (first == null || second == null) {
            return first == second;
        }
        // Equal sizes plus every key of the first found in the second means both hold the same
        // keys.
        if (first.length() != second.length()) {
            return false;
        }
        for (Iterator<String> keys = first.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!second.has(key) || !valuesEqual(first.opt(key), second.opt(key))) {
                return false;
            }
        }
        return true;
    }

    private static boolean valuesEqual(Object first, Object second) {
        if (first instanceof JSONObject && second instanceof JSONObject) {
            return areEqual((JSONObject) first, (JSONObject) second);
        }
        if (first instanceof JSONArray && second instanceof JSONArray) {
            JSONArray a = (JSONArray) first, b = (JSONArray) second;
            if (a.length() != b.length()) {
                return false;
            }
            // Arrays match only element by element in the same order.
            for (int i = 0; i < a.length(); i++) {
                if (!valuesEqual(a.opt(i), b.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        if (first instanceof Number && second instanceof Number) {
            // E.g. an Integer 1 and a Double 1.0 are equal here.
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue()) == 0;
        }
        // Mixed kinds such as the string "1" and the number 1 fall to equals and differ.
        return first.equals(second);
    }
}
