/*
 * Runs one HTTP exchange off the UI thread and reports the outcome to a listener. The caller
 * supplies a FlashcardExchangeObject through setClientObject before executing. doInBackground
 * checks connectivity, sends outMap to the object's url with its method, and writes the body and
 * status text back into the same object. onPostExecute then runs on the UI thread and calls
 * didReceiveResponse only for status "200"; every other outcome goes to didFailWithError.
 */
package com.zenvotra.flashcards.utilities;

import android.os.AsyncTask;

import com.bugsense.trace.BugSenseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class FlashcardApi extends AsyncTask<Void, Void, Void>
{
	private FlashcardApiInterface client 	= null;
	private FlashcardExchangeObject clientObject = null;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order.
	 */
	private boolean isConnected = false;
			
	public FlashcardApi(FlashcardApiInterface cl)
	{
		client = cl;
	}
	
	/**
	 * Must be called before execute, because doInBackground reads clientObject first thing without
	 * a null check.
	 */
	public void setClientObject(FlashcardExchangeObject clientObject) 
	{
		this.clientObject = clientObject;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		try
        {
			if(Helpers.isDeviceConnected(clientObject.context))
			{
				isConnected = true;
				//set the headers for the request
		        HttpHeaders requestHeaders = new HttpHeaders();
				// Accepts any media type, since the body is read as a String either way.
				requestHeaders.setAccept(Collections.singletonList(new MediaType("*", "*")));
				requestHeaders.setUserAgent(Constants.USER_AGENT);
				
				HttpEntity<MultiValueMap<String, ?>> requestEntity = new HttpEntity<MultiValueMap<String, ?>>(clientObject.outMap, requestHeaders);
			
				final RestTemplate restTemplate = new RestTemplate();
				
				List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
				// The form converter writes the outMap body, and the String converter reads the
				// reply, which exchange requests as String.class.
				messageConverters.add(new FormHttpMessageConverter());
				messageConverters.add(new StringHttpMessageConverter());
				messageConverters.add(new GsonHttpMessageConverter());
				restTemplate.setMessageConverters(messageConverters);
				
	    		// RestTemplate's default error handler throws for 4xx and 5xx replies, so those
	    		// reach the catch and not the status check.
	    		ResponseEntity<String> response = restTemplate.exchange(clientObject.url, clientObject.method, requestEntity, String.class);
	    		
				// capture the response data as String
	    		clientObject.setResult(response.getBody());
	    		clientObject.setStatusCode(response.getStatusCode().toString());
			}
    	}
    	catch(Exception e)
    	{
    		Helpers.logDebug(e.toString());
    		BugSenseHandler.sendException(e);
    		
    		// update the response object
    		if(e.getMessage() != null)
    			clientObject.setResult(e.getMessage());
    		else
    			clientObject.setResult("Connection Error, please try again.");
    		
			// "error" never equals "200", so onPostExecute sends this case to didFailWithError.
			clientObject.setStatusCode("error"); 
    	}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		// A reply with any status other than 200, such as 201, counts as a failure. If an
		// exception came before isConnected was set, the case goes to the offline branch.
		if(isConnected && clientObject.getStatusCode().equals("200"))
			client.didReceiveResponse(clientObject);
		else if(!isConnected)
		{
			// The offline branch overwrites any result and status that doInBackground stored.
			clientObject.setResult("No connection available");
			clientObject.setStatusCode("error");
			client.didFailWithError(clientObject);
		}
		else
			client.didFailWithError(clientObject);
	}
}
