/*
 * Holds a set of DrawToolEnableListener objects and passes a boolean enable flag to each one when
 * fireListener runs. The set exists only after the first add or a clear; before that, remove and
 * fire do nothing.
 */
package srs.tools.Event;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class DrawToolEnableManager {

    public DrawToolEnableManager() {
    }

    public void addListener(DrawToolEnableListener listener) {
        if(listeners == null)
            listeners = new HashSet<DrawToolEnableListener>();
        // Because this is a HashSet, a listener added twice is held once, and listeners are called
        // in no fixed order.
        listeners.add(listener);
    }

    public void removeListener(DrawToolEnableListener listener) {
        if(listeners == null)
            return;
        else {
            listeners.remove(listener);
            return;
        }
    }

    public void clearListener() {
        if(listeners != null)
            listeners.clear();
        listeners = new HashSet<DrawToolEnableListener>();
    }

    public void fireListener(boolean isEnable) throws IOException {
        if(listeners == null)
        {
            return;
        } else
        {
            notifyListeners(isEnable);
            return;
        }
    }

    private void notifyListeners(boolean isEnable) throws IOException {
        Iterator<DrawToolEnableListener> iter = listeners.iterator();
        do
        {
            if(!iter.hasNext())
                break;
            DrawToolEnableListener listener = iter.next();
            // An IOException from one listener ends the loop, so the remaining listeners get no
            // call.
            listener.doEvent(isEnable);
        } while(true);
    }

    private Collection<DrawToolEnableListener> listeners;
}
