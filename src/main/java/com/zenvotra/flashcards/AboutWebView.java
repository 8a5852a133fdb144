/*
 * Displays an HTML fragment and a title handed over through intent extras: onCreate wraps the
 * fragment in a minimal HTML document and loads it into a WebView under the title, or closes at
 * once when no title extra is present.
 */
package com.zenvotra.flashcards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

public class AboutWebView extends Activity {

	private final String preHtml = "<!DOCTYPE html><html><body>";
	private String htmlString = null;
	private final String postHtml = "</body></html>";
	private String titleString = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.about_web_view);
		
		Intent intent = this.getIntent();
    	// Only the title extra is tested; if HTML_STRING is absent, getStringExtra gives null and
    	// the string concatenation puts the text "null" into the page.
    	if (intent.hasExtra("com.zenvotra.flashcards.HTML_TITLE")) {
    		htmlString = preHtml + intent.getStringExtra("com.zenvotra.flashcards.HTML_STRING") + postHtml;
    		titleString = intent.getStringExtra("com.zenvotra.flashcards.HTML_TITLE");

    		TextView title = (TextView) findViewById(R.id.titleView);
    		WebView wv = (WebView) findViewById(R.id.contentWebView);

    		// Clearing the WebView's own background lets the drawable set on the next line show
    		// through behind the page.
    		wv.setBackgroundColor(Color.TRANSPARENT);
    		wv.setBackgroundResource(R.drawable.bg_question_list);
    		title.setText(titleString);
    		wv.loadData(htmlString, "text/html; charset=UTF-8", "UTF-8");
        } else {
        	finish();
        	overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	
	@Override
	protected void onStop() {
		// Ends the crash-reporting session opened in onCreate.
		BugSenseHandler.closeSession(this);
		super.onStop();
	}
}
