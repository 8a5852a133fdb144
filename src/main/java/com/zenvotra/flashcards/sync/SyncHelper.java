/*
 * Runs a staged background sync. Each stage starts network sync objects, then a worker thread
 * polls them once a second until they finish or time out and posts a message whose "result" flag
 * says whether the step failed. handleMessage reads the stage held in action and starts the next
 * step, so steps run strictly in order: new subscriptions, decks, per-deck update dates, favorites
 * and queued answers, then questions and results, with a save step after each fetch. The
 * isSynchronizing flag keeps a second run from starting. Runs end in onSyncFinished, directly or
 * through didFailSync, which clears the per-run sync objects and notifies the registered client.
 */
package com.zenvotra.flashcards.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.db.AnswerQueue;
import com.zenvotra.flashcards.db.Chapters;
import com.zenvotra.flashcards.db.ChaptersObject;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.Decks;
import com.zenvotra.flashcards.db.User;
import com.zenvotra.flashcards.sync.objects.AnswerSync;
import com.zenvotra.flashcards.sync.objects.DecksSync;
import com.zenvotra.flashcards.sync.objects.FavoriteDecksSync;
import com.zenvotra.flashcards.sync.objects.NewDecksSync;
import com.zenvotra.flashcards.sync.objects.QuestionsSync;
import com.zenvotra.flashcards.sync.objects.ResultsSync;
import com.zenvotra.flashcards.sync.objects.UpdateSync;
import com.zenvotra.flashcards.utilities.Helpers;
import com.zenvotra.flashcards.utilities.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SyncHelper implements Handler.Callback {
	
	/**
	 * Key of the boolean each worker thread puts in its message bundle; true means the step
	 * failed.
	 */
	private static final String bundleKey = "result";
	
	/**
	 * Steps in run order. action holds the step whose completion message is awaited, and
	 * handleMessage switches on it to pick the next step.
	 */
	private enum stage{
		getNewSubscriptions,
		firstStage, 	//get decks
		saveFirstStageData, 
		secondStage,	//get dates
		saveSecondStageData,  
		thirdStage,		//sync favorites and answers
		saveThirdStageData, 
		fourthStage,	//sync questions and results
		saveFourthStageData, 
		finished
	}
	
	private stage action;
	
	/**
	 * Single shared instance. The static context is replaced on every later getInstance call, so
	 * dialogs and database calls use the latest caller's context.
	 */
	private static SyncHelper instance=null;	
	private static Context context = null; 
	
	protected ProgressBar bar = null;
	/**
	 * Guard set by startSync and cleared by onSyncFinished; while it is true, startSync does
	 * nothing.
	 */
	private boolean isSynchronizing = false;
	
	private SyncHelperInterface client;
	
	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that creates the
	 * instance; worker threads post here, and handleMessage and the next step run on that thread.
	 */
	protected Handler handler = new Handler(this);
	
	private SyncHelper(Context ctx){
		context = ctx;
	}
	
	/**
	 * Creates the instance on the first call; later calls keep the instance and only swap in the
	 * new context.
	 */
	public static SyncHelper getInstance(Context ctx){
		if(instance == null){
			instance = new SyncHelper(ctx);
		}
		else
			context = ctx;
		return instance;
	}
	
	public void setProgressBar(ProgressBar bar){
		this.bar = bar;
	}
	
	public void registerSyncHelperClient(SyncHelperInterface client){
		this.client = client;
	}
	
	public boolean isSynchronizing(){
		return isSynchronizing;
	}
	
	public void setSynchronizing(boolean syncronizing){
		isSynchronizing = syncronizing;
	}
	
	/**
	 * A failure flag at any step aborts the run through didFailSync; otherwise the stage in action
	 * decides the next step, alternating fetch and save. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Handle different action when the sync process is finished
		boolean bFailed = msg.getData().getBoolean(bundleKey);
		
		// failed to sync
		if (bFailed)
			didFailSync();
		else {
			// handle different sync stages
			switch (action) {
			case getNewSubscriptions:
				// successfully sync new subscriptions, start first stage
				syncFirstStage();
				break;
			case firstStage:
				// successfully sync first stage, start saving first stage sync data
				saveFirstStageData();
				break;
			case saveFirstStageData:
				// successfully save first stage data, start second stage
				finishedFirstStage();
				break;
			case secondStage:
				// successfully sync second stage, start saving second stage sync data
				saveSecondStageData();
				break;
			case saveSecondStageData:
				// successfully save second stage data, start third stage
				finishedSecondStage();
				break;
			case thirdStage:
				// successfully sync third stage, start saving third stage sync data
				saveThirdStageData();
				break;
			case saveThirdStageData:
				// successfully save third stage data, start fourth stage
				finishedThirdStage();
				break;
			case fourthStage:
				// successfully sync fourth stage, start saving fourth stage sync data
				saveFourthStageData();
				break;
			// No break: a finished fourth save falls through to the finished case and ends the run
			// as a success.
			case saveFourthStageData:
				// successfully save fourth stage data, finish sync process
			case finished:
				// successfully finishing the sync process
				onSyncFinished(false);
				break;
			}
		}
		
		return false;
	}
	
	// start syncing if not already running, at least ten minutes passed since the last sync (or forced) and the device is online
	public void startSync(boolean bForce){
		// Defaults to 1, so a device with no recorded last sync passes the time check.
		long timeDiff = 1;
		
		Calendar lastSyncTime = (Calendar)SettingsStore.getPreferences(SettingsStore.preferenceKey.LASTSYNCTIME, 
				Calendar.class, context);
		if(lastSyncTime != null){
			// Elapsed milliseconds divided by 600000 gives whole ten-minute blocks: 25 minutes
			// gives 1500000/600000 = 2 and allows a sync, while 9 minutes gives 0 and needs
			// bForce.
			timeDiff = (Calendar.getInstance().getTimeInMillis()-lastSyncTime.getTimeInMillis())/ (60 * 10000);
		}
		
		if (!isSynchronizing && (timeDiff > 0 || bForce) && Helpers.isDeviceConnected(context)) {

			// Set before any work starts, so a second call cannot begin an overlapping run.
			isSynchronizing = true;
			//set the action to get new subscriptions
			action = stage.getNewSubscriptions;
			
			if(bar!=null)
				bar.setVisibility(View.VISIBLE);
			Helpers.logDebug("Start sync");
			getNewSubscriptions();
		}
	}
	
	// Sync new subscriptions before the other stages
	private void getNewSubscriptions(){
		// The sync is started here on the calling thread; the worker thread below only polls it.
		final NewDecksSync newDecksSync = new NewDecksSync(context);
		newDecksSync.startSync();
		
		Helpers.logDebug("sync decks subscriptions");
		Thread thread = new Thread(){
			@Override
			public void run()
			{
				boolean bFinished = false;
				int timeout = 0;
				// Polls once a second for up to 30 tries, roughly 30 seconds, before treating the
				// step as timed out.
				while (!bFinished && timeout < 30) {
					if (newDecksSync.isFinishedSync())
						bFinished = true;
					else {
						timeout++;
						try {
							Thread.sleep(1000);
						}
						catch(InterruptedException e){
							Log.e("Flashcards", "thread sleep error");
						}
					}
				}
				
				boolean bFailed = false;
				// On a timeout or a reported failure, the sync object is stopped (any exception is
				// only logged) and failure is reported, so the run aborts.
				if (!bFinished || newDecksSync.isFailedSync()) {
					try {
						newDecksSync.stopSync();
					}
					catch (Exception e) {
						Log.e("Flashcards", e.getMessage());
					}
					bFailed = true;
				}
				
				// handleMessage reads only the bundle; it knows the step from action, not from the
				// message.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean(bundleKey, bFailed);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		
		thread.start();
	}
	
	private DecksSync decksSync = null;
	/**
	 * The decksSync field outlives this method because saveFirstStageData reads it after the
	 * completion message arrives.
	 */
	private void syncFirstStage(){
		action = stage.firstStage;
		decksSync = new DecksSync(context);
		decksSync.startSync();
		Helpers.logDebug("sync decks");
		Thread thread = new Thread(){
			@Override
			public void run()
			{
				boolean bFinished = false;
				int timeout = 0;
				while (!bFinished && timeout < 30) {
					if (decksSync.isFinishedSync())
						bFinished = true;
					else {
						timeout++;
						try {
							Thread.sleep(1000);
						}
						catch(InterruptedException e){
							Log.e("Flashcards", "thread sleep error");
						}
					}
				}
				
				boolean bFailed = false;
				// Only a timeout counts as failure here; a fetch that finished with an error is
				// caught in saveFirstStageData instead.
				if (!bFinished) {
					try {
						decksSync.stopSync();
					}
					catch (Exception e) {
						Log.e("Flashcards", e.getMessage());
					}					
					bFailed = true;
				}
				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean(bundleKey, bFailed);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		
		thread.start();
	}
	
	private void saveFirstStageData(){
		// Saves only a fetch that both finished and did not fail; otherwise the run ends through
		// didFailSync.
		if(!decksSync.isFailedSync() && decksSync.isFinishedSync()){
			
			Helpers.logDebug("save decks");
			action = stage.saveFirstStageData;
			
			Thread thread = new Thread(){
				@Override
				public void run()
				{
					// A successful fetch without data still posts success, which moves the run on
					// to the second stage.
					if(decksSync.hasData())
						SaveSyncData.saveDecks(decksSync.getResponse(), context);
					
					Helpers.logDebug("done saving decks");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean(bundleKey, false);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			};
			
			thread.start();
		}
		else{
			action = stage.finished;
			didFailSync();
		}
	}
	
	private void finishedFirstStage(){
		//Go to second stage sync
		action = stage.secondStage;
		syncSecondStage();
	}
	
	private List<UpdateSync> updateSync = null;
	private void syncSecondStage(){
		// Starts one UpdateSync per stored deck id. With no decks, the run ends as a success
		// without the later stages.
		SQLiteDatabase db = DBHelper.getReadableDB(context);
		Cursor c = Decks.getDecks(context, db);
		if (!c.moveToFirst()) {
			action = stage.finished;
			onSyncFinished(false);
			c.close();
			return;
		}
		
		updateSync = new ArrayList<UpdateSync>();
		Helpers.logDebug("sync dates");
		// Every UpdateSync is started here, before the polling thread begins.
		while(!c.isAfterLast()) {
			UpdateSync syncElement = new UpdateSync(context, Integer.toString(c.getInt(c.getColumnIndex("deck_id"))));
			syncElement.startSync();
			updateSync.add(syncElement);
			c.moveToNext();
		}
		
		c.close();
		
		Thread thread = new Thread(){
			@Override
			public void run()
			{
				boolean bFinished = false;
				int timeout = 0;
				while (!bFinished && timeout < 30) {
					// bFinished becomes true only if every element reports finished; the first
					// unfinished one breaks out with false.
					for (UpdateSync element: updateSync) {
						if (!element.isFinishedSync()) {
							bFinished = false;
							break;
						}
						else
							bFinished = true;
					}
					
					if (!bFinished) {
						timeout++;
						try {
							Thread.sleep(1000);
						}
						catch(InterruptedException e){
							Log.e("Flashcards", "thread sleep error");
						}
					}
				}
				
				boolean bFailed = false;
				// On timeout every UpdateSync is stopped, each inside its own try, so one failing
				// stop does not skip the rest.
				if (!bFinished) {
					for (UpdateSync element: updateSync){
						try {
							element.stopSync();
						}
						catch (Exception e) {
							Log.e("Flashcards", e.getMessage());
						}	
					}					
					bFailed = true;
				}
				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean(bundleKey, bFailed);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		
		thread.start();
	}
	
	private void saveSecondStageData(){
		action = stage.saveSecondStageData;
		
		Helpers.logDebug("save dates");
		Thread thread = new Thread(){
			@Override
			public void run()
			{
				for(UpdateSync element: updateSync){
					// Per-deck failures are skipped rather than failing the run; this step always
					// reports success.
					if(!(element.isFailedSync()) && element.hasData()){
						SaveSyncData.saveUpdateData(element.getResponse(), context);				
					}
				}
				Helpers.logDebug("done saving dates");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean(bundleKey, false);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		
		thread.start();
	}
	
	private void finishedSecondStage(){
		// Stages three and four need a user name; when it is empty, the run ends as a success
		// after the dates are saved.
		if(!"".equals(User.getUserName(context))){
			action = stage.thirdStage;
			syncThirdStage();
		}
		else{
			action = stage.finished;
			onSyncFinished(false);
		}
	}
	
	private FavoriteDecksSync favsSync = null;
	private List<ResultsSync> resultsSync = null;
	private List<QuestionsSync> questionsSync = null;
	private List<AnswerSync> answersSync = null;
	/**
	 * Builds three lists from the local database: an AnswerSync for each queued answer whose
	 * chapter is found, started at once, plus QuestionsSync and ResultsSync objects that are only
	 * created here and started in syncFourthStage.
	 */
	private void syncThirdStage(){
		favsSync = new FavoriteDecksSync(context);
		answersSync = new ArrayList<AnswerSync>();
		questionsSync = new ArrayList<QuestionsSync>();
		resultsSync = new ArrayList<ResultsSync>();
		
		Helpers.logDebug("sync favorites and offline answers");
		
		// Get offline answers from SQLite and put into answer sync objects
		Cursor answerQueue = AnswerQueue.getAnswers(context);
		if (answerQueue!=null && answerQueue.moveToFirst()) {
			while(!answerQueue.isAfterLast()){
				
				String userAnswer = String.valueOf(answerQueue.getInt(answerQueue.getColumnIndex("answer")));
				
				String questionId = String.valueOf(answerQueue.getString(answerQueue.getColumnIndex("question_id")));
				String lastQuestion = String.valueOf(answerQueue.getInt(answerQueue.getColumnIndex("last_question")));
				String timer = answerQueue.getString(answerQueue.getColumnIndex("time"));
				Integer deckId = answerQueue.getInt(answerQueue.getColumnIndex("deck_id"));
				Integer chapterId = answerQueue.getInt(answerQueue.getColumnIndex("chapter_id"));
				
				ChaptersObject chapter = null;
				String flashcardId = null; 
									
				//Try to find the chapter in our database
				chapter = Chapters.getChapter(context, chapterId, deckId);
				
				//If the chapter was found, get the flashcardID that is associated with it
				if(chapter != null && chapter.getFlashcardID().toString() != null){
					flashcardId = chapter.getFlashcardID().toString();
				}
				
				// When the chapter is not found locally there is no flashcard id, so nothing is
				// sent for this answer and no AnswerSync exists to remove it from the queue later.
				if (flashcardId != null) {		
					// Add each answer to array of answer sync objects				
					AnswerSync answerSync = new AnswerSync(context, flashcardId, userAnswer, questionId, lastQuestion, timer, deckId, chapterId);
				
					// Add chapter id to array of questions sync objects
					QuestionsSync questionSync = new QuestionsSync(context, chapterId.toString());
					// One QuestionsSync per sent answer, keyed by chapter id; two answers in the
					// same chapter add two entries.
					questionsSync.add(questionSync);
					
					// Start answer sync
					answerSync.startSync();
					answersSync.add(answerSync);
				}
				
				answerQueue.moveToNext();
				
			}
			answerQueue.close();
		}
		
		// Get flashcard IDs from SQLite to prepare the results sync 
		Cursor c = Chapters.getChapters(context);
		
		// One ResultsSync per stored chapter row, keyed by its flashcard_id.
		if(c != null && c.moveToFirst()){
			while(!c.isAfterLast()) {
				String flashcardId = Integer.toString(c.getInt(c.getColumnIndex("flashcard_id")));
				if(flashcardId!=null && flashcardId.trim().length()>0){
					ResultsSync resultSyncobj = new ResultsSync(context, flashcardId);
					resultsSync.add(resultSyncobj);
				}
				c.moveToNext();
			}
			c.close();
		}
		// Start FavoriteDecksSync
		favsSync.startSync();
	
		
		Thread thread = new Thread(){
			@Override
			public void run()
			{
				boolean bFinished = false;
				int timeout = 0;
				// Waits up to 60 tries. The step ends only when favorites and every AnswerSync
				// have finished; with no queued answers the inner loop is skipped and favorites
				// alone decide.
				while (!bFinished && timeout < 60) {
					if (favsSync.isFinishedSync()) {
						bFinished = true;
						// Check to see if answers finished syncing as well if favorites finished
						for (AnswerSync element: answersSync){
							if (element.isFinishedSync()) 
								bFinished = true;
							else {
								bFinished = false;
								break;
							}
						}
						
					}
					if (!bFinished) {
						timeout++;
						try {
							Thread.sleep(1000);
						}
						catch(InterruptedException e){
							Log.e("Flashcards", "thread sleep error");
						}
					}
				}
				
				boolean bFailed = false;
				// On timeout, favorites and every answer sync are stopped and the run fails; no
				// save step runs, so the queued answers are not removed.
				if (!bFinished) {
					try {
						favsSync.stopSync();
					}
					catch (Exception e) {
						Log.e("Flashcards", e.getMessage());
					}	
					
					for (AnswerSync element: answersSync){
						try {
							element.stopSync();
						}
						catch (Exception e) {
							Log.e("Flashcards", e.getMessage());
						}	
					}					
					bFailed = true;
				}
				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean(bundleKey, bFailed);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		
		thread.start();
	}
	
	private void saveThirdStageData(){
		Helpers.logDebug("save favorites and remove sent answers from db");
		action = stage.saveThirdStageData;
		Thread thread = new Thread(){
			@Override
			public void run()
			{
				// Favorites are saved only from a successful response with data; a failed
				// favorites fetch does not fail the run.
				if(!favsSync.isFailedSync() && favsSync.hasData())
					SaveSyncData.saveFavorites(favsSync.getResponse(), context);
				
				// Remove answers that were sent without failure from the queue
				for(AnswerSync element: answersSync){
					// Each answer not marked failed is removed from the queue by deck, chapter and
					// question id, so failed ones remain for the next run.
					if(!(element.isFailedSync())){
						AnswerQueue.deleteAnswersforChapterId(context, element.getDeckId(), element.getSelectedChapterId(), element.getQuestionId());				
					}
				}				
				Helpers.logDebug("done saving favorites and removing sent answers from db");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean(bundleKey, false);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		
		thread.start();
	}
	
	private void finishedThirdStage(){
		// Skips stage four when there is nothing to fetch, ending the run as a success.
		if(questionsSync.isEmpty() && resultsSync.isEmpty()){
			action = stage.finished;
			onSyncFinished(false);
		}
		else{
			action = stage.fourthStage;
			syncFourthStage();
		}
	}
	
	// START QUESTION AND RESULTS SYNC
	private void syncFourthStage(){
		
		// Starts all question and result syncs, then a worker polls them for up to 60 tries.
		Helpers.logDebug("sync questions and results");
		// Start all questions sync
		for(QuestionsSync element: questionsSync){
			element.startSync();
		}
		// Start all results sync
		for(ResultsSync element: resultsSync){
			element.startSync();
		}
		
		Thread thread = new Thread(){
			@Override
			public void run()
			{
				boolean bFinished = false;
				int timeout = 0;
				while (!bFinished && timeout < 60) {
					// Starts at true so empty lists count as finished. With two questions finished
					// and one result pending, bFinished ends false and the loop sleeps.
					bFinished = true;
					for(QuestionsSync element: questionsSync){
						if (element.isFinishedSync()) 
							bFinished = true;
						else {
							bFinished = false;
							break;
						}
					}
					
					// Results count only once every questions sync has finished.
					if (bFinished) {
						for(ResultsSync element: resultsSync){
							if (element.isFinishedSync()) 
								bFinished = true;
							else {
								bFinished = false;
								break;
							}
						}
					}
					
					if (!bFinished) {
						timeout++;
						try {
							Thread.sleep(1000);
						}
						catch(InterruptedException e){
							Log.e("Flashcards", "thread sleep error");
						}
					}
				}
				
				boolean bFailed = false;
				// On timeout, the favorites sync and every question and result sync are stopped,
				// each failed stop is only logged, and the run fails.
				if (!bFinished) {
					try {
						favsSync.stopSync();
					}
					catch (Exception e) {
						Log.e("Flashcards", e.getMessage());
					}
					for (QuestionsSync element: questionsSync){
						try {
							element.stopSync();
						}
						catch (Exception e) {
							Log.e("Flashcards", e.getMessage());
						}	
					}	
					
					for(ResultsSync element: resultsSync){
						try {
							element.stopSync();
						}
						catch (Exception e) {
							Log.e("Flashcards", e.getMessage());
						}	
					}
					bFailed = true;
				}
				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean(bundleKey, bFailed);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		
		thread.start();
	}
	
	private void saveFourthStageData(){
		Helpers.logDebug("save questions and results");
		action = stage.saveFourthStageData;
		Thread thread = new Thread(){
			@Override
			public void run(){
				
				// Save all questions sync data
				for(QuestionsSync element: questionsSync){
					// Failed or empty responses are skipped one at a time; this save step always
					// reports success.
					if(!(element.isFailedSync()) && element.hasData()){
						SaveSyncData.saveQuestions(element.getResponse(), context);
					}
					
				}
				for(ResultsSync element: resultsSync){
					if(!(element.isFailedSync()) && element.hasData()){
						SaveSyncData.saveResults(element.getResponse(), context);
				
					}
				}				
				Helpers.logDebug("done saving questions and results");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean(bundleKey, false);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		
		thread.start();
	}

	/**
	 * Ends a run whether it passed or failed. It drops the per-run sync objects and records the
	 * time only on success, so after a failure the ten-minute check still counts from the last
	 * good sync. It then releases the guard, hides the bar and calls the client.
	 */
	public void onSyncFinished(boolean bFailed){
		cleanSyncObjects();
		
		// sync process succeeded, update last sync time with current time
		if(!bFailed)
			SettingsStore.setPreferences(SettingsStore.preferenceKey.LASTSYNCTIME, Calendar.getInstance(), context);
		
		// unlock the sync process once it's finished
		isSynchronizing = false;
		
		if(bar != null)
			bar.setVisibility(View.INVISIBLE);
		
		if(client != null)
			client.didReceiveData();
		
		Helpers.logDebug("finished sync process");
	}
	
	/**
	 * Finishes the run as failed first, then tells the user; the message depends on whether the
	 * device is still connected.
	 */
	public void didFailSync(){
		onSyncFinished(true);
		
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if(Helpers.isDeviceConnected(context)){
				builder.setMessage("Unable to retrieve data. Please retry on a faster network connection.")
				.setCancelable(false)
				.setPositiveButton("OK", null);
			}
			else {
				builder.setMessage("Unable to retrieve data, you are working offline.")
				.setCancelable(false)
				.setPositiveButton("OK", null);
			}
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch (Exception e) {
			// Any exception while building or showing the dialog is printed, logged and sent to
			// BugSense instead of propagating.
			e.printStackTrace();
		    Helpers.logDebug("Unable to show error on screen");
			BugSenseHandler.sendException(e);
		}
	}
	
	/**
	 * Nulls all six per-run references, so the next run builds fresh sync objects.
	 */
	private void cleanSyncObjects(){
		decksSync = null;
		favsSync = null;
		resultsSync = null;
		updateSync = null;
		questionsSync = null;
		answersSync = null;
	}
}
