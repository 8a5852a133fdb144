/*
 * Writes sync responses, already parsed into nested maps whose fields are mostly strings, into the
 * local SQLite database through the db helper classes. Each save method walks the values of its
 * map, converts string fields to numbers, and writes rows, and most of them do it inside one
 * transaction on the writable database. saveDecks rebuilds decks and new or renamed chapters and
 * prunes stale chapters, questions and answers. saveQuestions replaces a chapter's questions.
 * saveUpdateData sets the chapter update flag by comparing timestamps. saveResults turns one quiz
 * result record into quiz, result and answer rows.
 */
package com.zenvotra.flashcards.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.db.AnswerObject;
import com.zenvotra.flashcards.db.Answers;
import com.zenvotra.flashcards.db.Chapters;
import com.zenvotra.flashcards.db.ChaptersObject;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.Decks;
import com.zenvotra.flashcards.db.DecksObject;
import com.zenvotra.flashcards.db.FavoriteDecks;
import com.zenvotra.flashcards.db.QuestionObject;
import com.zenvotra.flashcards.db.Questions;
import com.zenvotra.flashcards.db.QuizData;
import com.zenvotra.flashcards.db.QuizDataObject;
import com.zenvotra.flashcards.db.QuizResultData;
import com.zenvotra.flashcards.db.QuizResultDataObject;
import com.zenvotra.flashcards.utilities.Helpers;
import com.zenvotra.flashcards.utilities.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Class to save the downloaded decks, questions to the database
 *
 */
public class SaveSyncData {

	public static void saveDecks(Map<String,Object> decksMap, Context context){
		// Runs before the transaction is opened, so this delete is not part of it and is not
		// rolled back with it.
		Decks.deleteDecks(context);

		Calendar cal;
		// With no stored last sync time, a fixed GMT start time is used.
		if(SettingsStore.getPreferences(SettingsStore.preferenceKey.LASTSYNCTIME, Calendar.class, context) == null)
		{
			cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			cal.set(2012, Calendar.FEBRUARY, 1, 0, 0, 0);
		}
		else
		{
			// The stored preference is read a second time and cast, so it must hold a Calendar.
			cal = (Calendar)SettingsStore.getPreferences(SettingsStore.preferenceKey.LASTSYNCTIME, Calendar.class, context);
		}
		// Every chapter saved by this call gets this same UTC string, with the pattern yyyy-MM-dd
		// HH:mm:ss, as its time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String chapterDate = sdf.format(cal.getTime().getTime());


		SQLiteDatabase db = DBHelper.getWritableDB(context);
		db.beginTransaction();
		// Collects the id of every deck in the response, active or not, so cleanDecks keeps
		// inactive decks' ids as well.
		List<String> decksList = new ArrayList<String>();
		for(Object currentObject : decksMap.values()){
			// Ids of this deck's active chapters that have questions, including unchanged ones,
			// which are added before they are skipped. Chapters missing from this list are pruned
			// below.
			List<String> chaptersList = new ArrayList<String>();
			@SuppressWarnings("unchecked")
			Map<String,Object> deck = (Map<String,Object>)currentObject;
			DecksObject deckObject = new DecksObject();

			// Ids arrive as strings. A non-numeric value throws NumberFormatException out of the
			// method.
			deckObject.setId(Integer.valueOf((String)deck.get("id")));

			decksList.add((String)deck.get("id"));

			deckObject.setName((String)deck.get("name"));
			deckObject.setImageUrl((String)deck.get("image"));
			String prodCode = "";
			// The server sends Boolean false when there is no product code, so any other value is
			// cast to a String. For example, false gives "" and "ABC" gives "ABC".
			if(deck.get("product_code").equals(false) == false){
				prodCode = (String)deck.get("product_code");
			}
			deckObject.setProductCode(prodCode);
			deckObject.setSortOrder(Integer.valueOf((String)deck.get("sort_order")));
			// The two flags arrive in different types: require_signon is compared with the string
			// "1", and subscribed with Boolean true.
			deckObject.setRequireSignOn(deck.get("require_signon").equals("1"));
			deckObject.setSubscribed(deck.get("subscribed").equals(true));

			/* 
			 * if we get a boolean in place of active then it is an inactive deck 
			 * and we do not have to save any data for it 
			 */
			if(!(deck.get("active") instanceof Boolean)){
				Decks.saveDeck(db,context, deckObject);

				@SuppressWarnings("unchecked")
				Map<String,Object> chaptersMap = (Map<String,Object>)deck.get("chapters");

				/* no chapters present for this deck */
				if(chaptersMap == null){
					// Moves on to the next deck, so the clean calls at the end of the loop body
					// are not run for a deck that has no chapters map.
					continue;
				}

				for(Object currentObject2 : chaptersMap.values()){

					@SuppressWarnings("unchecked")
					Map<String,Object> chapter = (Map<String,Object>)currentObject2;
					Integer count = Integer.valueOf((String)chapter.get("question_count"));
					// A Boolean in active marks an inactive chapter. Chapters with a
					// question_count of zero are also left out, and so they get cleaned.
					if(!(chapter.get("active") instanceof Boolean) && count > 0){
						chaptersList.add((String)chapter.get("id"));

						// Looks up the stored chapter by chapter id and deck id so that its name
						// can be compared with the server's.
						ChaptersObject originalChapter = Chapters.getChapter(context, Integer.valueOf((String)chapter.get("id")),Integer.valueOf((String)deck.get("id")));
						// A renamed chapter is deleted and saved again as new. A chapter with the
						// same name is skipped, which keeps its stored time and update flag. A
						// chapter not stored yet falls through and is saved.
						if(originalChapter != null && originalChapter.getName().equals(chapter.get("name")) == false){
							Chapters.deleteChapter(context, deckObject.getId(), Integer.valueOf((String)chapter.get("id")));
						}else if(originalChapter != null && originalChapter.getName().equals(chapter.get("name")) == true){
							continue;
						}

						ChaptersObject chapterObject = new ChaptersObject();
						chapterObject.setDeckID(deckObject.getId());
						chapterObject.setName((String)chapter.get("name"));
						chapterObject.setImageUrl((String)chapter.get("image"));
						chapterObject.setSortOrder(Integer.valueOf((String)chapter.get("sort_order")));
						chapterObject.setChapterId(Integer.valueOf((String)chapter.get("id")));
						chapterObject.setTime(chapterDate);
						// New or renamed chapters are flagged so their questions are downloaded
						// later.
						chapterObject.setHasUpdate(true);
						chapterObject.setFlashcardID(Integer.valueOf((String)(chapter.get("flashcard_id"))));
						Chapters.saveChapter(db, context, chapterObject);
					}
				}
			}
			/* 
			 * Clean chapters,answers, questions which are inactive or not present in the deck/chapter list respectively
			 * Check the count of chapter to ensure that they are activated
			 */
			Chapters.cleanChapters(db, (String)deck.get("id"), chaptersList);
			// Answers and questions are pruned with the same kept-chapter list as chapters. For an
			// inactive deck that list is empty.
			Answers.cleanAnswers(db, (String)deck.get("id"), chaptersList);
			Questions.cleanQuestions(db, (String)deck.get("id"), chaptersList);

		}

		// Prunes decks whose ids were not in this response.
		Decks.cleanDecks(db, decksList);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Each map value is one chapter entry carrying deck_id, chapter_id, the flashcard id under
	 * "id", a name, and an optional questions map.
	 */
	public static void saveQuestions(Map<String,Object> response, Context context){
		SQLiteDatabase db = DBHelper.getWritableDB(context);

		db.beginTransaction();
		for(Object currentObject : response.values()){

			@SuppressWarnings("unchecked")
			Map<String,Object> tempMap = (Map<String,Object>)currentObject;
			Integer deckId = Integer.valueOf((String)tempMap.get("deck_id"));
			Integer chapterId = Integer.valueOf((String)(tempMap.get("chapter_id")));
			Integer flashcardId= Integer.valueOf((String)tempMap.get("id"));
			String name = (String)tempMap.get("name");

			// The chapter's flashcard id and name are updated even when the entry has no
			// questions.
			Chapters.updateChapter(db, deckId, chapterId, flashcardId, name);

			@SuppressWarnings("unchecked")
			Map<String,Object> qMap = (Map<String,Object>)tempMap.get("questions");

			// Questions are replaced only when the entry carries a questions map. Deleting first
			// removes questions the server no longer lists.
			if(qMap != null){
				Questions.deleteQuestions(db,deckId, chapterId);

				for(Object innerObj : qMap.values()){

					@SuppressWarnings("unchecked")
					Map<String,Object> eMap = (Map<String,Object>)innerObj;
					QuestionObject question = new QuestionObject();

					question.setQuestionId(Integer.valueOf((String)(eMap.get("questionId"))));
					question.setDeckId(deckId);
					question.setChapterId(chapterId);
					question.setText((String)eMap.get("text"));
					question.setImageUrl((String)eMap.get("imageURL"));
					question.setAudioUrl((String)eMap.get("audioURL"));
					question.setVideoUrl((String)eMap.get("videoURL"));
					question.setSortOrder(Integer.valueOf((String)eMap.get("sort")));

					@SuppressWarnings("unchecked")
					Map<String,Object> answer = (Map<String,Object>)eMap.get("answer");
					question.setAnswerText((String)answer.get("text"));
					question.setAnswerImageUrl((String)answer.get("imageURL"));
					question.setAnswerAudioUrl((String)answer.get("audioURL"));
					question.setAnswerVideoUrl((String)answer.get("videoURL"));

					Questions.saveQuestion(db, question);
				}

				/*
				 * Update the chapters and set the has_update flags to false for downloaded chapters
				 */
				Chapters.updateChapterStatus(db, chapterId.toString(), false);
			}

		}

		// Commits every chapter in the response together.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * after every sync, check which chapters are updated and set the has_update flag to true
	 * @param response
	 */
	public static void saveUpdateData(Map<String,Object> response, Context context)
	{

		SQLiteDatabase db = DBHelper.getWritableDB(context);
		db.beginTransaction();

		for(Object currentObject : response.values()){

			@SuppressWarnings("unchecked")
			Map<String,Object> obj = (Map<String,Object>)currentObject;

			// Each value describes one chapter with its server-side last update time.
			String chapterId = (String)obj.get("chapter_id");
			String updateTime = (String)obj.get("chapter_last_updated_date");


			Boolean hasUpdate = false;

			if(chapterId == null || chapterId.isEmpty()){
				continue;
			}
			// Reads through the context rather than through the open transaction's db handle.
			Cursor c = Chapters.getChapter(context, chapterId);
			if(c != null && c.getCount() > 0)
			{
				String lastUpdatedTime = c.getString(c.getColumnIndex("updated_time"));

				if (lastUpdatedTime != null && updateTime != null)
				{
					Date lastDate = Helpers.getDate(lastUpdatedTime); //updated at the time last downloaded
					Date currentDate = Helpers.getDate(updateTime); //when does the server say last update has been done

					// The flag is set when the stored download time is earlier than or equal to
					// the server time, so equal times still count as an update. If either time
					// fails to parse, the flag is cleared.
					if (lastDate != null && currentDate != null && lastDate.compareTo(currentDate) <= 0)
					{
						hasUpdate = true;
					}
					else
					{
						hasUpdate = false;
					}
				}
				else if (lastUpdatedTime == null)
				{
					// With no stored time, the chapter is treated as updated. With a stored time
					// but no server time, the flag stays false.
					hasUpdate = true;
				}

				if(chapterId != null){
					Chapters.updateChapterStatus(db, chapterId, hasUpdate);
				}
			}
			// The cursor is closed even when it returned no rows.
			if(c != null)
				c.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * stores the favorites as downloaded from the server
	 * @param response
	 * @param context
	 */
	public static void saveFavorites(Map<String,Object> response, Context context){
		// Not wrapped in a transaction: the old favorites are deleted, then each value is saved as
		// text one by one.
		FavoriteDecks.deleteFavoriteDecks(context);
		for(Object currentObject : response.values()){
			FavoriteDecks.saveFavoriteDeck(context, currentObject.toString());
		}
	}
	
	/**
	 * 
	 * @param response Response of the Results Sync call held as a generic Hash - Map object
	 * @param context The context to be used
	 */
	public static void saveResults(Map<String,Object> response, Context context){
		// The response is a single result record, not a map of records.
		SQLiteDatabase db = DBHelper.getWritableDB(context);

		db.beginTransaction();

		// Any exception is logged and reported. The transaction is then never marked successful,
		// so endTransaction in finally rolls it back.
		try{
			/* 
			 * Series of gets with null check to store the data 
			 */
			String chapterId = (String)response.get("chapter_id");
			String correct_questions = (String)response.get("correct_questions");
			String wrong_questions = (String)response.get("wrong_questions");
			// The deck id is taken from the stored chapter, not from the response.
			Integer deckId = Chapters.getDeckIdForChapter(db, Integer.parseInt(chapterId));
			String retries;

			/*
			 * We need to check if the data is a string or a double
			 */
			if(response.get("number_of_tries") instanceof Double){
				// The number of tries may arrive as a Double. intValue truncates it, so 3.0
				// becomes "3".
				retries = String.valueOf(((Double)response.get("number_of_tries")).intValue());
			}else{
				retries = (String)response.get("number_of_tries");
			}
			String lastQuestionId = (String)response.get("last_question_id");
			String average_percentage;

			/*
			 * we need to check if the data is a string or a double
			 */
			if(response.get("average_percentage") instanceof Double){
				// A Double average becomes its decimal text, so 75.5 becomes "75.5", which
				// parseFloat reads back below.
				average_percentage = String.valueOf(response.get("average_percentage"));
			}else{
				average_percentage = (String)response.get("average_percentage");
			}
			String timer = (String)response.get("timer");
			String is_complete = (String)response.get("is_complete");
			String total_questions = (String)response.get("total_questions");

			if(is_complete !=null && is_complete.equals("")){
				// An empty is_complete ends the save early. The finally block still runs and ends
				// the transaction without a commit.
				return;
			}

			Integer correctAnswerCount;
			Integer wrongAnswerCount;
			Integer totalCount;
			Integer totalTries;
			Integer lastQid;
			float avg;
			long time;

			if(correct_questions != null && correct_questions.length() > 0 && correct_questions.equals("null") == false ){
				// Counts the comma-separated question ids, so "4,7,9" gives 3. An empty value or
				// the text "null" gives 0.
				correctAnswerCount = correct_questions.split(",").length;
			}else{
				correctAnswerCount = 0;
			}

			if(wrong_questions != null && wrong_questions.length() > 0 && wrong_questions.equals("null") == false){
				wrongAnswerCount = wrong_questions.split(",").length;
			}else{
				wrongAnswerCount = 0;
			}

			if(total_questions != null && total_questions.length() > 0 && total_questions.equals("null") == false){
				totalCount = Integer.parseInt(total_questions);
			}else{
				totalCount = 0;
			}

			if(retries != null && retries.equals("null") == false && retries.length() > 0){
				totalTries = Integer.parseInt(retries);
			}else{
				totalTries = 0;
			}

			if(lastQuestionId != null  && lastQuestionId.equals("null") == false && lastQuestionId.length() > 0){
				lastQid = Integer.parseInt(lastQuestionId);
			}else{
				lastQid = 0;
			}

			if(average_percentage != null && average_percentage.equals("null") == false && average_percentage.length() > 0){
				avg = Float.parseFloat(average_percentage);
			}else{
				avg = 0;
			}

			if(timer != null && timer.equals("null") == false && timer.length() > 0){
				time = Helpers.getTimeAsLong(timer);
			}else{
				time = 0;
			}

			/*
			 * Save the quiz data into the db. reset only if not already in progress
			 */
			boolean isInprogress = false;
			// The stored in-progress flag is carried over to the new row, so a quiz already in
			// progress on the device stays in progress.
			QuizDataObject obj = QuizData.getQuizDataForChapterId(context, deckId, Integer.parseInt(chapterId), db);
			if(obj != null){
				isInprogress = obj.isInprogress();
			}


			QuizDataObject quizData = new QuizDataObject();
			quizData.setChapterId(Integer.parseInt(chapterId));
			// Only the string "1" marks the quiz as complete.
			quizData.setCompleted(is_complete.equals("1"));
			quizData.setDeckId(deckId);
			quizData.setPreviousAverage(avg);
			quizData.setQuestionId(lastQid);
			quizData.setRetries(totalTries);
			quizData.setTime(time);
			quizData.setInprogress(isInprogress);

			QuizData.saveQuizData(context, db, quizData);

			// A result row is written only when at least one answer was recorded.
			if(correctAnswerCount > 0 || wrongAnswerCount > 0)
			{
				QuizResultDataObject quizResultData = new QuizResultDataObject();
				quizResultData.setChapterId(Integer.parseInt(chapterId));
				quizResultData.setCorrectAnswerCount(correctAnswerCount);
				quizResultData.setDeckId(deckId);
				quizResultData.setQuestionId(lastQid);
				quizResultData.setTotalTries(totalTries);
				quizResultData.setWrongAnswerCount(wrongAnswerCount);

				QuizResultData.saveQuizResultData(context, db, quizResultData);

				// Per-question answer rows are written only when no quiz is in progress and the
				// answers cover every question. For example, 3 correct and 2 wrong with a total of
				// 5 writes 5 rows, but with a total of 6 it writes none.
				if(!isInprogress && totalCount > 0 && correctAnswerCount + wrongAnswerCount == totalCount ) {
					/*
					 * Insert correct and wrong questions
					 */
					
					if(correctAnswerCount > 0){
						String[] correct_ques_array = correct_questions.split(",");
						for(int i=0;i<correct_ques_array.length;i++){
							AnswerObject answer = new AnswerObject();
							answer.setAnswer(true);
							answer.setChapterId(Integer.parseInt(chapterId));
							answer.setDeckId(deckId);
							// trim lets ids written as "4, 7" still parse.
							answer.setQuestionId(Integer.parseInt(correct_ques_array[i].trim()));
							Answers.saveAnswer(context, db, answer);
						}
					}
					
				
					if(wrongAnswerCount > 0){
						String[] wrong_ques_array = wrong_questions.split(",");
						for(int i=0;i<wrong_ques_array.length;i++){
							AnswerObject answer = new AnswerObject();
							answer.setAnswer(false);
							answer.setChapterId(Integer.parseInt(chapterId));
							answer.setDeckId(deckId);
							answer.setQuestionId(Integer.parseInt(wrong_ques_array[i].trim()));
							Answers.saveAnswer(context, db, answer);
						}
					}
				}
			}
			// Reached only if every step succeeded, so the quiz, result and answer rows commit
			// together.
			db.setTransactionSuccessful();
		}catch(Exception e){
			Helpers.logDebug("error saving results");
			BugSenseHandler.sendException(e);
		}
		finally{
			db.endTransaction();
		}
	}

}
