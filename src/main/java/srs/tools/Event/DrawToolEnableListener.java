/*
 * A callback told whether a draw tool was turned on or off.
 */
package srs.tools.Event;

import java.io.IOException;
import java.util.EventListener;

public interface DrawToolEnableListener extends EventListener {
    void doEvent(boolean isEnable) throws IOException;
}
