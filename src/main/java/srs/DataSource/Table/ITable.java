package srs.DataSource.Table;

/**
 * 属性表
 */
public interface ITable {
    /**
     * Removes every row.
     */
    void clear();
}
