package jsontask;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Base for async tasks that work on json data of a {@link JsonSource} and tell a
 * {@link TaskCallback} when they are done.
 *
 */
public abstract class JsonAsyncTask extends AsyncTask {

    /**
     * Told once per delivered result. TaskQueue uses it to start the next task.
     */
    public interface TaskCallback {
        void onTaskFinished(JsonAsyncTask task);
    }

    public interface JsonSource {

        /**
         * @return The source's current json data.
         */
        JSONObject produce();

        /**
         * @param json The json data to store in the source, may be null.
         */
        void consume(JSONObject json);

    }

    protected final JsonSource source;

    private TaskCallback callback;

    public JsonAsyncTask(JsonSource source) {
        this.source = source;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * The body is unused here. Without a callback nothing happens.
     */
    protected void deliverResult(String jsonResponseBody) {
        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }

    @SuppressWarnings("unchecked")
    public void executeOn(ThreadPoolExecutor executor) {
        // No params are passed, so doInBackground receives an empty array.
        executeOnExecutor(executor);
    }

    /**
     * Delivers the result from the doInBackground to callback, any caller who overrides this method
     * MUST call {@link #deliverResult(String)} afterwards to notify callback to request next task.
     */
    @Override
    @SuppressWarnings("unchecked,hiding")
    protected void onPostExecute(Object result) {
        // The background result must be a String or null, or this cast throws.
        deliverResult((String) result);
    }

}
