/*
 * Callback handed the search content string.
 */
package com.pritalio.soil.monitoring.control.searchview.view.seach;

public interface OnSearchListener {
    void search(String content);
}
