/*
 * Holds one row's value array plus the ID of the feature it belongs to.
 */
package srs.DataSource.Table;

/**
 * 一行属性值，按字段顺序
 */
public interface IRecord {
    Object[] getValue();

    void setValue(Object[] values);

    void setFID(int fid);
}
