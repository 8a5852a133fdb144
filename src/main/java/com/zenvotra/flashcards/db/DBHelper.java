/*
 * Opens the app's one SQLite database as a process-wide singleton and builds its schema from an
 * asset script when the file is first created. It also holds the table and column names that the
 * other db classes use in their queries. getInstance creates the helper and the static handle
 * once, and getReadableDB and getWritableDB both return that same handle, so reads and writes
 * share one connection. onUpgrade adds one column to decks, deleteUserData clears per-user tables,
 * and deleteDatabase or close release the handle.
 */
package com.zenvotra.flashcards.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Set once by getInstance and cleared only by deleteDatabase; close leaves it in place.
     */
    private static DBHelper databaseHelper = null;
    /**
     * This is the single handle that getDatabase returns. It is static so every caller shares it,
     * and both close and deleteDatabase set it to null.
     */
    private static SQLiteDatabase myDataBase;
    /**
     * Application context passed in by getInstance, used to find the database path and open the
     * schema asset.
     */
    private final Context myContext;

    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file runs
     * onCreate, and a file at version 1 runs onUpgrade.
     */
    private static final int DBVERSION = 2;
    private static final String SQLSCRIPT = "db.sql";
    private static final String DBNAME = "flashcardsDB.db";


    public static final String ID_FIELD = "_id INTEGER PRIMARY KEY AUTOINCREMENT";

    public static final String KEY_ID = "_id";

    public static final String FLASHCARD_ID = "flashcard_id";
    public static final String CHAPTER_ID = "chapter_id";
    public static final String DECK_ID = "deck_id";
    public static final String QUESTION_ID = "question_id";
    public static final String NAME = "name";
    public static final String TEXT = "text_field";
    public static final String IMAGE_URL = "image_url";
    public static final String AUDIO_URL = "audio_url";
    public static final String VIDEO_URL = "video_url";
    public static final String ANS_TEXT = "ans_text";
    public static final String ANS_IMGURL = "ans_imgurl";
    public static final String ANS_AUDURL = "ans_audurl";
    public static final String ANS_VIDURL = "ans_vidurl";
    public static final String SORT_ORDER = "sort_order";
    public static final String COMPLETED = "completed";
    public static final String INPROGRESS = "inprogress";
    public static final String RETRIES = "retries";
    public static final String PREVAVG = "prevavg";
    public static final String TIME = "time";
    public static final String ANSWER = "answer";
    public static final String USER_NAME = "user_name";
    public static final String IMAGE_DATA = "data";
    public static final String PROD_CODE = "prod_code";
    public static final String PROD_NAME = "prod_name";
    public static final String REQ_SIGN = "req_sign";
    public static final String WRONG_ANSWER_COUNT = "wrong_answer_count";
    public static final String CORRECT_ANSWER_COUNT = "correct_answer_count";
    public static final String TOTAL_TRIES = "total_tries";
    public static final String UPDATED_TIME = "updated_time";
    public static final String HAS_UPDATE = "has_update";
    public static final String USERID = "user_id";
    public static final String HAS_SYNCED = "has_synced";
    public static final String LAST_QUESTION = "last_question";
    public static final String SESSION = "session";
    public static final String SUBSCRIBED = "subscribed";

    public static final String TABLE_IMAGES = "images";
    public static final String TABLE_DECKS = "decks";
    public static final String TABLE_CHAPTERS = "chapters";
    public static final String TABLE_QUESTIONS = "questions";
    public static final String TABLE_USERANSWERS = "useranswers";
    public static final String TABLE_USERANSWERQUEUE = "useranswerqueue";
    public static final String TABLE_QUIZDATA = "quizdata";
    public static final String TABLE_QUIZRESULTDATA = "quizresultdata";
    public static final String TABLE_USER = "user";
    public static final String TABLE_FAVDECKS = "favdecks";


    /**
     * These are projections for the query helpers. Rows are read through getColumnIndex, so the
     * order here does not matter, but every name must exist in its table.
     */
    public static final String[] DECK_COLUMNS = new String[] { DECK_ID, NAME, IMAGE_URL,  PROD_CODE, SORT_ORDER,REQ_SIGN,SUBSCRIBED};
    public static final String[] CHAPTERS_COLUMNS = new String[]{KEY_ID, DECK_ID, CHAPTER_ID, FLASHCARD_ID, NAME, IMAGE_URL, SORT_ORDER,UPDATED_TIME,HAS_UPDATE};
    public static final String[] QUESTIONS_COLUMNS = new String[] { KEY_ID, DECK_ID, CHAPTER_ID, QUESTION_ID, TEXT, AUDIO_URL, VIDEO_URL, IMAGE_URL, ANS_TEXT, ANS_IMGURL,ANS_AUDURL,ANS_VIDURL,SORT_ORDER};
    public static final String[] USERANSWERS_COLUMNS = new String[] { KEY_ID, DECK_ID, CHAPTER_ID, QUESTION_ID, ANSWER,USERID};
    public static final String[] QUIZDATA_COLUMNS = new String[] { KEY_ID, DECK_ID, CHAPTER_ID, QUESTION_ID, COMPLETED,RETRIES,PREVAVG,TIME,USERID,INPROGRESS};
    public static final String[] QUIZRESULTDATA_COLUMNS = new String[] { KEY_ID, DECK_ID, CHAPTER_ID, WRONG_ANSWER_COUNT, CORRECT_ANSWER_COUNT,TOTAL_TRIES,USERID};
    public static final String[] USERANSWERQUEUE_COLUMNS = new String[] { KEY_ID, DECK_ID, CHAPTER_ID,QUESTION_ID, ANSWER, TIME,HAS_SYNCED,LAST_QUESTION,USERID};


    public DBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION);
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = null;
        try {
            // If the asset is missing or cannot be read, sql stays null and onCreate returns
            // without creating any tables.
            sql = getLoadFile();
        } catch (IOException e) {
            Log.e("Flashcards", "Error creating DB");
        }

        if(sql != null) {

            db.beginTransaction();

            // The script is split on each statement end and the terminator is put back before execution
            String[] scrArr = Pattern.compile(");\n", Pattern.LITERAL).split(sql);
            for (String scr : scrArr) {
                if(!scr.trim().equals("")) {
                    // For example, "CREATE TABLE a (x INT);\nCREATE TABLE b (y INT);\n" splits
                    // into "CREATE TABLE a (x INT" and "CREATE TABLE b (y INT", and each runs
                    // after ");" is appended. Blank pieces are skipped.
                    scr += ");";
                    db.execSQL(scr);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // There is only one upgrade step: it adds decks.subscribed, which DECK_COLUMNS reads,
        // whatever oldVersion and newVersion are. The finally block always ends the transaction,
        // which commits only if the ALTER succeeded.
        db.beginTransaction();

        try {
           db.execSQL("ALTER TABLE decks ADD COLUMN subscribed INTEGER;");
           db.setTransactionSuccessful();
        } finally {
           db.endTransaction();
        }
    }

    /**
     * Delegates entirely to deleteUserData, so decks, chapters and the other content tables keep
     * their rows.
     */
    public static void deleteAllData(Context context) {
        deleteUserData(context);
    }


    /**
     * Empties favdecks, quizdata, quizresultdata, useranswers and user for every user; decks,
     * chapters, questions, images and useranswerqueue are kept.
     */
    public static void deleteUserData(Context context) {
        SQLiteDatabase db = getInstance(context).getDatabase();

        db.delete(TABLE_FAVDECKS, null, null);
        db.delete(TABLE_QUIZDATA, null, null);
        db.delete(TABLE_QUIZRESULTDATA, null, null);
        db.delete(TABLE_USERANSWERS, null, null);
        db.delete(TABLE_USER,null,null);

    }

    /**
     * Returns the shared database reference, opening the database on first use.
     */
    public static synchronized SQLiteDatabase getReadableDB(Context context) {
        // getInstance has no lock of its own; here it runs under both the DBHelper class lock and
        // the caller's context monitor.
        synchronized (context) {
            return getInstance(context).getDatabase();
        }
    }

    /**
     * Returns the shared database reference, opening the database on first use.
     */
    public static synchronized SQLiteDatabase getWritableDB(Context context) {
        synchronized (context) {
            return getInstance(context).getDatabase();
        }
    }

    /**
     * The application context is kept so the singleton does not hold an Activity. openDataBase
     * creates the file and its handle is closed, then getWritableDatabase gives the handle kept and
     * runs onCreate or onUpgrade as the stored version requires. An SQLException here is only
     * logged, which leaves getDatabase returning null.
     */
    public static DBHelper getInstance(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DBHelper(context.getApplicationContext());
            try {
                if (databaseHelper.openDataBase())
                    myDataBase.close();
                myDataBase = databaseHelper.getWritableDatabase();
            } catch (SQLException ex) {
                Log.e("", "");
            }
        }
        return databaseHelper;
    }

    /**
     * Returns the static handle, which is null before getInstance and after close or
     * deleteDatabase.
     */
    public SQLiteDatabase getDatabase() {
        return myDataBase;
    }

    /**
     * Opens the database file, creating it if needed. Failures are ignored.
     *
     * @return whether a database reference is available
     */
    private boolean openDataBase() throws SQLException {
        // This resolves the same path SQLiteOpenHelper uses for DBNAME, so the file created here
        // is the one getWritableDatabase opens next.
        String myPath = this.myContext.getDatabasePath(DBNAME).getAbsolutePath();

        try {
            myDataBase = SQLiteDatabase.openOrCreateDatabase(myPath, null);
        } catch (SQLiteException ex) {
        } catch (Exception e) {
        }

        return myDataBase != null;
    }

    /**
     * Tries to open the file read-only and closes the test handle at once. Any SQLiteException,
     * such as a missing file, gives false.
     */
    public static boolean checkDataBase(Context context) {

        SQLiteDatabase checkDB = null;
        String myPath = context.getDatabasePath(DBNAME).getAbsolutePath();
        try {
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        }

        if (checkDB != null) {

            checkDB.close();

        }

        return checkDB == null ? false : true;
    }

    private String getLoadFile() throws IOException {
        // An asset that cannot be opened throws here, before the try, and onCreate logs it; an
        // error while reading returns null instead.
        InputStream is = myContext.getAssets().open(SQLSCRIPT);

        InputStreamReader inputreader = new InputStreamReader(is);
        BufferedReader bufferedreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = bufferedreader.readLine()) != null) {
                text.append(line);
                // readLine drops line terminators, so a '\n' is added back to each line; this lets
                // files with \r\n endings also split on ");\n" in onCreate.
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            bufferedreader.close();
        }

        return text.toString();
    }

    /**
     * Only closes the handle and forgets the singleton; the file stays on disk, and the next
     * getInstance opens it again with a new helper.
     */
    public static void deleteDatabase() {
        if (myDataBase != null) {
            myDataBase.close();
        }
        databaseHelper = null;
        myDataBase = null;
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }
        super.close();
    }
}
