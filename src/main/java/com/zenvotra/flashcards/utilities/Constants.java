/*
 * Holds shared string keys, flags and server settings used across the app. The extras keys name
 * values passed between activities and intents, and the endpoint names are relative paths that end
 * in "/". USER_AGENT is the header FlashcardApi sends with every request.
 */
package com.zenvotra.flashcards.utilities;

import android.os.Build;

public class Constants
{
	// general identifiers to be used through the app
	public final static String TAG = "Flashcards";
	
	//debug mode
	public final static boolean DEBUG = false;
	
	// The following are the tags for activity data sharing
	public final static String DECK_ID 		= "DECK_ID";
	/**
	 * Each of these keys has a value that spells its own constant name.
	 */
	public final static String SEARCH_STRING= "SEARCH_STRING";
	public final static String SHOW_FAV_DECKS = "SHOW_FAV_DECKS";
	public final static String HAS_SUB_ITEMS  = "HAS_SUB_ITEMS";
	
	// the following are the tags for intent data sharing
	public final static String CHAPTER_ID	= "CHAPTER_ID";
	public final static String QUESTION_ID	= "QUESTION_ID";
	public final static String QUESTION_ID_LIST	= "QUESTION_ID_LIST";
	public final static String FROM_QUIZ	= "FROM_QUIZ";
	public final static String FROM_DECKS	= "FROM_DECKS";
	public final static String IS_RETRY	= "IS_RETRY";
	public final static String HAS_IMPROVEMENT	= "HAS_IMPROVEMENT";
	
	// the following are API call identifiers used inside the app
	public final static String APP_URL  = "https://api.flashcards.example/flashcard/";
	public final static String LOGIN 	= "login/";
	public final static String INFO    	= "get-info-pages/";
	public final static String FAV_DECK	= "favourite-deck/";
	public final static String REM_FAV_DECK	= "unfavourite-deck/";
	public final static String GET_FAV_DECKS = "get-favourited-decks/";
	public final static String GET_USER_FAV_DECKS = "get-user-favourited-decks/";
	public final static String USER_FAV_DECK	= "favourite-user-deck/";
	public final static String REM_USER_FAV_DECK	= "unfavourite-user-deck/";
	public final static String GET_DECKS = "get-decks/";
	public final static String GET_NEW_DECKS = "get-new-subscribed-decks/";
	public final static String GET_QUESTIONS = "get-flashcard-chapter-details/";
	public final static String RETRY_QUIZ = "retry-quiz/";
	
	public final static String GET_UPDATE_TIME = "get-chapter-last-updated-date/";
	public final static String DECKS_UPDATE_TIME = "get-last-updated-dates/";
	public final static String GET_LAST_QUESTION_DATA = "get-last-question-data/";
	public final static String SAVE_LAST_QUESTION = "save-last-question/";
	public final static String SAVE_QUIZ = "save-quiz/";
	
	/**
	 * Unlike the extras keys above, these three values are lower-case.
	 */
	public final static String IS_WRONG_QUESTION_RETRY = "is_wrong_question_retry";
	public final static String IS_CORRECT_QUESTION_RETY = "is_correct_question_retry";
	public final static String IS_QUIZ_RETRY = "is_quiz_retry";
	
	public final static String BUGSENSE_APIKEY = "BUGSENSE_API_KEY";

	/**
	 * Built once when the class loads, from the Android release and the device name. FlashcardApi
	 * sets it as the User-Agent header.
	 */
	public final static String USER_AGENT = "Flashcards for Android, OSVER:" + Build.VERSION.RELEASE + ", DEVICE: "+ Build.DEVICE;
	
	
	// omniture
	public final static String omnitureServer = "tracking.example";
	public final static String omnitureAccount = "OMNITURE_ACCOUNT_ID";
}
