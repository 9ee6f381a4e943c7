package jsontask;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

import activator.DataActivator;
import engine.Engine;
import util.JsonUtils;

/**
 * Task that stores its json in the source and passes it to the matching activators,
 * unless {@link JsonUtils#areEqual} holds for it and the source's current data.
 *
 */
public class ValidatedTask extends FilteredJsonTask {

    public ValidatedTask(JsonSource source, HashSet<String> keys, JSONObject json, long timeMillis) {
        super(source, keys, json, timeMillis);
    }

    /**
     * Passes the result to the activators whose key is in the key set.
     */
    private void broadcastResult(String result) {
        Engine engine = Engine.getInstance();
        // Without an engine the stored data reaches no activator.
        if (engine == null) {
            return;
        }
        for (DataActivator activator : engine.getActivators()) {
            if (keys.contains(activator.getKey())) {
                activator.getDataHandler().onDataStored(result, timeMillis);
            }
        }
    }

    /**
     * Delivers a non-empty result to the matching activators, then always to the callback.
     */
    @Override
    protected void deliverResult(String result) {
        // A null or empty result skips the activators. The callback must still run so the queue
        // moves on.
        if (!TextUtils.isEmpty(result)) {
            broadcastResult(result);
        }
        super.deliverResult(result);
    }

    protected String runTask(Object... objects) {
        // Unchanged data yields null: nothing is stored and no activator is notified.
        if (JsonUtils.areEqual(json, source.produce())) {
            return null;
        }
        // Stored on the background thread, before activators hear of it in onPostExecute.
        source.consume(json);
        return json.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object[] objects) {
        return runTask(objects);
    }

    @Override
    @SuppressWarnings("unchecked,hiding")
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

}
