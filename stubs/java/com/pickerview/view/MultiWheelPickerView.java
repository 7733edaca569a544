// Replaces MultiWheelPickerView of the multi-wheel picker library com.pickerview (served by no registry): one NumberPicker per level.
package com.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.pickerview.bean.CodeTable;
import com.pickerview.listener.MultiWheelSelectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A cascading picker: one wheel per level of the tree. Picking an item on a wheel refills the deeper wheels from its
 * children, each on its first item.
 */
public class MultiWheelPickerView<T extends CodeTable> {
    private final MultiWheelSelectListener<T> listener;
    private final AlertDialog dialog;
    private final LinearLayout wheelLayout;
    private final List<NumberPicker> wheels = new ArrayList<>();
    private final List<List<T>> levelItems = new ArrayList<>();

    public MultiWheelPickerView(Context context, final MultiWheelSelectListener<T> listener, boolean isDialog) {
        this.listener = listener;
        wheelLayout = new LinearLayout(context);
        dialog = new AlertDialog.Builder(context).setView(wheelLayout)
                .setPositiveButton("确定", (d, which) -> listener.onSelect(getResult()))
                .setNegativeButton("取消", null)
                .create();
        if (!isDialog) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public void setTitleText(String text) {
        dialog.setTitle(text);
    }

    public void setTitleIcon(int resId) {
        dialog.setIcon(resId);
    }

    public void setWheelItems(List<T> items) {
        wheelLayout.removeAllViews();
        wheels.clear();
        levelItems.clear();
        for (int i = 0; i < depth(items); i++) {
            final int level = i;
            NumberPicker wheel = new NumberPicker(wheelLayout.getContext());
            wheel.setWrapSelectorWheel(false);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                fill(level + 1, children(levelItems.get(level).get(newVal)));
                listener.onChange(getResult());
            });
            wheelLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheels.add(wheel);
            levelItems.add(Collections.<T>emptyList());
        }
        fill(0, items);
    }

    public void show() {
        dialog.show();
    }

    /** Puts items on the wheel of this level and, on each deeper wheel, the children of the first item above. */
    private void fill(int level, List<T> items) {
        for (int i = level; i < wheels.size(); i++) {
            levelItems.set(i, items);
            String[] names = new String[Math.max(items.size(), 1)];
            names[0] = "";
            for (int j = 0; j < items.size(); j++) {
                names[j] = items.get(j).getName();
            }
            NumberPicker wheel = wheels.get(i);
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(names.length - 1);
            wheel.setDisplayedValues(names);
            wheel.setValue(0);
            wheel.setVisibility(items.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            items = items.isEmpty() ? Collections.<T>emptyList() : children(items.get(0));
        }
    }

    @SuppressWarnings("unchecked")
    private List<T> children(T item) {
        return item.isLoadNext() && item.hasChild() ? (List<T>) item.getChildren() : Collections.<T>emptyList();
    }

    private int depth(List<? extends CodeTable> items) {
        int depth = 0;
        for (CodeTable item : items) {
            depth = Math.max(depth, item.hasChild() ? depth(item.getChildren()) : 0);
        }
        return items.isEmpty() ? 0 : depth + 1;
    }

    /** The item on each filled wheel, from the first, that the listener lets into the result. */
    private List<T> getResult() {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < wheels.size() && !levelItems.get(i).isEmpty(); i++) {
            T item = levelItems.get(i).get(wheels.get(i).getValue());
            if (listener.isAddToResult(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
