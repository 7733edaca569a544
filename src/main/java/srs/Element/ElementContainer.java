/*
 * Keeps an ordered list of elements and draws each one onto the given bitmap when Refresh is
 * called. The same element can be added more than once and is then drawn once per entry.
 */
package srs.Element;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import srs.Display.FromMapPointDelegate;

/**
 * 地图上的临时元素（编辑中的几何、轨迹点、选择范围），按加入顺序绘制在采集对象之上
 */
public class ElementContainer {
    private List<IElement> mElements = new ArrayList<IElement>();

    public void AddElement(IElement element) throws IOException {
        mElements.add(element);
    }

    public void AddElements(List<IElement> elements) throws IOException {
        mElements.addAll(elements);
    }

    /**
     * Removing an element that is not there does nothing.
     */
    public void RemoveElement(IElement element) throws IOException {
        // List.remove takes out only the first matching entry, so a duplicate stays in the list.
        mElements.remove(element);
    }

    public void ClearElement() throws IOException {
        mElements.clear();
    }

    public int getElementCount() {
        return mElements.size();
    }

    public void Refresh(Bitmap bitmap, FromMapPointDelegate Delegate) {
        // Iterating a copy means a change made to the list during drawing neither breaks the loop
        // nor affects this pass.
        for (IElement element : new ArrayList<IElement>(mElements)) {
            element.Draw(bitmap, Delegate);
        }
    }
}
