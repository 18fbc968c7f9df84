/*
 * Shows a fare breakdown as a text list built once from the FeeCounter in the intent extra
 * "counter". The list covers start time, distance, base fee, non-empty fare parts, slow driving,
 * waiting, extras and discount, followed by the total, the VAT it includes, the net price and the
 * payment time. The strings are then handed to an ArrayAdapter for display.
 */
package fi.dallatra.ape;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ResultTest extends ListActivity {
	ArrayList<String> list = new ArrayList<String>();
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_test);
		
		Intent i = getIntent();
		FeeCounter counter = (FeeCounter) i.getSerializableExtra("counter");
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		
		list.add("Lähtöaika " + sdf.format(counter.getDepartTime()));
		list.add("Matka " + String.format("%.1f", counter.getTripDistance()) + " km");
		list.add("Perusmaksu " + String.format("%.2f", counter.getInitialPrice()) + " \u20AC");
		
		FeeCounter.FarePart fares[] = counter.getFares();
		for(int j=0; j < fares.length; j++) {
			// Skips a fare part only when both its price and distance are zero; numbering still
			// follows the array position.
			if(fares[j].price > 0.00f || fares[j].distance > 0.00f) {
				list.add("Taksa" + (j+1) + " " + 
					String.format("%.1f", fares[j].distance) + "km " + String.format("%.2f", fares[j].price));
			}
		}

		if(counter.getPriceSlow() > 0) {
			// Rounds minutes up, so 61 seconds shows as 2 min.
			list.add("Hidasajo " + (int)Math.ceil(counter.getSecondsSlow()/60.0) + "min " +
					String.format("%.2f", counter.getPriceSlow()));
		}

		if(counter.getPriceWait() > 0) {
			list.add("Odotus " + (int)Math.ceil(counter.getSecondsWait()/60.0) + "min " +
					String.format("%.2f", counter.getPriceWait()));
		}
		
		/* Extras */
		FeeCounter.Extra extras[] = counter.getExtras();
		for(int j=0; j < extras.length; j++) {
			if(extras[j].count > 0) {
				// Takes the label from FeeTable's extra labels at the same index j; the amount is
				// count times unit price.
				list.add(FeeTable.getExtraLabels().get(j) + " " +
						String.format("%.2f", (float)extras[j].count*extras[j].unitPrice));
			}
		}
		
		/* Discount */
		if(Math.abs(counter.getDiscountAmount()) >= 0.01f) {
			list.add("Alennus/pyöristys" + String.format("%.2f", counter.getDiscountAmount()));
		}
		
		list.add("--------------------");
		
		// Computes the VAT contained in the gross total: at 10 % and 22.00 it is 10/110 × 22 =
		// 2.00, leaving a net price of 20.00.
		float alv = (counter.getTaxPercent()/(counter.getTaxPercent()+100)*counter.getTotalSum());
		list.add("SUMMA " + String.format("%.2f", counter.getTotalSum()));
		list.add("Sis.ALV " + counter.getTaxPercent() + "% " + String.format("%.2f", alv));
		list.add("Veroton hinta " + String.format("%.2f", (counter.getTotalSum()-alv)));
		list.add("Maksuaika " + sdf.format(counter.getEndTime()));
		
		adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, list);

		setListAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_result_test, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The settings item is reported as handled without doing anything.
		case R.id.action_settings:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
