/*
 * Measures areas, perimeters and distances for geometry given in longitude and latitude degrees.
 * Most methods flatten points onto a local plane anchored at the first point, scaling longitude by
 * the cosine of that point's latitude and both axes by π/180, so the results are in radians of arc
 * rather than metres. The polygon methods walk the parts: area takes part 0 as the outer ring and
 * subtracts every later part, while length adds up every part. Two methods instead reproject
 * through GPSConvert, to ProjCS_WGS1984_Albers_BJ for area or to Web Mercator for distance, and
 * their results are in those projected units.
 */
package srs.Utility;

import srs.CoordinateSystem.ProjCSType;
import srs.Geometry.IPoint;
import srs.Geometry.IPolygon;
import srs.Geometry.Point;
import srs.convert.GPSConvert;

public class MapMath {

   
	public static double getAreaInMap(IPolygon polygon,ProjCSType crs){
		
		IPolygon polygonAlbers = GPSConvert.PROJECT2PROJECT(polygon,crs, ProjCSType.ProjCS_WGS1984_Albers_BJ);
		return polygonAlbers.Area();
	}
    
    
         
    public static double getAreaPolygonInLonLat(IPolygon polygon){
            
            // Requires at least one part. Each ring is measured with its own anchor point and
            // scale.
            double area=getAreaInLonLat(polygon.Parts()[0].Points());
            polygon.Parts()[0].IsCounterClockwise();
            for(int cp=1;cp<polygon.Parts().length;cp++){
                    area-=getAreaInLonLat(polygon.Parts()[cp].Points());
            }
            return area;
    }
	
    // Projects the points onto a plane around the first point, then sums the triangle fan areas.
    public static double getAreaInLonLat(IPoint[] ps){
            // Arrays of three or fewer points return 0 without being measured.
            if(ps==null || ps.length<=3){
                    return 0;
            }
            
            double degreeToLengthX=Math.PI*Math.cos(ps[0].Y()*Math.PI/180)/180;
            double degreeToLengthY=Math.PI/180;
            
            IPoint[] psM=new IPoint[ps.length];
            double zero_x=ps[0].X();
            double zero_y=ps[0].Y();
            for(int i=0;i<ps.length;i++){
                    psM[i]=new Point((ps[i].X()-zero_x)*degreeToLengthX,(ps[i].Y()-zero_y)*degreeToLengthY);
            }
            
            double area=0.0;
            double x1=psM[0].X();
            double y1=psM[0].Y();
            // Example at the equator with the unit square (0,0),(1,0),(1,1),(0,1): each degree
            // becomes 0.01745, the two fan terms are each 3.046e-4, the sum is 6.09e-4, and
            // halving gives 3.046e-4.
            for (int i = 1; i < psM.length-1; i++) {
            	
                double x2=psM[i].X();
                double y2=psM[i].Y();
                double x3=psM[i+1].X();
                double y3=psM[i+1].Y();
                // The anchor maps to (0,0), so x1 and y1 are zero and each term reduces to
                // x2*y3-x3*y2, which is twice the signed area of one fan triangle.
                area+=(x1*y2-y1*x2+y1*x3-x1*y3+x2*y3-x3*y2);
            }
            // Math.abs drops the sign, so clockwise and counter-clockwise rings give the same
            // area.
            area=-area/2;
            return Math.abs(area);
    }
    
    
public static double getLengthPolygonInLonLat(IPolygon polygon){
    	
    	double lenght=0;
    	for(int cp=0;cp<polygon.Parts().length;cp++){
    		lenght+=getLengthInLonLat(polygon.Parts()[cp].Points());
        }
        return lenght;
    }
    
  
    public static double getDistanceInLonLat(IPoint coor1,IPoint coor2){
    	// The scale comes from coor1's latitude only, so swapping the arguments can change the
    	// result; 1° of longitude at 60° gives about 0.00873, against 0.01745 at the equator.
    	double degreeToLengthX=Math.PI*Math.cos(coor1.Y()*Math.PI/180)/180;
        double degreeToLengthY=Math.PI/180;
        double zero_x=coor1.X();
        double zero_y=coor1.Y();

        IPoint p1=new Point(0,0);
        IPoint p2 =new Point((coor2.X()-zero_x)*degreeToLengthX,(coor2.Y()-zero_y)*degreeToLengthY);
        
        double d=Math.sqrt(Math.pow(p1.X()-p2.X(), 2)+Math.pow(p1.Y()-p2.Y(), 2));
        return d;
    }
    
    
    public static double getDistance2Points(IPoint p1,IPoint p2){
    	// Both points are converted separately, and the plain Euclidean distance between them is
    	// in Web Mercator units.
    	double[] ps1=GPSConvert.Longitude2WebMecator(p1.X(), p1.Y());
    	double[] ps2=GPSConvert.Longitude2WebMecator(p2.X(), p2.Y());
    	
    	double d=Math.sqrt(Math.pow(ps2[0]-ps1[0], 2)+Math.pow(ps2[1]-ps1[1], 2));
        return d;
    }
    

    // Length of the path, closed back to the first point when it has more than two points.
    public static double getLengthInLonLat(IPoint[] ps){
            
            // ps[0] is read before the size check, so an empty array throws here, and the later
            // check only returns 0 for a single point.
            double degreeToLengthX=Math.PI*Math.cos(ps[0].Y()*Math.PI/180)/180;
            double degreeToLengthY=Math.PI/180;
            
            IPoint[] psM=new IPoint[ps.length];
            double zero_x=ps[0].X();
            double zero_y=ps[0].Y();
            for(int i=0;i<ps.length;i++){
                    psM[i]=new Point((ps[i].X()-zero_x)*degreeToLengthX,(ps[i].Y()-zero_y)*degreeToLengthY);
            }
            
            int size=psM.length;
            if(size<2){
                    return 0;
            }
            
            double distance=0.0;
            double d1=0.0;
            for (int i = 1; i < psM.length; i++) {
                    d1=Math.sqrt(Math.pow(psM[i].X()-psM[i-1].X(), 2)+Math.pow(psM[i].Y()-psM[i-1].Y(), 2));
                    distance+=d1;
            }
            double d2=0.0;
            // Adds the closing segment; for A,B,C the total is AB+BC+CA, and if the last point
            // repeats the first, d2 is 0.
            if(size>2){
                    d2=Math.sqrt(Math.pow(psM[size-1].X()-psM[0].X(), 2)+Math.pow(psM[size-1].Y()-psM[0].Y(), 2));
            }
            return distance+d2;
    }
}
