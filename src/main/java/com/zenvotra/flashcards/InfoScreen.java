/*
 * Shows a list of information pages, with a tutorial entry at the top, fetched from the server.
 * onCreate starts the fetch through loadInfo. The result arrives in didReceiveResponse on success
 * or in didFailWithError on failure, and both paths call buildCells, so the list is always built.
 * A good response is stored in infoObject and written to the INFOCACHE preference. When the fetch
 * fails, addInfoPages falls back to that cached copy. Tapping a page cell opens AboutWebView with
 * that page's HTML, and tapping the tutorial cell reopens Intro.
 */
package com.zenvotra.flashcards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.zenvotra.flashcards.utilities.ApiActivity;
import com.zenvotra.flashcards.utilities.FlashcardExchangeObject;
import com.zenvotra.flashcards.utilities.ImageLoader;
import com.zenvotra.flashcards.utilities.OmnitureHelper;
import com.zenvotra.flashcards.utilities.SettingsStore;
import com.zenvotra.flashcards.utilities.SettingsStore.preferenceKey;

import java.util.HashMap;
import java.util.Map;

public class InfoScreen extends ApiActivity {

	private LinearLayout info_container = null;
	/**
	 * Icon edge length, written straight into the icon's layout params, so it is in pixels. Both
	 * the tutorial icon and every page icon are forced to this square size.
	 */
	private final int iconSize = 40;
	
	public ImageLoader imageLoader;
	
	/**
	 * Info pages keyed by entry, each value a map read for "name", "image", "text" and "header".
	 * It stays null until a response or the preference cache supplies it.
	 */
	private Map<String, Object> infoObject = null;
	private String htmlString = null;
	private String htmlTitle = null;
	
	/**
	 * Intent extra keys: FROM_INFO is read by Intro to decide where it goes after its last image,
	 * and the two HTML keys carry the chosen page to AboutWebView.
	 */
	public static final String FROM_INFO = "com.zenvotra.flashcards.FROM_INFO";
	public static final String HTML_STRING = "com.zenvotra.flashcards.HTML_STRING";
	public static final String HTML_TITLE = "com.zenvotra.flashcards.HTML_TITLE";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        setContentView(R.layout.info_screen);
        
        imageLoader=new ImageLoader(getApplicationContext());

        info_container = (LinearLayout)findViewById(R.id.cell_container);
        // bar is assigned before loadInfo, so it is already in place when setComm(true) runs.
        bar = (ProgressBar)findViewById(R.id.progressBar1);
        
        loadInfo();
    }
    
    private void loadInfo() {
    	setComm(true);
    	// The result comes back through didReceiveResponse or didFailWithError, never from this
    	// call's return value.
    	apiCall.getInfoPages();
    }
    
    /**
     * The tutorial cell is preceded by its own separator and uses a bundled drawable, so it
     * appears even when no pages are available.
     */
    private void addTutorialCell() {
    	LayoutInflater inf = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView = inf.inflate(R.layout.blue_separator, info_container, false);
		info_container.addView(newView);
    	View info_cell = inf.inflate(R.layout.info_cell, info_container, false);
    	
    	ImageView icon = (ImageView)info_cell.findViewById(R.id.iconView);
    	icon.setImageResource(R.drawable.question_ico);
    	icon.getLayoutParams().height = iconSize;
    	icon.getLayoutParams().width = iconSize;
    	
		TextView text = (TextView)info_cell.findViewById(R.id.cellText);
		text.setText("View Tutorial");
    	
    	info_cell.setClickable(true);
    	info_cell.setOnClickListener(tutorialListener);
    	info_container.addView(info_cell);
    }
    
    private void addInfoPages() {
    	// Only reached when the network response gave no pages, so the cached copy from the last
    	// successful response is used instead.
    	if (infoObject == null) {
    		// Try to pull from settings store
    		if (SettingsStore.getPreferences(preferenceKey.INFOCACHE, new HashMap<String, Object>().getClass(), this) != null)
    			infoObject = (Map<String, Object>)SettingsStore.getPreferences(preferenceKey.INFOCACHE, new HashMap<String, Object>().getClass(), this);
    	}
    	if (infoObject != null) {
    		// Each page gets a cell followed by a separator, so the list always ends with a
    		// separator after the last page.
    		for (Map.Entry<String, Object> page : infoObject.entrySet()) {
    			Map<String, Object> infoPageMap = (Map<String, Object>) page.getValue();
				String name = (String)infoPageMap.get("name");
    			
    	    	LayoutInflater inf = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    	View info_cell = inf.inflate(R.layout.info_cell, info_container, false);
    	    	
    	    	ImageView icon = (ImageView)info_cell.findViewById(R.id.iconView);
    	    	// The page icon is loaded from the "image" URL through imageLoader, not from
    	    	// resources.
    	    	imageLoader.DisplayImage((String)infoPageMap.get("image"), icon);
    	    	icon.getLayoutParams().height = iconSize;
    	    	icon.getLayoutParams().width = iconSize;
    	    	
    			TextView text = (TextView)info_cell.findViewById(R.id.cellText);
    			text.setText(name);
    	    	
    	    	info_cell.setClickable(true);
    	    	info_cell.setOnClickListener(infoPagesListener);
    	    	info_container.addView(info_cell);

    	    	// add separator
                View newView = inf.inflate(R.layout.blue_separator, info_container, false);
        		info_container.addView(newView);
    		}
    		
    		
    	}
    }
    
    private View.OnClickListener infoPagesListener = new View.OnClickListener() {
		public void onClick(View v){
			// The page is found again by comparing the cell's visible text with each page's
			// "name", so the text set in addInfoPages must stay identical to that value.
			TextView nameView = (TextView)v.findViewById(R.id.cellText);
			String name = nameView.getText().toString();
			for (Object element : infoObject.values()) {
				Map<String, Object> infoPageMap = (Map<String, Object>) element;
    			if (name.equals(infoPageMap.get("name"))) {
    				htmlString = (String)infoPageMap.get("text");
    				htmlTitle = (String)infoPageMap.get("header");
    				// A header equal to one fixed title is tracked as the about page; every other
    				// header is tracked as contact.
    				if (htmlTitle.equals("About ASCO")) {
    					OmnitureHelper.trackAbout(InfoScreen.this);
    				} else {
    					OmnitureHelper.trackContactUs(InfoScreen.this);
    				}
    				Intent i = new Intent(InfoScreen.this, AboutWebView.class);
    				i.putExtra(HTML_STRING, htmlString);
    				i.putExtra(HTML_TITLE, htmlTitle);
    				startActivity(i);
    				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    			}
			}
		}
	};
	
	private View.OnClickListener tutorialListener = new View.OnClickListener() {
		public void onClick(View v){
			Intent i = new Intent(InfoScreen.this, Intro.class);
			i.putExtra(FROM_INFO, true);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	};



	public void didReceiveResponse(FlashcardExchangeObject obj) {
		// The response is used only when it is present and is not the exception-name string.
		// Otherwise infoObject is left as it was and buildCells falls back to the cache.
		if (obj.getResponseObject() != null && !(obj.getResponseObject().equals("java.lang.NullPointerException"))) {
			Map<String, Object> returnObj = (Map<String, Object>)obj.getResponseObject();

			if (returnObj.containsKey("_flashcard")) {
				Map<String, Object> flashcardObj = (Map<String, Object>)returnObj.get("_flashcard");
				if (flashcardObj.containsKey("infopage")) {
					infoObject = (Map<String, Object>)flashcardObj.get("infopage");
	    			// Cached so that a later failed fetch can still show these pages.
	    			SettingsStore.setPreferences(preferenceKey.INFOCACHE, infoObject, this);
				}
			}
		}

		buildCells();
	}
	
	/**
	 * Adds, in order: separator, tutorial cell, separator, then the page cells. setComm(false)
	 * runs only after every cell has been added.
	 */
	private void buildCells() {
        addTutorialCell();

		LayoutInflater inf = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView = inf.inflate(R.layout.blue_separator, info_container, false);
		info_container.addView(newView);
		
		addInfoPages();
        
        setComm(false);
	}
	
    public void didFailWithError(FlashcardExchangeObject obj) {
		// The parent handles the failure first, then the list is built from cached pages if any
		// exist.
		super.didFailWithError(obj);
		
		buildCells();
	}
    
    @Override
	protected void onStop() {
    	BugSenseHandler.closeSession(this);
		super.onStop();
	}

    
    @Override
    protected void onPause() {
    	OmnitureHelper.stopActivity(this);
    	super.onPause();
    }
    
    @Override
    protected void onResume() {    	
    	// Analytics start here and stop in onPause, so each visible period of the screen is
    	// tracked once.
    	OmnitureHelper.startActivity(this);
    	OmnitureHelper.trackInfo(this);
    	super.onResume();
    }

}
