/*
 * Builds POST form requests for the flashcard server and forwards their outcome to a listener.
 * Each public call fills the shared map and clientObject with fields, URL and method, then callApi
 * stops the previous FlashcardApi task, starts a new one with that object and gives this class
 * fresh ones for the next call. Because this class is also the task's FlashcardApiInterface,
 * replies come back through didReceiveResponse, which parses the result text with Gson before
 * passing it on, and failures go through didFailWithError. Calls that need a user report a failure
 * at once, without starting a task, when no user id is found.
 */
package com.zenvotra.flashcards.utilities;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.zenvotra.flashcards.db.User;

import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class FlashcardApiCalls implements FlashcardApiInterface
{
	/**
	 * Listener that receives every response and failure after this class has handled it; set once
	 * in the constructor.
	 */
	private FlashcardApiInterface client=null;//overridden bubbleup intercept callbacks.
	/**
	 * Task started most recently, or the idle one from the constructor; callApi and cancelCall
	 * always act on this one.
	 */
	private FlashcardApi api=null;//delegated intercept callbacks.
	/**
	 * Request being assembled by the next public call; callApi hands it to the task and then
	 * replaces it.
	 */
	private FlashcardExchangeObject clientObject=null;
	/**
	 * Form fields for the request being assembled; add appends, so a key added twice is sent
	 * twice.
	 */
	MultiValueMap<String, String> map = null;
	/**
	 * Device identifier, built once here and sent only by saveQuiz as device_info.
	 */
	private String serialID = "";
	/**
	 * basic constructor
	 */
	public FlashcardApiCalls(Context context, FlashcardApiInterface listener)
	{
		client = listener;
		// An idle task exists from the start so callApi and cancelCall can call cancel before any
		// request has run.
		api = new FlashcardApi(this);
		map = new LinkedMultiValueMap<String, String>();
		clientObject = new FlashcardExchangeObject();
		clientObject.setContext(context);
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Example: a device id ABC with manufacturer M and device D yields ABC||M||D.
		serialID = tManager.getDeviceId();
		if(android.os.Build.MANUFACTURER != "" )
		{
			serialID+= "||"+ android.os.Build.MANUFACTURER;
		}
			
		if(android.os.Build.DEVICE != "" )
		{
			serialID+= "||"+ android.os.Build.DEVICE;
		}
	}
	private void callApi()
	{
		// Only one request is meant to run at a time: a call made while another is in flight asks
		// that earlier task to stop before the next one starts.
		api.cancel(true);
		api=null;
		api = new FlashcardApi(this);
		api.setClientObject(clientObject);
		api.execute();
		// The request just started keeps its own object and map; the next call fills new ones.
		Context context = clientObject.getContext();
		clientObject = new FlashcardExchangeObject();
		clientObject.setContext(context);
		map = new LinkedMultiValueMap<String, String>();
	}
	/**
	 * Method to login using username and password
	 **/
	public void loginWithUsernameAndPassword(String username, String password)
	{
		// Login sends only the two credentials, with no client_id or user id.
		map.add("username", username);
		map.add("password", password);
		clientObject.setUrl("HTTPS://lms.example/flashcard/login/");
		clientObject.setOutMap(map);
		clientObject.setMethod(HttpMethod.POST);
		callApi();
	}
	
	/**
	 * Method to get the info pages
	 **/
	public void getInfoPages()
	{
		map.add("client_id", "11");
		clientObject.setUrl("HTTP://lms.example/flashcard/get-info-pages/");
		clientObject.setOutMap(map);
		clientObject.setMethod(HttpMethod.POST);
		callApi();
	}
	
	/**
	 * Method to get the details for Decks
	 * 
	 **/
	public void getDecks()
	{
		// The user id is read through the Context kept in clientObject; the request is sent either
		// way, and the check only decides whether imis_user_id is added.
		String user_id = User.getUserId(clientObject.getContext());
		if (user_id != "")
		{
			map.add("imis_user_id", user_id);
		}
		map.add("client_id", "11");
		clientObject.setUrl("HTTP://lms.example/flashcard/get-decks/");
		clientObject.setOutMap(map);
		clientObject.setMethod(HttpMethod.POST);
		callApi();
	}
	/**
	 * Method to get the new decks from server
	 * 
	 */
	public void getNewDecks()
	{
		// Same optional user id handling as getDecks.
		String user_id = User.getUserId(clientObject.getContext());
		if (user_id != "")
		{
			map.add("imis_user_id", user_id);
		}
		map.add("client_id", "11");
		clientObject.setUrl("HTTP://lms.example/flashcard/get-new-subscribed-decks/");
		clientObject.setOutMap(map);
		clientObject.setMethod(HttpMethod.POST);
		callApi();
	}
	
	/**
	 * Method to get the Quiz Information
	 **/
	public void getQuizData()
	{
		map.add("client_id", "11");
		clientObject.setUrl("HTTP://lms.example/flashcard/");
		clientObject.setOutMap(map);
		clientObject.setMethod(HttpMethod.POST);
		callApi();
	}
	/**
	 * Method to get the favourite decks for the user 
	 **/
	public void getFavoriteDecks()
	{
		String user_id = User.getUserId(clientObject.getContext());
		// Without a user the failure goes straight to the listener with result No user logged in
		// and status 404; no task starts and clientObject is not replaced, so the next call reuses
		// it with that result and status still set.
		if (user_id=="")
		{
			clientObject.setResult("No user logged in");
			clientObject.setStatusCode("404");
			didFailWithError(clientObject);
		}
		else
		{
			map.add("imis_user_id", user_id);
			map.add("client_id", "11");
			clientObject.setUrl("HTTP://lms.example/flashcard/get-user-favourited-decks/");
			clientObject.setOutMap(map);
			clientObject.setMethod(HttpMethod.POST);
			callApi();
		}
	}
	

	/**
	 * save favourite deck
	 **/
	public void saveFavoriteDeck(String deck_id)
	{
		String user_id = User.getUserId(clientObject.getContext());
		// Same no-user failure path as getFavoriteDecks.
		if (user_id=="")
		{
			clientObject.setResult("No user logged in");
			clientObject.setStatusCode("404");
			didFailWithError(clientObject);
		}
		else
		{
			map.add("imis_user_id", user_id);
			map.add("deck_id", deck_id);
			clientObject.setUrl("HTTP://lms.example/flashcard/favourite-user-deck/");
			clientObject.setOutMap(map);
			clientObject.setMethod(HttpMethod.POST);
			callApi();
		}
	}
	

/**
 * Method to remove favourite
 */
	public void removeFavoriteDeck(String deck_id)
	{
		String user_id = User.getUserId(clientObject.getContext());
		// Same no-user failure path as getFavoriteDecks.
		if (user_id=="")
		{
			clientObject.setResult("No user logged in");
			clientObject.setStatusCode("404");
			didFailWithError(clientObject);
		}
		else
		{
			map.add("imis_user_id", user_id);
			map.add("deck_id", deck_id);
			// Only the unfavourite call adds client_id; saveFavoriteDeck sends the same other
			// fields without it.
			map.add("client_id", "11");
			clientObject.setUrl("HTTP://lms.example/flashcard/unfavourite-user-deck/");
			clientObject.setOutMap(map);
			clientObject.setMethod(HttpMethod.POST);
			callApi();
		}
	}
	
	/**
	 *method to get the last quiz result  
	 */
	public void getLastQuestionData(String flashcard_id)
	{
		String user_id = User.getUserId(clientObject.getContext());
		// Same no-user failure path as getFavoriteDecks.
		if (user_id=="")
		{
			clientObject.setResult("No user logged in");
			clientObject.setStatusCode("404");
			didFailWithError(clientObject);
		}
		else
		{
			map.add("imis_user_id", user_id);
			map.add("flashcard_id", flashcard_id);
			clientObject.setUrl("HTTP://lms.example/flashcard/get-last-question-data/");
			clientObject.setOutMap(map);
			clientObject.setMethod(HttpMethod.POST);
			callApi();
		}
	}
	
	/**
	 * method to save the quiz 
	 * 
	 */
	public void saveQuiz(String flashcardID, String optionID, String questionID, String isLastquestion, String timerValue)
	{
		String user_id = User.getUserId(clientObject.getContext());
		if (user_id=="")
		{
			clientObject.setResult("No user logged in");
			clientObject.setStatusCode("404");
			didFailWithError(clientObject);
		}
		else
		{
			// All values are passed on as the caller's strings; none are checked or converted
			// here.
			map.add("flashcard_id", flashcardID);
			map.add("imis_user_id", user_id);
			map.add("last_question_id", questionID);
			map.add("user_answer", optionID);
			map.add("time", timerValue);
			map.add("last_question", isLastquestion);
			// saveQuiz is the only request that carries the constructor's serialID.
			map.add("device_info", serialID);
			clientObject.setUrl("HTTP://lms.example/flashcard/save-quiz/");
			clientObject.setOutMap(map);
			clientObject.setMethod(HttpMethod.POST);
			callApi();
		}
		
	}

	/**
	 * method to retry quiz
	 * 
	 */
	public void retryQuiz(String flashCardID, String retryValue){
		
		String user_id = User.getUserId(clientObject.getContext());
		if (user_id=="")
		{
			clientObject.setResult("No user logged in");
			clientObject.setStatusCode("404");
			didFailWithError(clientObject);
		}
		else
		{
			map.add("imis_user_id", user_id);
			map.add("flashcard_id", flashCardID);
			// The caller's retryValue becomes the field name, with value 1; for example retryValue
			// all sends all=1.
			map.add(retryValue, "1");
			clientObject.setUrl("HTTP://lms.example/flashcard/retry-quiz/");
			clientObject.setOutMap(map);
			clientObject.setMethod(HttpMethod.POST);
			callApi();
		}
		
	}
	
	/**
	 * method to get questions for respective quiz
	 * 
	 */
	
	
	public void getQuestionsForChapter(String chapterID)
	{
		// Chapter and deck lookups send neither client_id nor a user id.
		map.add("chapter_id", chapterID);
		clientObject.setUrl("HTTP://lms.example/flashcard/get-flashcard-chapter-details/");
		clientObject.setOutMap(map);
		clientObject.setMethod(HttpMethod.POST);
		callApi();
		
	}
	
	public void getLastUpdatedTime(String chapterID)
	{
		map.add("chapter_id", chapterID);
		clientObject.setUrl("HTTP://lms.example/flashcard/get-chapter-last-updated-date/");
		clientObject.setOutMap(map);
		clientObject.setMethod(HttpMethod.POST);
		callApi();
	}
	
	public void getLastUpdatedTimeForDeck(String DeckID)
	{
		map.add("deck_id", DeckID);
		clientObject.setUrl("HTTP://lms.example/flashcard/get-last-updated-dates/");
		clientObject.setOutMap(map);
		clientObject.setMethod(HttpMethod.POST);
		callApi();
	}
	
	/**
	 * Method to cancel call 
	 *   
	 */
	public boolean cancelCall()
	{
		// Returns the cancel result of whichever task callApi started last, or of the idle one
		// made in the constructor.
		return api.cancel(true);
	}
	

	
	/*
	 * **************************************************Delegated Intercept interface
	 * methods*************************************************
	 */
	
	@Override
	public void didReceiveResponse(FlashcardExchangeObject o)
	{
		// A new Gson with NaturalDeserializer registered for Object.class is built for every
		// reply, so the result is parsed without a fixed target class.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Object.class, new NaturalDeserializer());
		Gson gson = gsonBuilder.create();
		Object tObj;
		try {
			// A null result parses to null, which skips the responseObject assignment below.
			tObj = gson.fromJson(o.result, Object.class);
		} catch (JsonParseException e) {
			// A reply that is not JSON, such as an HTML error page, is a failure.
			didFailWithError(o);
			return;
		}
		// responseObject is only set for a non-null parse whose text form differs from that
		// string; otherwise it keeps its earlier value and the listener is still told of success.
		if (tObj != null && !tObj.toString().equals("java.lang.NullPointerException"))
		{
			o.responseObject = tObj;
		}
		client.didReceiveResponse(o);
	}

	@Override
	public void didFailWithError(FlashcardExchangeObject o)
	{
		// Failures from the task, from unparseable replies and from the no-user checks all reach
		// the listener through this one method.
		client.didFailWithError(o);
	}


}
