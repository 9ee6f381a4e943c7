package activator;

/**
 * A receiver of json data, known to the {@link engine.Engine} by its key.
 */
public interface DataActivator {

    String getKey();

    DataHandler getDataHandler();

    interface DataHandler {

        void onDataLoaded(String json, long timeMillis);

        void onDataStored(String json, long timeMillis);
    }
}
