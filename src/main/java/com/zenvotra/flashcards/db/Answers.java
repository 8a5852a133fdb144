/*
 * Stores the current user's answer to each question in the useranswers table as a 1 or 0 flag,
 * keyed by deck, chapter and question. It reads answers back one question or one chapter at a
 * time. saveAnswer deletes any matching row before inserting, so a question keeps one answer per
 * user. Five methods work on a database handle that the caller supplies, while
 * deleteAnswersforChapterId and deleteAnswers open the shared one through DBHelper. The three
 * delete methods do not filter on user.
 */
package com.zenvotra.flashcards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    /**
     * Unlike AnswerQueue.saveAnswer, this keeps only the answer flag and user id, with no time or
     * sync state, and it writes through the caller's database handle.
     */
    public static void saveAnswer(Context context,SQLiteDatabase database,AnswerObject answer) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.DECK_ID, answer.getDeckId());
        values.put(DBHelper.CHAPTER_ID, answer.getChapterId());
        values.put(DBHelper.QUESTION_ID, answer.getQuestionId());
        values.put(DBHelper.ANSWER, ((answer.isAnswer()) ? 1 : 0));
        values.put(DBHelper.USERID, User.getUserId(context));
        String where = DBHelper.DECK_ID + " = ? AND " + DBHelper.CHAPTER_ID + " = ? AND " + DBHelper.QUESTION_ID + " = ? AND user_id =?";
        String[] selectionArgs = new String[]{answer.getDeckId().toString(),answer.getChapterId().toString(),answer.getQuestionId().toString(),User.getUserId(context)};
        String[] columns = new String[] { DBHelper.QUESTION_ID};
        Cursor c = database.query(DBHelper.TABLE_USERANSWERS,columns,where,selectionArgs,null,null,null);
        // A stale row for this question and user is deleted first, so the insert does not add a
        // second answer.
        if (c.moveToFirst())
            database.delete(DBHelper.TABLE_USERANSWERS, where, selectionArgs);
        c.close();
        database.insert(DBHelper.TABLE_USERANSWERS, null, values);
    }

    /**
     * Returns null when the user has no stored answer. Otherwise it returns an object whose ids
     * are set from the arguments rather than the row, and whose answer is true only for a stored
     * 1.
     */
    public static AnswerObject getAnswerForQuestionId(Context context, Integer deckId, Integer chapterId,Integer question_id,SQLiteDatabase database) {
        AnswerObject answer = null;
        Cursor c;
        // Only the current user's row counts, as in the other lookups.
        String where = DBHelper.DECK_ID + " = ? AND " +  DBHelper.CHAPTER_ID + " = ? AND " + DBHelper.QUESTION_ID + " = ? AND user_id =?" ;
        String[] selectionArgs = new String[] {deckId.toString(), chapterId.toString(),question_id.toString(),User.getUserId(context)};
        c = database.query(DBHelper.TABLE_USERANSWERS, DBHelper.USERANSWERS_COLUMNS, where ,selectionArgs,null, null, null);
        if(c.moveToFirst()){
            answer = new AnswerObject();
            answer.setAnswer(c.getInt(c.getColumnIndex(DBHelper.ANSWER)) == 1);
            answer.setChapterId(chapterId);
            answer.setDeckId(deckId);
            answer.setQuestionId(question_id);
        }
        c.close();
        return answer;
    }

    /**
     * Returns a cursor of the user's answers in one chapter, positioned on its first row, or null
     * when there are none; the caller closes it.
     */
    public static Cursor getAnswersForChapterId(Context context,Integer deckId, Integer chapterId,SQLiteDatabase database) {
        Cursor cursor;
        String where = DBHelper.DECK_ID + " = ? AND " +  DBHelper.CHAPTER_ID + " = ? AND user_id =?" ;
        String[] selectionArgs = new String[] {deckId.toString(), chapterId.toString(),User.getUserId(context)};
        cursor = database.query(DBHelper.TABLE_USERANSWERS, DBHelper.USERANSWERS_COLUMNS, where ,selectionArgs,null, null, null);
        if(!cursor.moveToFirst()){
            cursor.close();
            cursor=null;
        }
        return cursor;
    }

    /**
     * answer is compared with the stored flag: passing 1 lists questions saved with isAnswer()
     * true, and passing 0 lists those saved false. The result is null when no row matches.
     */
    public static Cursor getAnswersForUserInput(Context context,Integer deckId, Integer chapterId,Integer answer,SQLiteDatabase database) {
        Cursor cursor;
        String where = DBHelper.DECK_ID + " = ? AND " +  DBHelper.CHAPTER_ID + " = ? AND " + DBHelper.ANSWER + " = ? AND user_id =?" ;
        String[] selectionArgs = new String[] {deckId.toString(), chapterId.toString(),answer.toString(),User.getUserId(context)};
        cursor = database.query(DBHelper.TABLE_USERANSWERS, DBHelper.USERANSWERS_COLUMNS, where ,selectionArgs,null, null, null);
        if(!cursor.moveToFirst()){
            cursor.close();
            cursor=null;
        }
        return cursor;
    }

    public static void cleanAnswers(SQLiteDatabase database,String deck_id,List<String> chapter_ids) {
        // Deletes this deck's answers, for all users, whose chapter is not in chapter_ids. For ids
        // ["3","7"] the loop builds "NOT IN (?,?," and the trim drops the last comma, giving "NOT
        // IN (?,?)" with bind args [deck_id, "3", "7"]. With no ids the list
        // is "NOT IN ()", which SQLite takes as empty, so all of the deck's answers go.
        String raw_query = "DELETE FROM " + DBHelper.TABLE_USERANSWERS + " WHERE "+DBHelper.DECK_ID+ " = ? AND " +DBHelper.CHAPTER_ID + " NOT IN (";
        List<String> bindArgs = new ArrayList<String>();
        bindArgs.add(deck_id);
        for(String ids : chapter_ids) {
            raw_query = raw_query + "?,";
            bindArgs.add(ids);
        }
        raw_query =raw_query.replaceAll(",$", "") + ")";
        database.execSQL(raw_query, bindArgs.toArray());
    }

    /**
     * Removes a chapter's answers for every user. The query only gates the delete, so a chapter
     * with no answers is left as it is.
     */
    public static void deleteAnswersforChapterId(Context context,Integer deckId, Integer chapterId) {
        SQLiteDatabase database = DBHelper.getWritableDB(context);
        Cursor c;
        String where = DBHelper.DECK_ID + " = ? AND " +  DBHelper.CHAPTER_ID + " = ?" ;
        String[] selectionArgs = new String[] {deckId.toString(), chapterId.toString()};
        c = database.query(DBHelper.TABLE_USERANSWERS, DBHelper.USERANSWERS_COLUMNS, where ,selectionArgs,null, null, null);
        if (c.moveToFirst())
            database.delete(DBHelper.TABLE_USERANSWERS,where,selectionArgs);
        c.close();
    }

    /**
     * Empties useranswers for all users and decks on the shared handle.
     */
    public static void deleteAnswers(Context context) {
        SQLiteDatabase database = DBHelper.getWritableDB(context);
        database.delete(DBHelper.TABLE_USERANSWERS,null,null);
    }


}
