/*
 * Callback given a double array offset; its method has the same name as the one in
 * SelectedIndexChangedListener.
 */
package srs.tools.Location.Event;

import java.util.EventListener;

public interface SelectedOffsetListener
    extends EventListener
{

    public abstract void doEventSelectedIndexChanged(double offset[])
        throws Exception;
}
