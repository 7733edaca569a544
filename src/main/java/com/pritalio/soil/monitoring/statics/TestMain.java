/*
 * Opens the same shapefile twice through ShapeFileClass.OpenShapeFile and prints, after a "type"
 * label, the integer value of the geometry type each open reports.
 */
package com.pritalio.soil.monitoring.statics;

import srs.DataSource.Vector.IFeatureClass;
import srs.DataSource.Vector.ShapeFileClass;

public class TestMain {
    public static void main(String[] args) {
        System.out.println("type");
        String strPreFile="D:/1/北京研究区域范围_区县.shp";
                IFeatureClass pSource=ShapeFileClass.OpenShapeFile(strPreFile,null);
        int type=pSource.getGeometryType().getValue();
        System.out.println(type);


        IFeatureClass pSource2=ShapeFileClass.OpenShapeFile(strPreFile,null);
        int type2=pSource2.getGeometryType().getValue();
        System.out.println(type2);
    }
}
