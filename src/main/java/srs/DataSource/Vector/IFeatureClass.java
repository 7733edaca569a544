/*
 * Read access to a feature set's geometry type, its field definitions and its full feature list.
 */
package srs.DataSource.Vector;

import java.util.List;

import srs.DataSource.Table.IFields;
import srs.Geometry.srsGeometryType;

/**
 * 要素类：同一几何类型、同一组字段的要素集合
 */
public interface IFeatureClass {
    srsGeometryType getGeometryType();

    IFields getFields();

    List<IFeature> getAllFeature();
}
