/*
 * Shows station info in a list. onCreate sets up the list and adapter, registers a handler on the
 * "apecomm0" connection and asks it for station info. Each reply is posted to the list view, where
 * the adapter parses it as a JSON array, inserts two header rows, appends all rows to its own
 * array and clears the wait text. onDestroy removes the handler again so later replies no longer
 * reach this activity.
 */
package fi.dallatra.ape.tds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeUtil;

import java.util.ArrayList;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class StationInfoActivity extends BaseActivity
{
    private Logger log;
    private StationInfoListAdapter stationInfoAdapter;
    private ListView listview;
    private TextView waitText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_station_info );
        log = LogManager.getLogger( "StationInfo" );

        // The wait text stays visible until the first station info arrives. If the request
        // throws, it is replaced with the error.
        waitText = (TextView) findViewById( R.id.stationinfo_wait_text) ;
        waitText.setText(getString(R.string.please_wait));

        listview = (ListView) findViewById(R.id.stationinfo_listview);
        stationInfoAdapter = new StationInfoListAdapter( this );
        listview.setAdapter(stationInfoAdapter);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            getStationInfo();
        } catch (ApeCommException e) {
            e.printStackTrace();
            waitText.setText( getString(R.string.error_retrieving_data) );
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Poista kuuntelija kun aktiviteetti tuhotaan.
        AppGlobals.Comm.get( "apecomm0" ).setStationInfoHandler( null );
    }

    /**
     * The handler is set before the request is sent, and a failure to send comes back to onCreate
     * as ApeCommException.
     */
    private void getStationInfo() throws ApeCommException
    {
        IApeCommHandler stationInfoHandler = new IApeCommHandler() {
            @Override
            public void handleStationInfo(final String stationInfo) {
                // Posting through the list view runs the adapter change and the text update on the
                // UI thread, where view and adapter changes have to happen.
                listview.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        stationInfoAdapter.add( stationInfo );
                        waitText.setText("");
                    }
                });
            }
        };
        AppGlobals.Comm.get( "apecomm0" ).setStationInfoHandler(stationInfoHandler);
        AppGlobals.Comm.get("apecomm0").getStationInfo();

    }

    /**
     * Keeps every row in one JSONArray that only grows: each add appends, so repeated replies
     * place their rows and both headers after those already shown.
     */
    class StationInfoListAdapter extends BaseAdapter
    {
        private Activity mActivity;
        private JSONArray array;

        public StationInfoListAdapter(Activity activity)
        {
            super();
            mActivity = activity;
            array = new JSONArray();
        }

        public void add( String stationInfo )
        {
            try
            {
                // If the reply does not parse, or a row read in the search below lacks "type", the
                // exception is thrown before anything is put into array, so the whole reply is
                // dropped and only logged.
                JSONArray jArray = new JSONArray(stationInfo);

                // Lisätään väliaikaiseen listaan "ASEMAT" ja "ALUEET" otsikot.
                // ASEMAT on listan alussa, ALUEET ennen ensimmäistä type "1" riviä.

                ArrayList<JSONObject> clone = new ArrayList<JSONObject>();

                // (-1 desc=ASEMAT)
                JSONObject jb = new JSONObject();
                // Header rows use type "-1" and empty strings for the other keys, so getView can
                // read every key without a missing-key error and draws them as headings.
                jb.put("type", "-1");
                jb.put("desc", "ASEMAT");
                jb.put("cnt", "");
                jb.put("ft", "");
                jb.put("first", "");
                jb.put("firstTokens", "");
                clone.add(jb);

                // kopioi alkup jsonin sisällön
                for(int k = 0; k < jArray.length(); k++) {
                    JSONObject o = jArray.getJSONObject(k);
                    clone.add(o);
                }

                // missä kohtaa listaa alkaa ALUEET?
                int areaHeaderPos = clone.size();
                for(int i = 0; i < jArray.length() ; i++) {
                    JSONObject o = jArray.getJSONObject(i);
                    if (o.getString("type").equals("1")) {
                        areaHeaderPos = i + 1;
                        break;
                    }
                }

                JSONObject jb1 = new JSONObject();
                jb1.put("type", "-1");
                jb1.put("desc", "ALUEET");
                jb1.put("cnt", "");
                jb1.put("ft", "");
                jb1.put("first", "");
                jb1.put("firstTokens", "");
                clone.add(areaHeaderPos, jb1);

                for(int j = 0; j < clone.size(); j++) {
                    JSONObject o = clone.get(j);
                    array.put( o );
                }
                // Without this call the list keeps its old count and does not show the rows just
                // added.
                notifyDataSetChanged();
            }
            catch( Exception e )
            {
                Log.e( "SILA", "VITUIKS meni", e );
            }
        }

        @Override
        public int getCount() { return array.length(); }

        @Override
        public Object getItem( int position )
        {
            Object returnObject = null;
            try
            {
                // An out-of-range position is caught and logged, and null is returned.
                returnObject = array.get( position );
            }
            catch( Exception e )
            {
                Log.e( "SILA", "getItem fail: " + e.getMessage() );
            }
            return returnObject;
        }

        @Override
        public long getItemId( int position ) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View listItem = convertView;

            // A view is inflated only when none is recycled; theme 1 picks list_item_stationinfo
            // and any other theme picks the day layout.
            if (listItem == null)
            {
                LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext()
                        .getSystemService( Context.LAYOUT_INFLATER_SERVICE );

                if (ApeUtil.getTheme() == 1 )
                {
                    listItem = inflater.inflate( R.layout.list_item_stationinfo, null );
                }
                else
                {
                    listItem = inflater.inflate( R.layout.list_item_stationinfo_day, null );
                }
            }

            try
            {
                JSONObject item = (JSONObject) array.get( position );

                TextView areaText = (TextView) listItem.findViewById(R.id.sil_area);
                areaText.setText(item.getString("desc"));

                // Header rows hide the count, first-car and token views. The else branch makes
                // them visible again and resets the background, because a recycled view may last
                // have shown a header.
                if (item.getString("type").equals("-1"))
                {
                    listItem.findViewById( R.id.sil_count ).setVisibility(View.GONE);
                    listItem.findViewById(R.id.sil_firstcar).setVisibility(View.GONE);
                    listItem.findViewById(R.id.sil_token1).setVisibility(View.GONE);
                    listItem.findViewById(R.id.sil_token2).setVisibility(View.GONE);
                    listItem.findViewById(R.id.sil_token3).setVisibility(View.GONE);
                    listItem.setBackgroundColor(Color.parseColor("#aa0000aa"));
                    areaText.setGravity(Gravity.CENTER);
                }
                else
                {
                    areaText.setGravity(Gravity.LEFT);
                    listItem.findViewById(R.id.sil_count).setVisibility(View.VISIBLE);
                    listItem.findViewById(R.id.sil_firstcar).setVisibility(View.VISIBLE);
                    listItem.findViewById(R.id.sil_token1).setVisibility(View.VISIBLE);
                    listItem.findViewById(R.id.sil_token2).setVisibility(View.VISIBLE);
                    listItem.findViewById(R.id.sil_token3).setVisibility(View.VISIBLE);
                    listItem.setBackgroundColor(Color.parseColor("#00000000"));

                    TextView carCount = (TextView) listItem.findViewById(R.id.sil_count);
                    carCount.setText(getString(R.string.stationinfo_carcount, item.getString("cnt")));
                    TextView firstCar = (TextView) listItem.findViewById(R.id.sil_firstcar);
                    // The first-car text joins "ft", " auto " and "first" before it is formatted
                    // into the string resource.
                    firstCar.setText(getString(R.string.stationinfo_firstcar, item.getString("ft") + " auto " + item.getString("first")));

                    String tokens = item.getString( "firstTokens" );

                    ImageView invataxi = (ImageView) listItem.findViewById(R.id.sil_token1);
                    ImageView tx 	   = (ImageView) listItem.findViewById(R.id.sil_token2);
                    ImageView neppari  = (ImageView) listItem.findViewById(R.id.sil_token3);

                    // Each token is matched as a substring of firstTokens and sets its icon on its
                    // own. The blank image is set when a token is absent, so a recycled row does
                    // not keep an icon from an earlier row.
                    if (tokens.contains("Inva"))
                        invataxi.setImageResource(R.drawable.token_inva);
                    else
                        invataxi.setImageResource(R.drawable.token_blank);

                    if (tokens.contains("TX"))
                        tx.setImageResource(R.drawable.token_tx);
                    else
                        tx.setImageResource(R.drawable.token_blank);

                    if (tokens.contains("Neppari"))
                        neppari.setImageResource(R.drawable.token_4p);
                    else
                        neppari.setImageResource(R.drawable.token_blank);
                }
            }
            catch( Exception e )
            {
                // A JSON error here leaves the row partly filled, and it is still returned.
                Log.e("getView", "abc", e );
            }

            return listItem;
        }
    }
}
