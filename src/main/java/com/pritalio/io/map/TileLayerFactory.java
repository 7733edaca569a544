/*
 * Creates WMTS tile layers from URL templates. TDT builds a layer for one of the type codes below
 * against a fixed tile server and adds the access key from the TDT_KEY property. serviceMap
 * appends WMTS GetTile parameters to a base URL supplied by the caller.
 */
package com.pritalio.io.map;

import com.pritalio.io.utils.PropertyHelper;

public class TileLayerFactory {

        public static final String VEC_C = "vec_c";
        public static final String CIA_C = "cia_c";
        public static final String IMG_C = "img_c";
        public static final String TER_C = "ter_c";
    public static final String VEC_C_1 = "vec_c_1";
    public static final String CVA_C = "cva_c";
        public static final String CTA_C = "cta_c";
        public static final String VEC_C_2 = "vec_c_2";

     public static WMTSTileLayer TDT(String type){

        // Column, row and level go into the x, y and l parameters as the tokens ?????X, ?????Y and
        // ?????L; serviceMap uses the same tokens for tilecol, tilerow and tilematrix.
        final String urlGetTile = "http://t4.tianditu.gov.cn/DataServer?T=" + type + "&x=?????X&y=?????Y&l=?????L&tk="+
                PropertyHelper.getProperty("TDT_KEY");
        WMTSTileLayer tileLayer = new WMTSTileLayer();
        tileLayer.setName("tdt_" + type);
        tileLayer.setTileInfo("",urlGetTile);
        // mUseAble is static, so this sets it for the WMTSTileLayer class as a whole, not just for
        // this layer.
        WMTSTileLayer.mUseAble = true;
        return tileLayer;
    }

    public static WMTSTileLayer serviceMap(String type,String URL){

        // The appended text begins with '&', so the given URL must already contain a started query
        // string.
        final String urlGetTile = URL+ "&style=default&Service=WMTS&Request=GetTile&Version=1.0.0&Format=tiles" +
                "&tilematrix=?????L&tilerow=?????Y&tilecol=?????X";
        WMTSTileLayer tileLayer = new WMTSTileLayer();
        tileLayer.setName("vw_" + type);
        tileLayer.setTileInfo("",urlGetTile);
        WMTSTileLayer.mUseAble = true;
        return tileLayer;
    }
}
