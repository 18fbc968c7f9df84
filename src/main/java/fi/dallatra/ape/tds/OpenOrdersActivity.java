/*
 * Shows the open orders from the "apecomm0" channel and refreshes them on a one-second countdown
 * while the screen is visible. Each fetch registers a handler that receives the XML. The handler
 * posts the XML to the UI thread, where the adapter parses it into a DOM Document; each "Order"
 * element is one row. Tapping a row returns that order's id under RESULT_ORDERID with RESULT_OK
 * and closes the screen. onStart starts the timer, and onStop cancels it and unregisters the
 * handler.
 */
package fi.dallatra.ape.tds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OpenOrdersActivity extends BaseActivity {
	private static final String TAG = "OpenOrders";
	public static final String RESULT_ORDERID = "ORDER_ID";
	
	private ListView listView;
	private DateFormat df;
	private DateFormat SQL_DATEFORMAT;
	private TextView tvTimer;
	private Timer updateTimer;
	private Logger log;
	/**
	 * Seconds until the next fetch. The timer thread writes it, and the runnable posted to the UI
	 * thread reads it.
	 */
	private int updateTimeLeft = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_orders);
		log = LogManager.getLogger("OpenOrders");
		SQL_DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		df = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
		
		listView = (ListView) findViewById(R.id.open_orders_listview);
		OpenOrdersListAdapter adapter = new OpenOrdersListAdapter(this);
		listView.setAdapter(adapter);
		
		tvTimer = (TextView) findViewById(R.id.open_orders_timer);
		tvTimer.setText(R.string.please_wait);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public void onStart(){
		super.onStart();
		// A cancelled java.util.Timer cannot be scheduled again, so each onStart creates a new
		// one.
		updateTimer = new Timer();
		updateTimer.scheduleAtFixedRate(new TimerTask(){
			public void run(){
				try{
					// It starts at 0, so the first tick goes to -1 and fetches at once, showing
					// "15 s". The display then counts 14 down to 0, and the next tick fetches
					// again. That is one fetch every 16 seconds.
					updateTimeLeft--;
					if (updateTimeLeft < 0) {
						Log.d(TAG, "Haetaan avoimet...");
						updateTimeLeft = 15;
						// The countdown is reset before the call. If getOpenOrders throws, the
						// exception is logged and the next attempt comes 16 seconds later.
						getOpenOrders();
					}
					// The TextView has to be changed on the UI thread, and the timer runs on its
					// own thread.
					tvTimer.post(new Runnable(){
						@Override
						public void run(){
							tvTimer.setText(updateTimeLeft + " s");							
						}
					});
				} catch (Exception e){
					Log.e(TAG, "autoupdate", e);
				}				
			}
		}, 0, 1*1000);		
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Stops further ticks, then clears the handler that getOpenOrders installed.
		updateTimer.cancel();
		AppGlobals.Comm.get("apecomm0").setOpenOrdersHandler(null);
		log.debug("STOP OpenOrders updater");
	}
	
	private void getOpenOrders() throws ApeCommException{
		// The handler is replaced on every fetch. Its result is posted to listView because the
		// calling thread is not known here.
		AppGlobals.Comm.get("apecomm0").setOpenOrdersHandler(new IApeCommHandler(){
			public void handleOpenOrders(final String openOrdersXml){
				Log.d(TAG, "Got OO listing");
				listView.post(new Runnable(){
					public void run(){
						OpenOrdersListAdapter adapter = ((OpenOrdersListAdapter)listView.getAdapter());
						adapter.setXmlSource(openOrdersXml);
					}
				});				
			}						
		});
		AppGlobals.Comm.get("apecomm0").getOpenOrders();
	}
	
	private void onTakeOrderClicked(View v){
		Log.d(TAG, "LV click " + v.getTag());
		Intent resultIntent = new Intent();
		// The tag is the row's "id" attribute, set in getView.
		resultIntent.putExtra(RESULT_ORDERID, "" + v.getTag());
		setResult(RESULT_OK, resultIntent);
		finish();
	}
	
	/**
	 * Reads rows straight from the DOM. getCount and getItem query getElementsByTagName("Order")
	 * again on each call, which matches Order elements at any depth.
	 */
	public class OpenOrdersListAdapter extends BaseAdapter {
		private final Activity mActivity;
		private Document document = null;
		public OpenOrdersListAdapter(Activity _activity){
			mActivity = _activity;
		}
		
		public void setXmlSource(String rawXml){
			try{
				// If parsing throws, the previous document stays and the list does not change.
				document = AppGlobals.AFS.readXmlDocument(rawXml);
				notifyDataSetChanged();
			} catch (Exception e){
				Log.e(TAG, "Failed xml", e);
			}
		}

		@Override
		public int getCount() {
			if (document == null) return 0;
			return document.getDocumentElement().getElementsByTagName("Order").getLength();
		}

		@Override
		public Object getItem(int i) {
			if (document == null) return null;
			return document.getDocumentElement().getElementsByTagName("Order").item(i);
		}

		@Override
		public long getItemId(int i) {
			if (document == null) return 0;
			Element e = (Element) getItem(i);
			// Long.valueOf throws if "id" is absent, because DOM getAttribute returns "" for a
			// missing attribute.
			return Long.valueOf(e.getAttribute("id"));
		}
		
		@Override
		public boolean hasStableIds() {
			// True because row ids come from the order's "id" attribute.
			return true;
		}

		/**
		 * True only for one fixed company name on Monday to Friday with the local hour from 7 to
		 * 16 inclusive. For example, Tuesday 16:45 gives true and Tuesday 17:00 gives false.
		 */
		public boolean KemiCheck(String client){
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);

			if (client.equals("Kemin Taksipalvelu")
					&& (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
					|| calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
					|| calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
					|| calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
					|| calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
					&& hour >= 7
					&& hour <= 16) {
				return true;
			}
			return false;
		}

		@Override
		public View getView(int pos, View convertView, final ViewGroup parent) {
			try {
			Element e = (Element) getItem(pos);
			// A reused row keeps the layout it was inflated with. The theme value 1 picks the
			// first layout, and any other value picks the day layout.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mActivity
						.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int group_id = ApeUtil.getTheme()==1
						? R.layout.openorders_list_group : R.layout.openorders_list_group_day;
				convertView = inflater.inflate(group_id, null);
			}
			String tokens = e.getAttribute("tokens");
			TextView tvDate = (TextView) convertView.findViewById(R.id.oolg_clocktime);
			TextView tvAddress = (TextView) convertView.findViewById(R.id.oolg_area);
			TextView tvSelite = (TextView) convertView.findViewById(R.id.oolg_desc);
			TextView tvPersons = (TextView) convertView.findViewById(R.id.oolg_persons);

			Log.wtf(TAG, e.getAttribute("selite"));
			Log.wtf(TAG, e.getAttribute("osoite"));
			tvDate.setText(e.getAttribute("duedate"));
			// With the "" default the name never matches, so the description is shown.
			String client = AppGlobals.Conf.optString("cCompanyName", "");
			if (KemiCheck(client)){
				// INVISIBLE keeps the description's space in the row.
				tvSelite.setVisibility(View.INVISIBLE);
			}else {
				tvSelite.setText(e.getAttribute("selite"));
			}
			// getAttribute returns "" rather than null for a missing attribute, so the emptiness
			// test decides. The address is shown only when the config flag is on and it is
			// non-empty; otherwise "area" is shown.
			tvAddress.setText(
					(
							AppGlobals.Conf.optBoolean("showStartAddressInLists")
									&& e.getAttribute("osoite") != null
									&& !e.getAttribute("osoite").isEmpty()
									? e.getAttribute("osoite")
									: e.getAttribute("area")
					)
			);
			tvPersons.setText(String.format("%s hlö", e.getAttribute("count")));
			ImageView token1 = (ImageView) convertView.findViewById(R.id.oolg_token1);
			ImageView token2 = (ImageView) convertView.findViewById(R.id.oolg_token2);
			ImageView token3 = (ImageView) convertView.findViewById(R.id.oolg_token3);
			// Each slot shows its icon when the token text contains the keyword and a blank
			// otherwise. For example, "Inva,TX" fills the first two slots.
			token1.setImageResource(tokens.contains("Inva")
					? R.drawable.token_inva
					: R.drawable.token_blank);
			token2.setImageResource(tokens.contains("TX")
					? R.drawable.token_tx
					: R.drawable.token_blank);
			token3.setImageResource(tokens.contains("Neppari")
					? R.drawable.token_4p
					: R.drawable.token_blank);

			// onTakeOrderClicked reads this tag as the order id.
			convertView.setTag(e.getAttribute("id"));
			convertView.setClickable(true);
			convertView.setOnClickListener((v) -> onTakeOrderClicked(v));
			} catch (Exception e){
				// Any exception while filling the row is logged, and convertView is returned as it
				// stands.
				Log.e(TAG, "getView", e);
			}
			return convertView;
		}

	}
}
