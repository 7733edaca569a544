/*
 * Image view that keeps a checked flag and swaps between two drawables to match it. The
 * constructor sets it unchecked, so the empty box shows from the start.
 */
package com.pritalio.io.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pritalio.io.R;

/**
 * 照片选框，选中时显示勾选图标
 */
public class CheckView extends AppCompatImageView {
    private boolean checked;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(checked ? R.drawable.ic_check_circle_black_24dp : R.drawable.ic_input_checkbox);
    }

    public boolean getChecked() {
        return checked;
    }
}
