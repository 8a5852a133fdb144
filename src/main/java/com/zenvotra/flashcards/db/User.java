/*
 * Keeps the signed-in user as one row of the user table and reads single columns back from it.
 * saveUser replaces whatever row was there, and the getters go through getField, which turns a
 * missing row, a null column or an empty value into the empty string. isLogguedIn builds on that
 * by testing whether the user id is non-empty.
 */
package com.zenvotra.flashcards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The signed-in user, kept as the single row of the "user" table. The getters return the literal
 * "" when nobody is signed in, which callers compare against.
 */
public class User {

    public static void saveUser(Context context, String userId, String productCode, String productName, String session, String userName) {
        SQLiteDatabase db = DBHelper.getWritableDB(context);

        ContentValues cv = new ContentValues();
        cv.put(DBHelper.USERID, userId);
        cv.put(DBHelper.PROD_CODE, productCode);
        cv.put(DBHelper.PROD_NAME, productName);
        cv.put(DBHelper.SESSION, session);
        cv.put(DBHelper.USER_NAME, userName);

        // Deleting before inserting keeps the table to this single row, so getField's moveToFirst
        // reads the latest save.
        db.delete(DBHelper.TABLE_USER, null, null);
        db.insert(DBHelper.TABLE_USER, null, cv);
    }

    private static String getField(Context context, String column) {
        SQLiteDatabase db = DBHelper.getReadableDB(context);
        Cursor c = db.query(DBHelper.TABLE_USER, new String[] { column }, null, null, null, null, null);
        String stored = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        // A missing row, a null column and an empty value all come back as the same empty string,
        // so callers need only test its length.
        return stored != null && stored.length() > 0 ? stored : "";
    }

    public static String getUserId(Context context) {
        return getField(context, DBHelper.USERID);
    }

    public static String getUserName(Context context) {
        return getField(context, DBHelper.USER_NAME);
    }

    public static boolean isLogguedIn(Context context) {
        return getUserId(context).length() > 0;
    }
}
