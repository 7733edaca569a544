/*
 * Tests whether this geometry intersects, or fully contains, another given geometry.
 */
package srs.Geometry;

public interface IRelationalOperator {
    boolean Intersects(IGeometry geometry);

    boolean Contains(IGeometry geometry);
}
