/*
 * Records quiz progress per deck, chapter and user in the "quizdata" table. saveQuizData replaces
 * the current user's row for a chapter with a fresh one, and getQuizDataForChapterId turns that
 * row back into a QuizDataObject. The two update methods each change a single column in place.
 * Flags are stored as 1 or 0 and read back with == 1.
 */
package com.zenvotra.flashcards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class QuizData {
    public static void saveQuizData(Context context, SQLiteDatabase db, QuizDataObject quizDataObject){
        // The user id comes from User.getUserId, and it is both stored in the row and used to find
        // the row to replace.
        String userId = User.getUserId(context);

        ContentValues cv = new ContentValues();

        cv.put("deck_id", quizDataObject.getDeckId());
        cv.put("chapter_id", quizDataObject.getChapterId());
        cv.put("time", quizDataObject.getTime());
        cv.put("question_id", quizDataObject.getQuestionId());
        cv.put("completed", quizDataObject.isCompleted() ? 1 : 0);
        cv.put("retries", quizDataObject.getRetries());
        cv.put("prevavg", quizDataObject.getPreviousAverage());
        cv.put("user_id", userId);
        cv.put("inprogress", quizDataObject.isInprogress() ? 1 : 0);

        String selection = "deck_id = ? AND chapter_id = ? AND user_id =?" ;
        // getDeckId and getChapterId are turned into text with toString, so both must be set on
        // the object.
        String[] selectionArgs = new String[] { quizDataObject.getDeckId().toString(), quizDataObject.getChapterId().toString(), userId};
        String [] columns = new String[] {"chapter_id" };

        Cursor c = db.query("quizdata", columns, selection, selectionArgs, null, null, null);

        // Deleting and then inserting keeps at most one row per deck, chapter and user through
        // this method, and the new row takes every field from the object.
        if(c.moveToFirst()) {
            db.delete("quizdata", selection, selectionArgs);
        }

        c.close();

        db.insert("quizdata", null, cv);
    }
    
    public static QuizDataObject getQuizDataForChapterId(Context context, Integer deckId, Integer chapterId, SQLiteDatabase db) {

        String userId = User.getUserId(context);

        QuizDataObject qdObj = null;        
        
        String selection = "deck_id = ? AND chapter_id = ? AND user_id =?" ;
        String[] selectionArgs = new String[] {deckId.toString(), chapterId.toString(), userId };
        
        Cursor c = db.query("quizdata", DBHelper.QUIZDATA_COLUMNS, selection, selectionArgs, null, null, null);
        
        if (c.moveToFirst()) {
        
            qdObj = new QuizDataObject();
            
            qdObj.setTime(c.getInt(c.getColumnIndex("time")));
            // Deck and chapter come from the arguments rather than the row; they equal the row's
            // values because they were the match keys.
            qdObj.setChapterId(chapterId);
            qdObj.setDeckId(deckId);
            qdObj.setQuestionId(c.getInt(c.getColumnIndex("question_id")));
            qdObj.setCompleted(c.getInt(c.getColumnIndex("completed")) == 1);
            qdObj.setRetries(c.getInt(c.getColumnIndex("retries")));
            qdObj.setPreviousAverage(c.getFloat(c.getColumnIndex("prevavg")));
            qdObj.setUserId(userId);
            qdObj.setInprogress(c.getInt(c.getColumnIndex("inprogress")) == 1);
        }
        
        c.close();
        
        // Null when the user has no row for this chapter.
        return qdObj;
    }


    public static Cursor getFilteredQuizDataForChapterId(Context context, Integer deckId, Integer chapterId, SQLiteDatabase db) {
        Cursor c;
        String userId = User.getUserId(context);


        String selection = "deck_id = ? AND chapter_id = ? AND completed = ? AND user_id =?";
        // Only rows with completed stored as 1 match. The flag is passed as the text "1" because
        // selection arguments are strings.
        String[] selectionArgs = new String[] {deckId.toString(), chapterId.toString(), "1", userId };

        c = db.query("quizdata", DBHelper.QUIZDATA_COLUMNS, selection, selectionArgs, null, null, null);

        if (c.moveToFirst()) {
            // Returns the open cursor on its first row, or null after closing it when nothing
            // matches.
            return c;
        }
        c.close();

        return null;
    }

    public static void updateQuizProgress(Context context, QuizDataObject quizDataObj, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();

        cv.put("inprogress", quizDataObj.isInprogress() ? 1 : 0);

        // The clause has no user_id term, so every quizdata row for this deck and chapter is
        // updated, whichever user saved it.
        String whereClause = "deck_id = ? AND chapter_id = ?";

        String[] whereArgs = new String[] { quizDataObj.getDeckId().toString(), quizDataObj.getChapterId().toString() };

        db.update("quizdata", cv, whereClause, whereArgs);
    }

    public static void deleteQuizData(Context context){
        SQLiteDatabase db = DBHelper.getWritableDB(context);
        db.delete("quizdata", null, null);
    }

    public static void updateQuizLastQuestionId(Context context, QuizDataObject quizDataObj, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();

        cv.put("question_id", quizDataObj.getQuestionId());

        // Matched like updateQuizProgress, on deck and chapter only; only question_id is changed.
        String whereClause = "deck_id = ? AND chapter_id = ?";

        String[] whereArgs = new String[] { quizDataObj.getDeckId().toString(), quizDataObj.getChapterId().toString() };

        db.update("quizdata", cv, whereClause, whereArgs);
    }
}
