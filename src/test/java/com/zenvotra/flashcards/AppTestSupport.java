/*
 * Base class for the Robolectric tests: each test gets a fresh LearningServer before it runs, and
 * afterwards the app is reset, the server is stopped and any relay is stopped. In between, the
 * static helpers drive the main looper in small steps, read and clear the app's private singletons
 * by reflection, build the next started activity, tap list rows and inspect drawables. Waits poll
 * the looper, so a test moves on as soon as its condition holds.
 */
package com.zenvotra.flashcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.sync.QuizSyncHelper;
import com.zenvotra.flashcards.sync.SyncHelper;
import com.zenvotra.flashcards.utilities.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lms.LearningServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests and the start command: runs the learning server's stand-in around each test,
 * and helps with waiting, following screens and screenshots.
 */
public abstract class AppTestSupport {
    protected LearningServer server;
    private Relay relay;

    @Before
    public void startServer() throws Exception {
        server = LearningServer.start();
    }

    @After
    public void stopServer() {
        // Runs before the server stops, so a sync still in flight can finish against the server
        // rather than fail mid-run.
        resetApp();
        server.stop();
        if (relay != null)
            relay.stop();
    }

    /** Puts a relay in front of the stand-in for the rest of the test. */
    Relay relay() throws IOException {
        // Only the latest relay is kept for stopServer to stop.
        return relay = new Relay(server);
    }

    /** Runs the main looper until the condition holds; false when the deadline passes first. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Idling before each check lets posted work run first, so a condition that is already
            // true is seen on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static void idleFor(long ms) {
        // A condition that never holds turns the loop into a plain timed pump of the main looper.
        idleUntil(() -> false, ms);
    }

    /** Waits for the sync helpers of the app to finish their current run. */
    public static void waitForSync() {
        // Gives up after 30 s without failing; assertions made later in the test catch a sync that
        // never ended.
        idleUntil(() -> !syncing(), 30000);
    }

    static boolean syncing() {
        // Read by reflection; either singleton may be null when no sync has started since the last
        // reset.
        Object sync = staticField(SyncHelper.class, "instance");
        Object quiz = staticField(QuizSyncHelper.class, "instance");
        return (sync != null && ((SyncHelper) sync).isSynchronizing())
                || (quiz != null && ((QuizSyncHelper) quiz).isSynchronizing());
    }

    /** Forgets the app's singletons, which outlive one Robolectric application. */
    public static void resetApp() {
        waitForSync();
        // The executor has one thread, so an empty task finishes only after every download queued
        // before it has run.
        try {
            // Image downloads still queued would reopen the database for this application.
            ((ExecutorService) staticField(ImageLoader.class, "downloader")).submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The order matters: syncs first, then downloads, then the database, then the singletons,
        // so nothing still running holds the old instances.
        DBHelper.deleteDatabase();
        setStaticField(SyncHelper.class, "instance", null);
        setStaticField(QuizSyncHelper.class, "instance", null);
    }

    /** Builds, as Android would, the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            return null;
        try {
            // The class is found by name from the intent's component; the cast is unchecked, so a
            // caller expecting the wrong type fails only where it uses the result.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list of a screen built on the decks_screen layout (decks or chapters). */
    static ListView pullList(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.decksList)).getRefreshableView();
    }

    /**
     * Taps a row and lets any download it starts finish; when a screen opens, this one goes to the
     * background and comes back, as when the user returns.
     */
    static Intent tap(ActivityController<? extends Activity> screen, int row) {
        ListView list = pullList(screen.get());
        // Positions count the list's header view, so in these screens row 1 is the first item.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        waitForSync();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        // The pause and resume happen only when a screen was started; a tap that opens nothing
        // leaves this screen running as it was.
        if (next != null)
            screen.pause().resume();
        return next;
    }

    /** The name of the drawable resource an image view shows, or "?" when it shows none. */
    static String drawableName(ImageView view) {
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        return id <= 0 ? "?" : view.getResources().getResourceEntryName(id);
    }

    /** Lays a list out on a tall screen, so that it holds a view for each row. */
    static void layOut(View list) {
        // EXACTLY specs force a 720 by 2000 pixel size, so every row of the small test lists gets
        // a child view that the rows helpers can read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from failing on a view that has not been laid out
        // and has zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Object staticField(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            // A null target reads the static field, and setAccessible opens private fields such as
            // each singleton's instance.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setStaticField(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
