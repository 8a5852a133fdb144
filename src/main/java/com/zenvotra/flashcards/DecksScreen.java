/*
 * Lists decks, or only favorite decks when started with SHOW_FAV_DECKS, from the local database in
 * a pull-to-refresh list. Pulling starts a sync, and didReceiveData reloads the cursor; tapping a
 * row routes to sign-in, a no-access screen, or the deck's chapters. In favorites mode a long
 * press flips a row into delete mode, and a tap then asks the server to remove the favorite, with
 * didReceiveResponse deleting it locally and reloading. The cursor is opened in onResume and
 * closed in onPause, and bComm blocks taps while a request is pending.
 */
package com.zenvotra.flashcards;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvotra.flashcards.db.Chapters;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.Decks;
import com.zenvotra.flashcards.db.DecksObject;
import com.zenvotra.flashcards.db.FavoriteDecks;
import com.zenvotra.flashcards.db.User;
import com.zenvotra.flashcards.sync.SyncActivity;
import com.zenvotra.flashcards.utilities.FlashcardApiCalls;
import com.zenvotra.flashcards.utilities.FlashcardApiInterface;
import com.zenvotra.flashcards.utilities.FlashcardExchangeObject;
import com.zenvotra.flashcards.utilities.Helpers;
import com.zenvotra.flashcards.utilities.OmnitureHelper;

import java.util.HashMap;

/**
 * List the Decks
 */
public class DecksScreen extends SyncActivity implements FlashcardApiInterface {

    PullToRefreshListView mPullRefreshListView = null;
    protected ListView list = null;
    protected DecksAdapter adapter = null;
    /**
     * Set when a tap sends the user to sign in, so onResume can refresh the rows once they come
     * back.
     */
    private boolean bWillLogin = false;
    private Cursor decks = null;
    private DecksObject selectedDeck = null;
    private SQLiteDatabase db = null;
    private boolean showFavorites = false;
    protected boolean bComm = false;
    protected FlashcardApiCalls apiCall = null;
    /**
     * Id of the favorite being removed, kept from the tap that sends the request until
     * didReceiveResponse, which deletes the same id locally.
     */
    Integer selectedDeckId = null;
    private boolean isRefreshing = false;
    Integer totalChapterCount = 0;
    Integer count = 0;
    boolean isFetchingData = false;
    boolean hasShownAlert = false;
    @SuppressLint("UseSparseArrays")
	HashMap<Integer, Integer> decksMap = new HashMap<Integer, Integer>();
    Intent launchIntent = null;
    
    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public void setLaunchIntent(Intent launchIntent) {
        this.launchIntent = launchIntent;
    }

    protected AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    		// While offline the fetching flag is cleared so it cannot keep taps blocked.
    		if (!Helpers.isDeviceConnected(DecksScreen.this)) {
    			isFetchingData = false;
    		}
        	
    		// Taps are ignored during a sync, while a remove request is pending, or while data is
    		// being fetched.
    		if (helper.isSynchronizing() || bComm || isFetchingData) return;
    		
    		Cursor c = (Cursor)parent.getItemAtPosition(position);
            if (c == null) return;
            if(c.getCount() < 1) return;
        	
        	// Outside favorites mode every tap opens the deck; in favorites mode it opens only if
        	// the row shows its action button, otherwise the row is in delete mode and the tap
        	// removes the favorite.
        	if (!showFavorites || view.findViewById(R.id.cellBtn).isShown()) {
        		selectedDeck = new DecksObject();
        		
        		selectedDeck.setId(c.getInt(c.getColumnIndex("deck_id")));
        		selectedDeck.setName(c.getString(c.getColumnIndex("name")));
        		selectedDeck.setImageUrl(c.getString(c.getColumnIndex("image_url")));
        		selectedDeck.setProductCode(c.getString(c.getColumnIndex("prod_code")));
        		selectedDeck.setSortOrder(c.getInt(c.getColumnIndex("sort_order")));
        		boolean isReqSign = false; 
        		if (c.getInt(c.getColumnIndex("req_sign")) == 1) {
        			isReqSign = true;
        		}
        		selectedDeck.setRequireSignOn(isReqSign);
        		selectedDeck.setSubscribed(c.getInt(c.getColumnIndex("subscribed")) == 1);
        		
        		openDeck();
        	}
        	else {
        		// bComm and the progress bar stay set until didReceiveResponse or didFailWithError
        		// clears them.
        		setComm(true);
        		selectedDeckId = c.getInt(c.getColumnIndex("deck_id"));
        		apiCall.removeFavoriteDeck(selectedDeckId.toString());
        		adapter.notifyDataSetChanged();
        	}
        }
    };
    
	/**
	 * Keeps the busy flag and the progress bar in step: busy shows the bar, idle hides it while
	 * keeping its space in the layout.
	 */
	protected void setComm(boolean comm) {
		bComm = comm;
		if (bar != null) bar.setVisibility(comm ? View.VISIBLE : View.INVISIBLE);
	}

    protected AdapterView.OnItemLongClickListener editListener =  new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			// Returning true consumes the long press so no click follows it; outside favorites
			// mode false lets the event pass on.
			if (showFavorites) {
				if (!view.findViewById(R.id.cellBtn).isShown()) {
					view.findViewById(R.id.cellBtn).setVisibility(View.VISIBLE);
					view.findViewById(R.id.deleteBtn).setVisibility(View.INVISIBLE);
				}
				else {
					view.findViewById(R.id.cellBtn).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.deleteBtn).setVisibility(View.VISIBLE);
				}
				return true;
			}
			return false;
		}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
    	
        setContentView(R.layout.decks_screen);
        Intent intent = this.getIntent();
        boolean openFav = intent.getBooleanExtra("SHOW_FAV_DECKS", false);
        // Favorites mode is fixed at creation from the intent and decides which query setAdapter
        // runs.
        if (openFav) {
        	showFavorites = true;
        	TextView viewTitle = (TextView) findViewById(R.id.viewTitle);
        	viewTitle.setText(R.string.fav_decks);
        }

		bar = (ProgressBar) findViewById(R.id.progressBar1);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.decksList);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				if (isRefreshing) return;
				
				// Offline, the refresh spinner is closed straight away because no sync is started;
				// otherwise didReceiveData ends it after the sync.
				if (!Helpers.isDeviceConnected(DecksScreen.this)) {
					mPullRefreshListView.onRefreshComplete();
				}
				else {
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					helper.startSync(true);					
				}

			}
		});

		list = mPullRefreshListView.getRefreshableView();
		
        apiCall = new FlashcardApiCalls(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OmnitureHelper.startActivity(this);
        OmnitureHelper.trackDecks(this);
        
        
        if (bWillLogin && adapter != null) {
        	adapter.notifyDataSetChanged();
        	bWillLogin = false;
        } 
    	// The cursor closed in onPause is replaced here: the database is fetched, the query rerun
    	// and a new adapter built around the fresh cursor.
    	db = DBHelper.getReadableDB(this);
    	setAdapter();
        adapter = new DecksAdapter(this, decks);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        list.setOnItemLongClickListener(editListener);
    }

    /**
     * Assigns decks from the favorites query in favorites mode and from the full deck query
     * otherwise; callers attach the result to an adapter.
     */
    private void setAdapter() {
    	if (!showFavorites) {
    		decks = Decks.getDecks(this, db);
    	}
    	else {
    		decks = FavoriteDecks.getFavoriteDecks(this, db);
    	}
	}

	@Override
    protected void onPause() {
        OmnitureHelper.stopActivity(this);
        decks.close();
        super.onPause();
    }

    private void openDeck() {
       	boolean bLoggedIn = User.isLogguedIn(this);
    	Intent intent = new Intent();
    		
    	// Same three-way rule as the cell icons in DecksAdapter, so the icon on a row matches
    	// where a tap on it leads.
    	if (!bLoggedIn && selectedDeck.isRequireSignOn()) {
    		// Remembered so onResume refreshes the rows after sign-in; FROM_DECKS is passed on for
    		// Login to read.
    		bWillLogin = true;
			intent.putExtra("FROM_DECKS", true);
    		intent.setClass(this, Login.class);
    	}	
    	else if (bLoggedIn && !selectedDeck.isSubscribed()) {
    		intent.setClass(this, NoAccessActivity.class);
    	}
    	else {
    		Cursor chapters = Chapters.getChaptersForDeckId(this, selectedDeck.getId(), db);
    		intent.putExtra("DECK_ID", selectedDeck.getId());
    		// A deck with exactly one chapter skips the chapter list and opens that chapter in
    		// QuizDetailScreen; zero or several chapters go to QuizListScreen.
    		if (chapters.getCount() == 1) {
    			chapters.moveToFirst();
    			intent.putExtra("HAS_SUB_ITEMS", false);
        		intent.putExtra("CHAPTER_ID", chapters.getInt(chapters.getColumnIndex("chapter_id")));
        		intent.setClass(this, QuizDetailScreen.class);
    		}
    		else {
    			intent.setClass(this, QuizListScreen.class);
    		}
    		
        	// The chapter cursor is only needed to choose the screen, so it is closed before the
        	// activity starts.
        	chapters.close();
	   		OmnitureHelper.trackDeck(this, selectedDeck.getName());
    	}
    	if (!isFetchingData) { 
    		startActivity(intent);
    	}
    }
    
	@Override
	public void didReceiveData() {
		isRefreshing = false;
        mPullRefreshListView.onRefreshComplete();
		resetAdapter();
	}
    
    /**
     * Runs only while the database is open: the old cursor is closed, the query rerun and the
     * adapter switched over to the new cursor.
     */
    private void resetAdapter() {
		if (db.isOpen()) {
			decks.close();
			setAdapter();
			adapter.changeCursor(decks);
			adapter.notifyDataSetChanged();		
		}
	}

    
	@Override
	protected void onStop() {
		BugSenseHandler.closeSession(this);
		super.onStop();
	}

	@Override
	public void didReceiveResponse(FlashcardExchangeObject object) {
		setComm(false);
		// The server has confirmed the removal, so the local favorite record is deleted and the
		// list reloaded; a new FlashcardApiCalls replaces the used one for the next request.
		FavoriteDecks.removeDeckFavorite(this, selectedDeckId.toString());
		apiCall = null;
		apiCall = new FlashcardApiCalls(this, this);
		resetAdapter();
	}

	@Override
	public void didFailWithError(FlashcardExchangeObject object) {
		if (!bComm) count ++;
		setComm(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(object.getResult())
		.setCancelable(false)
		.setPositiveButton("OK", null);
		final AlertDialog alert = builder.create();
		// Failure alerts keep appearing until one reading "No connection available" has been
		// shown; from then on a failure only clears the busy state.
		if (!hasShownAlert) Helpers.showAlert(alert);
		if (!hasShownAlert) {
			if (object.getResult().equals("No connection available")) {
				hasShownAlert = true;
			}
		}
	}
}
