/*
 * Serializable data holder for one stop of a reservation; Reservation.loadCursor fills its fields
 * from the database and computes the grouping values.
 */
package fi.dallatra.ape.tds;

import java.io.Serializable;
import java.util.ArrayList;

public class RoutePoint implements Serializable
{
	public String id, street, city, time, actualTime, info, lat, lon, customerId, customerName, actualLat, actualLon; 
	public String actualStartTime, actualStopTime;
	public String pointState;
	public String destinationTime = "";
	
	public float distanceTo = 0;
	
	public String destinationExportId;
	public String changeInfo;
	public boolean changed;
	public String exportId;
	
	public boolean inPOI;
	
	public float startKms;
	public float totalKms;
	
	public String exportSystemId;
	public String superInfo;
	public String actualBrief;
	
	public String phone, phone2;
	
	public String destination;
	public String destinationPhone;
	
	public String errorMessage;
	
	public int routePointType;
	
	/**
	 * Stays -1 until grouping finds a matching destination index; pointCount starts at 0 and is
	 * raised only while grouping.
	 */
	public int destinationPosition = -1;
	public ArrayList<Integer> samePointIds;
	public int pointCount = 0;
}
