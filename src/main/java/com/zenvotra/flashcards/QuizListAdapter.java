/*
 * Adapts a caller-owned cursor of chapter rows to a list, building each row with the chapter name,
 * card count, last average score, an action icon and a completion icon. For each position it moves
 * the shared cursor, reads deck_id and chapter_id, and queries questions and quiz data for that
 * chapter.
 */
package com.zenvotra.flashcards;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.Questions;
import com.zenvotra.flashcards.db.QuizData;
import com.zenvotra.flashcards.db.QuizDataObject;

public class QuizListAdapter extends BaseAdapter {

        Context mContext;
        private Cursor cursor;

        public QuizListAdapter(Context context, Cursor c) {
        	mContext = context;
            cursor = c;
        }

        @Override
        public int getCount() {
            return cursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Returns whether the move succeeded, not a row; callers read the row from the cursor
            // itself.
            return cursor.moveToPosition(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the list position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {



            LayoutInflater vi = LayoutInflater.from(mContext);
            // A new row is inflated on every call; convertView is not reused.
            View v = vi.inflate(R.layout.quiz_item_cell, null);
            Bitmap bitMap = null;
            ImageView im ;
            try{

                SQLiteDatabase db = DBHelper.getReadableDB(mContext);
                // The move must come before any column read, because the one shared cursor may sit
                // on another row from an earlier call.
                cursor.moveToPosition(position);
                TextView tt = (TextView) v.findViewById(R.id.nameText); 
                String sTitle = cursor.getString(cursor.getColumnIndex("name"));
                tt.setText(sTitle);
                
                tt = (TextView) v.findViewById(R.id.cards_number);
                Cursor questions = Questions.getQuestionsForChapterId(cursor.getInt(cursor.getColumnIndex("deck_id")), cursor.getInt(cursor.getColumnIndex("chapter_id")),db);
                tt.setText(Integer.toString(questions.getCount()));

                
                tt = (TextView) v.findViewById(R.id.avgPercentText);
                
                String average = "N/A";
                QuizDataObject quizData = QuizData.getQuizDataForChapterId(mContext, cursor.getInt(cursor.getColumnIndex("deck_id")), cursor.getInt(cursor.getColumnIndex("chapter_id")), db);
                if(quizData != null && quizData.getPreviousAverage() != null && quizData.getPreviousAverage() > -1){
                	// Example: an average of 88.4 shows "88%", while a null or negative one keeps
                	// "N/A".
                	average = String.valueOf(Math.round(quizData.getPreviousAverage()))+"%";
                }
                tt.setText(average);

                im = (ImageView)v.findViewById(R.id.imageView4);
                
                // The update icon needs has_update equal to 1 and at least one card. Otherwise the
                // open icon shows when cards exist and the download icon when none do, so a
                // flagged chapter with 0 cards shows download.
                if(cursor.getInt(cursor.getColumnIndex("has_update")) == 1 && questions.getCount() > 0){
                        bitMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.update_blue);
                }else{
                    if(questions.getCount() > 0 ){
                        bitMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.open_green);
                    }
                    else{
                        bitMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.download_green);
                    }
                }
                im.setImageBitmap(bitMap);
                
                QuizDataObject data = QuizData.getQuizDataForChapterId(mContext, cursor.getInt(cursor.getColumnIndex("deck_id")), cursor.getInt(cursor.getColumnIndex("chapter_id")), db);
                
                // The completion icon is set only when quiz data exists for the chapter.
                if(data != null) {
                	im = (ImageView)v.findViewById(R.id.icon);
                	if (data.isCompleted()) {
                		bitMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.full_circle);
                	} else bitMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.half_circle);
                	im.setImageBitmap(bitMap);
                }
                
                questions.close();
                // The tag is the shared cursor itself, positioned on whichever row was moved to
                // last.
                v.setTag(cursor);
            }
            catch(Exception e){
                // Any failure is logged and the partly filled row is still returned.
                Log.e("Flashcards", e.getMessage());
                // A tap on the row still needs the cursor.
                v.setTag(cursor);
            }
            return v;
        }
    }
