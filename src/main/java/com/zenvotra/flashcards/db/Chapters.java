/*
 * Persists each deck's chapters in the chapters table and reads them back as cursors, single
 * objects or id lists. Most lookups identify a chapter by deck id plus chapter id, but
 * getDeckIdForChapter, the String getChapter and updateChapterStatus match on chapter id alone.
 * Some readers open the shared handle through DBHelper and others use the one passed in. Cursor
 * readers leave the cursor on its first row, and the caller closes it. saveChapter inserts without
 * checking for an existing row, while deleteChapter, cleanChapters and deleteChapters remove rows.
 */
package com.zenvotra.flashcards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvotra.flashcards.utilities.Helpers;

import java.util.ArrayList;
import java.util.List;

public class Chapters {

    /**
     * This is a plain insert with no lookup or delete first, unlike Answers.saveAnswer, so a
     * repeat save is left to the table's own constraints.
     */
    public static void saveChapter(SQLiteDatabase database,Context context,ChaptersObject chapter) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.FLASHCARD_ID, chapter.getFlashcardID());
        values.put(DBHelper.DECK_ID, chapter.getDeckID());
        values.put(DBHelper.NAME, chapter.getName());
        values.put(DBHelper.IMAGE_URL, chapter.getImageUrl());
        values.put(DBHelper.SORT_ORDER, chapter.getSortOrder());
        values.put(DBHelper.CHAPTER_ID, chapter.getChapterId());
        values.put(DBHelper.UPDATED_TIME,chapter.getTime());
        values.put(DBHelper.HAS_UPDATE, ((chapter.hasUpdate()) ? 1 : 0));
        database.insert(DBHelper.TABLE_CHAPTERS, null, values);
    }

    /**
     * Rows come back unordered. The moveToFirst result is ignored, so an empty deck gives an empty
     * cursor rather than null, unlike getChapters.
     */
    public static Cursor getChaptersForDeckId( Context context, Integer deck_id,SQLiteDatabase database) {
        Cursor cursor;
        String where = DBHelper.DECK_ID + " = ?";
        String[] selectionArgs = new String[]{deck_id.toString()};
        cursor = database.query(DBHelper.TABLE_CHAPTERS, DBHelper.CHAPTERS_COLUMNS, where, selectionArgs, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns all chapters of every deck, or null when the table is empty.
     */
    public static Cursor getChapters(Context context) {
        Cursor cursor;
        SQLiteDatabase database = DBHelper.getReadableDB(context);
        cursor = database.query(DBHelper.TABLE_CHAPTERS, DBHelper.CHAPTERS_COLUMNS, null, null, null, null, null);
        if(!cursor.moveToFirst()){
            cursor.close();
            cursor=null;
        }
        return cursor;
    }

    /**
     * Keeps only chapters that have at least one questions row for the same deck, sorted by
     * sort_order; deck_id is bound once for each ?. For example, if chapters 1, 2 and 3 exist but
     * only 1 and 3 have questions, the cursor holds 1 then 3 in sort_order.
     */
    public static Cursor getFilteredChaptersForDeckId( Context context, Integer deck_id,SQLiteDatabase database) {
        String rawQuery = "SELECT * FROM " + DBHelper.TABLE_CHAPTERS + " WHERE " + DBHelper.DECK_ID + " = ? AND " + DBHelper.CHAPTER_ID + " IN ( SELECT " + DBHelper.CHAPTER_ID + " FROM " + DBHelper.TABLE_QUESTIONS + " WHERE " + DBHelper.DECK_ID + " = ?) ORDER BY " + DBHelper.SORT_ORDER;
        String[] selectionArgs = new String[]{deck_id.toString(), deck_id.toString()};
        Cursor cursor = database.rawQuery(rawQuery, selectionArgs);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Builds one chapter from the first row for the deck and chapter pair, or returns null when
     * there is none. The ids are set from the arguments, and setTime is not called, so
     * updated_time is not read back.
     */
    public static ChaptersObject getChapter( Context context, Integer chapterId,Integer deck_id) {
        ChaptersObject chapter = null;
        SQLiteDatabase database = DBHelper.getReadableDB(context);
        String where = DBHelper.DECK_ID + " = ? AND " + DBHelper.CHAPTER_ID + " = ?";
        String[] selectionArgs = new String[]{deck_id.toString(),chapterId.toString()};
        Cursor cursor = database.query(DBHelper.TABLE_CHAPTERS, DBHelper.CHAPTERS_COLUMNS, where, selectionArgs, null, null, null);
        if(cursor.moveToFirst()){
            chapter = new ChaptersObject();
            chapter.setChapterId(chapterId);
            chapter.setDeckID(deck_id);
            chapter.setFlashcardID(cursor.getInt(cursor.getColumnIndex(DBHelper.FLASHCARD_ID)));
            chapter.setName(cursor.getString(cursor.getColumnIndex(DBHelper.NAME)));
            chapter.setImageUrl(cursor.getString(cursor.getColumnIndex(DBHelper.IMAGE_URL)));
            chapter.setSortOrder(cursor.getInt(cursor.getColumnIndex(DBHelper.SORT_ORDER)));
            chapter.setHasUpdate(cursor.getInt(cursor.getColumnIndex(DBHelper.HAS_UPDATE)) == 1);
        }
        cursor.close();
        return chapter;
    }

    /**
     * Matches on chapter id alone: if several decks share that chapter id, the deck of the first
     * returned row is used. A null result means no row matched.
     */
    public static Integer getDeckIdForChapter(SQLiteDatabase database, Integer chapterId) {
        Integer deckId = null;
        Cursor cursor;
        String where = DBHelper.CHAPTER_ID + " = ?";
        String[] selectionArgs = new String[]{chapterId.toString()};
        cursor = database.query(DBHelper.TABLE_CHAPTERS, DBHelper.CHAPTERS_COLUMNS, where, selectionArgs, null, null, null);
        if(cursor.moveToFirst())
            deckId=cursor.getInt(cursor.getColumnIndex(DBHelper.DECK_ID));
        cursor.close();
        return deckId;
    }

    /**
     * Changes one chapter's flashcard id and name and stamps updated_time with the current time;
     * has_update, image_url and sort_order are left unchanged.
     */
    public static void updateChapter(SQLiteDatabase database, Integer deck_id, Integer chapterId,Integer flashCardId, String chapterName) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.FLASHCARD_ID, flashCardId);
        values.put(DBHelper.NAME, chapterName);
        values.put(DBHelper.UPDATED_TIME, Helpers.getCurrentTimeAsString());
        String where = DBHelper.DECK_ID + " = ?" + " AND " + DBHelper.CHAPTER_ID + " = ?";
        String[] selectionArgs = new String[]{deck_id.toString(),chapterId.toString()};
        database.update(DBHelper.TABLE_CHAPTERS, values, where, selectionArgs);
    }

    /**
     * This overload takes the chapter id as a String and matches it in every deck; the cursor is
     * returned even when it is empty.
     */
    public static Cursor getChapter( Context context, String chapterId) {
        Cursor cursor;
        SQLiteDatabase database = DBHelper.getReadableDB(context);
        String where = DBHelper.CHAPTER_ID + " = ?";
        String[] selectionArgs = new String[]{chapterId};
        cursor = database.query(DBHelper.TABLE_CHAPTERS, DBHelper.CHAPTERS_COLUMNS, where, selectionArgs, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Sets has_update to 1 or 0 on every row with that chapter id, whatever its deck. A null
     * status throws when it is unboxed.
     */
    public static void updateChapterStatus(SQLiteDatabase database,String chapterId,Boolean status) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.HAS_UPDATE, ((status) ? 1 : 0));
        String where = DBHelper.CHAPTER_ID + " = ?";
        String[] selectionArgs = new String[]{chapterId};
        database.update(DBHelper.TABLE_CHAPTERS, values, where, selectionArgs);
    }

    /**
     * Adds one entry per chapter row, so a flashcard id shared by several chapters appears more
     * than once. An empty table gives null, not an empty list.
     */
    public static List<Integer> getFlashcardIds(Context context){
        Cursor cursor;
        List<Integer> flashcard_ids = null;
        SQLiteDatabase database = DBHelper.getReadableDB(context);
        cursor = database.query(DBHelper.TABLE_CHAPTERS,new String[] {DBHelper.FLASHCARD_ID} , null, null, null, null, null);
        if(cursor.moveToFirst()){
            flashcard_ids = new ArrayList<Integer>();
            while (!cursor.isAfterLast()){
                flashcard_ids.add(cursor.getInt(cursor.getColumnIndex(DBHelper.FLASHCARD_ID)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return flashcard_ids;
    }

    /**
     * Ids repeat when a chapter id occurs in more than one deck, and an empty table gives null
     * rather than an empty list.
     */
    public static List<Integer> getchapterIds(Context context){
        Cursor cursor;
        List<Integer> chapter_ids = null;
        SQLiteDatabase database = DBHelper.getReadableDB(context);
        cursor = database.query(DBHelper.TABLE_CHAPTERS,new String[] {DBHelper.CHAPTER_ID} , null, null, null, null, null);
        if(cursor.moveToFirst()){
            chapter_ids = new ArrayList<Integer>();
            while (!cursor.isAfterLast()){
                chapter_ids.add(cursor.getInt(cursor.getColumnIndex(DBHelper.CHAPTER_ID)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return chapter_ids;
    }
    /**
     * Built the same way as Answers.cleanAnswers: for ids ["3","7"] the statement ends "NOT IN
     * (?,?)". With no ids it ends "NOT IN ()", which SQLite takes as an empty list, so every
     * chapter of the deck is deleted.
     */
    public static void cleanChapters(SQLiteDatabase database,String deck_id,List<String> chapter_ids) {
        String raw_query = "DELETE FROM " + DBHelper.TABLE_CHAPTERS + " WHERE "+DBHelper.DECK_ID+ " = ? AND " +DBHelper.CHAPTER_ID + " NOT IN (";
        List<String> bindArgs = new ArrayList<String>();
        // deck_id has to be the first bind value, because the first ? in the statement is the deck
        // filter.
        bindArgs.add(deck_id);
        for(String ids : chapter_ids) {
            raw_query = raw_query + "?,";
            bindArgs.add(ids);
        }
        raw_query =raw_query.replaceAll(",$", "") + ")";
        database.execSQL(raw_query, bindArgs.toArray());
    }

    /**
     * The single-column query only decides whether the delete runs. Only the chapters row is
     * removed; questions and answers of that chapter are left in place.
     */
    public static void deleteChapter(Context context,Integer deckId,Integer chapterId) {
        SQLiteDatabase database=DBHelper.getWritableDB(context);
        Cursor cursor;
        String where = DBHelper.DECK_ID + " = ?"+ " AND " + DBHelper.CHAPTER_ID + " = ?";
        String[] selectionArgs = new String[]{deckId.toString(),chapterId.toString()};
        cursor=database.query(DBHelper.TABLE_CHAPTERS, new String[]{DBHelper.DECK_ID}, where, selectionArgs, null, null, null);
        if (cursor.moveToFirst())
            database.delete(DBHelper.TABLE_CHAPTERS, where, selectionArgs);
        cursor.close();
    }

    /**
     * Empties chapters for all decks on the shared handle.
     */
    public static void deleteChapters(Context context) {
        SQLiteDatabase database=DBHelper.getWritableDB(context);
        database.delete(DBHelper.TABLE_CHAPTERS, null, null);
    }

}
