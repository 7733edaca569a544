/*
 * Contract for map editing tools. They collect world points, undo or delete them, finish them into
 * a geometry, load a geometry from WKT for an object id, export it back as WKT, and report point
 * changes through an EditToolsCallBack.
 */
package com.pritalio.io.map.edittool;

import com.pritalio.io.interfaces.EditToolsCallBack;

import java.util.List;

import srs.Geometry.IGeometry;
import srs.Geometry.IPoint;
import srs.tools.ITool;

public interface IMapEditTool extends ITool {

    List<IPoint> getPoints();

    void AddPoint(IPoint point);

    void Undo();

    void Delete();

    void Finish();

    IGeometry GetGeometry();

    IPoint GetCenterPoint();

    void SetGeometry(String id, String wkt);

    void Dispose();

    String ExportWKT();

    void setEditToolsCallBack(EditToolsCallBack editToolsCallBack);

}
