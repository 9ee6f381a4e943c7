package engine;

import java.util.ArrayList;
import java.util.List;

import activator.DataActivator;

/**
 * Holds the activators that json tasks deliver to. There is none until one is created.
 */
public class Engine {

    private static Engine instance;

    private final List<DataActivator> activators;

    public Engine(List<DataActivator> activators) {
        this.activators = new ArrayList<>(activators);
        instance = this;
    }

    public static Engine getInstance() {
        return instance;
    }

    public List<DataActivator> getActivators() {
        return activators;
    }
}
