/*
 * Static helpers with no shared state: debug logging gated on Constants.DEBUG, showing and
 * dismissing dialogs, a connectivity check, and conversions between dates or durations and text.
 * Each date call builds its own UTC formatter, so formatting and parsing agree on the time zone
 * whatever the device is set to.
 */
package com.zenvotra.flashcards.utilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared by the screens and the sync code. Dates are UTC "yyyy-MM-dd HH:mm:ss", the
 * form SaveSyncData writes and compares; quiz clocks are "HH:mm:ss".
 */
public class Helpers
{
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static void logDebug(String message)
	{
		if (Constants.DEBUG)
			Log.d(Constants.TAG, String.valueOf(message));
	}

	public static void showAlert(AlertDialog alert)
	{
		alert.show();
	}

	public static void showProgressDialog(Context context, ProgressDialog dialog, String title, String message)
	{
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void dismissProgressDialog(ProgressDialog dialog)
	{
		// Tests for null and isShowing first, so a dialog that was never made or is already gone
		// is left alone.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public static boolean isDeviceConnected(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	private static SimpleDateFormat dateFormat()
	{
		// A new formatter on each call, because a SimpleDateFormat holds state while it works and
		// cannot be shared across threads; Locale.US keeps the digits ASCII.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	public static String getCurrentTimeAsString()
	{
		return dateFormat().format(new Date());
	}

	/**
	 * Returns null when the text is not a date in the format above.
	 */
	public static Date getDate(String date)
	{
		try {
			return dateFormat().parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 3723000 ms gives "01:02:03".
	 */
	public static String getTimeAsString(long millis)
	{
		long seconds = millis / 1000;
		// Hours are not wrapped at 24, so 90000000 ms gives "25:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/**
	 * Inverse of getTimeAsString: "01:02:03" gives 3723000 ms.
	 */
	public static long getTimeAsLong(String time)
	{
		long seconds = 0;
		// Each part multiplies the running total by 60 before adding, so "02:03" reads as 123 s
		// and "3" as 3 s; a part that is not a number throws NumberFormatException.
		for (String part : time.trim().split(":"))
			seconds = seconds * 60 + Long.parseLong(part.trim());
		return seconds * 1000;
	}
}
