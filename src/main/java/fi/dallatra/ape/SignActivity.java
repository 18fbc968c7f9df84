/*
 * Shows a full-screen name board text in the colour given by the intent and hides the action bar
 * when there is one. A button opens the reservation list without its button row.
 */
package fi.dallatra.ape;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fi.dallatra.ape.tds.ReservationListActivity;
import fi.dallatra.ape.util.AutoResizeTextView;

public class SignActivity extends Activity {
	private AutoResizeTextView text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		
		ActionBar ab = getActionBar();
		if(ab != null) {
			getActionBar().hide();
		}

		text = (AutoResizeTextView)findViewById(R.id.sign_text);
		text.setText(getIntent().getStringExtra("nameboardText"));
		
		// Without a "textColor" extra, the colour value is 0.
		text.setTextColor(getIntent().getIntExtra("textColor", 0));
	}

	public void close(View v) { finish(); }
	
	public void OnAjolistaClicked(View v) {
		Intent i = new Intent(getApplicationContext(), ReservationListActivity.class);
		// Display list without buttons
		i.putExtra("hideButtonRow", true);
		startActivity(i);			
	}	
}
