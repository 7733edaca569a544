/*
 * Starts with one null slot per field. setValue replaces the whole array without checking its
 * length, and the FID is only stored.
 */
package srs.DataSource.Table;

public class Record implements IRecord {
    private Object[] mValues;
    private int mFID;

    public Record(IFields fields) {
        mValues = new Object[fields.getFieldCount()];
    }

    @Override
    public Object[] getValue() {
        return mValues;
    }

    @Override
    public void setValue(Object[] values) {
        mValues = values;
    }

    @Override
    public void setFID(int fid) {
        mFID = fid;
    }
}
