package com.zenvotra.flashcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric with
 * the learning server's stand-in running, lets the splash timer run, follows the screens it opens
 * and saves a PNG of each under target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, PackageManager.MATCH_ALL);
        String launcher = found.get(0).activityInfo.name;
        launch.setClassName(RuntimeEnvironment.getApplication(), launcher);
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(launcher);
        Activity screen = Robolectric.buildActivity(cls, launch).setup().get();
        show(screen, "1-splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen = AppTestSupport.follow(screen);
        AppTestSupport.idleFor(1500);
        show(screen, "2-" + screen.getClass().getSimpleName());
        if (screen instanceof Intro) {
            for (int i = 0; i < 5; i++)
                screen.findViewById(R.id.wtBtn).performClick();
            screen = AppTestSupport.follow(screen);
            AppTestSupport.idleFor(1500);
            show(screen, "3-" + screen.getClass().getSimpleName());
        }
    }

    private static void show(Activity screen, String name) throws Exception {
        System.out.println("screen " + name + ": " + screen.getClass().getSimpleName() + " -> "
                + AppTestSupport.screenshot(screen, name).getPath());
    }
}
