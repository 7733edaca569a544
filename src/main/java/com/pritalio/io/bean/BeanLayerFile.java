/*
 * Holds one layer file entry (ID, name, path, style, numeric type, display order, a database flag
 * and an existence flag) and sorts entries by type, then puts the ones recorded in the database
 * first.
 */
package com.pritalio.io.bean;

public class BeanLayerFile implements Comparable<BeanLayerFile>{
    private String PK_ID;
    private String F_NAME;
    private String F_PATH;
    private String F_STYLE;
    private int F_TYPE;
    private boolean hasInDB;
    private boolean isExist;
    private int order;

    public BeanLayerFile(String PK_ID, String F_NAME,  String F_PATH, int F_TYPE, boolean isExist, boolean hasInDB,String F_STYLE,int order) {
        this.PK_ID = PK_ID;
        this.F_NAME = F_NAME;
        this.F_PATH = F_PATH;
        this.F_TYPE = F_TYPE;
        this.isExist = isExist;
        this.hasInDB = hasInDB;
        this.F_STYLE=F_STYLE;
        this.order=order;
    }
    public int getOrder(){ return order; }

    public String getPK_ID() {
        return PK_ID;
    }

    public String getF_NAME() {
        return F_NAME;
    }

    public String getF_PATH() {
        return F_PATH;
    }

    public int getF_TYPE() {
        return F_TYPE;
    }

    public boolean getIExist() {
        return isExist;
    }

    public boolean getHasInDB() {
        return hasInDB;
    }

    public String getF_STYLE(){
        return F_STYLE;
    }

    public void setHasInDB(boolean hasInDB) {
        this.hasInDB = hasInDB;
    }

    @Override
    public int compareTo(BeanLayerFile other) {
        // Sorts by F_TYPE in ascending order. For example, types 2 and 5 give -3, so the type-2
        // entry comes first. The order field plays no part in sorting.
        int res=this.getF_TYPE()-other.getF_TYPE();
        if(res==0) {
            // The flag decides only when the types tie and exactly one side has hasInDB set; the
            // recorded entry then sorts first. Any other tie stays 0.
            if(this.getHasInDB()^other.getHasInDB()){
                res=this.getHasInDB()?-1:1;
            }
        }
        return res;
    }
}
