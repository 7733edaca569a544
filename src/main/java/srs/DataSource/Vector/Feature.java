/*
 * Mutable holder that ties a geometry to its attribute record and an ID. Values stay null and zero
 * until set, and the getters return the stored objects themselves, so changes made to them show
 * through the feature.
 */
package srs.DataSource.Vector;

import srs.DataSource.Table.IRecord;
import srs.Geometry.IGeometry;

public class Feature implements IFeature {
    private IGeometry mGeometry;
    private IRecord mRecord;
    private int mFID;

    @Override
    public IGeometry getGeometry() {
        return mGeometry;
    }

    @Override
    public void setGeometry(IGeometry geometry) {
        mGeometry = geometry;
    }

    @Override
    public IRecord getRecord() {
        return mRecord;
    }

    @Override
    public void setRecord(IRecord record) {
        mRecord = record;
    }

    @Override
    public void setFID(int fid) {
        mFID = fid;
    }
}
