/*
 * Caches bitmaps in the "images" table as PNG bytes keyed by image_url. saveImage encodes a
 * bitmap, then updates the row for that URL or inserts one if none exists, so each URL keeps one
 * row through this path. getImage decodes the stored bytes back into a Bitmap.
 */
package com.zenvotra.flashcards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class Image {
    
    public static Bitmap getImage(Context context, String imgUrl) {
        
        Bitmap bitmap = null;
        
        SQLiteDatabase db = DBHelper.getReadableDB(context);
        String[] column = {"data"};
        
        String selection = "image_url = ?";
        String[] selectionArgs = new String[] { imgUrl };
        
        Cursor c = db.query("images", column, selection, selectionArgs, null, null, null);
        
        if (c.moveToFirst()) {
            byte[] byteArray = c.getBlob(0);

            // decodeByteArray yields null if the bytes cannot be decoded, and the method also
            // returns null when no row matches the URL.
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        
        c.close();
        return bitmap;
    }
    
    public static void saveImage(Context context, String imageUrl, Bitmap bitmap) {
        
        SQLiteDatabase db = DBHelper.getWritableDB(context);
        String[] column = {"image_url"};
        String selection = "image_url = ?";
        
        String[] selectionArgs = { imageUrl };
        
        ContentValues cv = new ContentValues();

        //Convert bitmap to byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 does not lower image fidelity.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] bitmapdata = bos.toByteArray();

        cv.put("image_url", imageUrl);
        cv.put("data", bitmapdata);
        
        // This lookup only checks whether a row exists; its contents are not read.
        Cursor c = db.query("images", column, selection, selectionArgs, null, null, null);
        
        if (c.moveToFirst()) {
            db.update("images", cv, selection, selectionArgs);
        } else {
            db.insert("images", null, cv);
        }
        
        c.close();
    }

    public static void deleteAllImages(Context context){
        SQLiteDatabase db = DBHelper.getWritableDB(context);
        db.delete("images", null, null);
    }
    
}
