/*
 * Stores deck rows in the SQLite "decks" table and reads, prunes and deletes them. saveDeck maps a
 * DecksObject's fields to columns and stores its two flags as 1 or 0. getDeck rebuilds a
 * DecksObject from one row, turning 1 back into true. Methods that take a SQLiteDatabase use the
 * caller's handle, while the others open one through DBHelper.
 */
package com.zenvotra.flashcards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class Decks {
    
    /**
     * Projection used by getDecks. It starts with _id, while getDeck reads through
     * DBHelper.DECK_COLUMNS instead.
     */
    private static final String[] ALL_DECK_COLUMNS = new String[] { "_id", "deck_id", "name",
        "image_url", "prod_code", "sort_order", "req_sign", "subscribed" };
    
    public static void saveDeck(SQLiteDatabase db, Context context, DecksObject deckObj) {
        
        ContentValues cv = new ContentValues();
        
        cv.put("deck_id", deckObj.getId());
        cv.put("name", deckObj.getName());
        cv.put("image_url", deckObj.getImageUrl());
        cv.put("prod_code", deckObj.getProductCode());
        cv.put("sort_order", deckObj.getSortOrder());
        cv.put("req_sign", deckObj.isRequireSignOn() ? 1 : 0);
        cv.put("subscribed", deckObj.isSubscribed() ? 1 : 0);
        
        db.insert("decks", null, cv);
    }
    
    public static Cursor getDecks(Context context, SQLiteDatabase db) {
        
        Cursor c;
        
        // Rows come back ordered by sort_order ascending, and the cursor is left open for the
        // caller to close.
        c = db.query("decks", ALL_DECK_COLUMNS, null, null, null, null, "sort_order");
        
        // The result of moveToFirst is ignored, so with no decks the cursor is returned with zero
        // rows and the caller has to check its count.
        c.moveToFirst();
        
        return c; 
    }
    
    public static DecksObject getDeck(Context context, String deckId) {
        
        DecksObject deckObj = null;
        
        SQLiteDatabase db = DBHelper.getReadableDB(context);
        String[] column = DBHelper.DECK_COLUMNS;
        String selection = "deck_id = ?";
        String[] selectionArgs = new String[] { deckId };
        
        Cursor c = db.query("decks", column, selection, selectionArgs, null, null, null);
        
        if (c.moveToFirst()) {
            deckObj = new DecksObject();
            
            // Columns 0 to 5 are read by position, so they depend on the order of
            // DBHelper.DECK_COLUMNS; subscribed is looked up by name instead.
            deckObj.setId(c.getInt(0));
            deckObj.setName(c.getString(1));
            deckObj.setImageUrl(c.getString(2));
            deckObj.setProductCode(c.getString(3));
            deckObj.setSortOrder(c.getInt(4));
            deckObj.setRequireSignOn(c.getInt(5) == 1);
            deckObj.setSubscribed(c.getInt(c.getColumnIndex("subscribed")) == 1);
        }
        
        c.close();
        
        // Null when no row has this deck_id.
        return deckObj;
    }
    
    
    public static void cleanDecks (SQLiteDatabase db, List<String> deckIds) {
        String sql = "DELETE FROM decks WHERE deck_id NOT IN (";
        
        // Each id adds one "?,", and the last comma is cut below. For example, ["3","5"] builds
        // "DELETE FROM decks WHERE deck_id NOT IN (?,?)", and the ids are bound rather than
        // written into the SQL.
        for (int i = 0; i < deckIds.size(); i++) {
            sql += "?,";
        }
        
        sql = sql.substring(0, sql.length() - 1);
        sql += ")";
        
        db.execSQL(sql, deckIds.toArray());
    }
    
    public static void deleteDeck(Context context, Integer deckId) {
        SQLiteDatabase db = DBHelper.getWritableDB(context);

        String selection = "deck_id = ?";
        String[] selectionArgs = new String[] { deckId.toString() };

        String[] column = new String[] { "deck_id" };

        Cursor c = db.query("decks", column, selection, selectionArgs, null, null, null);

        if (c.moveToFirst()) {
            db.delete("decks", selection, selectionArgs);
        }
        c.close();
    }


    public static void deleteDecks(Context context){
        SQLiteDatabase db = DBHelper.getWritableDB(context);
        db.delete("decks", null, null);
    }
    
}
