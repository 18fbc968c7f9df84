/*
 * Displays a reservation's route points on a Google map as numbered, state-coloured markers, which
 * are grouped into clusters whenever two or more overlap. The map arrives asynchronously. setUpMap
 * then connects the cluster manager to the map's camera, marker and info-window events, adds one
 * item per route point and, once tiles have loaded, zooms to fit them all. Tapping a marker or
 * cluster stores its position in naviPos and reveals a button that hands that position to Google
 * Maps navigation, while tapping empty map hides the button. The my-location button turns on
 * follow mode, in which later location fixes keep recentering the camera until any map, marker or
 * cluster tap turns it off.
 */
package fi.dallatra.ape;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import fi.dallatra.ape.tds.Reservation;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class MapsActivity extends BaseActivity implements GoogleMap.OnMyLocationChangeListener {

    private Logger log;

    private Reservation reservation;

    private float lon;
    private float lat;

    private GoogleMap mMap;
    private ArrayList<MapItem> mapItems;
    private IconGenerator iconGenerator;
    /**
     * Cluster most recently tapped. CustomClusterAdapter reads it to fill the cluster info window,
     * so the cluster click listener sets it before that window is built.
     */
    private Cluster<MapItem> clickedCluster = null;

    private Button naviButton;

    /**
     * Owns the marker items and the reclustering. It is created in setUpMap, so it stays null
     * until the map has been delivered.
     */
    private ClusterManager clusterManager;

    /**
     * Destination for the navigation button. It stays null until a marker or cluster is tapped,
     * and the button ignores clicks while it is null.
     */
    private LatLng naviPos = null;

    /**
     * Whether location fixes recenter the camera. The my-location button sets it, and any map,
     * marker or cluster tap clears it.
     */
    private boolean followSelf = false;
    /**
     * Set by the my-location button so that the next location fix does not start a second
     * animation over the zoom the button just began. onMyLocationChange clears it on every call.
     */
    private boolean myLocationClicked = false;

    /**
     * Becomes true once tiles have loaded and the fit-to-bounds animation has started. Until then
     * the my-location button does nothing.
     */
    private boolean mapLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Enable back-button
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        log = Logger.getLogger(MapsActivity.class.getSimpleName());
        mapItems = new ArrayList<>();

        iconGenerator = new IconGenerator(this);

        // The route comes in the launching intent under "reservation". setUpMap reads its
        // routePoints, so this extra has to be present.
        reservation = (Reservation) getIntent().getSerializableExtra("reservation");

        naviButton = (Button) findViewById(R.id.maps_navibutton);
        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(naviPos != null){
                    launchNavigation();
                }
            }
        });

        setUpMapIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    /**
     * setUpMap runs at most once per activity instance: the first time the fragment hands over
     * its map. Until then each onResume asks again.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(map -> {
                        // Rechecked inside the callback because onCreate and onResume can both
                        // request the map before the first callback runs. Without this check
                        // setUpMap would run twice and add every marker twice.
                        if (mMap == null) {
                            mMap = map;
                            setUpMap();
                        }
                    });
        }
    }

    private void setUpMap() {
        // The renderer is installed before any item is added, so every marker is drawn by
        // IconRenderer.
        clusterManager = new ClusterManager(this, mMap); //create clusterManager

        clusterManager.setRenderer(new IconRenderer(getApplicationContext(), getMap(), clusterManager));
        // Routing camera changes to the cluster manager makes it recluster at each new zoom level.
        // Marker clicks and info windows also go through it, so the per-collection listeners and
        // adapters set below receive them.
        mMap.setOnCameraChangeListener(clusterManager);
        mMap.setOnMarkerClickListener(clusterManager);
        mMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        mMap.setOnMyLocationChangeListener(this);

        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener() {
            @Override
            public boolean onClusterClick(Cluster cluster) {
                clickedCluster = cluster;
                naviPos = cluster.getPosition();
                naviButton.setVisibility(View.VISIBLE);
                followSelf = false;

                // Returning false keeps the map's default marker behaviour: the camera moves to
                // the cluster and its info window opens, with CustomClusterAdapter building the
                // window from clickedCluster.
                return false;
            }
        });

        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener() {
            @Override
            public boolean onClusterItemClick(ClusterItem clusterItem) {

                // Single-item taps leave clickedCluster unchanged. The info window of a single
                // item shows the title and snippet set in IconRenderer.
                naviPos = clusterItem.getPosition();
                naviButton.setVisibility(View.VISIBLE);
                followSelf = false;

                return false;
            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Hiding the button is enough here. naviPos keeps its last value but cannot be
                // used until another tap shows the button again.
                naviButton.setVisibility(View.GONE);
                followSelf = false;
            }
        });

        // Only the cluster marker collection gets this adapter, so only cluster markers show the
        // table of items.
        clusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new CustomClusterAdapter());


        // builder.build() throws IllegalStateException when no point was included, so the route
        // needs at least one point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Push points from the inputs into a list of markers (mapItems)
        for(int i=0;i<reservation.routePoints.size();i++){
            // Order numbers start at 1, so the first route point is labelled "1" on its marker and
            // in cluster tables.
            MapItem mapItem = new MapItem(i+1,reservation.routePoints.get(i));
            clusterManager.addItem(mapItem);

            mapItems.add(mapItem);
        }

        // Build map bounds. Also used later in GMap interactions.
        for(int i=0;i<mapItems.size();i++){
            builder.include(mapItems.get(i).getPosition());
        }

        final LatLngBounds bounds = builder.build();

        // newLatLngBounds with padding needs the map to have been laid out, which is why the fit
        // waits for this callback. The 100 pixels of padding keep markers at the edge clear of the
        // border.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Zoom map to fit all markers on it
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                mMap.animateCamera(cu);
                mapLoaded = true;
            }
        });


        mMap.getUiSettings().setZoomControlsEnabled(true);

        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Before the map has loaded, the click is still consumed below, so the button has
                // no effect at all.
                if(mapLoaded){
                    myLocationClicked = true;
                    // getMyLocation can be null before the first fix. Then only follow mode is
                    // switched on, the next fix is skipped because myLocationClicked is set, and
                    // the fixes after it recenter the camera.
                    Location loc = mMap.getMyLocation();
                    if(loc!=null) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 14);
                        mMap.animateCamera(cameraUpdate);
                    }

                    followSelf = true;
                }
                // Returning true suppresses the map's own recentering, so only the zoom-14
                // animation above runs.
                return true;
            }
        });
    }

    //This method keeps the camera on the own position while following is on
    @Override
    public void onMyLocationChange(Location location) {
        // Example: after a button press with a known fix, the next fix is skipped and clears the
        // flag, and each later fix recenters the camera while followSelf holds. newLatLng keeps
        // the current zoom level.
        if(followSelf && !myLocationClicked) {
            if (location != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                mMap.animateCamera(cameraUpdate);
            }
        }

        myLocationClicked = false;
    }

    /**
     * Builds the cluster info window as one table row per item in clickedCluster, showing order,
     * time and name.
     */
    class CustomClusterAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame, so the map asks getInfoContents only
            // for the inner content.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            TableLayout infoWindow = new TableLayout(getApplicationContext());

            if(clickedCluster != null){
                // Rows follow the iteration order of the cluster's item collection.
                MapItem[] clusterArr = clickedCluster.getItems().toArray(new MapItem[0]);

                for(int i=0;i<clickedCluster.getItems().size();i++){
                    MapItem mi = clusterArr[i];

                    TableRow tableRow = new TableRow(getApplicationContext());

                    TextView orderText = new TextView(getApplicationContext());
                    orderText.setText(String.valueOf(mi.getOrder()));
                    orderText.setPadding(10,0,10,0);
                    TextView timeText = new TextView(getApplicationContext());
                    timeText.setText(mi.getTime());
                    timeText.setPadding(10,0,10,0);
                    TextView locationText = new TextView(getApplicationContext());
                    locationText.setText(mi.getName());
                    locationText.setPadding(10, 0, 10, 0);

                    // States "-1" and "2" colour the whole row red, "3" blue and "1" green. Any
                    // other state, including "0", stays black.
                    switch(mi.getState()){
                        case "-1":
                            orderText.setTextColor(Color.RED);
                            timeText.setTextColor(Color.RED);
                            locationText.setTextColor(Color.RED);
                            break;

                        case "2":
                            orderText.setTextColor(Color.RED);
                            timeText.setTextColor(Color.RED);
                            locationText.setTextColor(Color.RED);
                            break;

                        case "3":
                            orderText.setTextColor(Color.BLUE);
                            timeText.setTextColor(Color.BLUE);
                            locationText.setTextColor(Color.BLUE);
                            break;

                        case "1":
                            orderText.setTextColor(Color.GREEN);
                            timeText.setTextColor(Color.GREEN);
                            locationText.setTextColor(Color.GREEN);
                            break;

                        default:
                            orderText.setTextColor(Color.BLACK);
                            timeText.setTextColor(Color.BLACK);
                            locationText.setTextColor(Color.BLACK);
                            break;

                    }

                    tableRow.addView(orderText);
                    tableRow.addView(timeText);
                    tableRow.addView(locationText);


                    infoWindow.addView(tableRow);
                }
            }
            return infoWindow;
        }
    }

    /**
     * Used when the renderer is built, which happens only after mMap has been assigned.
     */
    private GoogleMap getMap(){
        return mMap;
    }

    private void launchNavigation(){
        // For a tapped point at latitude 61.5 and longitude 23.8 this produces
        // google.navigation:q=61.5,23.8.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+String.valueOf(naviPos.latitude)+","+String.valueOf(naviPos.longitude)));
        // The explicit class sends the intent straight to the Google Maps app. If that activity is
        // absent, startActivity throws ActivityNotFoundException.
        intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    /**
     * Draws single items as numbered bubbles coloured by state and clusters as circles labelled
     * with their size. Both share the activity's single iconGenerator, so each method sets every
     * style it relies on before calling makeIcon.
     */
    class IconRenderer extends DefaultClusterRenderer<MapItem> {

        public IconRenderer(Context applicationContext, GoogleMap map, ClusterManager<MapItem> clusterManager) {
            super(applicationContext, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {

            // State "3" gives blue, "1" green, "-1" or "2" red, and "0" or any other value the
            // default style.
            if(item.getState().equals("3")){
                iconGenerator.setStyle(IconGenerator.STYLE_BLUE);
            }
            else if(item.getState().equals("0")){
                iconGenerator.setStyle(IconGenerator.STYLE_DEFAULT);
            }
            else if(item.getState().equals("1")){
                iconGenerator.setStyle(IconGenerator.STYLE_GREEN);
            }
            else if(item.getState().equals("-1") || item.getState().equals("2")) {
                iconGenerator.setStyle(IconGenerator.STYLE_RED);
            }
            else {
                iconGenerator.setStyle(IconGenerator.STYLE_DEFAULT);
            }

            iconGenerator.setContentPadding(15,10,15,10);
            // The label is the 1-based order number, so the third route point shows "3".
            Bitmap itemIcon = iconGenerator.makeIcon(String.valueOf(item.getOrder()));

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(itemIcon));
            // For single items the snippet is the address followed by the info in parentheses, and
            // the title is the time, a dash and the name.
            markerOptions.snippet(item.getAddress()+
                    "("+item.getInfo()+")");
            markerOptions.title(item.getTime()+" - "+item.getName());


            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MapItem> cluster, MarkerOptions markerOptions) {
            super.onBeforeClusterRendered(cluster, markerOptions);

            // The base renderer turns the size into a bucketed text. For example, a cluster of 7
            // items yields "7", which becomes the label "7 p".
            int bucket = getBucket(cluster);

            String description = getClusterText(bucket);


            Object[] arr = cluster.getItems().toArray();

            // From 10 items up the label has more characters, so the horizontal padding is
            // narrowed.
            if(cluster.getSize()<10) {
                iconGenerator.setContentPadding(30, 30, 30, 30);
            }
            else{
                iconGenerator.setContentPadding(20, 30, 20, 30);
            }

            // The circle is green when pointStatesReady finds no item still open, and plain
            // otherwise.
            if(pointStatesReady(arr)){
                iconGenerator.setBackground(getResources().getDrawable(R.drawable.circle_cluster_green));
            }
            else{
                iconGenerator.setBackground(getResources().getDrawable(R.drawable.circle_cluster));
            }

            iconGenerator.setTextAppearance(R.style.mapsClusterText);
            Bitmap icon = iconGenerator.makeIcon(description+" p");
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));

        }

        /**
         * Returns false at the first item with state "0", or with state "3" and type 1. States "1"
         * and "-1" give true, "1" and "0" give false, and an empty array gives true.
         */
        private boolean pointStatesReady(Object[] arr) {

            //check if route is already delivered..
            for(int i=0; i<arr.length; i++) {
                if(((MapItem)arr[i]).getState().equals("3") && ((MapItem)arr[i]).getType() == 1)
                    return false;

                if(((MapItem)arr[i]).getState().equals("0"))
                    return false;
            }
            return true;
        }
        @Override
        protected boolean shouldRenderAsCluster(Cluster<MapItem> cluster) {
            // Any two or more nearby items collapse into a single cluster marker.
            return cluster.getSize() > 1;
        }
    }

    /**
     * Walks the view tree depth-first and detaches each background drawable's callback. It also
     * empties every ViewGroup except AdapterViews, whose removeAllViews throws
     * UnsupportedOperationException.
     */
    private void unbindDrawables(View view){
        if(view.getBackground() != null)
            view.getBackground().setCallback(null);
        if(view instanceof ViewGroup){
            for(int i=0;i<((ViewGroup) view).getChildCount();i++){
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            if(!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }
}
