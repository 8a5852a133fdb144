/*
 * Carries one HTTP exchange: the caller fills in the context, URL, method and form fields, and the
 * result text, status code and response object are filled in later for the caller to read. All
 * fields are public and start null, so any reader must allow for a field that was never set.
 */
package com.zenvotra.flashcards.utilities;

import android.content.Context;

import org.springframework.http.HttpMethod;
import org.springframework.util.MultiValueMap;

/**
 * One request and its reply, handed from FlashcardApiCalls to FlashcardApi and back to the caller.
 */
public class FlashcardExchangeObject
{
	public Context context = null;
	public String url = null;
	public HttpMethod method = null;
	public MultiValueMap<String, String> outMap = null;
	public String result = null;
	public String statusCode = null;
	public Object responseObject = null;

	public Context getContext() { return context; }
	public void setContext(Context context) { this.context = context; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public void setMethod(HttpMethod method) { this.method = method; }
	public void setOutMap(MultiValueMap<String, String> outMap) { this.outMap = outMap; }
	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }
	public String getStatusCode() { return statusCode; }
	public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
	public Object getResponseObject() { return responseObject; }
}
