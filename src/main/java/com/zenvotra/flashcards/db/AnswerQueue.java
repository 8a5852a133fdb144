/*
 * Keeps a per-user queue of answers in the useranswerqueue table, storing answer time, sync state
 * and a last-question flag on each row. saveAnswer replaces any row with the same deck, chapter,
 * question and user, so saving twice for one question leaves a single row with the newer values.
 * The three readers return cursors already on their first row, or null when nothing matches, and
 * the caller must close them. saveAnswer and deleteAnswersforChapterId get the shared handle from
 * DBHelper, while the deck and chapter readers use the database passed in.
 */
package com.zenvotra.flashcards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AnswerQueue {

    public static void saveAnswer(Context context,AnswerObject answer) {
        SQLiteDatabase database = DBHelper.getWritableDB(context);
        ContentValues values = new ContentValues();
        values.put(DBHelper.DECK_ID, answer.getDeckId());
        values.put(DBHelper.CHAPTER_ID, answer.getChapterId());
        values.put(DBHelper.QUESTION_ID, answer.getQuestionId());
        values.put(DBHelper.ANSWER, ((answer.isAnswer()) ? 1 : 0));
        values.put(DBHelper.TIME, answer.getTime());
        values.put(DBHelper.HAS_SYNCED, ((answer.hasSynched()) ? 1 : 0));
        // Stored as 1 only for the exact string "1"; any other value, such as "true", stores 0.
        values.put(DBHelper.LAST_QUESTION, ((answer.getLastQuestion().equals("1")) ? 1 : 0));
        values.put(DBHelper.USERID, User.getUserId(context));
        String where = DBHelper.DECK_ID + " = ? AND " + DBHelper.CHAPTER_ID + " = ? AND " + DBHelper.QUESTION_ID + " = ? AND user_id =?";
        String[] selectionArgs = new String[]{ answer.getDeckId().toString(),answer.getChapterId().toString(),answer.getQuestionId().toString(),User.getUserId(context)};
        String[] columns = new String[] { DBHelper.QUESTION_ID};
        Cursor c = database.query(DBHelper.TABLE_USERANSWERQUEUE,columns,where,selectionArgs,null,null,null);
        // Any earlier row for this question and user is removed before the insert, so the table
        // ends with one row holding the newest values.
        if (c.moveToFirst())
            database.delete(DBHelper.TABLE_USERANSWERQUEUE, where, selectionArgs);
        c.close();
        database.insert(DBHelper.TABLE_USERANSWERQUEUE, null, values);
    }

    /**
     * Rows come back in whatever order the table yields, since the query has no ORDER BY.
     */
    public static Cursor getAnswersForDecksId(Context context, Integer deckId,SQLiteDatabase database) {
        Cursor cursor;
        String where = DBHelper.DECK_ID + " = ? AND user_id =?";
        String[] selectionArgs = new String[] {deckId.toString(),User.getUserId(context)};
        cursor = database.query(DBHelper.TABLE_USERANSWERQUEUE, DBHelper.USERANSWERQUEUE_COLUMNS, where ,selectionArgs,null, null, null);
        if(!cursor.moveToFirst()){
            cursor.close();
            cursor=null;
        }
        return cursor;
    }
    /**
     * Unlike the other readers, this query has no where clause, so it returns queued answers of
     * every user and every deck.
     */
    public static Cursor getAnswers(Context context) {
        Cursor cursor;
        SQLiteDatabase database = DBHelper.getWritableDB(context);
        cursor = database.query(DBHelper.TABLE_USERANSWERQUEUE, DBHelper.USERANSWERQUEUE_COLUMNS, null ,null,null, null, null);
        if(!cursor.moveToFirst()){
            cursor.close();
            cursor=null;
        }
        return cursor;
    }

    public static Cursor getAnswersForChapterId(Context context,Integer deckId, Integer chapterId,SQLiteDatabase database) {
        Cursor cursor;
        String where = DBHelper.DECK_ID + " = ? AND " +  DBHelper.CHAPTER_ID + " = ? AND user_id =?" ;
        String[] selectionArgs = new String[] {deckId.toString(), chapterId.toString(),User.getUserId(context)};
        cursor = database.query(DBHelper.TABLE_USERANSWERQUEUE, DBHelper.USERANSWERQUEUE_COLUMNS, where ,selectionArgs,null, null, null);
        if(!cursor.moveToFirst()){
            cursor.close();
            cursor=null;
        }
        return cursor;
    }

    /**
     * question_id arrives as a String, unlike the Integer ids in saveAnswer. The query only
     * decides whether the delete runs, so a missing row leaves the table unchanged.
     */
    public static void deleteAnswersforChapterId(Context context,Integer deckId, Integer chapterId,String question_id) {
        SQLiteDatabase database = DBHelper.getWritableDB(context);
        Cursor c;
        String where = DBHelper.DECK_ID + " = ? AND " +  DBHelper.CHAPTER_ID + " = ? AND " + DBHelper.QUESTION_ID + " =? AND user_id =?" ;
        String[] selectionArgs = new String[] {deckId.toString(), chapterId.toString(),question_id,User.getUserId(context)};
        c = database.query(DBHelper.TABLE_USERANSWERQUEUE, DBHelper.USERANSWERQUEUE_COLUMNS, where ,selectionArgs,null, null, null);
        if (c.moveToFirst())
            database.delete(DBHelper.TABLE_USERANSWERQUEUE,where,selectionArgs);
        c.close();
    }
}
