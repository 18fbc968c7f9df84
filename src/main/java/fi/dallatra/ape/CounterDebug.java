package fi.dallatra.ape;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.TextView;

import fi.dallatra.ape.util.ApeUtil;

/**
 * Debug view of the fee counter. It first shows the snapshot passed as the "debug" extra
 * (FeeCounter.toStringDbg(), HTML), then, while on screen, refreshes it once a second from the
 * counter given to setCounterToInspect.
 */
public class CounterDebug extends Activity {

	private static FeeCounter counterToInspect = null;

	private TextView debugText;
	private Handler handler = new Handler();
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (counterToInspect != null)
				showHtml(counterToInspect.toStringDbg());
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * The counter whose state is shown live. MeterActivity sets it before starting this screen.
	 */
	public static void setCounterToInspect(FeeCounter counter) {
		counterToInspect = counter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_counter_debug);

		debugText = (TextView) findViewById(R.id.counterdebug_text);
		String debug = getIntent().getStringExtra("debug");
		showHtml(debug != null ? debug : "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(refresh, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresh);
	}

	private void showHtml(String html) {
		debugText.setText(Html.fromHtml(html));
	}
}
