/*
 * Receives the tool's current nodes whenever those nodes change.
 */
package com.pritalio.io.interfaces;

import java.util.List;

import srs.Geometry.IPoint;

/**
 * 编辑工具的节点变化后回调当前节点
 */
public interface EditToolsCallBack {
    void operateResult(List<IPoint> points);
}
