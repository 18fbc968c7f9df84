package fi.dallatra.ape.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import fi.dallatra.ape.R;

import java.util.List;

/**
 * Dialog helpers shared by the activities. Every method builds and shows the dialog at once, so it
 * must be called on the UI thread with a context that can show windows (an Activity).
 */
public class ApeAndroid {

	/**
	 * Information dialog with a single OK button, which only closes it.
	 */
	public static void showDialogOk(String title, String message, Context context) {
		showDialogOk(title, message, context, null);
	}

	/**
	 * Information dialog with the title and message read from string resources.
	 */
	public static void showDialogOk(int titleRes, int messageRes, Context context) {
		showDialogOk(context.getString(titleRes), context.getString(messageRes), context, null);
	}

	/**
	 * Information dialog whose OK button calls onOk. Back does not close it, so onOk always runs
	 * when a listener is given.
	 */
	public static void showDialogOk(String title, String message, Context context,
			DialogInterface.OnClickListener onOk) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, onOk);
		builder.setCancelable(onOk == null);
		builder.show();
	}

	/**
	 * Yes/No question. Yes calls onYes; No only closes the dialog.
	 * @return the dialog shown, so that the caller can dismiss it later
	 */
	public static AlertDialog showDialog2Input(String title, String message, Context context,
			DialogInterface.OnClickListener onYes) {
		return showDialog2Input(title, message, context, onYes, null);
	}

	/**
	 * Yes/No question. Yes calls onYes and No calls onNo (null: No only closes the dialog).
	 * @return the dialog shown, so that the caller can dismiss it later
	 */
	public static AlertDialog showDialog2Input(String title, String message, Context context,
			DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.yes_button, onYes);
		builder.setNegativeButton(R.string.no_button, onNo);
		return builder.show();
	}

	/**
	 * List of choices. A tap closes the dialog and calls onPick with the index of the item in
	 * items as "which".
	 */
	public static void showDialogList(int titleRes, List<String> items, Context context,
			DialogInterface.OnClickListener onPick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleRes);
		builder.setItems(items.toArray(new CharSequence[items.size()]), onPick);
		builder.show();
	}
}
