/*
 * Keeps running answer totals per deck, chapter and user in the "quizresultdata" table.
 * saveQuizResultData reads the stored totals, adds the new quiz's counts, counts one more try and
 * writes them back as a single row. getQuizResultDataForChapterId reads that row, and
 * getAverageResultForChapterId turns it into a percentage of correct answers.
 */
package com.zenvotra.flashcards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class QuizResultData {
    
    /**
     * Scratch values used only inside saveQuizResultData; because they are static, all callers of
     * the class share them.
     */
    private static int totalTries = 0;
    private static int wrongAnswerCount = 0;
    private static int correctAnswerCount = 0;

    public static void saveQuizResultData(Context context, SQLiteDatabase db, QuizResultDataObject quizResultDataObject) {
        
        String userId = User.getUserId(context);

        String selection = "deck_id = ? AND chapter_id = ? AND user_id =?" ;
        String[] selectionArgs = new String[] { quizResultDataObject.getDeckId().toString(), quizResultDataObject.getChapterId().toString(), userId };
        
        Cursor c = db.query("quizresultdata", DBHelper.QUIZRESULTDATA_COLUMNS, selection, selectionArgs, null, null, null);
        
        ContentValues cv = new ContentValues();

        cv.put("deck_id", quizResultDataObject.getDeckId());
        cv.put("chapter_id", quizResultDataObject.getChapterId());
        cv.put("user_id", userId);
        
        // Start from zero unless a stored row exists for this chapter and user
        totalTries = 0;
        wrongAnswerCount = 0;
        correctAnswerCount = 0;
        
        if (c.moveToFirst()) {
                                   
            totalTries = c.getInt(c.getColumnIndex("total_tries"));
            wrongAnswerCount = c.getInt(c.getColumnIndex("wrong_answer_count"));
            correctAnswerCount = c.getInt(c.getColumnIndex("correct_answer_count"));
                        
            // The old row is deleted and its totals are carried into the insert below, so there is
            // one row per deck, chapter and user. For example, stored totals of 4 wrong, 6 correct
            // and 2 tries, plus a quiz with 1 wrong and 3 correct, save 5, 9 and 3.
            db.delete("quizresultdata", selection, selectionArgs);
        }

        // getWrongAnswerCount and getCorrectAnswerCount return Integer values that are unboxed
        // here, so both must be set on the object.
        cv.put("wrong_answer_count", wrongAnswerCount + quizResultDataObject.getWrongAnswerCount());
        cv.put("correct_answer_count", correctAnswerCount + quizResultDataObject.getCorrectAnswerCount());
        cv.put("total_tries", totalTries + 1);
        cv.put("user_id", userId);
        
        c.close();
        
        db.insert("quizresultdata", null, cv);
    }
    
    public static QuizResultDataObject getQuizResultDataForChapterId(Context context, Integer deckId, Integer chapterId, SQLiteDatabase db) {
        
        QuizResultDataObject qrdObj = null;
                
        String userId = User.getUserId(context);
        
        String selection = "deck_id = ? AND chapter_id = ? AND user_id =?" ;
        String[] selectionArgs = new String[] { deckId.toString(), chapterId.toString(), userId };
        
        Cursor c = db.query("quizresultdata", DBHelper.QUIZRESULTDATA_COLUMNS, selection, selectionArgs, null, null, null);
        
        if (c.moveToFirst()) {        
            qrdObj = new QuizResultDataObject();
            
            qrdObj.setChapterId(chapterId);
            qrdObj.setDeckId(deckId);
            qrdObj.setCorrectAnswerCount(c.getInt(c.getColumnIndex("correct_answer_count")));
            qrdObj.setWrongAnswerCount(c.getInt(c.getColumnIndex("wrong_answer_count")));
            qrdObj.setTotalTries(c.getInt(c.getColumnIndex("total_tries")));
            // Unlike deck and chapter, the user id is read from the row.
            qrdObj.setUserId(c.getString(c.getColumnIndex("user_id")));
        }
        
        c.close();
        
        // Null when the user has no totals for this chapter, and getAverageResultForChapterId then
        // returns 0.
        return qrdObj;
    }

    public static void deleteQuizResultData(Context context){
        SQLiteDatabase db = DBHelper.getWritableDB(context);
        db.delete("quizresultdata", null, null);
    }

    public static int getAverageResultForChapterId(Context context, Integer deckId, Integer chapterId, SQLiteDatabase db) {
        int average = 0;

        QuizResultDataObject qrd = getQuizResultDataForChapterId(context, deckId, chapterId, db);
        if(qrd != null) {
            float correctAnswerCount = qrd.getCorrectAnswerCount();
            float wrongAnswerCount = qrd.getWrongAnswerCount();

            // The counts are floats, so the division is not integer division: 3 correct and 1
            // wrong gives 3 / 4 * 100 = 75. With both counts at zero the result is NaN, which
            // Math.round turns into 0.
            average = Math.round(( (correctAnswerCount / (correctAnswerCount + wrongAnswerCount)) * 100));

        }
        return average;
    }
}
