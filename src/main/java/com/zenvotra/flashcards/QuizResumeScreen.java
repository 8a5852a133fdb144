/*
 * Shows the results of a chapter quiz: on each resume it reads the stored answers and quiz data,
 * then fills in the score percentage, right and wrong counts, time, charts and an improvement
 * verdict. The QuizScreen intent built in onCreate is what every retry button starts; the two
 * partial retries first narrow it to the question ids of correct or wrong answers. When online
 * with a known flashcard id, a retry is first reported through apiCall and the quiz opens in
 * didReceiveResponse; otherwise it opens at once. Arriving from a quiz folds the new score into
 * the stored running average exactly once.
 */
package com.zenvotra.flashcards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.db.Answers;
import com.zenvotra.flashcards.db.Chapters;
import com.zenvotra.flashcards.db.ChaptersObject;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.Questions;
import com.zenvotra.flashcards.db.QuizData;
import com.zenvotra.flashcards.db.QuizDataObject;
import com.zenvotra.flashcards.db.QuizResultData;
import com.zenvotra.flashcards.db.QuizResultDataObject;
import com.zenvotra.flashcards.utilities.ApiActivity;
import com.zenvotra.flashcards.utilities.BarGraph;
import com.zenvotra.flashcards.utilities.ChartRenderer;
import com.zenvotra.flashcards.utilities.FlashcardExchangeObject;
import com.zenvotra.flashcards.utilities.Helpers;
import com.zenvotra.flashcards.utilities.OmnitureHelper;

import java.util.ArrayList;

public class QuizResumeScreen extends ApiActivity {

	ChaptersObject chapter;
	Intent intent;
	private ProgressDialog progressDialog;
	private Integer selectedDeckId = null;
	private Integer selectedChapterId = null;
	private Integer flashcardId = null;
	private boolean fromQuiz = false;
	private SQLiteDatabase db = null;
	private TextView percentText = null;
	private TextView improveText = null;
	private TextView clockText = null;
	LinearLayout scorePieChart = null;
	LinearLayout correctAnswerChart = null;
	LinearLayout wrongAnswerChart = null;
	private Cursor answers = null;
	private QuizDataObject quizData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		setContentView(R.layout.quiz_resume_screen);
		selectedDeckId = getIntent().getIntExtra("DECK_ID", -1);
		selectedChapterId = getIntent().getIntExtra("CHAPTER_ID", -1);

		// Both ids are needed to look up results; without them the screen closes, and intent and
		// progressDialog stay null.
		if (selectedDeckId != -1 && selectedChapterId != -1) {
			fromQuiz = getIntent().getBooleanExtra("FROM_QUIZ", false);
			intent = new Intent(this, QuizScreen.class);
			intent.putExtra("DECK_ID", selectedDeckId);
			intent.putExtra("CHAPTER_ID", selectedChapterId);
			progressDialog = new ProgressDialog(this);
		} else {
			finish();
		}

	}

	@Override
	protected void onResume() {
		OmnitureHelper.startActivity(this);
		db = DBHelper.getReadableDB(this);
		// This cursor belongs to the screen: it is closed in onStop or replaced in loadQuestions.
		answers = Answers.getAnswersForChapterId(this, selectedDeckId, selectedChapterId, db);
		quizData = QuizData.getQuizDataForChapterId(this, selectedDeckId, selectedChapterId, db);
		// setControls runs before updatePreviousAverage, so the improvement verdict compares
		// against the previous average before it is overwritten.
		setControls();
		if (quizData != null && fromQuiz)
			updatePreviousAverage();
		chapter = Chapters.getChapter(this, selectedChapterId, selectedDeckId);
		if (chapter != null)
			flashcardId = chapter.getFlashcardID();
		OmnitureHelper.trackResults(this, chapter != null ? chapter.getName() : null, getAverage().toString());
		super.onResume();
	}

	/**
	 * Stores the running mean from getTotalAverage as the new previous average.
	 */
	private void updatePreviousAverage() {
		QuizDataObject quizDataObject = quizData;
		quizDataObject.setPreviousAverage(getTotalAverage());
		QuizData.saveQuizData(this, db, quizDataObject);
		// Once only: a later resume of this screen does not fold the same score in again.
		fromQuiz = false;
	}

	private void setControls() {

		findViewById(R.id.exitBtn).setOnClickListener(exitListener);
		findViewById(R.id.retryOkBtn).setOnClickListener(retryOkAnswers);
		findViewById(R.id.tryAgainBtn).setOnClickListener(retryListener);
		findViewById(R.id.retryWrongBtn).setOnClickListener(retryWrongAnswers);
		clockText = (TextView) findViewById(R.id.clockText);
		improveText = (TextView) findViewById(R.id.improveText);
		percentText = (TextView) findViewById(R.id.percentText);
		scorePieChart = (LinearLayout) findViewById(R.id.pieImageView);
		correctAnswerChart = (LinearLayout) findViewById(R.id.imageView7);
		wrongAnswerChart = (LinearLayout) findViewById(R.id.ImageView01);
		improveText.setText(getImprovementResult());
		// The score is rounded for display and for the bars, so 66.67 shows as 67 and the
		// wrong-answer bar gets 33.
		int average = Math.round(getAverage());
		percentText.setText(Integer.toString(average));
		// Without stored quiz data the clock shows a time of 0.
		clockText.setText(Helpers.getTimeAsString(quizData != null ? quizData.getTime() : 0L));
		new ChartRenderer().execute(this, scorePieChart, getCorrectAnswersCount(), getWrongAnswerCount());
		new BarGraph().execute(this, correctAnswerChart, average, getResources().getColor(R.color.pie_chart_green));
		new BarGraph().execute(this, wrongAnswerChart, 100 - average, getResources().getColor(R.color.orange));

		TextView rightNum = (TextView) findViewById(R.id.rightNum);
		rightNum.setText(Integer.toString(getCorrectAnswersCount()));

		TextView wrongNum = (TextView) findViewById(R.id.wrongNum);
		wrongNum.setText(Integer.toString(getWrongAnswerCount()));

	}

	View.OnClickListener exitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			OmnitureHelper.trackRetryQuiz(QuizResumeScreen.this, chapter != null ? chapter.getName() : null);
			saveRetryQuizData("is_quiz_retry");
		}
	};

	View.OnClickListener retryOkAnswers = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadQuestions(1);
			saveRetryQuizData("is_correct_question_retry");
		}
	};

	View.OnClickListener retryWrongAnswers = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadQuestions(0);
			saveRetryQuizData("is_wrong_question_retry");
		}
	};

	@Override
	protected void onStop() {
		BugSenseHandler.closeSession(this);
		if (answers != null)
			answers.close();
		super.onStop();
	}

	@Override
	protected void onPause() {
		OmnitureHelper.stopActivity(this);
		super.onPause();
	}

	/**
	 * Swaps the answer cursor for one holding only answers with the given value, 1 for correct and
	 * 0 for wrong. The question ids are collected and attached to the intent as a retry list only
	 * when the list is non-empty and at least one matching question exists; otherwise the intent
	 * still starts the full chapter quiz.
	 */
	private void loadQuestions(final int inputMode) {
		if (answers != null)
			answers.close();
		answers = Answers.getAnswersForUserInput(this, selectedDeckId, selectedChapterId, inputMode, db);
		if (answers != null) {
			ArrayList<Integer> questionIdList = new ArrayList<Integer>();
			answers.moveToFirst();
			while (!answers.isAfterLast()) {
				questionIdList.add(answers.getInt(answers.getColumnIndex("question_id")));
				answers.moveToNext();
			}
			if (questionIdList.size() > 0) {
				if (Questions.getQuestionsForQuestionIdList(questionIdList, db) != null) {
					if (Questions.getQuestionsForQuestionIdList(questionIdList, db).moveToFirst()) {
						OmnitureHelper.trackRetryQuiz(this, chapter != null ? chapter.getName() : null);
						intent.putExtra("IS_RETRY", true);
						intent.putIntegerArrayListExtra("QUESTION_ID_LIST", questionIdList);
					}
				}
			}
		}
	}

	/**
	 * Online with a known flashcard id, the progress dialog stays up until the server answers and
	 * didReceiveResponse starts the quiz; otherwise the quiz starts immediately.
	 */
	private void saveRetryQuizData(String retryMode) {
		if (Helpers.isDeviceConnected(this) && flashcardId != null) {
			Helpers.showProgressDialog(this, progressDialog, null, null);
			apiCall.retryQuiz(String.valueOf(flashcardId), retryMode);
		} else {
			loadQuiz();
		}
	}

	/**
	 * Percentage of correct answers among all rows in the answer cursor, for example 7 correct out
	 * of 10 rows gives 70.0.
	 */
	private Float getAverage() {
		// current score
		Float currScore;
		int numOfQuestions = 0;
		if (answers != null) {
			numOfQuestions = answers.getCount();
		}
		int retries = 0;
		if (quizData != null && quizData.getRetries() != null) {
			retries = quizData.getRetries();
		}
		currScore = Float.valueOf(getCorrectAnswersCount()) / numOfQuestions;
		return currScore * 100;
	}

	/**
	 * Rewinds the shared answer cursor each time, so it can be called repeatedly; it counts rows
	 * with answer 1 whose question still exists in the question table.
	 */
	private int getCorrectAnswersCount() {
		int res = 0;
		if (answers != null) {
			answers.moveToFirst();
			while (!answers.isAfterLast()) {
				Cursor q = Questions.getQuestionsForQuestionId(answers.getInt(answers.getColumnIndex("question_id")), db);
				if (answers.getInt(answers.getColumnIndex("answer")) == 1) {
					if (q.moveToFirst())
						res++;
				}
				q.close();
				answers.moveToNext();
			}
		}
		return res;
	}

	/**
	 * Same walk as getCorrectAnswersCount but counts answer 0, so rows with any other value count
	 * as neither.
	 */
	private int getWrongAnswerCount() {
		int res = 0;
		if (answers != null) {
			answers.moveToFirst();
			while (!answers.isAfterLast()) {
				Cursor q = Questions.getQuestionsForQuestionId(answers.getInt(answers.getColumnIndex("question_id")), db);
				if (answers.getInt(answers.getColumnIndex("answer")) == 0) {
					if (q.moveToFirst())
						res++;
				}
				q.close();
				answers.moveToNext();
			}
		}
		return res;
	}

	/**
	 * Running mean over retries: with a previous average of 60, 3 retries and a current score of
	 * 90, it gives (60*2+90)/3 = 70. When no retry count is stored it returns the current score.
	 */
	private Float getTotalAverage() {
		Float prevAvrg = 0.0f;
		if (quizData != null && quizData.getPreviousAverage() != null) {
			prevAvrg = quizData.getPreviousAverage();
		}
		int retries = 1;
		if (quizData != null && quizData.getRetries() != null) {
			retries = quizData.getRetries();
		}
		Float currScore = getAverage();
		return (prevAvrg * (retries - 1) + currScore) / retries;
	}

	/**
	 * Gives "N/A" when there is no previous average, it is negative, or fewer than 2 total tries
	 * are recorded; otherwise yes if the current score is at least the previous average, and no if
	 * it is lower.
	 */
	private String getImprovementResult() {
		QuizResultDataObject quizResultData = QuizResultData.getQuizResultDataForChapterId(this, selectedDeckId, selectedChapterId, db);
		String result = null;
		float prevAvg;
		float currentAverage;
		if (quizData != null && quizData.getPreviousAverage() != null) {
			prevAvg = quizData.getPreviousAverage();
			currentAverage = getAverage();
			if (prevAvg < 0 || (quizResultData != null && quizResultData.getTotalTries() != null && quizResultData.getTotalTries() < 2)) {
				result = "N/A";
			} else {
				if (currentAverage >= prevAvg) {
					result = getResources().getString(R.string.yes);
				} else {
					result = getResources().getString(R.string.no);
				}
			}
		} else {
			result = "N/A";
		}

		return result;
	}

	/**
	 * Finishing here keeps this results screen from staying beneath the new quiz.
	 */
	private void loadQuiz() {
		startActivity(intent);
		finish();
	}

	@Override
	public void didReceiveResponse(FlashcardExchangeObject object) {
		Helpers.dismissProgressDialog(progressDialog);
		loadQuiz();
	}
}
