/*
 * Callback that reports a photo checkbox's new checked state after a tap.
 */
package com.pritalio.io.adapter.objectedit;

/**
 * 照片选框点击回调
 */
public interface CheckboxClickedListener {
    public void onClickedListenerCheckbox(boolean checked);
}
