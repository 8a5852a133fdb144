// Stand-in for the BugSense crash-report service (not served by any registry): it logs what it is sent.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
    private static final String TAG = "BugSense";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getClass().getSimpleName());
    }

    public static void closeSession(Context context) {
        Log.i(TAG, "session closed for " + context.getClass().getSimpleName());
    }

    public static void sendException(Exception e) {
        Log.w(TAG, "exception reported", e);
    }
}
