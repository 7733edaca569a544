/*
 * Contract for a geometry and an attribute record paired under a feature ID, all settable.
 */
package srs.DataSource.Vector;

import srs.DataSource.Table.IRecord;
import srs.Geometry.IGeometry;

/**
 * 要素：几何与属性
 */
public interface IFeature {
    IGeometry getGeometry();

    void setGeometry(IGeometry geometry);

    IRecord getRecord();

    void setRecord(IRecord record);

    void setFID(int fid);
}
