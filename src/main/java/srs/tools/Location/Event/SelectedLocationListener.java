/*
 * Callback given a double array as the new selected location; it may throw any Exception.
 */
package srs.tools.Location.Event;

import java.util.EventListener;

public interface SelectedLocationListener
    extends EventListener
{

    public abstract void doSelectedLocationChanged(double location[])
        throws Exception;
}
