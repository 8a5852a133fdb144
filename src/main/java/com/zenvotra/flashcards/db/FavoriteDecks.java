/*
 * Keeps the "favdecks" table of (deck_id, user_id) pairs that mark decks as favorites, and lists
 * those decks from the "decks" table. Saving tags the row with the current user from
 * User.getUserId. The lookup, removal and listing methods match on deck_id alone.
 */
package com.zenvotra.flashcards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FavoriteDecks {
    public static void saveFavoriteDeck(Context context, String deckId){
        
        SQLiteDatabase db = DBHelper.getWritableDB(context);
        
        String userId = User.getUserId(context);
        
        ContentValues cv = new ContentValues();
        
        cv.put("deck_id", deckId);
        cv.put("user_id", userId);

        String selection = "deck_id = ? AND user_id =?";
        String[] selectionArgs = { deckId, userId };
        String[] column = new String[] { "deck_id" };

        Cursor c = db.query("favdecks", column, selection, selectionArgs, null, null, null);

        // An existing pair is deleted before the insert below, so saving the same favorite twice
        // leaves one row for that deck and user.
        if (c.moveToFirst()) {
            db.delete("favdecks", selection, selectionArgs);
        }

        c.close();

        db.insert("favdecks", null, cv);
    }
    
    public static Cursor getFavoriteDecks(Context context, SQLiteDatabase db) {
        Cursor c;
        
        // The subquery collects deck ids from every favdecks row, and SELECT * returns all decks
        // columns ordered by sort_order.
        String query = "SELECT * FROM decks WHERE deck_id IN ( SELECT deck_id FROM favdecks ) ORDER BY sort_order";
        
        c = db.rawQuery(query, null);
        
        // As in Decks.getDecks, the cursor is positioned on its first row if there is one, and the
        // caller owns and closes it.
        c.moveToFirst();
        
        return c; 
    }
    
    public static boolean isDeckFavorite(Context context, String deckId) {
        
        SQLiteDatabase db = DBHelper.getReadableDB(context);        
        
        String selection = "deck_id = ?";
        String[] selectionArgs = new String[] {deckId};
        
        String[] projection = {"deck_id"};
        
        Cursor c = db.query("favdecks", projection, selection, selectionArgs, null, null, null);
        
        boolean bFavorited = false;
        
        // A row for this deck under any user id makes the result true.
        if(c.moveToFirst()) {
            bFavorited = true;
        }
        c.close();
        return bFavorited;
    }
    
    public static void removeDeckFavorite(Context context, String deckId) {
        SQLiteDatabase db = DBHelper.getWritableDB(context);

        String selection = "deck_id = ?";
        String[] selectionArgs = new String[] { deckId };

        String[] column = new String[] { "deck_id" };

        Cursor c = db.query("favdecks", column, selection, selectionArgs, null, null, null);

        if (c.moveToFirst()) {
            db.delete("favdecks", selection, selectionArgs);
        }

        c.close();
    }

    public static void deleteFavoriteDecks(Context context){
        SQLiteDatabase db = DBHelper.getWritableDB(context);
        db.delete("favdecks", null, null);
    }
}
