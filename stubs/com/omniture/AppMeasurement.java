// Stand-in for the Omniture analytics service (not served by any registry): track() logs the
// variables that are set instead of sending them to a tracking server.
package com.omniture;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.lang.reflect.Field;

public class AppMeasurement {
    public static ChurnMeasurement churn = new ChurnMeasurement();

    public String account, trackingServer, events, channel, userAgent;
    public boolean trackOffline;
    public int offlineLimit, offlineThrottleDelay;
    public String prop4, prop5, prop6, prop7, prop8, prop9, prop10;
    public String eVar14, eVar15, eVar16, eVar17, eVar18, eVar19, eVar20, eVar21, eVar22;

    private String activityName = null;

    public AppMeasurement(Application application) {
        userAgent = "Android " + android.os.Build.VERSION.RELEASE;
    }

    public void startActivity(Activity activity) {
        activityName = activity.getClass().getSimpleName();
    }

    public void stopActivity() {
        activityName = null;
    }

    public void track() {
        StringBuilder sb = new StringBuilder("track " + activityName + ":");
        for (String name : new String[] { "events", "channel", "prop4", "prop5", "prop6", "prop7", "prop8",
                "prop9", "prop10", "eVar14", "eVar15", "eVar16", "eVar17", "eVar18", "eVar19", "eVar20",
                "eVar21", "eVar22" }) {
            Object value = get(name);
            if (value != null)
                sb.append(' ').append(name).append('=').append(value);
        }
        Log.i("Omniture", sb.toString());
    }

    public void clearVars() {
        events = channel = null;
        prop4 = prop5 = prop6 = prop7 = prop8 = prop9 = prop10 = null;
        eVar14 = eVar15 = eVar16 = eVar17 = eVar18 = eVar19 = eVar20 = eVar21 = eVar22 = null;
    }

    private Object get(String name) {
        try {
            Field f = AppMeasurement.class.getField(name);
            return f.get(this);
        } catch (Exception e) {
            return null;
        }
    }
}
