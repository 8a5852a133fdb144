/*
 * Shows one question and its answer in two WebViews inside a ViewAnimator, flipped by horizontal
 * swipes, with a button that starts a quiz on the question's chapter. onCreate reads the deck,
 * chapter and question ids from the Intent and finishes when any is missing; otherwise it queries
 * the question and routes touches on the animator and both WebViews through one GestureDetector.
 * onResume reopens the cursor if onStop closed it, moves to the first row and loads the HTML into
 * both views. The quiz button launches QuizScreen for the same deck and chapter and finishes this
 * screen.
 */
package com.zenvotra.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ViewAnimator;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.db.Chapters;
import com.zenvotra.flashcards.db.ChaptersObject;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.Questions;
import com.zenvotra.flashcards.utilities.AnimationFactory;
import com.zenvotra.flashcards.utilities.OmnitureHelper;

import java.net.URLEncoder;

public class SearchResultQuestionScreen extends Activity {

	/**
	 * Fling thresholds: more than 120 px horizontally, no more than 250 px vertically, and a
	 * horizontal speed above 200 px per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private Integer questionId = null;
	private Integer selectedDeckId = null;
	private Integer selectedChapterId = null;
	private SQLiteDatabase db = null;
	private Cursor questions = null;
	private String htmlBase = "<html><head> <script type=\"text/javascript\"> window.onload = function() {window.location.href = \"ready://\" + document.body.offsetHeight;} </script> </head> <body style=\"background-color:transparent;\"> %s </body> </html>";
	private WebView questionView = null;
	private WebView answerView = null;
	private GestureDetector gestureDetector = null;
	protected ViewAnimator viewAnimator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.search_question_screen);

		this.selectedDeckId = getIntent().getIntExtra("DECK_ID", -1);
		this.selectedChapterId = getIntent().getIntExtra("CHAPTER_ID", -1);
		this.questionId = getIntent().getIntExtra("QUESTION_ID", -1);

		// The non-short-circuit | still tests all three; since each id defaults to -1 when its
		// extra is absent, any missing id closes the screen.
		if (this.selectedDeckId == -1 | this.selectedChapterId == -1
				| this.questionId == -1) {
			finish();
		} else {
			db = DBHelper.getWritableDB(SearchResultQuestionScreen.this);
			viewAnimator = (ViewAnimator) this.findViewById(R.id.viewFlipper);
			questions = Questions.getQuestionsForQuestionId(this.questionId, db);
			
			if (questions == null) {
				finish();
			}

			
			gestureDetector = new GestureDetector(this, new MyGestureDetector());
			// The same listener is set on the animator and on both WebViews, so a swipe is caught
			// wherever it starts on the card.
			viewAnimator.setOnTouchListener(gestureListener);
			
			questionView = (WebView) this.findViewById(R.id.content);
			questionView.setOnTouchListener(gestureListener);
			answerView = (WebView) this.findViewById(R.id.contentAnswer);
			answerView.setOnTouchListener(gestureListener);
			
			
			Button quizButton = (Button) findViewById(R.id.quizButton);
			
			quizButton.setOnClickListener(buttonListener);
		}
	}

	private View.OnTouchListener gestureListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {				
			return gestureDetector.onTouchEvent(event);
		}
	};	

	View.OnClickListener buttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The chapter is looked up by both ids so its name can be tracked as the quiz start.
			ChaptersObject chapter = Chapters.getChapter(SearchResultQuestionScreen.this, selectedChapterId, selectedDeckId);
			OmnitureHelper.trackQuizStart(SearchResultQuestionScreen.this, chapter.getName());
			Intent intent = new Intent(SearchResultQuestionScreen.this, QuizScreen.class);
			intent.putExtra("DECK_ID", selectedDeckId);
			intent.putExtra("CHAPTER_ID", selectedChapterId);
			intent.putExtra("IS_RETRY", false);
			startActivity(intent);
			// Finishing removes this screen, so going back from the quiz does not return here.
			finish();
		}
	};

	@Override
	protected void onResume() {
		OmnitureHelper.startActivity(this);
		// The query is by question id. The first row is always the one shown. onStop closed the
		// cursor when the screen comes back.
		if (questions.isClosed())
			questions = Questions.getQuestionsForQuestionId(this.questionId, db);
		questions.moveToFirst();
		loadCard();
		super.onResume();
	}

	private void loadCardContent() {
		// Reads the row onResume moved to; the question goes into the content view and the answer
		// into contentAnswer.
		String aContent = questions.getString(questions.getColumnIndex("ans_text"));
		String qContent = questions.getString(questions.getColumnIndex("text_field"));

		String qData = String.format(htmlBase, qContent);
		String aData = String.format(htmlBase, aContent);

		questionView.setBackgroundColor(Color.TRANSPARENT);
		// URLEncoder turns spaces into +, so each + is put back as a space; a literal + in the
		// content was encoded as %2B and survives. For example, "a b" encodes to "a+b" and is sent
		// as "a b".
		questionView.loadData(URLEncoder.encode(qData).replaceAll("\\+", " "),"text/html", "UTF-8");

		answerView.setBackgroundColor(Color.TRANSPARENT);
		answerView.loadData(URLEncoder.encode(aData).replaceAll("\\+", " "),"text/html", "UTF-8");
	}

	private void loadCard() {
		loadCardContent();
		
	}

	/**
	 * A leftward swipe flips RIGHT_LEFT and a rightward swipe flips LEFT_RIGHT.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling that drifts more than 250 px vertically is not treated as horizontal.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// Example: moving from x 400 to x 200 is 200 px leftward, above 120, so with a
				// horizontal speed over 200 the card flips right to left.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					AnimationFactory.flipTransition(viewAnimator,
							AnimationFactory.FlipDirection.RIGHT_LEFT);

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					AnimationFactory.flipTransition(viewAnimator,
							AnimationFactory.FlipDirection.LEFT_RIGHT);
				}
			} catch (Exception e) {
				// Exceptions from the checks or the flip are reported to BugSense, and the fling
				// still counts as unhandled.
				BugSenseHandler.sendException(e);
			}

			return false;
		}
	}

	@Override
	protected void onPause() {
		OmnitureHelper.stopActivity(this);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		// Ends the BugSense session that onCreate started.
		BugSenseHandler.closeSession(this);
		questions.close();
		super.onStop();
	}

}
