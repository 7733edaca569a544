/*
 * Extends ILayer with getting and setting its ITable; setting may throw sRSException or
 * IOException.
 */
package srs.Layer;

import java.io.IOException;

import srs.DataSource.Table.ITable;
import srs.Utility.sRSException;

/**
 * @Description: 表格图层
 */
public interface ITableLayer extends ILayer {

    ITable getTable();

    public void setTable(ITable value) throws sRSException, IOException;
}
