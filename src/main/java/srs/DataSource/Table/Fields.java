/*
 * Keeps field definitions in insertion order, so an index is the column position. Duplicates are
 * not checked, and a bad index throws from the list.
 */
package srs.DataSource.Table;

import java.util.ArrayList;
import java.util.List;

public class Fields implements IFields {
    private List<IField> mFields = new ArrayList<IField>();

    @Override
    public int getFieldCount() {
        return mFields.size();
    }

    @Override
    public IField getField(int index) {
        return mFields.get(index);
    }

    @Override
    public void AddField(IField field) {
        mFields.add(field);
    }
}
