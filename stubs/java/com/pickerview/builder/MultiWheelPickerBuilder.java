// Replaces MultiWheelPickerBuilder of the multi-wheel picker library com.pickerview (served by no registry).
package com.pickerview.builder;

import android.content.Context;

import com.pickerview.bean.CodeTable;
import com.pickerview.listener.MultiWheelSelectListener;
import com.pickerview.view.MultiWheelPickerView;

public class MultiWheelPickerBuilder<T extends CodeTable> {
    private final Context context;
    private final MultiWheelSelectListener<T> listener;
    private boolean isDialog;

    public MultiWheelPickerBuilder(Context context, MultiWheelSelectListener<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    /** true: a centred dialog; false: at the bottom of the screen. */
    public MultiWheelPickerBuilder<T> isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public MultiWheelPickerView<T> build() {
        return new MultiWheelPickerView<>(context, listener, isDialog);
    }
}
