package com.zenvotra.flashcards.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.sync.objects.QuestionsSync;
import com.zenvotra.flashcards.sync.objects.ResultsSync;
import com.zenvotra.flashcards.utilities.Helpers;

/**
 * Helper class for the quiz sync 
 *
 */
public class QuizSyncHelper implements Handler.Callback {
	/*
	 * Instance of the Quiz sync Helper 
	 */
	private static QuizSyncHelper instance = null;
	
	private static final String bundleKey = "result";
	private static Context context = null;
	/**
	 * progress Bar that is made visible while the Quiz is being downloaded 
	 */
	protected ProgressBar bar = null;
	/**
	 * flag to maintain the state of the Helper 
	 */
	private boolean isSynchronizing = false;
	/**
	 * Handler to handle the sync
	 */
	protected Handler handler = new Handler(this);
	/**
	 * Questions Sync class
	 */
	private QuestionsSync qSync = null;
	/**
	 * Results Sync class
	 */
	private ResultsSync rSync = null;
	/**
	 * Flash card for which the quiz is being downloaded
	 */
	private String flashCardId = null;
	/**
	 * Chapter id for which the quiz is being downloaded
	 */
	private String chapterId = null;
	
	/**
	 * stages for the download process
	 *
	 */
	private enum stage{
		firstStage,
		saveFirstStageData,
		finished
	}
	private stage action;
	
	
	
	/**
	 * Singleton constructor
	 * @param ctx
	 */
	private QuizSyncHelper(Context ctx){
		context = ctx;
	}
	
	/**
	 * Gets a instance of the QuizSyncHelper
	 * @param ctx Context to be used
	 * @return Instance of QuizSyncHelper
	 */
	public static QuizSyncHelper getInstance(Context ctx){
		if(instance == null){
			instance = new QuizSyncHelper(ctx);
		}else{
			// The singleton keeps the most recent caller's context, so later dialogs and database
			// calls use the screen that asked last.
			context = ctx;
		}
		return instance;
	}
	
	/**
	 * sets a progressbar to be made visible and invisible on download
	 * @param progressbar
	 */
	public void setProgressBar(ProgressBar progressbar){
		bar = progressbar;
	}
	
	/**
	 * interface used to communicate to the parent activity
	 */
	private SyncHelperInterface client;

	/**
	 * Registers a client with the sync helper
	 * @param client
	 */
	public void registerSyncHelperClient(SyncHelperInterface client){
		this.client = client;
	}
	
	/**
	 * gets the status of the sync process
	 * @return true if synchronizing, false otherwise
	 */
	public boolean isSynchronizing(){
		return isSynchronizing;
	}
	
	/**
	 * Handles message for the sync helper
	 */
	public boolean handleMessage(Message msg){
		// Both worker threads post one Boolean under "result". True means the download timed out,
		// and false means the current stage finished. The handler was built with this callback on
		// the looper of the thread that first created the helper, so this code runs there and can
		// touch the ProgressBar and dialogs.
		boolean bFailed = msg.getData().getBoolean(bundleKey);
		if(bFailed){
			didFailSync();
		}else{
			// Stages run in a fixed order. The first success message starts saving, and the
			// message sent after saving ends the sync.
			switch(action){
			case firstStage:
				saveFirstStageData();
				break;
			case saveFirstStageData:
			case finished:
				onSyncFinished();
				break;
			}
		}
		return false;
	}
	
	/**
	 * Starts the quiz sync
	 * @param chapterID Chapter ID for which the quiz has to be downloaded
	 * @param rootID Flash card id for which the quiz has to be downloaded
	 */
	public void startSync(String chapterID, String rootID){
		// A call made while a sync is running, or while offline, returns without any callback to
		// the client.
		if(isSynchronizing == true || Helpers.isDeviceConnected(context) == false){
			//already synchronizing or offline
			return;
		}
		isSynchronizing = true;
		flashCardId = rootID;
		chapterId = chapterID;
		action = stage.firstStage;
		if(bar != null){
			bar.setVisibility(View.VISIBLE);
		}
		
		syncFirstStage();
	
	}
	
	/**
	 * Sync first stage of the load process. 
	 * Starts downloading the questions and results for the quiz
	 */
	private void syncFirstStage(){
		
		rSync = new ResultsSync(context, flashCardId);
		qSync = new QuestionsSync(context, chapterId);
		rSync.startSync();
		qSync.startSync();
		
		Thread thread = new Thread(){
			public void run(){
				boolean bFinished = false;
				int timeout = 0;
				// The loop checks once a second for at most 60 tries, so both downloads get about
				// 60 seconds before they are stopped and a failure is reported.
				while(bFinished == false && timeout < 60){
					if(qSync.isFinishedSync() == true && rSync.isFinishedSync() == true){
						bFinished = true;
					}
					if(bFinished == false){
						timeout += 1;
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							Log.e("Flashcards", "thread sleep error");
						}
					}
				}
				boolean bFailed = false;
				if(bFinished == false){
					rSync.stopSync();
					qSync.stopSync();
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
	
	/**
	 * Saves second stage of the loading process 
	 * Saves the downloaded data to the database
	 */
	private void saveFirstStageData(){
		action = stage.saveFirstStageData;
		
		Thread thread = new Thread(){
			public void run(){
				
				if(qSync.isFailedSync() == false && qSync.hasData() == true){
					SaveSyncData.saveQuestions(qSync.getResponse(), context);
				}
				// Both sync objects are dropped after saving, so the next startSync always builds
				// new ones.
				qSync = null;
				if(rSync.isFailedSync() == false && rSync.hasData() == true){
					SaveSyncData.saveResults(rSync.getResponse(), context);
				}
				rSync = null;
				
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
	 * Callback once sync process is finished
	 */
	public void onSyncFinished(){
		isSynchronizing = false;
		if(bar != null){
			bar.setVisibility(View.INVISIBLE);
		}
		if(client != null){
			client.didReceiveData();
		}
	}
	
	/**
	 * Callback if the sync process fails
	 */
	public void didFailSync(){
		// Finishing runs before the dialog, so the flag is cleared and the client is notified even
		// if the dialog throws.
		onSyncFinished();
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if(Helpers.isDeviceConnected(context) == false){
				String message = "Unable to retrieve data, you are working offline.";
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", null);
			}else{
				String message = "Unable to retrieve data. Please retry on a faster network connection.";
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", null);
			}
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
			Helpers.logDebug("Unable to show error on screen");
			BugSenseHandler.sendException(e);
		}
	}
}
