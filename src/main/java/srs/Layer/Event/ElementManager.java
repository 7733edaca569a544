package srs.Layer.Event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the listeners of one container event, each once, and calls them in the order they were
 * added.
 */
public class ElementManager {
    /**
     * LinkedHashSet keeps the order of addition and ignores a second add of the same listener.
     */
    private Set<ElementListener> listeners = new LinkedHashSet<ElementListener>();

    public void addListener(ElementListener listener) {
        listeners.add(listener);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(ElementListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stops at the first listener that throws.
     */
    public void fireListener() throws IOException {
        // Iterates a copy, so a listener may add or remove listeners while firing; changes apply
        // from the next fire.
        for (ElementListener listener : new ArrayList<ElementListener>(listeners)) {
            listener.doEvent();
        }
    }
}
