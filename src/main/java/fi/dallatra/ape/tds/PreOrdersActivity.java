/*
 * Shows the pre-orders fetched over the "apecomm0" connection as an expandable list, with one
 * detail child per order. onCreate builds the adapter, and the adapter's constructor registers a
 * pre-orders handler and then sends the request. When the reply arrives, the handler appends each
 * reply line to the shared preOrders list and posts a UI update that clears the wait text and
 * refreshes the list. Each line is split on ';' into fields that both group and child views read
 * by index. onDestroy removes the handler again, and lastExpandedPosition keeps at most one group
 * open.
 */
package fi.dallatra.ape.tds;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BaseActivity;
import fi.dallatra.ape.R;
import fi.dallatra.ape.comm.ApeCommException;
import fi.dallatra.ape.comm.IApeCommHandler;
import fi.dallatra.ape.util.ApeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PreOrdersActivity extends BaseActivity {
	/**
	 * Holds one raw ';'-separated line per pre-order, in reply order. The reply handler fills it
	 * and the adapter reads it by group position.
	 */
	private ArrayList<String> preOrders = new ArrayList<String>();
	
	private ExpandableListView listView;
	private TextView waitText;
	/**
	 * Holds -1 until a group has been expanded; after that it is the position of the group
	 * expanded last, so that group can be collapsed when another one opens.
	 */
	private int lastExpandedPosition = -1;
	private Logger log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_orders);
		log = LogManager.getLogger("PreOrders");
		
		waitText = (TextView) findViewById(R.id.preorders_wait_text);
		waitText.setText(getString(R.string.please_wait));
		
		listView = (ExpandableListView) findViewById(R.id.preorders_listview);
		// Creating the adapter sends the request at once. waitText must therefore be looked up
		// before this line, because the constructor's error path writes to it.
		listView.setAdapter(new PreOrdersListAdapter(this));
		
		// keep only one group expanded at a time
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Example: with group 2 open, expanding group 5 collapses group 2 and records 5.
				// Expanding the group already recorded skips the collapse.
				if (lastExpandedPosition != -1
		                && groupPosition != lastExpandedPosition) {
		            listView.collapseGroup(lastExpandedPosition);
		        }
		        lastExpandedPosition = groupPosition;				
			}
		});
		
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering the handler keeps a reply that arrives after the screen is destroyed from
        // touching this activity's list or views.
        AppGlobals.Comm.get("apecomm0").setPreOrdersHandler(null);	// remove
    }

	/**
	 * Splits a raw line and pads it with empty strings so fields 0-5 always exist.
	 */
	private String[] splitPreOrder(String preOrder) {
		// String.split drops trailing empty fields, so "A;B;;;;" yields only ["A","B"], and that
		// array gets padded below.
		String[] fields = preOrder.split(";");
		// A line with six or more fields, including the optional fields 6 and 7, is returned as
		// split.
		if (fields.length >= 6)
			return fields;
		String[] padded = Arrays.copyOf(fields, 6);
		// Arrays.copyOf fills the new slots with null, so they are overwritten with "" to give the
		// views text to show. Example: ["A","B"] becomes ["A","B","","","",""].
		Arrays.fill(padded, fields.length, 6, "");
		return padded;
	}
	
	/**
	 * Adapter over preOrders in which each group is one order and its only child shows the same
	 * order's details. Both views take their fields from splitPreOrder.
	 */
	public class PreOrdersListAdapter extends BaseExpandableListAdapter {
        private final Activity mActivity;
        
        public PreOrdersListAdapter(Activity a) {
            super();
            mActivity = a;
			// The request is sent as soon as the adapter is built. On ApeCommException the wait
			// text is replaced with the error.
			try {
				getPreOrders();
			} catch (ApeCommException e) {
				e.printStackTrace();
				waitText.setText(getString(R.string.error_retrieving_data));
			}
        }
        
        /**
         * The handler is registered before the request is sent, so a reply cannot arrive with no
         * handler set. View changes go through listView.post so that they run on the UI thread.
         */
        private void getPreOrders() throws ApeCommException {
        	AppGlobals.Comm.get("apecomm0").setPreOrdersHandler(new IApeCommHandler() {	// add handler
				public void handlePreOrders(final String preOrdersString) {
					
					// Reads the reply line by line. An empty reply adds nothing, and a trailing
					// newline does not produce an extra empty line.
					BufferedReader bufReader = new BufferedReader(new StringReader(preOrdersString));
					
                    String line = null;
					try {
						while( (line = bufReader.readLine()) != null )
						{
							preOrders.add(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					
					listView.post(new Runnable() {	// add UI updater
    					@Override
    					public void run() {
    						// An empty raw reply shows the no-orders text; any other reply clears
    						// it.
    						if(preOrdersString.isEmpty()) {
    							TextView noOrders = (TextView) findViewById(R.id.preorders_noorders_text);
    							noOrders.setText("Ei ennakkotilauksia.");
    							
    						} else {
    							TextView noOrders = (TextView) findViewById(R.id.preorders_noorders_text);
    							noOrders.setText("");
    							
    						}
    						
    						waitText.setText("");
    						// Tells the list that preOrders has grown, so the groups are rebuilt
    						// from the new lines.
    						notifyDataSetChanged();
    					}
    				});
				}
			});
        	
        	// Sends the request. An ApeCommException thrown here propagates to the constructor,
        	// which shows the error text.
        	AppGlobals.Comm.get("apecomm0").getPreOrders();
        	
        	
        }

        /**
         * Every group has exactly one child, and that child is the same order line as its group.
         */
        public Object getChild(int groupPosition, int childPosition) {
            return preOrders.get(groupPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        public View getChildView(int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
        	
            String preOrder = preOrders.get(groupPosition);
            // splitPreOrder pads a line to fields 0-5; fields 6 and 7 stay optional, hence the
            // length checks below.
            String[] preOrderArray = splitPreOrder(preOrder); 
                
        	// A recycled row is reused as it is. Only a newly inflated row picks its layout from
        	// the theme: theme 1 uses list_preorder_item and any other value uses the _day
        	// variant.
        	View v = convertView;
        	if(v == null) {
        		LayoutInflater vi = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
        		if(ApeUtil.getTheme() == 1)
                	v = vi.inflate(R.layout.list_preorder_item, null);
                else
                	v = vi.inflate(R.layout.list_preorder_item_day, null);
        	}
            
        	TextView preorderListItemLabel = (TextView) v.findViewById(R.id.preorderListItemLabel);
        	
        	TextView preorderListItemValue = (TextView) v.findViewById(R.id.preorderListItemValue);
        	
        	// When the config flag is on and field 7 is non-empty, field 7 replaces field 3 in the
        	// fourth row and that row gets a different label. Fields 0, 1, 2, 4 and 5 appear in
        	// both branches. A line needs at least eight fields to take the first branch.
        	if (AppGlobals.Conf.optBoolean("showStartAddressInLists") == true &&
        			preOrderArray.length > 7 &&
        			preOrderArray[7] != null &&
        			!preOrderArray[7].isEmpty() )
        	{
        		preorderListItemLabel.setText( 	"Tunniste:\n" + 
												"Hakuaika:\n" + 
    											"Kiertoon:\n" + 
												"Nouto:\n" +
												"Kohde:\n" +
												"pax:"
    									);
        		
        		preorderListItemValue.setText( 	preOrderArray[0] + "\n" + 
												preOrderArray[1] + "\n" +
												preOrderArray[2] + "\n" +
												preOrderArray[7] + "\n" +
												preOrderArray[4] + "\n" +
												preOrderArray[5]
        									);      		
        	} else
        	{
        		preorderListItemLabel.setText( 	"Tunniste:\n" + 
												"Hakuaika:\n" + 
    											"Kiertoon:\n" + 
												"Alue:\n" +
												"Kohde:\n" +
												"pax:"
    									);
        		
        		preorderListItemValue.setText( 	preOrderArray[0] + "\n" + 
												preOrderArray[1] + "\n" +
												preOrderArray[2] + "\n" +
												preOrderArray[3] + "\n" +
												preOrderArray[4] + "\n" +
												preOrderArray[5]
        									);
        	}
			
            return v;
        }

        /**
         * Each order has exactly one detail child.
         */
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        public Object getGroup(int groupPosition) {
            return preOrders.get(groupPosition);
        }

        public int getGroupCount() {
            // Stays zero until the reply handler adds lines, so the list starts empty under the
            // wait text.
            return preOrders.size();
        }

        public long getGroupId(int groupPosition) {
            return 0;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            String preOrder = preOrders.get(groupPosition);
            String[] preOrderArray = splitPreOrder(preOrder); 
        	
        	View v = convertView;
            
            if(v == null) {
                LayoutInflater vi = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                if(ApeUtil.getTheme() == 1)
                	v = vi.inflate(R.layout.list_group, null);
                else
                	v = vi.inflate(R.layout.list_group_day, null);
            }
            
            for (int i = 0; i < preOrderArray.length; i++) {
				Log.d("testiii", "pre" + i + ": " + preOrderArray[i]);
			}
            
            // Stays empty when field 6 is absent, so both tokens then get the blank image.
            List<String> payments = new ArrayList<String>();
            
        	TextView tv1 = (TextView) v.findViewById(R.id.lblListHeaderTime);
        	TextView tv2 = (TextView) v.findViewById(R.id.lblListHeader);
        	TextView tv3 = (TextView) v.findViewById(R.id.lblListHeaderExtra);
        	TextView paxtv = (TextView) v.findViewById(R.id.preorder_pax);
        	
        	ImageView ivToken1 = (ImageView) v.findViewById(R.id.preorders_token1);
        	ImageView ivToken2 = (ImageView) v.findViewById(R.id.preorders_token2);
        	ivToken1.setVisibility(View.VISIBLE);
        	ivToken2.setVisibility(View.VISIBLE);
        	
        	
        	// splitPreOrder always returns at least six fields, so this holds for every line.
        	if( preOrderArray.length > 0 )
        	{
        		tv1.setText( preOrderArray[1] );
        		
				if(AppGlobals.Conf.optBoolean("showStartAddressInLists") == true &&
						preOrderArray.length > 7 &&
		        		preOrderArray[7] != null &&
		        		!preOrderArray[7].isEmpty() )
				{
					tv2.setText( preOrderArray[7] );
					
				} else
				{
					tv2.setText( preOrderArray[3] );
				}

        		
				tv3.setText( preOrderArray[4] );
				paxtv.setVisibility(View.VISIBLE);
				paxtv.setText( preOrderArray[5] + " hl\u00f6" );
				
	            
        	}
        	
        	// token1: inva == ivToken1
        	// token2: tx == ivToken2
        	
        	if(preOrderArray.length > 6)
        		payments = Arrays.asList(preOrderArray[6].split(","));
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mActivity
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);

				if (ApeUtil.getTheme() == 1)
					v = vi.inflate(R.layout.list_preorder_item, null);
				else
					v = vi.inflate(R.layout.list_preorder_item_day, null);
			}

			// Matching is exact and case-sensitive against the comma-separated entries of field 6.
			// "Inva,TX" sets both tokens, while "Inva, TX" sets only the first, because the second
			// entry keeps its leading space.
			if (payments.contains("Inva")) {
				ivToken1.setImageResource(R.drawable.token_inva);
			} else {
				ivToken1.setImageResource(R.drawable.token_blank);
			}

			if (payments.contains("TX")) {
				ivToken2.setImageResource(R.drawable.token_tx);
			} else {
				ivToken2.setImageResource(R.drawable.token_blank);
			}
        	
        	
            
            
            if (isExpanded){
            	if(ApeUtil.getTheme() == 1)
            		v.setBackgroundColor(mActivity.getResources().getColor(R.color.apeLVItemBackgroundBright));
            	else
            		v.setBackgroundColor(mActivity.getResources().getColor(R.color.apeLVItemBackgroundBright_Day));
            	tv3.setText( "\u2207" );
            }
            else {
            	if(ApeUtil.getTheme() == 1)
            		v.setBackgroundColor(mActivity.getResources().getColor(R.color.apeLVItemBackground));
            	else
            		v.setBackgroundColor(mActivity.getResources().getColor(R.color.apeLVItemBackground_Day));
            	tv3.setText( preOrderArray[4] );
            }
			
            return v;
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * Child rows are display only and cannot be selected.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

}
