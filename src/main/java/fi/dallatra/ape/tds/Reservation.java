/*
 * Builds a reservation from one database row and then loads its route points from
 * vehicle_reservations_routepoints, joined to addresscache for coordinates. loadCursor fills the
 * header fields from the cursor and reads each route point in routepoints_order. It looks up each
 * point's destination row for its name, phone and time. Finally it groups the points by setting
 * pointCount, samePointIds and destinationPosition on each RoutePoint. Both methods reach the
 * database through AppGlobals.Database, and setState writes the state straight to
 * vehicle_reservations.
 */
package fi.dallatra.ape.tds;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import fi.dallatra.ape.AppGlobals;

import java.io.Serializable;
import java.util.ArrayList;

import org.openapitools.client.model.MunicipalCardNumber;

public class Reservation implements Serializable
{

	public String id;
	public String actualKms;
	public String dueDate;
	public String area;
	/**
	 * Starts empty so that loadCursor can fill it with the street of the first route point it
	 * reads.
	 */
	public String address = "";
	public MunicipalCardNumber municipalCardNumber;
	public float contractPrice;
	public String name;
	public String info = "";
	public String customerId;
	public String customerName;
	public boolean billing;
	
	public ArrayList<RoutePoint> originalRoutePoints;
	public ArrayList<RoutePoint> routePoints;
	
	public ArrayList<ArrayList<RoutePoint>> groupedRoutePoints;
	
	public String exportSystemId;
	public String state;
	
	public float discount;
	public String apecomm;
	public String customerPhone;
	public String customerCount;
	public String sent;
	public boolean listType;
	public boolean ruokakuljetus = false;
	public boolean isReservationType = false;
	public String dataExtra1, dataExtra2, dataExtra3, dataExtra4;
	public String startTime, endTime;
	
	public String startLat = "0";
	public String startLon = "0";
	public String endLat = "0";
	public String endLon = "0";
	
	public int extraFlags = 0x00;
		
	public float companyDiscount = 0f;
	public int vip = 0;
	
	public String infoStart, infoEnd;
	public String selite;
	public boolean preOrder;
	
	public double limoReservedKm = 0;
	public double limoReservedHours = 0;
	
	public boolean limoExtraParReceived = false;
	
	public int feetableTag = 0;
	
	public static final int AH_NEW_FEETABLE = 1;
	public static final String AH_NEW_FEETABLE_SUFFIX = "_uusi";
	
	public boolean limoHourly;
	public boolean limoDrive;
	
	public double limoDriversPrice = 0;
	public String driver_info = "";
	
	public ArrayList<String> tokens = null;
	
	public static final int LIMO_E_P2P = 20;
	public static final int LIMO_E_HOURLY = 21;
	public static final int LIMO_S_P2P = 22;
	public static final int LIMO_S_HOURLY = 23;
	public static final int LIMO_VITO_P2P = 24;
	public static final int LIMO_VITO_HOURLY = 25;
	
	/**
	 * Reads only the cursor's current row, which must have the reservations_* columns and apecomm.
	 * routePoints is replaced by a new list on every call. With a null cursor the header fields
	 * keep their values, and the route point query uses whatever exportSystemId already holds,
	 * passed through String.valueOf.
	 */
	public void loadCursor(Cursor cursor)
	{
		SQLiteDatabase db = AppGlobals.Database.getDatabase();
		
		routePoints = new ArrayList<RoutePoint>();
		
		if(cursor != null)
		{
			// Set only on the cursor path, so a call with a null cursor leaves it as it was.
			isReservationType = true;
			// id, area and name all come from the same reservations_name column, and dueDate comes
			// from reservations_starttime.
			id = cursor.getString(cursor.getColumnIndex("reservations_name"));
			exportSystemId = cursor.getString(cursor.getColumnIndex("reservations_export_system_id"));
			
			Log.d("Reservation", "LoadReservation from cursor: " + exportSystemId);
			
			dueDate = cursor.getString(cursor.getColumnIndex("reservations_starttime"));
			area = cursor.getString(cursor.getColumnIndex("reservations_name"));
			contractPrice = cursor.getFloat(cursor.getColumnIndex("reservations_price"));
			state = cursor.getString(cursor.getColumnIndex("reservations_state"));
			// Any nonzero value turns billing on; only 0 turns it off.
			int tmpBilling = cursor.getInt(cursor.getColumnIndex("reservations_billing_allowed"));
			if(tmpBilling == 0)
				billing = false;
			else
				billing = true;
			listType = true;
			discount = 0;
			
			dataExtra1 = cursor.getString(cursor.getColumnIndex("reservations_data_extra1"));
			dataExtra2 = cursor.getString(cursor.getColumnIndex("reservations_data_extra2"));
			dataExtra3 = cursor.getString(cursor.getColumnIndex("reservations_data_extra3"));
			dataExtra4 = cursor.getString(cursor.getColumnIndex("reservations_data_extra4"));
			
			endTime = cursor.getString(cursor.getColumnIndex("reservations_endtime"));
			
			name = cursor.getString(cursor.getColumnIndex("reservations_name"));
			apecomm = cursor.getString(cursor.getColumnIndex("apecomm"));
		}
		
		// Luetaan varauksen routepointit.
		Cursor c = db.rawQuery("SELECT * FROM vehicle_reservations_routepoints rp LEFT JOIN addresscache ac ON rp.routepoints_street=ac.street AND rp.routepoints_city=ac.city WHERE rp.reservations_export_system_id=? ORDER BY rp.routepoints_order ASC", new String[] { String.valueOf(exportSystemId) });
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop runs
		// zero times and routePoints stays empty.
		c.moveToFirst();
		
		while(c.isAfterLast() == false)
		{
			RoutePoint rp = new RoutePoint();
			
			rp.id 					= c.getString(c.getColumnIndex("routepoints_id"));
			rp.time 				= c.getString(c.getColumnIndex("routepoints_time"));
			rp.actualTime 			= c.getString(c.getColumnIndex("routepoints_actual_time"));
			rp.actualStartTime 		= c.getString(c.getColumnIndex("routepoints_actual_starttime"));
			rp.actualStopTime 		= c.getString(c.getColumnIndex("routepoints_actual_stoptime"));
			rp.actualBrief 			= c.getString(c.getColumnIndex("routepoints_actual_brief"));
			rp.customerId			= c.getString(c.getColumnIndex("routepoints_cust_id"));
			rp.customerName 		= c.getString(c.getColumnIndex("routepoints_customer_name"));
			rp.street 				= c.getString(c.getColumnIndex("routepoints_street"));
			rp.city 				= c.getString(c.getColumnIndex("routepoints_city"));
			rp.info					= c.getString(c.getColumnIndex("routepoints_info"));
			rp.phone 				= c.getString(c.getColumnIndex("routepoints_phone1"));
			rp.phone2				= c.getString(c.getColumnIndex("routepoints_phone2"));
			
			// Katsotaan löytyykö addresscache koordinaatit. Jos löytyy niin kaytetaan niitä, muuten kaytetaan varaukselta tulleita.
			if(c.getString(c.getColumnIndex("street")) != null && c.getString(c.getColumnIndex("city")) != null &&
				Float.valueOf(c.getString(c.getColumnIndex("latitude"))) != 0 &&
				Float.valueOf(c.getString(c.getColumnIndex("longitude"))) != 0)
			{
				// The LEFT JOIN gives null street and city when addresscache has no matching row;
				// cached values are used only when that row exists and both coordinates are
				// nonzero, so a cached latitude of 0 drops back to routepoints_lat and
				// routepoints_lon.
				rp.lat 					= c.getString(c.getColumnIndex("latitude"));
				rp.lon					= c.getString(c.getColumnIndex("longitude"));
			}
			else
			{
				rp.lat 					= c.getString(c.getColumnIndex("routepoints_lat"));
				rp.lon					= c.getString(c.getColumnIndex("routepoints_lon"));
			}
			
			rp.actualLat 			= c.getString(c.getColumnIndex("routepoints_actual_lat"));
			rp.actualLon 			= c.getString(c.getColumnIndex("routepoints_actual_lon"));
			
			rp.pointState 			= c.getString(c.getColumnIndex("routepoints_point_state"));
			rp.destinationExportId 	= c.getString(c.getColumnIndex("routepoints_destination_export_id"));
			rp.errorMessage			= c.getString(c.getColumnIndex("routepoints_error_message"));
			rp.routePointType 		= c.getInt(c.getColumnIndex("routepoints_type"));
			
			rp.exportId 			= c.getString(c.getColumnIndex("routepoints_export_id"));
			rp.superInfo 			= c.getString(c.getColumnIndex("routepoints_superinfo"));
			
			rp.changed = false;
			rp.distanceTo = 0;
			rp.inPOI = false;
			
			// These reservation fields are overwritten for every point, so after the loop they
			// hold the values of the last point in order.
			customerPhone = c.getString(c.getColumnIndex("routepoints_phone1"));
			customerCount = c.getString(c.getColumnIndex("routepoints_customer_count"));
			
			Log.d("Reservation", " * routepoint " + rp.id + " read");
			
			// Haetaan kohdepisteen nimi, puhelin ja aika.
			if(rp.destinationExportId.isEmpty() == false)
			{
				Cursor destination = null;
				try
				{
					// Searches only this reservation's points by routepoints_export_id. If no row
					// matches, reading the cursor throws and the error is logged, and destination,
					// destinationPhone and destinationTime keep their defaults, destinationTime
					// being "".
					destination = db.rawQuery("SELECT * FROM vehicle_reservations_routepoints WHERE reservations_export_system_id=? AND routepoints_export_id=?", new String[] { String.valueOf(exportSystemId), rp.destinationExportId });
					destination.moveToFirst();
					rp.destination = destination.getString(destination.getColumnIndex("routepoints_customer_name"));
					rp.destinationPhone = destination.getString(destination.getColumnIndex("routepoints_phone1"));
					rp.destinationTime = destination.getString(destination.getColumnIndex("routepoints_time"));
				}
				catch(Exception e)
				{
					Log.e("Reservation.java", "Virhe listassa: " + e.getMessage());
				}
				finally
				{
					// Closed on both the success and the error path, so a failed lookup does not
					// leave one open cursor per route point.
					if(destination != null)
						destination.close();
				}
			}
			
			routePoints.add(rp);
			
			if(address.equals(""))
				address = rp.street;
			
			c.moveToNext();
		}
		c.close();
	
		// Grouppaa.
					
		for(int i = 0; i < routePoints.size(); i++)
		{
			// Points without a destination are treated as targets: their pointCount becomes the
			// number of points whose destinationExportId equals their exportId, and they get no
			// samePointIds.
			if(routePoints.get(i).destinationExportId.isEmpty() || routePoints.get(i).destinationExportId == null)
			{
				for(int j = 0; j < routePoints.size(); j++)
				{
					if(routePoints.get(j).destinationExportId.equals(routePoints.get(i).exportId))
					{
						routePoints.get(i).pointCount++;
					}
				}
				continue;
			}
			// Every other point starts a group that holds its own index, with pointCount 1. It
			// then adds each point with the same street, city, time and type. Example: points 0
			// and 1 share street, city, time and type and both have destination "X", and point 2
			// has exportId "X". Point 0 gets samePointIds [0, 1] and point 1 gets [1, 0], both
			// with pointCount 2. Point 2 gets pointCount 2.
			routePoints.get(i).samePointIds = new ArrayList<Integer>();
			routePoints.get(i).samePointIds.add(i);
			
			routePoints.get(i).pointCount++;
		
			for(int j = 0; j < routePoints.size(); j++)
			{
				if(routePoints.get(i).street.equals(routePoints.get(j).street) &&
				   routePoints.get(i).city.equals(routePoints.get(j).city) &&
				   routePoints.get(i).time.equals(routePoints.get(j).time) &&
				   routePoints.get(i).routePointType == routePoints.get(j).routePointType)
				{
					// Besides skipping the point itself, this also skips points at other indexes
					// that carry the same id.
					if(i != j && !TextUtils.equals(routePoints.get(i).id, routePoints.get(j).id))
					{
						routePoints.get(i).samePointIds.add(j);
						routePoints.get(i).pointCount++;
					}
				}
				if(routePoints.get(i).destinationExportId.equals(routePoints.get(j).exportId))
				{
					// Set only while still -1 and only for j greater than i, so it ends up as the
					// first match after i; in the example above points 0 and 1 both get 2.
					if(routePoints.get(i).destinationPosition == -1)
					{
						if(i < j)
							routePoints.get(i).destinationPosition = j; // Tallennetaan vain lahin seuraava kohde
					}
				}
			}
			// This fallback scans from the end down to index 0 and runs only when no following
			// destination was found.
			if(routePoints.get(i).destinationPosition == -1)
			{
				// Because no later point matched, the index found here can lie before i; if no
				// point matches at all the value stays -1.
				for(int k = routePoints.size() - 1; k >= 0; k--)
				{
					if(routePoints.get(i).destinationExportId.equals(routePoints.get(k).exportId))
					{
						routePoints.get(i).destinationPosition = k; // Haetaan lopusta alkaen.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Asettaa reservaatiolle uuden tilan. HUOM! Tekee suoran kannan päivityksen.
	 * @param state uusi tila
	 */
	public void setState(String state)
	{
		Log.d("Reservation", "Resv "+exportSystemId+" state update to "+state);
		SQLiteDatabase db = AppGlobals.Database.getDatabase();
		// Only the database row changes; this object's state field is left as it was, because the
		// parameter hides it.
		db.execSQL("UPDATE vehicle_reservations SET reservations_state=? WHERE reservations_export_system_id=?", new Object[] { String.valueOf(state), String.valueOf(exportSystemId) });
		
	}
}
