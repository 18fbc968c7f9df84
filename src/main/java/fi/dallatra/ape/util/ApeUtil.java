package fi.dallatra.ape.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import fi.dallatra.ape.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ApeUtil {

	/**
	 * The day/night choice is kept in the "appSettings" preferences (with the message settings),
	 * under this key. 1 is night, anything else day.
	 */
	private static final String PREF_THEME = "theme";
	private static final int THEME_NIGHT = 1;
	private static final int THEME_DAY = 0;

	/**
	 * The layouts without a suffix are the night look, so night is the default until the driver
	 * changes it. Read again from the preferences by every onActivityCreateSetTheme.
	 */
	private static int theme = THEME_NIGHT;

	private static SharedPreferences themePrefs(Context context) {
		return context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
	}

	/**
	 * Applies the stored theme to the activity. Must be called before setContentView, because the
	 * views take their look from the theme when they are inflated.
	 */
	public static void onActivityCreateSetTheme(Activity activity) {
		theme = themePrefs(activity).getInt(PREF_THEME, THEME_NIGHT);
		activity.setTheme(theme == THEME_NIGHT ? R.style.ApeTheme : R.style.ApeTheme_Day);
	}

	/**
	 * @return 1 for the night theme (layouts and colours without the _day suffix), 0 for day.
	 */
	public static int getTheme() {
		return theme;
	}

	/**
	 * Switches between night and day, stores the choice and recreates the activity so that it
	 * shows the new theme. Other activities take it when they are next created.
	 */
	public static void changeTheme(Activity activity) {
		theme = (theme == THEME_NIGHT) ? THEME_DAY : THEME_NIGHT;
		themePrefs(activity).edit().putInt(PREF_THEME, theme).apply();
		activity.recreate();
	}

	/**
	 * Reads the stream to its end as UTF-8 text. The stream is not closed.
	 */
	public static String streamReadToEnd(InputStream in) throws IOException {
		return new String(streamReadToEndBytes(in), StandardCharsets.UTF_8);
	}

	/**
	 * Reads the stream to its end. The stream is not closed.
	 */
	public static byte[] streamReadToEndBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * @return true when no activity of this app is in the foreground (the screen shows another
	 * app or is off).
	 */
	public static boolean isAppInBackground() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/**
	 * Hides the soft keyboard that was opened for the given view (or for a view in the same
	 * window).
	 */
	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
