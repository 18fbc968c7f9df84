package fi.dallatra.ape.tds;

import java.util.ArrayList;

public class Area {
	private final Coordinate NORTH_POLE = new Coordinate(90, 27);
	
	public String name;
	
	private ArrayList<Coordinate> areaPoints;
	private ArrayList<Suora> suorat;
	private Coordinate bboxMin;
	private Coordinate bboxMax;
	
	private int alueId;
	// This is a container for edges of the area.
	class Suora {
		public double intercept;
		public double slope;
		public double min;
		public double max;
	}
	
	public Area (ArrayList<Coordinate> points, int alueId, String nimi ){	
		setPoints(points);
		
		bboxMin = new Coordinate();
		bboxMax = new Coordinate();
		
		// Process bounding box for optimization
		bboxMin.E = Float.POSITIVE_INFINITY;
		bboxMin.N = Float.POSITIVE_INFINITY;
		bboxMax.E = Float.NEGATIVE_INFINITY;
		bboxMax.N = Float.NEGATIVE_INFINITY;
		for(int i=0;i<points.size();i++){
			bboxMin.N = Math.min(bboxMin.N, points.get(i).N);
			bboxMin.E = Math.min(bboxMin.E, points.get(i).E);
			bboxMax.N = Math.max(bboxMax.N, points.get(i).N);
			bboxMax.E = Math.max(bboxMax.E, points.get(i).E);			
		}
		this.alueId = alueId;
		this.name = nimi;
	}
	
	// Set points of the area
	public void setPoints(ArrayList<Coordinate> points) {
		areaPoints = points;
		// Process edges for position resolve 
		suorat = new ArrayList<Suora>();		
		for(int i=0;i<areaPoints.size()-1;i++){			
			suorat.add( getSuora(areaPoints.get(i),areaPoints.get(i+1)));
		}
		// Edge between last and first
		suorat.add( getSuora(areaPoints.get(areaPoints.size()-1),areaPoints.get(0)));		
	}
	
	// Check if point is in the Area.
	public boolean IsInArea(Coordinate coord){
		// At first check bounding box
		if ( IsInRectangle(coord.N, coord.E)==false)
			return false;
		// The check whether odd/even number of edges
		int intersections = 0;		
		Suora s = getSuora(coord, NORTH_POLE );
		// For all edges
		for(int i=0;i<suorat.size();i++){			
			Suora side = suorat.get(i);			
			double Ecom = (side.intercept-s.intercept)/(s.slope - side.slope);
			if ( side.min == side.max )
			{
				// Vertical edge: compare the north coordinate of the ray at the edge
				Coordinate p = areaPoints.get(i);
				Coordinate q = areaPoints.get((i+1) % areaPoints.size());
				double Ncom = s.slope * side.min + s.intercept;
				if ( !(Ncom >= Math.min(p.N, q.N) && Ncom <= Math.max(p.N, q.N)) )
					continue; // Did not cross
				Ecom = side.min;
			}
			
			// Careful check for intersection with one edge side:
			if ( !(Ecom >= side.min && Ecom <= side.max && Ecom >= s.min && Ecom <= s.max))
				continue; // Did not cross
		
			// Count the intersection			
			intersections++;
		}
		
		if ( intersections % 2 == 1)
		{
			return true;
		}			
		return false;	
	}
	
	private Suora getSuora(Coordinate a,Coordinate b){
		Suora retval= new Suora();
		if ( a.E > b.E )
		{
			retval.slope = (a.N-b.N)/(a.E-b.E);
			retval.intercept = (retval.slope * a.E - a.N) * (-1);
			retval.min = b.E;
			retval.max = a.E;
		} else	{
			retval.slope = (b.N-a.N)/(b.E-a.E);
			retval.intercept = (retval.slope * a.E - a.N) * (-1);
			retval.min = a.E;
			retval.max = b.E;
		}
		
		return retval;
	}
	
	// Check if point is in the rectangle (Ned,East) = (x1,y1), (x2,y2)
	private boolean IsInRectangle(double Ned, double East){
		if ( !(bboxMin.N <= Ned && Ned < bboxMax.N) )
			return false;
		if ( !(bboxMin.E <= East && East < bboxMax.E) ) 
			return false;
		return true;
	}
	
	public boolean IsInRectangle(Coordinate coord){
		return IsInRectangle(coord.N, coord.E);
	}
	
	public int getId(){
		return this.alueId;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(name + " " + alueId);
		for(int i=0;i<areaPoints.size();i++){
			sb.append(areaPoints.get(i).toString());
		}
		return sb.toString();
	}
}
