/*
 * Stores flashcard questions in the "questions" table and reads them by deck and chapter, by
 * question id, by a list of ids or by a text search. saveQuestion maps a QuestionObject onto
 * columns one to one. The cleanup methods remove questions of chapters no longer listed, or of a
 * single chapter. Each read returns an open Cursor that the caller must close, while the two list
 * lookups close it and return null when nothing matches.
 */
package com.zenvotra.flashcards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Questions {
    public static void saveQuestion(SQLiteDatabase db, QuestionObject questionObj){
        
        ContentValues cv = new ContentValues();
        
        cv.put("deck_id", questionObj.getDeckId());
        cv.put("chapter_id", questionObj.getChapterId());
        cv.put("question_id", questionObj.getQuestionId());
        cv.put("text_field", questionObj.getText());
        cv.put("image_url", questionObj.getImageUrl());
        cv.put("audio_url", questionObj.getAudioUrl());
        cv.put("video_url", questionObj.getVideoUrl());
        cv.put("ans_text", questionObj.getAnswerText());
        cv.put("ans_imgurl", questionObj.getAnswerImageUrl());
        cv.put("ans_audurl", questionObj.getAnswerAudioUrl());
        cv.put("ans_vidurl", questionObj.getAnswerVideoUrl());
        cv.put("sort_order", questionObj.getSortOrder());
        
        // Nothing is checked or deleted first, so the row is added alongside any existing one with
        // the same ids.
        db.insert("questions", null, cv);
    }
    
    public static Cursor getQuestionsForChapterId(Integer deckId, Integer chapterId, SQLiteDatabase db){
        Cursor c;
        
        String selection = "deck_id = ? AND chapter_id = ?";
        String[] selectionArgs = new String[] {deckId.toString(), chapterId.toString() };
        
        // No orderBy is passed, so the row order is not tied to sort_order.
        c = db.query("questions", DBHelper.QUESTIONS_COLUMNS, selection, selectionArgs, null, null, null);
        
        c.moveToFirst();
        
        return c; 
    }
    
    public static Cursor getQuestionsForString(Integer deckId, Integer chapterId, String searchString, SQLiteDatabase db){
        Cursor c;

        // The closing parenthesis here ends the "( " that the query below opens, so the two LIKE
        // tests are grouped and both stay under the deck filter.
        String selection = "text_field like ? OR ans_text like ?)";
        
        String query;
        
        // SELECT * over the join returns the columns of both questions and chapters; the deck id
        // is an Integer appended as a number.
        query = "SELECT * FROM questions a INNER JOIN chapters b on a.chapter_id = b.chapter_id WHERE a.deck_id = " + deckId + " AND ( " + selection;
        
        // The search text is bound as an argument instead of being spliced into the SQL
        String pattern = "%" + searchString + "%";
        // For searchString "cell" both arguments become "%cell%", which matches that text anywhere
        // in the question or the answer text.
        c  = db.rawQuery(query, new String[] { pattern, pattern });
        c.moveToFirst();

        return c;        
    }
    
    public static Cursor getQuestionsForQuestionId(Integer questionId, SQLiteDatabase db){
        Cursor c;
        
        String selection = "question_id = ?";
        String[] selectionArgs = new String[] {questionId.toString() };
        
        c = db.query("questions", DBHelper.QUESTIONS_COLUMNS, selection, selectionArgs, null, null, null);
        
        c.moveToFirst();
        
        return c; 
    }
    
    public static Cursor getQuestionsForQuestionIdList(ArrayList<Integer> questionList, SQLiteDatabase db){
        Cursor c;
        
        String selection = "question_id IN (";
        
        for (int i = 0; i < questionList.size(); i++) {
            // The ids are Integers written straight into the SQL, so [4, 7, 9] builds "question_id
            // IN (4,7,9)" with no bound arguments.
            selection += Integer.toString(questionList.get(i));
            if (i < questionList.size() - 1) {
                selection += ",";
            }
        }
        
        selection += ")";
        
        c = db.query("questions", DBHelper.QUESTIONS_COLUMNS, selection, null, null, null, null);
        
        if (c.moveToFirst()) {
            return c;
        }
        c.close();
        
        return null;
    }
    
    public static Cursor getQuestionsForStringQuestionIdList(ArrayList<String> questionList, SQLiteDatabase db){
        Cursor c;
        
        String selection = "question_id IN (";
        
        String[] selectionArgs = new String[questionList.size()];
        
        for (int i = 0; i < questionList.size(); i++) {
            selection += "?";
            // Each id is trimmed and bound, so [" 4", "7 "] becomes "question_id IN (?,?)" with
            // the arguments "4" and "7".
            selectionArgs[i] = questionList.get(i).trim();
            if (i < questionList.size() - 1) {
                selection += ",";
            }
        }
        
        selection += ")";
        
        c = db.query("questions", DBHelper.QUESTIONS_COLUMNS, selection, selectionArgs, null, null, null);
        
        if (c.moveToFirst()) {
            return c;
        }
        c.close();
        
        return null;
    }
    
    public static Integer getQuestionSortOrder(Integer deckId, Integer chapterId, String questionId, SQLiteDatabase db) {
        // Stays 0 when no question matches all three ids.
        Integer sortOrder = 0;
        
        String selection = "deck_id = ? AND chapter_id = ? AND question_id = ?";
        String[] selectionArgs = new String[] {deckId.toString(), chapterId.toString(), questionId };
        
        Cursor c = db.query("questions", DBHelper.QUESTIONS_COLUMNS, selection, selectionArgs, null, null, null);
        
        if (c.moveToFirst()) {
            // sort_order is found by name, so this does not depend on where it sits in
            // DBHelper.QUESTIONS_COLUMNS.
            sortOrder = c.getInt(c.getColumnIndex("sort_order"));
        }
        c.close();
        
        return sortOrder; 
    }
    
    
    /**
     * Deletes this deck's questions whose chapter is not in chapterIds. bindArgs[0] fills the
     * deck_id "?", and the chapter ids follow from index 1. Only a trailing placeholder comma is
     * trimmed, so no chapter ids give "NOT IN ()" and every question of the deck is deleted.
     */
    public static void cleanQuestions (SQLiteDatabase db, String deckId, List<String> chapterIds) {
        String sql = "DELETE FROM questions WHERE deck_id = ? AND chapter_id NOT IN (";
        Object[] bindArgs = new Object[chapterIds.size() + 1];
        bindArgs[0] = deckId;
        
        int i = 1;
        for (String s : chapterIds) {
            sql += "?,";
            bindArgs[i++] = s;
        }
        
        sql = sql.replaceAll(",$", "");
        sql += ")";
        
        // The deck id and every chapter id are bound through bindArgs rather than written into the
        // SQL.
        db.execSQL(sql, bindArgs);
    }


    public static void deleteQuestions(SQLiteDatabase db, Integer deckId, Integer chapterId) {
        String selection = "deck_id = ? AND chapter_id = ?";
        String[] selectionArgs = new String[] { deckId.toString(), chapterId.toString() };

        // Removes every question of one chapter in one deck, with no lookup first.
        db.delete("questions", selection, selectionArgs);
    }

    public static void deleteQuestions(Context context){
        SQLiteDatabase db = DBHelper.getWritableDB(context);
        // Empties the table for all decks, using a writable handle from DBHelper.
        db.delete("questions", null, null);
    }
    
}
