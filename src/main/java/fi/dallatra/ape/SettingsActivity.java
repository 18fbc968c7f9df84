/*
 * Edits two values in the private "appSettings" preferences: a message time shown as two digits,
 * and a message sound flag. The plus and minus buttons keep the time between 1 and 10 by changing
 * only the displayed text. Nothing is stored until saveSettings runs, which also closes the
 * screen.
 */
package fi.dallatra.ape;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

/** Activity for showing application settings window. */
public class SettingsActivity extends BaseActivity {

	private TextView messageTime;
	
	private CheckBox messageSoundCheck;
	
	private SharedPreferences.Editor editor;
	
	private SharedPreferences prefs;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		prefs = getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		editor = prefs.edit();
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		messageTime = (TextView)findViewById(R.id.appsettings_messagetime);
		// Without a saved value, the default 5 is shown as "05".
		messageTime.setText(String.format("%02d", prefs.getInt("messageTime", 5)));
		
		messageSoundCheck = (CheckBox)findViewById(R.id.appsettings_messagesound);
		messageSoundCheck.setChecked(prefs.getBoolean("messageSound", true));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Respond to the action bar's Up/Home button
	    case android.R.id.home:
	        finish();
	    }
	    // Reports every item as handled; only Home closes the screen.
	    return true;
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/** 
	 * Save settings
	 */
	public void saveSettings(View v) {
		// Parses the displayed text back, so "05" is stored as 5. commit writes synchronously
		// before finish.
		editor.putInt("messageTime", Integer.valueOf(messageTime.getText().toString()));
		editor.putBoolean("messageSound", messageSoundCheck.isChecked());
		editor.commit();

		Toast.makeText(this, getString(R.string.settings_saved), Toast.LENGTH_SHORT).show();
		finish();
	}
	
	public void increaseMessageTime(View v) {
		Integer v2 = Integer.parseInt(messageTime.getText().toString());
		// Stops at 10, so "10" stays "10"; decreasing likewise stops at 1.
		if(v2 < 10) v2++;
		messageTime.setText(String.format("%02d", v2));
	}

	public void decreaseMessageTime(View v) {
		Integer v2 = Integer.parseInt(messageTime.getText().toString());
		if(v2 > 1) v2--;
		messageTime.setText(String.format("%02d", v2));
	}	
	
	public void close(View v) { finish(); }
}
