/*
 * Single method called when the object-edit save action is chosen.
 */
package com.pritalio.io.interfaces;

/**
 * 对象编辑页的保存
 */
public interface EditSave {
    void onSaveObject();
}
