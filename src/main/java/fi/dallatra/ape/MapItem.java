/*
 * Wraps a RoutePoint and its place in the route as a cluster item for a map, building the position
 * from the point's latitude and longitude. The getters pass the point's fields through for
 * display, reformatting the time and joining the street and city into one address.
 */
package fi.dallatra.ape;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import fi.dallatra.ape.tds.RoutePoint;
import fi.dallatra.ape.util.ApeFormat;

import java.text.ParseException;

public class MapItem implements ClusterItem {

    private int order;

    private RoutePoint rp;

    public MapItem(int order, RoutePoint rp) {
        this.order = order;
        this.rp = rp;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built from rp.lat and rp.lon on every call.
        return new LatLng(
                Double.valueOf(rp.lat),
                Double.valueOf(rp.lon));
    }

    public int getOrder() {
        return order;
    }

    public String getName() {
        return rp.customerName;
    }

    public String getTime() {
        try {
            // Turns the SQL-style date-time into a clock time; when rp.time does not parse, this
            // prints the stack trace and returns null.
            return ApeFormat.clockFormat().format(ApeFormat.sqlDateTimeFormat().parse(rp.time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getAddress() {
        // Joins the street and the city with a comma and a space.
        return rp.street + ", " + rp.city;
    }

    public String getInfo() {
        return rp.info;
    }

    public String getState() {
        return rp.pointState;
    }

    public int getType() {
        return rp.routePointType;
    }

}
