package srs.CoordinateSystem;

/**
 * Only WKT export is needed; ShapeFileClass writes it to the .prj file.
 */
public interface ICoordinateSystem {
    /**
     * ESRI WKT, as a shapefile's .prj holds it.
     */
    String ExportToWkt();
}
