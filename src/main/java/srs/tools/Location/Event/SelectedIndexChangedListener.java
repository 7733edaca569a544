/*
 * Callback given two double arrays when a selected index changes; it may throw any Exception.
 */
package srs.tools.Location.Event;

import java.util.EventListener;

public interface SelectedIndexChangedListener
    extends EventListener
{

    public abstract void doEventSelectedIndexChanged(double first[], double second[])
        throws Exception;
}
