/*
 * Converts coordinates between WGS84 longitude/latitude and two planar projections: spherical Web
 * Mercator and an Albers equal-area conic with two standard parallels. It also applies those
 * conversions to every vertex of polygons and polylines. GEO2PROJECT and PROJECT2GEO choose the
 * forward or inverse formula from a ProjCSType, and the geometry methods call them point by point.
 * Going from Web Mercator to Albers passes through longitude/latitude. Both Albers methods read
 * the same three static parameters, so they round-trip only while those values stay unchanged.
 * Each point result is a two-element array with the horizontal value at index 0.
 */
package srs.convert;

import srs.CoordinateSystem.ProjCSType;
import srs.Geometry.IPart;
import srs.Geometry.IPoint;
import srs.Geometry.IPolygon;
import srs.Geometry.IPolyline;
import srs.Geometry.Part;
import srs.Geometry.Point;
import srs.Geometry.Polygon;
import srs.Geometry.Polyline;

/**
 * Has only static members; besides the shared Albers parameters it keeps no state.
 */
public final  class GPSConvert {

    /**
     * Central meridian in degrees, turned into radians as the origin longitude in both Albers
     * methods. None of the three fields is final, so assigning one changes every later Albers
     * conversion in both directions.
     */
    static int mlonCenterALBERS=105;//中央经线
    /**
     * Southern standard parallel in degrees; together with the northern one it fixes the cone
     * constants n and c.
     */
    static int mlat25ALBERS=25;//南图幅起始纬线
    /**
     * Must differ from the southern parallel, because equal values make alfa2_AL − alfa1_AL zero,
     * and n divides by that difference.
     */
    static int mlat47ALBERS=47 ;//北图幅的止纬线


    /**坐标系转换-->从经纬度(WGS84坐标系）->转为墨卡托坐标系
     * @param dLon 经度
     * @param dLat 纬度
     * @return 墨卡托坐标
     * 谷歌投影
     */
    public static double[] Longitude2WebMecator(double dLon, double dLat){
        //经度x的范围约为±20037508.34
        double x=dLon*20037508.34/180.0;//公式为x=lon*20037508.34/180
        //纬度y的范围约为±20037508.34
        double y=Math.log(Math.tan(Math.PI*(90+dLat)/360.0))/(Math.PI/180.0);//y=ln（tan（pi*（90+y）/360））
        // The previous step gives ln(tan(45° + lat/2)) expressed in degrees, and this line scales
        // it by the same factor as x. Example: (180, 0) gives x = 20037508.34 and y = 0, since
        // tan(π/4) = 1 and ln 1 = 0. y grows without bound as latitude approaches ±90.
        y=20037508.34*y/180.0;//y=20037508.34*y/180
        double xyPro[]={x,y};
        return xyPro;
    }

    /**坐标系转换-->墨卡托坐标系->转为经纬度(WGS84坐标系）
     * @param dWebx 墨卡托坐标值
     * @param dWeby 墨卡托坐标值
     * @return 经纬度
     * 谷歌投影反投影
     */
    public static double[] WebMecator2Logitude(double dWebx,  double dWeby) {
        // Both inputs are scaled back to degrees with the factor the forward method used.
        double x=dWebx/20037508.34*180;
        double y=dWeby/20037508.34*180;
        // Recovers latitude as 2·atan(exp(y in radians)) − π/2. Example: dWeby = 0 gives atan(1) =
        // π/4, so latitude 0; dWebx = 20037508.34 gives longitude 180.
        y=180/Math.PI*(2*Math.atan(Math.exp(y*Math.PI/180.))-Math.PI/2);
        double xyPro[]={x,y};
        return xyPro;
    }
    /**坐标系转换-->从经纬度(WGS84坐标系）->转为ALBERS
     * @param alat 纬度
     * @param alon 经度
     * @return ALBERS坐标
     * 阿尔伯斯等积圆锥投影，双标准纬线
     * （WGS84椭球，中央经线 E105度，南标准纬线 N25度，北标准纬线 N47度）
     */
    public static double[]  Longitude2Albers( double alat, double alon) {
        // Takes latitude first, then longitude. It computes the quantity alfa for the point, the
        // origin and both standard parallels. From m1 and m2 it derives the cone constants n and
        // c, then the radii ro and ro0 and the angle sita. Example: latitude 0, longitude 105
        // gives sita = 0 and ro = ro0, so the result is (0, 0).
        double XY[] = new double[2];

        // An origin latitude of 0 makes alfa0_AL equal 0, because sin 0 = 0 and ln 1 = 0.
        double mfi0_AL = 0.0 * Math.PI / 180;  //投影基点的纬度
        double mlanbuda0_AL = mlonCenterALBERS * Math.PI / 180; //投影基点的经度

        double mlanbuda_AL = alon * Math.PI / 180;
        double mfi_AL = alat * Math.PI / 180;
        double mfi1_AL = mlat25ALBERS * Math.PI / 180;// 南图幅起始纬线
        double mfi2_AL = mlat47ALBERS * Math.PI / 180;// 北图幅的止纬线
        double mEF_AL = 0;//本地坐标系的伪东坐标,一般是 ID=0
        double mNF_AL = 0;//本地坐标系的伪北坐标,一般是 ID=0

        /**首先用a,f计算偏心率e  */
        double a_AL = 6378137; //WGS84椭球长半轴
        double f_AL = 1.0 / (298.257223563);
        double bb_AL = a_AL - a_AL * f_AL;//短轴
        double e_AL = Math.sqrt(1.0 - (bb_AL * bb_AL) / (a_AL * a_AL));
        // e2_AL holds 1 − e², the factor applied to every alfa, not e squared.
        double e2_AL = 1.0 - e_AL * e_AL;//计算e2
        //alfa算法一
        double alfa_AL = ((Math.sin(mfi_AL) / (1 - e_AL * e_AL * Math.sin(mfi_AL) * Math.sin(mfi_AL))) - 0.5 / e_AL * Math.log((1 - Math.sin(mfi_AL) * e_AL) / (Math.sin(mfi_AL) * e_AL + 1))) * e2_AL;
        //alfa0算法一
        double alfa0_AL = ((Math.sin(mfi0_AL) / (1 - e_AL * e_AL * Math.sin(mfi0_AL) * Math.sin(mfi0_AL))) - 0.5 / e_AL * Math.log((1 - Math.sin(mfi0_AL) * e_AL) / (Math.sin(mfi0_AL) * e_AL + 1))) * e2_AL;
        //alfa1算法一
        double alfa1_AL = ((Math.sin(mfi1_AL) / (1 - e_AL * e_AL * Math.sin(mfi1_AL) * Math.sin(mfi1_AL))) - 0.5 / e_AL * Math.log((1 - Math.sin(mfi1_AL) * e_AL) / (Math.sin(mfi1_AL) * e_AL + 1))) * e2_AL;
        //alfa2算法一
        double alfa2_AL = ((Math.sin(mfi2_AL) / (1 - e_AL * e_AL * Math.sin(mfi2_AL) * Math.sin(mfi2_AL))) - 0.5 / e_AL * Math.log((1 - Math.sin(mfi2_AL) * e_AL) / (Math.sin(mfi2_AL) * e_AL + 1))) * e2_AL;

        /**先计算m1,m2  */
        double m1_AL = (Math.cos(mfi1_AL)) / Math.sqrt(1.0 - e_AL * e_AL * (Math.sin(mfi1_AL)) * (Math.sin(mfi1_AL)));
        double m2_AL = (Math.cos(mfi2_AL)) / Math.sqrt(1.0 - e_AL * e_AL * (Math.sin(mfi2_AL)) * (Math.sin(mfi2_AL)));
        /**再计算n,c  */
        double n_AL = (m1_AL * m1_AL - m2_AL * m2_AL) / (alfa2_AL - alfa1_AL);
        // c is chosen so that c − n·alfa1 = m1², which makes the radius at the southern parallel
        // equal a·m1/n.
        double c_AL = m1_AL * m1_AL + n_AL * alfa1_AL;
        /**再计算ro,ro0    ro=a*sqrt(C-n*alfa)/n  ro0同理  */
        double ro0_AL = Math.sqrt(c_AL - n_AL * alfa0_AL) * a_AL / n_AL;
        double ro_AL = Math.sqrt(c_AL - n_AL * alfa_AL) * a_AL / n_AL;
        /**再计算sita=n*(landbuda-landbuda0)  */
        double sita_AL = n_AL * (mlanbuda_AL - mlanbuda0_AL);
        // x is the northing: ro0 minus the point's radius projected onto the central-meridian
        // direction.
        double x = mNF_AL + ro0_AL - ro_AL * Math.cos(sita_AL);
        double y = mEF_AL + ro_AL * Math.sin(sita_AL);

        // Easting goes to index 0 and northing to index 1, the reverse of the local names.
        // Albers2Longitude expects this same order.
        XY[1] = x;//y
        XY[0] = y;//x
        return  XY;//返回ALBERS坐标XY
    }

    /**
     * Inverts Longitude2Albers, with xd as the easting (index 0 of the forward result) and yd as
     * the northing. It rebuilds the same constants and recovers the radius roj and angle sita from
     * the point. It then turns roj back into alfa, takes the authalic latitude betaj and converts
     * it to geodetic latitude with a series in e. Example: (0, 0) gives roj = ro0 and sita = 0, so
     * alfaj = 0 and betaj = 0, giving longitude 105 and latitude 0. Returns longitude at index 0
     * and latitude at index 1.
     */
    public static double[]  Albers2Longitude( double xd, double yd) {
        double XY[] = new double[2];
        double mfi0_AL = 0.0 * Math.PI / 180;  //投影基点的纬度
        double mlanbuda0_AL = mlonCenterALBERS * Math.PI / 180; //投影基点的经度

        double mfi1_AL = mlat25ALBERS * Math.PI / 180;// 南图幅起始纬线
        double mfi2_AL = mlat47ALBERS * Math.PI / 180;// 北图幅的止纬线
        double mEF_AL = 0;//本地坐标系的伪东坐标,一般是 ID=0
        double mNF_AL = 0;//本地坐标系的伪北坐标,一般是 ID=0

        double a_AL = 6378137; //WGS84椭球长半轴
        double f_AL = 1.0 / (298.257223563);
        double bb_AL = a_AL - a_AL * f_AL;
        double e_AL = Math.sqrt(1.0 - (bb_AL * bb_AL) / (a_AL * a_AL));
        double e2_AL = 1.0 - e_AL * e_AL;//计算e2
        //alfa0算法一
        double alfa0_AL = ((Math.sin(mfi0_AL) / (1 - e_AL * e_AL * Math.sin(mfi0_AL) * Math.sin(mfi0_AL))) - 0.5 / e_AL * Math.log((1 - Math.sin(mfi0_AL) * e_AL) / (Math.sin(mfi0_AL) * e_AL + 1))) * e2_AL;
        //alfa1算法一
        double alfa1_AL = ((Math.sin(mfi1_AL) / (1 - e_AL * e_AL * Math.sin(mfi1_AL) * Math.sin(mfi1_AL))) - 0.5 / e_AL * Math.log((1 - Math.sin(mfi1_AL) * e_AL) / (Math.sin(mfi1_AL) * e_AL + 1))) * e2_AL;
        //alfa2算法一
        double alfa2_AL = ((Math.sin(mfi2_AL) / (1 - e_AL * e_AL * Math.sin(mfi2_AL) * Math.sin(mfi2_AL))) - 0.5 / e_AL * Math.log((1 - Math.sin(mfi2_AL) * e_AL) / (Math.sin(mfi2_AL) * e_AL + 1))) * e2_AL;

        /**先计算m1,m2  */
        double m1_AL = (Math.cos(mfi1_AL)) / Math.sqrt(1.0 - e_AL * e_AL * (Math.sin(mfi1_AL)) * (Math.sin(mfi1_AL)));
        double m2_AL = (Math.cos(mfi2_AL)) / Math.sqrt(1.0 - e_AL * e_AL * (Math.sin(mfi2_AL)) * (Math.sin(mfi2_AL)));
        /**再计算n,c  */
        double n_AL = (m1_AL * m1_AL - m2_AL * m2_AL) / (alfa2_AL - alfa1_AL);
        double c_AL = m1_AL * m1_AL + n_AL * alfa1_AL;
        /**再计算ro0    ro=a*sqrt(C-n*alfa)/n  ro0同理  */
        double ro0_AL = Math.sqrt(c_AL - n_AL * alfa0_AL) * a_AL / n_AL;
        /**再计算sita,roj  可见需要x,y求ro  */
        double roj = Math.sqrt(Math.pow((xd - mEF_AL), 2) + Math.pow((ro0_AL - (yd - mNF_AL)), 2));
        // sita is the angle from the central meridian; dividing it by n later gives the longitude
        // offset.
        double sita = Math.atan((xd - mEF_AL) / (ro0_AL - (yd - mNF_AL)));
        /**再计算alfaj=(c-(roj*n/a)^2)/n  再算betaj = arcsin(alfa / (1 - (1 - e * e) / (2 * e) * log((1 - e) / (1 + e))))  */
        double alfaj = (c_AL - Math.pow((roj * n_AL / a_AL), 2)) / n_AL;
        // temp_AL is alfa evaluated at the pole, so alfaj / temp_AL is the sine of the authalic
        // latitude. It must lie in [−1, 1] for asin to return a number.
        double temp_AL = 1 - (1 - e_AL * e_AL) / (2 * e_AL) * Math.log((1 - e_AL) / (1 + e_AL));
        double betaj = Math.asin(alfaj / temp_AL );
        /**得到landbuda,fi  */
        double landbuda = mlanbuda0_AL + sita / n_AL;
        double dLon = landbuda * 180 / Math.PI;
        double A = e_AL * e_AL / 3 + 31 * (Math.pow(e_AL, 4)) / 180 + 517 * (Math.pow(e_AL, 6)) / 5040;
        double B = 23 * (Math.pow(e_AL, 4)) / 360 + 251 * (Math.pow(e_AL, 6)) / 3780;
        double C = 761 * (Math.pow(e_AL, 6)) / 45360;

        // Converts authalic latitude to geodetic latitude; A, B and C are the series coefficients
        // in powers of e up to e⁶.
        double fi = betaj + A * Math.sin(2 * betaj) + B * Math.sin(4 * betaj) + C * Math.sin(6 * betaj);
        double dLat = fi * 180 / Math.PI;

        XY[0] = dLon;//dLon
        XY[1] = dLat;//dLat
        return XY;
    }

    //投影坐标系转换,地理坐标系转投影坐标系空间参考
    //from,to正常转换传入*_FROM_TO,仅地理坐标系转空间参考传入null*_FROM_TO,仅空间参考转地理坐标系传入*_FROM_TO,null*_FROM_TO
    public static IPolygon PROJECT2PROJECT(IPolygon goeSource, ProjCSType typeSource, ProjCSType typeResult) {
        // Builds a new polygon part by part. For a Web Mercator source and Albers result, each
        // vertex goes through longitude/latitude. A null source means geographic input to be
        // projected, and a null result means projected input to be unprojected. Any other pair,
        // including both null, matches no branch and returns the empty polygon.
        IPolygon result = new Polygon();
        if (typeSource == ProjCSType.ProjCS_WGS1984_WEBMERCATOR && typeResult == ProjCSType.ProjCS_WGS1984_Albers_BJ) {//墨卡托转ALBERS
            IPart[] parts = new IPart[goeSource.Parts().length];
            for (int i = 0; i < parts.length; i++) {
                IPart partSource = goeSource.Parts()[i];
                parts[i] = new Part();
                for (int j = 0; j < partSource.Points().length; j++) {
                    IPoint pSource = partSource.Points()[j];
                    double[] xyPro = PROJECT2GEO(pSource.X(), pSource.Y(), typeSource);

                    xyPro = GEO2PROJECT(xyPro[0], xyPro[1], typeResult);
                    IPoint pResult = new Point(xyPro[0], xyPro[1]);
                    parts[i].AddPoint(pResult);
                }
            }
            // All parts are filled before any is added, in source order, so isExterior(i) lines up
            // with parts[i].
            for (int i = 0; i < parts.length; i++) {

                result.AddPart(parts[i], goeSource.isExterior(i));

            }
        } else

        if (typeSource == null && typeResult != null) {
            IPart[] parts = new IPart[goeSource.Parts().length];
            for (int i = 0; i < parts.length; i++) {
                IPart partSource = goeSource.Parts()[i];
                parts[i] = new Part();
                for (int j = 0; j < partSource.Points().length; j++) {
                    IPoint pSource = partSource.Points()[j];
                    double[] xyPro = GEO2PROJECT(pSource.X(), pSource.Y(), typeResult);
                    Point pResult = new Point(xyPro[0], xyPro[1]);
                    parts[i].AddPoint(pResult);
                }
            }
            for (int i = 0; i < parts.length; i++) {
                result.AddPart(parts[i], goeSource.isExterior(i));
            }
        } else if (typeSource != null && typeResult == null) {
            IPart[] parts = new IPart[goeSource.Parts().length];
            for (int i = 0; i < parts.length; i++) {
                IPart partSource = goeSource.Parts()[i];
                parts[i] = new Part();
                for (int j = 0; j < partSource.Points().length; j++) {
                    IPoint pSource = partSource.Points()[j];
                    double[] xyPro = PROJECT2GEO(pSource.X(), pSource.Y(), typeSource);
                    Point pResult = new Point(xyPro[0], xyPro[1]);
                    parts[i].AddPoint(pResult);
                }
            }
            for (int i = 0; i < parts.length; i++) {
                result.AddPart(parts[i], goeSource.isExterior(i));
            }
        }




        return result;
    }

    //polyline
    //投影坐标系转换,地理坐标系转投影坐标系空间参考
    //from,to正常转换传入*_FROM_TO,仅地理坐标系转空间参考传入null*_FROM_TO,仅空间参考转地理坐标系传入*_FROM_TO,null*_FROM_TO
    public static IPolyline Projtct2ProjectWithLine(IPolyline goeSource, ProjCSType typeSource, ProjCSType typeResult) {
        // Follows the same three cases and per-vertex flow as PROJECT2PROJECT, but for a polyline.
        // Parts carry no exterior flag, so each is added as built. Unmatched type pairs return the
        // empty polyline.
        IPolyline result = new Polyline();
        if (typeSource == ProjCSType.ProjCS_WGS1984_WEBMERCATOR && typeResult == ProjCSType.ProjCS_WGS1984_Albers_BJ) {//墨卡托转ALBERS
            IPart[] parts = new IPart[goeSource.Parts().length];
            for (int i = 0; i < parts.length; i++) {
                IPart partSource = goeSource.Parts()[i];
                parts[i] = new Part();
                for (int j = 0; j < partSource.Points().length; j++) {
                    IPoint pSource = partSource.Points()[j];
                    double[] xyPro = PROJECT2GEO(pSource.X(), pSource.Y(), typeSource);

                    xyPro = GEO2PROJECT(xyPro[0], xyPro[1], typeResult);
                    IPoint pResult = new Point(xyPro[0], xyPro[1]);
                    parts[i].AddPoint(pResult);
                }
            }
            for (int i = 0; i < parts.length; i++) {

              result.AddPart(parts[i]);

            }
        } else

        if (typeSource == null && typeResult != null) {
            IPart[] parts = new IPart[goeSource.Parts().length];
            for (int i = 0; i < parts.length; i++) {
                IPart partSource = goeSource.Parts()[i];
                parts[i] = new Part();
                for (int j = 0; j < partSource.Points().length; j++) {
                    IPoint pSource = partSource.Points()[j];
                    double[] xyPro = GEO2PROJECT(pSource.X(), pSource.Y(), typeResult);
                    Point pResult = new Point(xyPro[0], xyPro[1]);
                    parts[i].AddPoint(pResult);
                }
            }
            for (int i = 0; i < parts.length; i++) {
                result.AddPart(parts[i]);
            }
        } else if (typeSource != null && typeResult == null) {
            IPart[] parts = new IPart[goeSource.Parts().length];
            for (int i = 0; i < parts.length; i++) {
                IPart partSource = goeSource.Parts()[i];
                parts[i] = new Part();
                for (int j = 0; j < partSource.Points().length; j++) {
                    IPoint pSource = partSource.Points()[j];
                    double[] xyPro = PROJECT2GEO(pSource.X(), pSource.Y(), typeSource);
                    Point pResult = new Point(xyPro[0], xyPro[1]);
                    parts[i].AddPoint(pResult);
                }
            }
            for (int i = 0; i < parts.length; i++) {
                result.AddPart(parts[i]);
            }
        }

        return result;
    }

    /**地理坐标系转投影坐标系空间参考点
     * @param gLon 经度
     * @param gLat 纬度
     * @param  type 投影坐标系种类
     * @return 投影坐标
     */
    public static double[] GEO2PROJECT(double gLon, double gLat, ProjCSType type) {
        // A null type returns the input unchanged, which lets the geometry methods treat null as
        // geographic coordinates.
        if (type == null) {//默认不进行转换
            return new double[]{gLon, gLat};
        }
        switch (type) {
            case ProjCS_WGS1984_Albers_BJ://经纬度转ALBERS
                // Longitude2Albers takes latitude first, so the arguments are swapped here.
                return Longitude2Albers(gLat, gLon);
            case ProjCS_WGS1984_WEBMERCATOR://经纬度转墨卡托
                return Longitude2WebMecator(gLon, gLat);
            // Any other enum value falls back to Albers.
            default://默认使用ALBERS
                return Longitude2Albers(gLat, gLon);

        }

    }
    /**投影坐标系空间转地理坐标系参考点
     * @param xd 投影x坐标
     * @param yd 投影y坐标
     * @param  type 投影坐标系种类
     * @return 经纬度
     */
    public static double[] PROJECT2GEO( double xd, double yd, ProjCSType type) {
        // Switching on a null enum throws NullPointerException, so type must be non-null here,
        // unlike in GEO2PROJECT. Other values fall back to the Albers inverse.
        switch (type) {
            case ProjCS_WGS1984_Albers_BJ:
                return Albers2Longitude(xd, yd);//返回double[]型

            case ProjCS_WGS1984_WEBMERCATOR:
                return WebMecator2Logitude(xd, yd);
            default:
                return Albers2Longitude(xd, yd);

        }
    }


}
