/*
 * Receives one-based table row indexes for row taps and edit taps.
 */
package com.pritalio.soil.monitoring.adapter.datamanage;

public interface AttrPanelAdapterListener {
    void rowClick(int row);
    void rowEdit(int row);
}
