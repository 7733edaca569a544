// Replaces MultiWheelSelectListener of the multi-wheel picker library com.pickerview (served by no registry).
package com.pickerview.listener;

import java.util.List;

public interface MultiWheelSelectListener<T> {

    /** Whether the item picked on a wheel goes into the result. */
    boolean isAddToResult(T value);

    /** After every change of a wheel. */
    void onChange(List<T> result);

    /** On confirm. */
    void onSelect(List<T> result);
}
