/*
 * Shows one chapter of a deck: its name, card count and last average score. It also offers a
 * button that either starts a chapter sync or opens a quiz, a search field, and a button that adds
 * the deck to favorites. onCreate reads the deck and chapter ids from the intent and loads the
 * chapter. onResume opens the answer, quiz-data and question cursors that the quiz button's
 * handler reads and onStop closes. The shared hasUpdate flag, set by setupQuizButton and
 * didReceiveData, decides whether a tap syncs or starts a quiz. The favorite request reports back
 * through didReceiveResponse or didFailWithError.
 */
package com.zenvotra.flashcards;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.db.AnswerQueue;
import com.zenvotra.flashcards.db.Answers;
import com.zenvotra.flashcards.db.Chapters;
import com.zenvotra.flashcards.db.ChaptersObject;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.FavoriteDecks;
import com.zenvotra.flashcards.db.Questions;
import com.zenvotra.flashcards.db.QuizData;
import com.zenvotra.flashcards.db.QuizDataObject;
import com.zenvotra.flashcards.db.User;
import com.zenvotra.flashcards.sync.QuizSyncHelper;
import com.zenvotra.flashcards.sync.SyncActivity;
import com.zenvotra.flashcards.utilities.FlashcardApiCalls;
import com.zenvotra.flashcards.utilities.FlashcardApiInterface;
import com.zenvotra.flashcards.utilities.FlashcardExchangeObject;
import com.zenvotra.flashcards.utilities.Helpers;
import com.zenvotra.flashcards.utilities.OmnitureHelper;

public class QuizDetailScreen extends SyncActivity implements FlashcardApiInterface {
	EditText searchField = null;
	TextView score = null;
	TextView numOfCards = null;
	TextView quizName = null;
	ImageButton btn = null;
	Integer selectedDeckId = null;
	Integer selectedChapterId = null;
	Integer flashcardId = null;
	Boolean hasSubItems = false;
	Boolean isSynchingAnswer = false;
    ChaptersObject chapter = null;
    SQLiteDatabase db = null;
    Cursor answers = null;
    Cursor quizData = null;
    Cursor answerQueue = null;
    Cursor questions = null;
    boolean hasUpdate = false;
    /**
     * True while a favorite request is in flight; the favorite button ignores taps until a
     * response or failure clears it.
     */
    protected boolean bComm = false;
    protected FlashcardApiCalls apiCall = null;
    QuizSyncHelper qSyncHelper = null;
    
    /**
     * Also shows or hides the progress bar, which stays null until onCreate looks it up.
     */
    protected void setComm(boolean b) {
    	bComm = b;
    	if (bar != null)
    		bar.setVisibility(b ? ProgressBar.VISIBLE : ProgressBar.INVISIBLE);
    }

    
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        setContentView(R.layout.quiz_detail_screen);
        // A missing extra yields -1 for either id, and the screen then closes at once.
        selectedDeckId = getIntent().getIntExtra("DECK_ID", -1);
        selectedChapterId = getIntent().getIntExtra("CHAPTER_ID", -1);
        hasSubItems = getIntent().getBooleanExtra("HAS_SUB_ITEMS", false);

        if(selectedDeckId == -1 || selectedChapterId == -1){
            finish();
            return;
        }
        qSyncHelper = QuizSyncHelper.getInstance(this);
        chapter = Chapters.getChapter(this, selectedChapterId, selectedDeckId);
        // flashcardId stays null when the chapter has none; the quiz button's handler checks for
        // this.
        if(chapter != null && chapter.getFlashcardID() != null){
        	flashcardId = chapter.getFlashcardID();
        }
        
        bar = (ProgressBar)findViewById(R.id.progressBar1);
        
        RelativeLayout searchLayout = (RelativeLayout)findViewById(R.id.relativeLayout2);
        if(!hasSubItems){
        	searchLayout.setVisibility(View.VISIBLE);
        }
        
        searchField = (EditText)findViewById(R.id.search_field);
       
        quizName = (TextView)findViewById(R.id.quizName);
        quizName.setText(chapter.getName());
        score = (TextView)findViewById(R.id.scoreText);
        
       
        btn = (ImageButton) findViewById(R.id.takeQuizButton);
        btn.setOnClickListener(listener);
        
        ImageButton btn2 = (ImageButton) findViewById(R.id.search_icon);
        btn2.setOnClickListener(searchListener);
        
        // One readable database handle serves every query this screen makes.
        db = DBHelper.getReadableDB(this);

        setupFavoriteButton();

        apiCall = new FlashcardApiCalls(this, this);
        
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Registering on each resume lets the sync helper drive this screen's progress bar, which
    	// is set to match whether a sync is already running.
    	qSyncHelper.registerSyncHelperClient(this);
    	if (bar != null) {
    		qSyncHelper.setProgressBar(bar);
    		bar.setVisibility(qSyncHelper.isSynchronizing() ? ProgressBar.VISIBLE: ProgressBar.INVISIBLE);
    	}
    
    	OmnitureHelper.startActivity(this);

        answers = Answers.getAnswersForChapterId(this, selectedDeckId, selectedChapterId, db);
        quizData = QuizData.getFilteredQuizDataForChapterId(this, selectedDeckId, selectedChapterId, db);
        questions = Questions.getQuestionsForChapterId(selectedDeckId, selectedChapterId, db);
        // setupQuizButton reads this cursor's count. setCardDetails then closes it and opens a
        // replacement, so the close further down acts on that replacement.
        questions.moveToFirst();
        setupQuizButton();
        
        
       
        numOfCards = (TextView)findViewById(R.id.cardsText);
        
        setCardDetails();
        
	    String averageScore = "N/A";
	    
	    // This local object shadows the quizData cursor field, which the quiz button's handler
	    // still reads.
	    QuizDataObject quizData = QuizData.getQuizDataForChapterId(this, selectedDeckId, selectedChapterId, db);
    	if(quizData != null && quizData.getPreviousAverage() != null && quizData.getPreviousAverage() > -1){
    		// Example: a previous average of 72.6 rounds to 73 and shows "73%". A null or negative
    		// average keeps "N/A", while 0 shows "0%".
    		averageScore = String.valueOf(Math.round(quizData.getPreviousAverage()))+"%";
    	}

	    score.setText(averageScore);
        questions.close();
       
        OmnitureHelper.trackChapter(this, chapter.getName());
	}
    
    protected void onPause() {
    	OmnitureHelper.stopActivity(this);
    	super.onPause();
    }
    
    /**
     * Closes the cursors opened in onResume and by the quiz button. questions is closed where it
     * is opened.
     */
    protected void onStop() {
    	if(answers != null){
    		answers.close();
    	}
    	if(quizData != null){
    		quizData.close();
    	}
    	if(answerQueue != null){
    		answerQueue.close();
    	}
    	BugSenseHandler.closeSession(this);
    	super.onStop();
    }
    
    
    
    OnClickListener addFavBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// bComm blocks a second request until setComm(false) runs on response or failure.
			if(!bComm) {
				setComm(true);
				apiCall.saveFavoriteDeck(selectedDeckId.toString());
			}
		}
	};

    /**
     * The button shows only when the deck has exactly one filtered chapter, the stored user name
     * is not empty and the deck is not yet a favorite. Otherwise it is hidden and its listener
     * removed.
     */
    private void setupFavoriteButton() {
    	Cursor chapters = Chapters.getFilteredChaptersForDeckId(this, selectedDeckId, db);
    	ImageButton addFavBtn = (ImageButton)findViewById(R.id.addFavBtn);
    	if ( chapters.getCount() == 1 && 
    			!"".equals(User.getUserName(this)) && 
    			!(FavoriteDecks.isDeckFavorite(this, selectedDeckId.toString()))) {
            addFavBtn.setVisibility(View.VISIBLE);
            addFavBtn.setOnClickListener(addFavBtnListener);
        } else {
        	addFavBtn.setVisibility(View.INVISIBLE);
        	addFavBtn.setOnClickListener(null);
        }
    	chapters.close();
    }
    
    private void setupQuizButton(){
    	// Stored questions that are absent or number zero also count as an update. A chapter with
    	// no cards shows the update icon even when it has no update flag.
    	if(chapter != null && (chapter.hasUpdate() || questions == null || questions.getCount() < 1)){
            hasUpdate = true;
            btn.setImageResource(R.drawable.update_blue);
        }
        else{
        	hasUpdate = false;
        	btn.setImageResource(R.drawable.take_quiz_button);
        }
    }
    
    private void setCardDetails(){

        
        // The caller has read the cursor it opened; this one replaces it.
		questions.close();
		questions = Questions.getQuestionsForChapterId(selectedDeckId, selectedChapterId, db);
		questions.moveToFirst();
		// The count comes from the freshly opened cursor, so it reflects data written since
		// onResume.
		String cardsNum = Integer.toString(questions.getCount());
		numOfCards.setText(cardsNum);
        
        quizName.setText(chapter.getName());
        
        String averageScore = "N/A";
        QuizDataObject quizData = QuizData.getQuizDataForChapterId(this, selectedDeckId, selectedChapterId, db);
    	if(quizData != null && quizData.getPreviousAverage() != null && quizData.getPreviousAverage() > -1){
    		averageScore = String.valueOf(Math.round(quizData.getPreviousAverage()))+"%";
    	}
        score.setText(averageScore);
        
    }

	OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// A sync starts only if neither the inherited helper nor the quiz sync helper is busy.
        	// hasUpdate is cleared first so a second tap cannot start another sync, and the icon
        	// switches to the updating image.
        	if(hasUpdate && !helper.isSynchronizing() && !qSyncHelper.isSynchronizing()){
        		hasUpdate = false;
        		qSyncHelper.startSync(chapter.getChapterId().toString(), chapter.getFlashcardID().toString());
        		btn.setImageResource(R.drawable.updating_red);
        	}
        	else if(questions.getCount() >= 1 && !helper.isSynchronizing() && !qSyncHelper.isSynchronizing()){
        	
		        Intent intent ;
		        if (answerQueue != null)
		        	answerQueue.close();
		        // The queue cursor is reopened on each tap and the previous one closed. It is kept
		        // in a field so onStop can close it.
		        answerQueue = AnswerQueue.getAnswersForChapterId(QuizDetailScreen.this, selectedDeckId, selectedChapterId, db);
		     
		        // When the chapter has a flashcard id, the user is logged in and queued answers
		        // exist, the tap does nothing.
		        if(flashcardId != null && User.isLogguedIn(QuizDetailScreen.this) && answerQueue != null && answerQueue.getCount() > 0){
		        	//no-op
		        }
		        else{
			        // Offline with both saved answers and quiz data, the resume screen opens. Any
			        // other case, including being online, starts a fresh quiz with IS_RETRY false.
			        if(!Helpers.isDeviceConnected(QuizDetailScreen.this) && (answers != null && answers.getCount() > 0) && (quizData != null && quizData.getCount() > 0)){
			        	intent = new Intent(QuizDetailScreen.this, QuizResumeScreen.class);
				        intent.putExtra("DECK_ID", selectedDeckId);
				        intent.putExtra("CHAPTER_ID", selectedChapterId);
				        intent.putExtra("HAS_IMPROVEMENT", false);
				        intent.putExtra("FROM_QUIZ", false);
				        startActivity(intent);
			        }
			        else{
					    OmnitureHelper.trackQuizStart(QuizDetailScreen.this, chapter.getName());
					    intent = new Intent(QuizDetailScreen.this, QuizScreen.class);
			            intent.putExtra("DECK_ID", selectedDeckId);
			            intent.putExtra("CHAPTER_ID", selectedChapterId);
			            intent.putExtra("IS_RETRY", false);
			            startActivity(intent);
			        }
		        }        
        	}
        }
    };
    
    OnClickListener searchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	// Empty search text is ignored.
        	if(searchField.getText().toString().length() > 0){
		        Intent intent = new Intent(QuizDetailScreen.this, SeachResultScreen.class);
		        intent.putExtra("DECK_ID", selectedDeckId);
		        intent.putExtra("CHAPTER_ID", selectedChapterId);
		        intent.putExtra("SEARCH_STRING", searchField.getText().toString());
		        startActivity(intent);
        	}
           
        }
    };

	@Override
	public void didReceiveResponse(FlashcardExchangeObject eo) {
		// Clears the busy state first so the favorite button responds again.
		setComm(false);
		if(!isSynchingAnswer){

	        // Records the favorite locally. setupFavoriteButton then hides the button, since the
	        // deck now counts as a favorite.
	        FavoriteDecks.saveFavoriteDeck(this, selectedDeckId.toString());
	        setupFavoriteButton();
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("This deck has been added to your favorites")
	               .setCancelable(false)
	               .setPositiveButton("OK", null);
	        AlertDialog alert = builder.create();	
	        Helpers.showAlert(alert);
		}
	}

	@Override
	public void didFailWithError(FlashcardExchangeObject eo) {
		// The favorite button answers taps again.
		setComm(false);
	}

	@Override
	public void didReceiveData() {
		// Replaces the questions cursor. setCardDetails closes and reopens it, and that reopened
		// cursor is the one closed at the end.
		questions = Questions.getQuestionsForChapterId(selectedDeckId, selectedChapterId, db);
		questions.moveToFirst();
		// reload the chapter so it reflects the synced data
		chapter = Chapters.getChapter(this, selectedChapterId, selectedDeckId);
		boolean bLoggedIn = User.isLogguedIn(this);
		// Unlike setupQuizButton, the update icon appears here only for a logged-in user.
		if( bLoggedIn && chapter != null && (chapter.hasUpdate() || questions.getCount() < 1)){
            hasUpdate = true;
            btn.setImageResource(R.drawable.update_blue);

        }
        else{
        	hasUpdate = false;
        	btn.setImageResource(R.drawable.take_quiz_button);
        }
		setCardDetails();
		questions.close();
	}
    
}
