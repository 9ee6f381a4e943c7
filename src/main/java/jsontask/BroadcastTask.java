package jsontask;

import java.util.HashSet;

import org.json.JSONObject;

import activator.DataActivator;
import engine.Engine;

/**
 * {@link JsonAsyncTask} that passes its json, as a string, to the activators whose keys
 * are in the key set.
 *
 */
public class BroadcastTask extends FilteredJsonTask {

    public BroadcastTask(JsonSource source, HashSet<String> keys, JSONObject json, long timeMillis) {
        super(source, keys, json, timeMillis);
    }

    /**
     * Passes the result to the activators whose key is in the key set.
     */
    private void broadcastResult(String result) {
        Engine engine = Engine.getInstance();
        // Without an engine the result is dropped, but the callback still runs.
        if (engine == null) {
            return;
        }
        for (DataActivator activator : engine.getActivators()) {
            if (keys.contains(activator.getKey())) {
                activator.getDataHandler().onDataLoaded(result, timeMillis);
            }
        }
    }

    /**
     * Delivers the result to the matching activators, then to the callback.
     */
    @Override
    protected void deliverResult(String result) {
        // Activators hear first. The callback then lets the queue start the next task.
        broadcastResult(result);
        super.deliverResult(result);
    }

    protected String runTask(Object... objects) {
        // Runs on the background thread. The source is never read or written.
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
