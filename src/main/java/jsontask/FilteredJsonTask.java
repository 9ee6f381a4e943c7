package jsontask;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Base for json tasks that work for a set of keys.
 *
 */
public abstract class FilteredJsonTask extends JsonAsyncTask {

    /**
     * Keys of the activators the result is passed to.
     */
    protected final HashSet<String> keys;
    /**
     * Json data the task works on.
     */
    protected final JSONObject json;
    /**
     * Time value passed to the activators together with the result.
     */
    protected final long timeMillis;

    public FilteredJsonTask(JsonSource source, HashSet<String> keys, JSONObject json, long timeMillis) {
        super(source);
        // Copied, so later changes to the caller's set do not change who receives the result. A
        // null set throws here.
        this.keys = new HashSet<>(keys);
        this.json = json;
        this.timeMillis = timeMillis;
    }

}
