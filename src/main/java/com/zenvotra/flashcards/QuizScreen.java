/*
 * Runs a timed flashcard quiz for one chapter of a deck. It reads the chapter's cards, or a retry
 * list of card ids, from the local database into a cursor and shows each card as HTML in two web
 * views, with the question on the front child of a flippable animator and the answer on the back.
 * The cursor position is the quiz position: answerCard records the answer and advances the cursor,
 * and once the cursor passes the last card it saves the results and opens the result screen.
 * Progress is saved on pause and on exit, so onResume can continue after the last answered card.
 * When the user is logged in, answers go to the server or an offline queue, and the server's
 * last-question data can turn the quiz into a retry or finish it.
 */
package com.zenvotra.flashcards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.db.AnswerObject;
import com.zenvotra.flashcards.db.AnswerQueue;
import com.zenvotra.flashcards.db.Answers;
import com.zenvotra.flashcards.db.Chapters;
import com.zenvotra.flashcards.db.ChaptersObject;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.Questions;
import com.zenvotra.flashcards.db.QuizData;
import com.zenvotra.flashcards.db.QuizDataObject;
import com.zenvotra.flashcards.db.QuizResultData;
import com.zenvotra.flashcards.db.QuizResultDataObject;
import com.zenvotra.flashcards.db.User;
import com.zenvotra.flashcards.sync.SaveSyncData;
import com.zenvotra.flashcards.utilities.AnimationFactory;
import com.zenvotra.flashcards.utilities.ApiActivity;
import com.zenvotra.flashcards.utilities.FlashcardApiCalls;
import com.zenvotra.flashcards.utilities.FlashcardExchangeObject;
import com.zenvotra.flashcards.utilities.Helpers;
import com.zenvotra.flashcards.utilities.OmnitureHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuizScreen extends ApiActivity {

	/**
	 * Fling rules, in pixels and pixels per second: a swipe must move more than 120 horizontally
	 * at over 200 horizontal speed, and drift no more than 250 vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private TextView clock = null;
	private TextView cardsPosition = null;
	/**
	 * Both ids become -1 when the intent lacks them, and onCreate then finishes the activity.
	 */
	private Integer selectedDeckId = null;
	private Integer selectedChapterId = null;
	private Integer flashcardId = null;
	private SQLiteDatabase db = null;
	/**
	 * Cursor over the cards in quiz order, whose current row is the shown card. onStop closes it,
	 * and loadCardContent reopens it when it finds it closed.
	 */
	private Cursor questions = null;
	/**
	 * Stored progress for this chapter. Its time, last question id, retries and previous average
	 * drive resuming and saveData.
	 */
	QuizDataObject data = null;
	private int correctAnswerCount = 0;
	private int wrongAnswerCount = 0;

	/**
	 * The clock is built from the next three fields: currentTime = now - startTime + sleepTime +
	 * previousTime.
	 */
	private long currentTime;
	private long startTime;
	private long previousTime = 0;
	private long sleepTime = 0;
	private Timer myTimer;
	/**
	 * Set only when the cursor passes the last card; saveData then stores the quiz as completed
	 * and not in progress.
	 */
	private boolean isCompleted = false;
	/**
	 * In retry mode the cards come from questionIdList, and resuming matches on sort order instead
	 * of question id.
	 */
	private boolean isRetry = false;
	private boolean bLoggedIn = false;
	/**
	 * True between onResume and onPause; didReceiveResponse ignores server data arriving outside
	 * that window.
	 */
	private boolean isInFront = false;

	/**
	 * Ids of cards answered right and wrong, kept as strings in answer order.
	 */
	private ArrayList<String> rightList = new ArrayList<String>();
	private ArrayList<String> wrongList = new ArrayList<String>();

	private String htmlBase = "<html><head> <script type=\"text/javascript\"> window.onload = function() {window.location.href = \"ready://\" + document.body.offsetHeight;} </script> </head> <body style=\"background-color:transparent;\"> %s </body> </html>";

	private WebView questionView = null;
	private WebView answerView = null;

	private GestureDetector gestureDetector = null;
	private static final String XOFX=" of ";
	/**
	 * Child 0 is the question side; any other displayed child means the answer side is showing.
	 */
	protected ViewAnimator viewAnimator = null;
	/**
	 * Id of the card on screen, used by the question and answer tracking calls.
	 */
	private Integer currentQuestionId;
	// The last card answered, which saveData stores: 0 until one is, unless the quiz resumed after one.
	private Integer answeredQuestionId = 0;
	TimerTask clockTask = null;
	ChaptersObject chapter = null;
	private ProgressDialog progressDialog;
	/**
	 * Retry card ids taken from the intent; syncUserQuiz replaces them when the server asks for a
	 * retry.
	 */
	ArrayList<Integer> questionIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts a crash-reporting session, which onStop closes.
		BugSenseHandler.initAndStartSession(QuizScreen.this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.quiz_screen);
		selectedDeckId = getIntent().getIntExtra("DECK_ID", -1);
		selectedChapterId = getIntent().getIntExtra("CHAPTER_ID", -1);
		isRetry = getIntent().getBooleanExtra("IS_RETRY", false);

		// The return keeps the view setup below from running for an activity that is already
		// finishing.
		if (selectedDeckId == -1 || selectedChapterId == -1) {
			this.finish();
			return;
		}

		db = DBHelper.getWritableDB(this);
		viewAnimator = (ViewAnimator) this.findViewById(R.id.viewFlipper);
		gestureDetector = new GestureDetector(QuizScreen.this,
				new MyGestureDetector());

		// The same listener is set on the animator and on both web views, so a fling over the card
		// content also flips the card.
		viewAnimator.setOnTouchListener(gestureListener);

		questionView = (WebView) findViewById(R.id.content);
		questionView.setOnTouchListener(gestureListener);

		answerView = (WebView) findViewById(R.id.contentAnswer);
		answerView.setOnTouchListener(gestureListener);

		ImageButton exitButton = (ImageButton) findViewById(R.id.exitButton);
		exitButton.setOnClickListener(exitListener);

		ImageButton wrongBtn = (ImageButton) findViewById(R.id.wrongBtn);
		wrongBtn.setOnClickListener(wrongListener);

		ImageButton okBtn = (ImageButton) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(okListener);

		// Restores the clock value that onSaveInstanceState wrote.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("time")) {
			sleepTime = savedInstanceState.getLong("time");
		}
		progressDialog = new ProgressDialog(QuizScreen.this);
		
		// May be null. In retry mode loadCursors then keeps its previous cursor.
		questionIdList =  this.getIntent().getIntegerArrayListExtra("QUESTION_ID_LIST");
	}

	@Override
	protected void onResume() {
		isInFront = true;

		OmnitureHelper.startActivity(this);
		// Must run first, because every step below reads the cursor.
		loadCursors();
		if (questions == null) {
			this.finish();
			// There is no card to show.
			super.onResume();
			return;
		}
		// The clock counts from this moment; earlier quiz time comes from previousTime or
		// sleepTime.
		startTime = Calendar.getInstance().getTimeInMillis();
		data = QuizData.getQuizDataForChapterId(this, selectedDeckId,
				selectedChapterId, db);
		// Places the cursor and sets currentQuestionId before loadCard reads them.
		updateCursorPositions();
		chapter = Chapters.getChapter(this, selectedChapterId, selectedDeckId);
		if (chapter != null && chapter.getFlashcardID() != null) {
			flashcardId = chapter.getFlashcardID();
		}

		TextView chapterTitle = (TextView) this.findViewById(R.id.chapterTitle);
		chapterTitle.setText(chapter != null ? chapter.getName() : null);
		clock = (TextView) this.findViewById(R.id.clock);

		cardsPosition = (TextView) this.findViewById(R.id.cardPosition);

		loadCard();

		// Drops any earlier timer and task so only one clock ticks.
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
		myTimer = new Timer();
		
		if(clockTask != null)
		{
			clockTask.cancel();
			clockTask = null;
		}
		
		clockTask = new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}

		};
		// Ticks right away and then every 1000 ms.
		myTimer.schedule(clockTask, 0, 1000);

		bLoggedIn = User.isLogguedIn(this);
		
		// The server check runs only when the device is online and the user is logged in; its
		// reply comes to didReceiveResponse.
		if (Helpers.isDeviceConnected(this) && bLoggedIn)
		{
			loadLastQuestionData();
		}
		
		super.onResume();
	}

	/**
	 * Shows the progress dialog, which didReceiveResponse dismisses when the reply arrives.
	 */
	private void loadLastQuestionData() {
		Helpers.showProgressDialog(QuizScreen.this, progressDialog,
				null, null);
		FlashcardApiCalls call = new FlashcardApiCalls(this, this);
		call.getLastQuestionData(String.valueOf(flashcardId));	
	}
	/**
	 * Outside retry mode this loads the whole chapter. In retry mode, a null or empty id list
	 * leaves the old cursor in place, which is null on the first load.
	 */
	private void loadCursors() {
		if (!isRetry)
			questions = Questions.getQuestionsForChapterId(selectedDeckId,
					selectedChapterId, db);
		else {
			if (questionIdList != null && questionIdList.size() > 0)
				questions = Questions.getQuestionsForQuestionIdList(
						questionIdList, db);
		}

		data = QuizData.getQuizDataForChapterId(this, selectedDeckId,
				selectedChapterId, db);
	}

	/**
	 * Picks the starting card. An in-progress normal quiz scans for the saved id and starts one
	 * card after it, or stays on that card if it is the last one. For example, a saved id on card
	 * 3 of 5 starts the quiz at card 4. A retry starts at the first card whose sort_order is
	 * greater than the saved card's. For example, saved order 4 with retry orders 2, 5, 7 starts
	 * at 5. In every other case, or when no card matches, it starts at the first card.
	 */
	private void updateCursorPositions() {

		// Reset so a quiz that starts fresh saves 0 until a card is answered.
		answeredQuestionId = 0;
		if (!isRetry && data != null && data.isInprogress()) {
			previousTime = data.getTime();
			// The stored time already holds the time before a pause, which sleepTime holds too.
			sleepTime = 0;
			boolean bFound = false;
			questions.moveToFirst();
			while (!questions.isAfterLast()) {
				if (questions.getInt(questions.getColumnIndex("question_id")) == data
						.getQuestionId()) {
					if (!questions.isLast())
						questions.moveToNext();

					answeredQuestionId = data.getQuestionId();
					bFound = true;
					break;
				} else
					questions.moveToNext();
			}

			if (!bFound) {
				questions.moveToFirst();
			}
		} else if (isRetry && data != null) {
			Integer sortOrder = Questions.getQuestionSortOrder(selectedDeckId,
					selectedChapterId, String.valueOf(data.getQuestionId()), db);

			boolean bFound = false;
			questions.moveToFirst();
			while (!questions.isAfterLast()) {
				if (questions.getInt(questions.getColumnIndex("sort_order")) > sortOrder) {

					answeredQuestionId = data.getQuestionId();
					bFound = true;
					break;
				} else
					questions.moveToNext();
			}

			if (!bFound) {
				questions.moveToFirst();
			}

		} else {
			questions.moveToFirst();
		}

		// Reads the id at the chosen row, which assumes the cursor has at least one row.
		currentQuestionId = questions.getInt(questions
				.getColumnIndex("question_id"));

	}

	private void loadCardContent() {

		// Each new card opens on its question side.
		if (viewAnimator.getDisplayedChild() != 0) {
			viewAnimator.setDisplayedChild(0);
		}

		// The content loads 1000 ms later, on the thread that created the Handler.
		Handler myHandler = new Handler();
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// onStop may close the cursor during the delay. In that case it is rebuilt and
				// repositioned, and loadCard schedules a fresh load.
				if (questions.isClosed()) {
					loadCursors();
					updateCursorPositions();
					loadCard();
				}
				if (!questions.isClosed() && !questions.isAfterLast()) {
					String aContent = questions.getString(questions
							.getColumnIndex("ans_text"));

					String qContent = questions.getString(questions
							.getColumnIndex("text_field"));

					// Only the answer text has &#34; turned into a literal quote.
					aContent = aContent.replaceAll("&#34;", "\"");

					String qData = String.format(htmlBase, qContent);
					String aData = String.format(htmlBase, aContent);

					// The HTML is Base64-encoded from its UTF-8 bytes to match the base64 encoding
					// passed to loadData.
					try {
						aData = Base64.encodeToString(aData.getBytes("UTF-8"),
								Base64.DEFAULT);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					try {
						qData = Base64.encodeToString(qData.getBytes("UTF-8"),
								Base64.DEFAULT);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					// Transparent views let the template's transparent body show the layout behind
					// the card.
					questionView.setBackgroundColor(Color.TRANSPARENT);
					answerView.setBackgroundColor(Color.TRANSPARENT);

					questionView.loadData(qData, "text/html; charset=utf-8",
							"base64");
					answerView.loadData(aData, "text/html; charset=utf-8",
							"base64");

					questionView.startAnimation(AnimationUtils.loadAnimation(
							QuizScreen.this, android.R.anim.fade_in));
				}
			}
		}, 1000);

	}

	private void TimerMethod() {
		// This method is called directly by the timer
		// and runs in the same thread as the timer.

		// We call the method that will work with the UI
		// through the runOnUiThread method.
		this.runOnUiThread(Timer_Tick);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {

				// A fling that drifts too far vertically counts as a scroll, not a flip.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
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
				BugSenseHandler.sendException(e);
			}
			// A child other than 0 after the flip means the answer is showing, so an answer view
			// is tracked. Returning false leaves the event unconsumed.
			if (viewAnimator.getDisplayedChild() != 0) {
				OmnitureHelper.trackAnswer(QuizScreen.this, chapter != null ? chapter.getName() : null,
						currentQuestionId.toString());
			}
			return false;
		}

	}

	private View.OnTouchListener gestureListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};

	// Updates the clock with the elapsed quiz time
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			// Example: resuming with 60000 ms stored, 5000 ms after startTime, with sleepTime 0,
			// shows 65000 ms.
			currentTime = Calendar.getInstance().getTimeInMillis() - startTime
					+ sleepTime + previousTime;
			String clockTime = Helpers.getTimeAsString(currentTime);

			clock.setText(clockTime);
		}
	};

	View.OnClickListener exitListener = new View.OnClickListener() {
		public void onClick(View v) {
			saveDataAndFinishQuiz(false);
		}
	};

	View.OnClickListener wrongListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Once the cursor is past the last card, taps no longer answer anything.
			if (!questions.isAfterLast())
				answerCard(false);
		}
	};

	View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!questions.isAfterLast())
				answerCard(true);
		}
	};

	/**
	 * Records the answer for the card under the cursor and then advances the cursor. The order
	 * matters because isLastQuestion is read before the move, so the final card reports "1".
	 */
	private void answerCard(boolean isOk) {

		if (isOk) {
			correctAnswerCount++;
			rightList.add(String.valueOf(questions.getInt(questions
					.getColumnIndex("question_id"))));
		} else {
			wrongAnswerCount++;
			wrongList.add(String.valueOf(questions.getInt(questions
					.getColumnIndex("question_id"))));
		}

		Integer questionId = questions.getInt(questions
				.getColumnIndex("question_id"));
		answeredQuestionId = questionId;
		AnswerObject answer = new AnswerObject();
		answer.setAnswer(isOk);
		answer.setChapterId(selectedChapterId);
		answer.setDeckId(selectedDeckId);
		answer.setQuestionId(questionId);

		// Save answer
		Answers.saveAnswer(this, db, answer);

		// Only an existing progress row is updated here; it is flagged in progress so a later
		// resume continues this quiz.
		QuizDataObject quizData = QuizData.getQuizDataForChapterId(this,
				selectedDeckId, selectedChapterId, db);
		if (quizData != null) {
			quizData.setInprogress(true);
			QuizData.updateQuizProgress(this, quizData, db);
		}

		// Online and logged in, the answer goes straight to the server. Logged in but offline, it
		// is queued as not synced. Without a login it is saved only locally.
		if (bLoggedIn && Helpers.isDeviceConnected(this) && flashcardId != null) {
			FlashcardApiCalls call = new FlashcardApiCalls(this, this);
			call.saveQuiz(String.valueOf(flashcardId), isOk ? "1" : "0",
					String.valueOf(questionId), isLastQuestion(),
					Helpers.getTimeAsString(currentTime));

		} else if (bLoggedIn && flashcardId != null) {
			// Save answer to the queue
			answer.setHasSynched(false);
			answer.setAnswer(isOk);
			answer.setLastQuestion(isLastQuestion());
			answer.setTime(Helpers.getTimeAsString(currentTime));
			answer.setChapterId(selectedChapterId);
			AnswerQueue.saveAnswer(this, answer);

		}

		// Passing the last card ends the quiz and opens the results; otherwise the next card
		// loads.
		questions.moveToNext();

		if (questions.isAfterLast()) {
			isCompleted = true;
			saveDataAndFinishQuiz(true);
		} else {
			currentQuestionId = questions.getInt(questions
					.getColumnIndex("question_id"));
			loadCard();
		}
	}

	private void loadCard() {

		loadCardContent();
		setCardsPosition();

		OmnitureHelper.trackQuestion(QuizScreen.this, chapter != null ? chapter.getName() : null,
				currentQuestionId.toString());

	}

	private void setCardsPosition() {
		// The cursor position is zero-based, so position 2 of 10 cards reads "3 of 10".
		String position = Integer.toString(questions.getPosition() + 1)
				+ QuizScreen.XOFX + Integer.toString(questions.getCount());
		cardsPosition.setText(position);
	}

	/**
	 * Progress is saved before leaving, either to the result screen or straight back.
	 */
	private void saveDataAndFinishQuiz(boolean loadResults) {

		saveData();
		OmnitureHelper.trackQuizExit(this, chapter != null ? chapter.getName() : null);

		if (loadResults)
			loadResultScreen();
		else
			this.finish();
	}

	/**
	 * Returns "1" only when the cursor is on the final row, for example position 4 of 5 rows. A
	 * null or empty cursor returns "0".
	 */
	private String isLastQuestion() {

		String lastQuestion = "0";
		int total, position;

		total = questions != null ? questions.getCount() : 0;
		position = (questions != null ? questions.getPosition() : 0);

		if (total > 0 && total == position + 1)
			lastQuestion = "1";

		return lastQuestion;
	}

	private void loadResultScreen() {
		// FROM_QUIZ tells the result screen it was opened from a quiz run.
		Intent intent = new Intent(QuizScreen.this, QuizResumeScreen.class);
		intent.putExtra("DECK_ID", selectedDeckId);
		intent.putExtra("CHAPTER_ID", selectedChapterId);
		intent.putExtra("FROM_QUIZ", true);

		QuizScreen.this.startActivity(intent);
		QuizScreen.this.finish();
	}

	/**
	 * Writes a new progress row built from the current fields. Retries is the stored count plus
	 * one, or 1 when none is stored, and previous average is -1 when unknown. The result counts
	 * cover only this session's answers.
	 */
	private void saveData() {
		QuizDataObject quizData = new QuizDataObject();
		quizData.setChapterId(selectedChapterId);
		quizData.setDeckId(selectedDeckId);
		quizData.setTime(currentTime);
		quizData.setQuestionId(answeredQuestionId);
		quizData.setCompleted(isCompleted);
		quizData.setPreviousAverage(data != null && data.getPreviousAverage() != null ? data
				.getPreviousAverage().floatValue() : -1.0F);

		quizData.setRetries(data != null && data.getRetries() != null ? (data
				.getRetries() + 1) : 1);

		quizData.setInprogress(!isCompleted);

		QuizData.saveQuizData(this, db, quizData);

		QuizResultDataObject quizResultDataObject = new QuizResultDataObject();

		quizResultDataObject.setChapterId(selectedChapterId);
		quizResultDataObject.setCorrectAnswerCount(correctAnswerCount);
		quizResultDataObject.setDeckId(selectedDeckId);
		quizResultDataObject.setWrongAnswerCount(wrongAnswerCount);

		QuizResultData.saveQuizResultData(this, db, quizResultDataObject);
	}

	@Override
	protected void onPause() {
		isInFront = false;
		OmnitureHelper.stopActivity(this);
		// This stops ticks into a paused screen, and onResume creates a new timer. There is none
		// when onResume found no questions.
		if (myTimer != null)
			myTimer.cancel();
		// Saving on every pause is what lets onResume continue from the last answered card.
		saveData();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("time", currentTime);
		// Carries the clock into sleepTime; updateCursorPositions zeroes it again when stored
		// progress supplies previousTime.
		sleepTime = currentTime;

	}

	@Override
	public void onBackPressed() {
		// Saves and finishes the activity before the default back handling runs.
		saveDataAndFinishQuiz(false);
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		BugSenseHandler.closeSession(QuizScreen.this);
		// Closing the cursor here is why loadCardContent checks isClosed.
		if (questions != null)
			questions.close();
		super.onStop();
	}

	@Override
	public void didReceiveResponse(FlashcardExchangeObject object) {
		// The dialog is dismissed for every reply, but only the last-question reply is handled,
		// and only while the screen is in front.
		Helpers.dismissProgressDialog(progressDialog);
		
		if(isInFront && object.getUrl().equals("HTTP://lms.example/flashcard/get-last-question-data/"))
		{
			syncUserQuiz(object);
		}
		
		
	}
	
	/**
	 * Reads the "_flashcard" map, whose flags arrive as "1" or "0" strings. A retry of correct
	 * cards wins over a retry of wrong cards, which wins over finishing.
	 */
	private void syncUserQuiz(FlashcardExchangeObject object) {

		Map<String, Object> response = (Map<String, Object>) (object
				.getResponseObject());
		String correct_questions;
		String wrong_questions;
		String is_complete;
		String is_quiz_complete;
		String is_correct_question_retry;
		String is_wrong_questions_retry;
		boolean hasFinishedQuiz = false;

		if (response.containsKey("_flashcard")) {

			Map<String, Object> flashcard = (Map<String, Object>) response
					.get("_flashcard");

			is_wrong_questions_retry = (String) flashcard
					.get("is_wrong_questions_retry");
			is_correct_question_retry = (String) flashcard
					.get("is_correct_question_retry");

			wrong_questions = (String) flashcard.get("wrong_questions");
			correct_questions = (String) flashcard.get("correct_questions");
			is_complete = (String) flashcard.get("is_complete");
			is_quiz_complete = (String) flashcard.get("is_quiz_complete");
			// A missing or empty quiz-complete flag counts as "0".
			if (is_quiz_complete == null || is_quiz_complete.isEmpty())
				is_quiz_complete = "0";

			if (is_correct_question_retry.equals("1")) {
				// Send User to question retry with correct questions
				isRetry = true;
				// For example, "12, 15" becomes [12, 15].
				String[] questionArray = correct_questions.split(",");
				if(questionArray!= null && questionArray.length > 0)
				{
					questionIdList = new ArrayList<Integer>();
					for(String qid : questionArray)
					{
						// An empty list arrives as "", which holds no id.
						if (qid.trim().length() > 0)
							questionIdList.add(Integer.parseInt(qid.trim()));
					}
				}
				
			} else if (is_wrong_questions_retry.equals("1")) {
				// Send User to question retry with wrong questions
				isRetry = true;
				String[] questionArray = wrong_questions.split(",");
				if(questionArray!= null && questionArray.length > 0)
				{
					questionIdList = new ArrayList<Integer>();
					for(String qid : questionArray)
					{
						// An empty list arrives as "", which holds no id.
						if (qid.trim().length() > 0)
							questionIdList.add(Integer.parseInt(qid.trim()));
					}
				}
				
			} else if (is_complete.equals("1") && is_quiz_complete.equals("0")) {
				// Finish the quiz
				hasFinishedQuiz = true;
				QuizDataObject obj = QuizData.getQuizDataForChapterId(this,
						selectedDeckId, selectedChapterId, db);
				if (obj != null) {
					obj.setInprogress(false);
					QuizData.updateQuizProgress(this,
							obj, db);
				}
			}

			// save quiz data...
			SaveSyncData.saveResults(flashcard, QuizScreen.this);

			if (hasFinishedQuiz) {
				saveDataAndFinishQuiz(hasFinishedQuiz);
			}

			else {
				if (is_quiz_complete.equals("1")) {

					QuizDataObject obj = QuizData.getQuizDataForChapterId(this,
							selectedDeckId, selectedChapterId, db);
					if (obj != null) {

						// A completed quiz clears its stored last question, so the next
						// positioning no longer matches the old card.
						obj.setQuestionId(0);
						QuizData.updateQuizLastQuestionId(this, obj, db);
					}
				
				}

				// Rebuilds the cursor, which may now be a retry list, then repositions it and
				// shows the card.
				loadCursors();
				updateCursorPositions();
				loadCard();
			}

		}

	}
}
