/*
 * Contract for a search view providing its edit text, icon, frame container and layout id, plus a
 * hook that sets up its child views.
 */
package com.pritalio.soil.monitoring.control.searchview.view.seach;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

public interface SearchExtendImpl {

    EditText getEditText();

    ImageView getImageView();

    ViewGroup getSearchFrame();

    int getLayoutId();

    void initChildView();
}
