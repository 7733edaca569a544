/*
 * Two named projected systems; the constants carry no data of their own.
 */
package srs.CoordinateSystem;

/**
 * 投影坐标系，换算见 srs.convert.GPSConvert；null 表示经纬度
 */
public enum ProjCSType {
    ProjCS_WGS1984_Albers_BJ,
    ProjCS_WGS1984_WEBMERCATOR
}
