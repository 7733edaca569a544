/*
 * Called with the count and the IDs of the selected objects.
 */
package com.pritalio.io.map;

import java.util.List;

/**
 * 地图上选中的采集对象变化：数量与 ID
 */
public interface ObjectContainerSelectedListener {
    void onObjectContainerSelected(int count, List<String> ids);
}
