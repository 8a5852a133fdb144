/*
 * Keeps values as JSON strings in the private SharedPreferences file preferences, under the name
 * of a preferenceKey constant, and reads them back with Gson into a given Class or Type. Every
 * method catches any exception, logs it through Helpers.logDebug, reports it with
 * BugSenseHandler.sendException and then returns without throwing, so a failed read yields null
 * and a failed write or remove leaves stored data unchanged.
 */
package com.zenvotra.flashcards.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.bugsense.trace.BugSenseHandler;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class SettingsStore {
	private static String kPrefsName = "preferences";

	public static enum preferenceKey {
		FIRSTRUN, 
		INFOCACHE,
		LASTSYNCTIME,
		HASDATACACHE;
	}
	
	public static final void setPreferences(preferenceKey key, Object obj, Context c) {
		try {
			Gson g = new Gson();
			String jsonDesc = g.toJson(obj);
			SharedPreferences p = c.getSharedPreferences(kPrefsName, Context.MODE_PRIVATE);

			SharedPreferences.Editor e = p.edit();
			// The key is the constant's name, such as LASTSYNCTIME; a null obj is stored as the
			// JSON text null.
			e.putString(key.toString(), jsonDesc);
			e.commit();
		} catch (Exception err) {
			Helpers.logDebug("ERROR setting SettingsStore: " + err.getMessage());
			BugSenseHandler.sendException(err);
		} 
	}

	public static final Object getPreferences(preferenceKey key, Class<?> beanClass, Context c) {
		Object theObject = null;
		try {
			SharedPreferences p = c.getSharedPreferences(kPrefsName, Context.MODE_PRIVATE);
			Gson gson = new Gson();
			// A missing key falls back to the text null, which Gson parses to null, so an absent
			// value and a failed read both return null.
			theObject = gson.fromJson(p.getString(key.toString(), "null"),beanClass);
		} catch (Exception err) {
			Helpers.logDebug("ERROR getting SettingsStore: " + err.getMessage());
			BugSenseHandler.sendException(err);
		}
		return theObject;
	}
	
	/**
	 * Type overload for generic targets such as lists, which a Class cannot describe.
	 */
	public static final Object getPreferences(preferenceKey key, Type typeOfT, Context c){
		Object theObject = null;
		try {
			SharedPreferences p = c.getSharedPreferences(kPrefsName, Context.MODE_PRIVATE);
			Gson gson = new Gson();
			theObject = gson.fromJson(p.getString(key.toString(), "null"), typeOfT);
		} catch (Exception err) {
			Helpers.logDebug("ERROR getting SettingsStore: " + err.getMessage());
			BugSenseHandler.sendException(err);
		}
		return theObject;
	}

	public static final void removePreferences(preferenceKey key, Context c) {
		try {

			SharedPreferences p = c.getSharedPreferences(kPrefsName, Context.MODE_PRIVATE);

			SharedPreferences.Editor e = p.edit();
			e.remove(key.toString());
			e.commit();
		} catch (Exception err) {
			Helpers.logDebug("ERROR removing SettingsStore: " + err.getMessage());
			BugSenseHandler.sendException(err);
		}
	}
}
