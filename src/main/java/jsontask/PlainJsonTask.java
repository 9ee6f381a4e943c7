/*
 * Background step hands null to the source's consume and returns null, so the callback still runs
 * with no result.
 */
package jsontask;

public class PlainJsonTask extends JsonAsyncTask {

    public PlainJsonTask(JsonSource source) {
        super(source);
    }

    protected String runTask(Object... objects) {
        source.consume(null);
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object[] objects) {
        return runTask(objects);
    }

}
