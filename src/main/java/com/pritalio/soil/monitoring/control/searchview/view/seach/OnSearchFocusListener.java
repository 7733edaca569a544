/*
 * Callback handed the view and its new focus state when search focus changes.
 */
package com.pritalio.soil.monitoring.control.searchview.view.seach;

import android.view.View;

/**
 * 获取焦点后的监听
 */
public interface OnSearchFocusListener {
    void searchFocusChange(View v, boolean hasFocus);
}
