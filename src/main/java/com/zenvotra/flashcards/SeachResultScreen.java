/*
 * Shows the questions that match a search string within a deck and chapter, and lets the user
 * search again or open one result. onCreate reads the deck id, chapter id and search string from
 * the launching Intent. onResume opens a readable database, runs the query into the shared
 * questions cursor and binds that cursor to the list through SearchListAdapter, and onPause closes
 * it. The search icon replaces the cursor with a new query, and tapping a row passes that row's
 * deck, chapter and question ids to SearchResultQuestionScreen.
 */
package com.zenvotra.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.Questions;
import com.zenvotra.flashcards.utilities.OmnitureHelper;

public class SeachResultScreen extends Activity {
	EditText searchField;
    ImageButton searchIcon;
    ListView searchList;
    TextView searchText;

    /**
     * Filled from the DECK_ID and CHAPTER_ID extras, which fall back to -1 when absent, and passed
     * unchanged into both queries.
     */
    Integer selectedDeckId = null;
    Integer selectedChapterId = null;
    String searchString = "";
    SQLiteDatabase db = null;
	Cursor questions = null;
    SearchListAdapter searchListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_screen);
		
		searchField = (EditText)findViewById(R.id.search_field);
		searchIcon = (ImageButton)findViewById(R.id.search_icon);
		searchList = (ListView)findViewById(R.id.searchList);
		searchText = (TextView)findViewById(R.id.search_text);
		
		this.selectedDeckId = getIntent().getIntExtra("DECK_ID", -1);
		this.selectedChapterId = getIntent().getIntExtra("CHAPTER_ID", -1);
		// Replaces the empty default; with no SEARCH_STRING extra, getStringExtra gives null.
		this.searchString = getIntent().getStringExtra("SEARCH_STRING");

		searchList.setOnItemClickListener(listListener);
		searchIcon.setOnClickListener(listener);
	}


	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Empty input is ignored, so the current results and cursor stay as they are.
			if (searchField.getText().toString().length() > 0) {
				searchText.setText(searchField.getText().toString());				
				searchString = searchField.getText().toString();
				OmnitureHelper.trackSearch(SeachResultScreen.this, searchString);
				// The previous result cursor is closed before the field is pointed at the new
				// query, which the fresh adapter below then owns.
				questions.close();
				questions = Questions.getQuestionsForString(selectedDeckId, selectedChapterId, searchField.getText().toString(), db);
				searchListAdapter = new SearchListAdapter(SeachResultScreen.this, questions);
				searchList.setAdapter(searchListAdapter);
			}

		}
	};

	AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
			// A CursorAdapter item is its cursor moved to the tapped row, so the three columns
			// read below belong to that row.
			Cursor c = (Cursor) parent.getItemAtPosition(pos);
						
			int questionId = c.getInt(c.getColumnIndex("question_id"));
			int chapterId = c.getInt(c.getColumnIndex("chapter_id"));
			int deckId = c.getInt(c.getColumnIndex("deck_id"));
			
			openQuiz(deckId, chapterId, questionId);
		}
		
	};

	private void openQuiz(int deckId, int chapterId, int questionId) {
		Intent intent = new Intent(SeachResultScreen.this, SearchResultQuestionScreen.class);
		intent.putExtra("DECK_ID", deckId);
		intent.putExtra("CHAPTER_ID", chapterId);
		intent.putExtra("QUESTION_ID", questionId); 
		startActivity(intent);
	}
	
    @Override
    protected void onResume()
    {
    	super.onResume();
        OmnitureHelper.startActivity(this);

		// Runs on every resume, so the query is rebuilt each time the screen returns after onPause
		// closed the previous cursor.
		OmnitureHelper.trackSearch(this, this.searchString);
        db = DBHelper.getReadableDB(this);
		questions = Questions.getQuestionsForString(selectedDeckId, selectedChapterId, this.searchString, db);

        searchText.setText(this.searchString);
        // With zero rows no adapter is set, and the list keeps whatever adapter it had before.
        if (questions.getCount()>0) {
            searchListAdapter = new SearchListAdapter(SeachResultScreen.this, questions);
            searchList.setAdapter(searchListAdapter);
        }	
        
    }  
    
    @Override
    protected void onPause()
    {
    	OmnitureHelper.stopActivity(this);
		if (questions!=null)
			questions.close();
		if (db!=null)
			super.onPause();
    }	
	
}
