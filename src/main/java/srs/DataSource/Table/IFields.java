/*
 * Ordered field list; index order defines the column order in records.
 */
package srs.DataSource.Table;

public interface IFields {
    int getFieldCount();

    IField getField(int index);

    void AddField(IField field);
}
