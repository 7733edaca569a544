/*
 * Callback given a list of integers when several items change; it may throw IOException.
 */
package srs.tools.Event;

import java.io.IOException;
import java.util.EventListener;
import java.util.List;

public interface MultipleItemChangedListener
    extends EventListener
{

    public abstract void doEventSettingsChanged(List<Integer> list)
        throws IOException;
}
