/*
 * Lists the chapters of one deck, whose id comes from the "DECK_ID" extra, in a pull-to-refresh
 * list, and opens a chapter's quiz after first downloading or updating its questions when needed.
 * onResume opens a readable database and a chapter cursor and binds them to the adapter, onPause
 * closes that cursor, and didReceiveData (the sync callback) requeries and either opens the
 * pending quiz or rebinds the list. The openQuiz flag carries a tapped chapter across the
 * asynchronous chapter sync until that callback runs. The favorite button sends the deck through
 * apiCall, and both API callbacks clear the bComm busy flag that blocks repeat requests.
 */
package com.zenvotra.flashcards;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvotra.flashcards.db.Chapters;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.Decks;
import com.zenvotra.flashcards.db.DecksObject;
import com.zenvotra.flashcards.db.FavoriteDecks;
import com.zenvotra.flashcards.db.Questions;
import com.zenvotra.flashcards.db.User;
import com.zenvotra.flashcards.sync.QuizSyncHelper;
import com.zenvotra.flashcards.sync.SyncActivity;
import com.zenvotra.flashcards.utilities.FlashcardApiCalls;
import com.zenvotra.flashcards.utilities.FlashcardApiInterface;
import com.zenvotra.flashcards.utilities.FlashcardExchangeObject;
import com.zenvotra.flashcards.utilities.Helpers;
import com.zenvotra.flashcards.utilities.OmnitureHelper;

public class QuizListScreen extends SyncActivity implements
        FlashcardApiInterface
{
    PullToRefreshListView mPullRefreshListView = null;
    protected ListView list = null;
    protected RelativeLayout searchLayout = null;
    protected EditText searchField = null;
    protected ImageButton searchIcon = null;
    protected QuizListAdapter adapter = null;
    protected SQLiteDatabase db = null;
    protected Cursor chapters = null;
    Integer selectedDeckId = null;
    Integer selectedChapterId = null;
    Integer flashcardId = null;
    protected boolean bComm = false;
    protected boolean openQuiz = false;
    protected boolean hasUpdate = false;
    protected FlashcardApiCalls apiCall = null;
    private ImageButton addFavBtn = null;
    private boolean isRefreshing = false;
    QuizSyncHelper qSyncHelper = null;

    /**
     * Records whether a favorite request is in flight and mirrors that on the progress bar
     * assigned in onCreate; the null check covers calls made before the bar is found.
     */
    protected void setComm(boolean comm)
    {
        bComm = comm;
        if (bar != null)
        {
            bar.setVisibility((comm) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

        setContentView(R.layout.decks_screen);
        bar = (ProgressBar) findViewById(R.id.progressBar1);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.decksList);

        // get quiz sync helper
        qSyncHelper = QuizSyncHelper.getInstance(this);

        // we are interested in the pull down gesture here
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
                {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView)
                    {

                        // The timestamp is built on every pull but only shown when a sync actually
                        // starts.
                        String label = DateUtils.formatDateTime(getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        if (!isRefreshing)
                        {
                            // When offline the spinner is stopped at once, because no sync will
                            // run to end it.
                            if (!Helpers.isDeviceConnected(QuizListScreen.this))
                            {
                                mPullRefreshListView.onRefreshComplete();
                            }
                            else
                            {
                                // A successful sync ends in didReceiveData, which calls
                                // onRefreshComplete and rebinds the list.
                                helper.startSync(true);
                                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                            }

                        }

                    }
                });

        list = mPullRefreshListView.getRefreshableView();
        searchField = (EditText) findViewById(R.id.search_field);
        searchIcon = (ImageButton) findViewById(R.id.search_icon);
        searchLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);

        searchLayout.setVisibility(View.VISIBLE);
        // A missing extra gives -1, and onResume then skips the chapter query.
        selectedDeckId = getIntent().getIntExtra("DECK_ID", -1);

        searchIcon.setOnClickListener(searchListener);

        addFavBtn = (ImageButton) findViewById(R.id.addFavBtn);

        apiCall = new FlashcardApiCalls(this, this);

    }



    /**
     * Tapping a chapter reads its ids and update flag from the cursor, then opens the quiz, syncs
     * the chapter first, or explains that it cannot download offline.
     */
    protected AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {

            // Stays true only when the chapter already has stored questions for this deck.
            boolean updated = true;

            // Taps are ignored while a chapter sync is running, so two syncs never start from this
            // list.
            if (!qSyncHelper.isSynchronizing())
            {
                ImageView imageView;
                Cursor c = (Cursor) view.getTag();

                // The cursor row is one less than the click position, so tapping position 1 reads
                // row 0.
                c.moveToPosition(pos - 1);
                selectedChapterId = c.getInt(c.getColumnIndex("chapter_id"));
                flashcardId = c.getInt(c.getColumnIndex("flashcard_id"));
                hasUpdate = c.getInt(c.getColumnIndex("has_update")) == 1;

                Cursor questions = Questions.getQuestionsForChapterId(selectedDeckId,
                        selectedChapterId, db);
                imageView = (ImageView) view.findViewById(R.id.imageView4);

                if (questions == null || questions.getCount() <= 0)
                {
                    updated = false;
                }
                if (questions != null)
                    questions.close();

                // With no stored questions, the chapter must be downloaded before a quiz can open;
                // the row icon switches to the downloading image until the sync ends.
                if (!updated)
                {
                    if (Helpers.isDeviceConnected(QuizListScreen.this))
                    {
                        // Makes didReceiveData launch this chapter's quiz once the sync completes,
                        // instead of just rebinding the list.
                        openQuiz = true;
                        qSyncHelper.startSync(String.valueOf(selectedChapterId),
                                String.valueOf(flashcardId));
                        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.downloading_green));
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuizListScreen.this);
                        builder.setMessage(
                                "Unable to download chapter while offline, please try again later.")
                                .setCancelable(false)
                                .setPositiveButton("OK", null);
                        AlertDialog alert = builder.create();
                        Helpers.showAlert(alert);
                    }

                }
                else
                {
                    // Stored questions marked has_update are synced again before opening when
                    // online; offline, or with no update, the stored copy opens at once.
                    if (hasUpdate && flashcardId != null
                            && Helpers.isDeviceConnected(QuizListScreen.this))
                    {
                        openQuiz = true;
                        qSyncHelper.startSync(String.valueOf(selectedChapterId),
                                String.valueOf(flashcardId));
                        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.updating_red));
                    }
                    else
                    {
                        openQuiz();
                    }

                }
            }
        }
    };

    /**
     * Only one favorite request is sent at a time, because bComm stays true until a response or
     * error arrives.
     */
    View.OnClickListener addFavBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            if (!bComm)
            {
                setComm(true);
                apiCall.saveFavoriteDeck(selectedDeckId.toString());
            }
        }
    };

    /**
     * Binds the list to a fresh chapter cursor on every resume and hooks this screen into chapter
     * sync progress.
     */
    @Override
    protected void onResume()
    {
        OmnitureHelper.startActivity(this);
        qSyncHelper.registerSyncHelperClient(this);
        if (bar != null)
        {
            qSyncHelper.setProgressBar(bar);
            // Resuming while a chapter sync is still running shows the spinner right away.
            bar.setVisibility(qSyncHelper.isSynchronizing() ? View.VISIBLE : View.INVISIBLE);
        }

        db = DBHelper.getReadableDB(this);
        // Clears any pending open from before the pause, so a later sync does not start an
        // unwanted quiz.
        openQuiz = false;

        if (selectedDeckId != -1)
        {
            chapters = Chapters.getChaptersForDeckId(this, selectedDeckId, db);
        }

        // On the first resume with deck id -1 no query has run, so chapters is null and the screen
        // closes.
        if (chapters == null)
        {
            finish();
        }
        else
        {
            adapter = new QuizListAdapter(this, chapters);
            list.setAdapter(adapter);
            list.setOnItemClickListener(listener);
        }

        DecksObject deck = Decks.getDeck(this, selectedDeckId.toString());
        TextView title = (TextView) findViewById(R.id.viewTitle);
        if (deck != null)
            title.setText(deck.getName());

        setupFavoriteButton();


        super.onResume();
    }

    /**
     * Search runs only for non-empty text and passes the deck and the last tapped chapter to the
     * results screen.
     */
    View.OnClickListener searchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            if (searchField.getText().toString().length() > 0)
            {
                Intent intent = new Intent(QuizListScreen.this, SeachResultScreen.class);
                intent.putExtra("DECK_ID", selectedDeckId);
                intent.putExtra("CHAPTER_ID", selectedChapterId);
                intent.putExtra("SEARCH_STRING", searchField.getText().toString());
                startActivity(intent);
            }
        }
    };

    /**
     * The button is hidden and its listener removed when the deck is already a favorite or the
     * stored user name is empty; otherwise it is shown and active.
     */
    private void setupFavoriteButton()
    {
        if (FavoriteDecks.isDeckFavorite(this, selectedDeckId.toString())
                || "".equals(User.getUserName(this)))
        {
            addFavBtn.setVisibility(View.INVISIBLE);
            addFavBtn.setOnClickListener(null);
        }
        else
        {
            addFavBtn.setVisibility(View.VISIBLE);
            addFavBtn.setOnClickListener(addFavBtnListener);
        }
    }

    @Override
    protected void onPause()
    {
        OmnitureHelper.stopActivity(this);
        // Pairs with the query in onResume, so each resume opens exactly one cursor; there is none
        // when onResume found no deck id.
        if (chapters != null)
            chapters.close();
        super.onPause();
    }

    /**
     * Opens the quiz screen for the deck and the chapter last tapped in the list.
     */
    private void openQuiz()
    {
        Intent intent = new Intent(QuizListScreen.this, QuizDetailScreen.class);
        intent.putExtra("HAS_SUB_ITEMS", true);
        intent.putExtra("DECK_ID", selectedDeckId);
        intent.putExtra("CHAPTER_ID", selectedChapterId);
        startActivity(intent);
    }

    /**
     * Sync finished. The old cursor is closed before requerying, so it is not left open, and the
     * list is shown from the new one.
     */
    @Override
    public void didReceiveData()
    {
        isRefreshing = false;
        mPullRefreshListView.onRefreshComplete();

        if (chapters != null)
            chapters.close();

        // The requery reuses the database opened in onResume.
        chapters = Chapters.getChaptersForDeckId(this, selectedDeckId, db);

        // A pending tap goes straight to the quiz; the new cursor is still stored in chapters, so
        // onPause closes it.
        if (openQuiz)
        {
            openQuiz();
        }
        else
        {
            // The adapter held the cursor closed above, so it gets the new one.
            adapter = new QuizListAdapter(this, chapters);
            list.setAdapter(adapter);
        }
    }

    /**
     * Ends the crash-reporting session started in onCreate.
     */
    @Override
    protected void onStop()
    {
        BugSenseHandler.closeSession(this);
        super.onStop();
    }

    /**
     * Favorite saved on the server: it is also recorded locally, so setupFavoriteButton now hides
     * the button.
     */
    @Override
    public void didReceiveResponse(FlashcardExchangeObject object)
    {
        setComm(false);
        FavoriteDecks.saveFavoriteDeck(this, selectedDeckId.toString());
        setupFavoriteButton();

        AlertDialog.Builder builder = new AlertDialog.Builder(QuizListScreen.this);
        builder.setMessage("This deck has been added to your favorites")
                .setCancelable(false)
                .setPositiveButton("OK", null);
        AlertDialog alert = builder.create();
        Helpers.showAlert(alert);
    }

    /**
     * The result text from the failed exchange is shown to the user as it is.
     */
    @Override
    public void didFailWithError(FlashcardExchangeObject object)
    {
        setComm(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(QuizListScreen.this);
        builder.setMessage(object.getResult())
                .setCancelable(false)
                .setPositiveButton("OK", null);
        AlertDialog alert = builder.create();
        Helpers.showAlert(alert);
    }

}
