package com.zenvotra.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.zenvotra.flashcards.db.Chapters;
import com.zenvotra.flashcards.db.DBHelper;
import com.zenvotra.flashcards.db.QuizData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultsTest extends AppTestSupport {

    static final int GREEN = 0xFF2EA044, ORANGE = 0xFFF38B12;

    /** Share of the chart's pixels in the given colour, drawn at 100 x 100. */
    static double share(ViewGroup chartLayout, int color) {
        View chart = chartLayout.getChildAt(0);
        chart.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int n = 0;
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
        return n / 10000.0;
    }

    static QuizResumeScreen openResults(Intent intent) {
        return Robolectric.buildActivity(QuizResumeScreen.class, intent).setup().get();
    }

    /** Taps a retry button and opens the quiz screen it leads to. */
    static QuizScreen retry(QuizResumeScreen results, int button) {
        results.findViewById(button).performClick();
        idleUntil(() -> shadowOf(results).peekNextStartedActivity() != null, 10000);
        assertTrue(results.isFinishing());
        return QuizTest.openQuiz(shadowOf(results).getNextStartedActivity()).get();
    }

    @Test
    public void resultsShowTheScoreAndChartsAndEachRetryStartsItsCards() {
        Intent intent = QuizTest.takeHeartQuiz();
        QuizResumeScreen results = openResults(intent);
        assertEquals(List.of("67", "2", "1", "N/A"), texts(results, R.id.percentText, R.id.rightNum, R.id.wrongNum, R.id.improveText));
        assertTrue(QuizTest.text(results, R.id.clockText).matches("\\d\\d:\\d\\d:\\d\\d"));
        ViewGroup pie = results.findViewById(R.id.pieImageView);
        assertEquals("right twice the wrong", 2.0, share(pie, GREEN) / share(pie, ORANGE), 0.1);
        assertEquals(0.96 * 0.96 * 0.67, share(results.findViewById(R.id.imageView7), GREEN), 0.03);
        assertEquals(0.96 * 0.96 * 0.33, share(results.findViewById(R.id.ImageView01), ORANGE), 0.03);

        NetworkInfo online = OfflineAnswersTest.network();
        OfflineAnswersTest.setOnline(null);
        QuizDetailScreen detail = Robolectric.buildActivity(QuizDetailScreen.class, new Intent(QuizTest.HEART)).setup().get();
        detail.findViewById(R.id.takeQuizButton).performClick();
        assertEquals("offline, stored answers open the results", QuizResumeScreen.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        OfflineAnswersTest.setOnline(online);

        QuizScreen rightOnes = retry(results, R.id.retryOkBtn);
        assertEquals("1 of 2", QuizTest.text(rightOnes, R.id.cardPosition));
        assertTrue(QuizTest.page(rightOnes, R.id.content).contains("How many chambers"));
        rightOnes.finish();

        QuizScreen wrongOnes = retry(openResults(new Intent(QuizTest.HEART)), R.id.retryWrongBtn);
        assertEquals("1 of 1", QuizTest.text(wrongOnes, R.id.cardPosition));
        assertTrue(QuizTest.page(wrongOnes, R.id.content).contains("Which valve"));
        wrongOnes.findViewById(R.id.okBtn).performClick();
        ActivityController<QuizResumeScreen> afterRetry = Robolectric.buildActivity(QuizResumeScreen.class, shadowOf(wrongOnes).getNextStartedActivity()).setup();
        results = afterRetry.get();
        assertEquals(List.of("100", "3", "0", "YES"), texts(results, R.id.percentText, R.id.rightNum, R.id.wrongNum, R.id.improveText));
        float average = storedAverage();
        afterRetry.pause().resume();
        assertEquals("coming back folds the score in no more", average, storedAverage(), 0.001);

        QuizScreen noneWrong = retry(openResults(new Intent(QuizTest.HEART)), R.id.retryWrongBtn);
        assertEquals("with no wrong answer left every card comes", "1 of 3", QuizTest.text(noneWrong, R.id.cardPosition));
        noneWrong.finish();

        QuizResumeScreen again = openResults(new Intent(QuizTest.HEART));
        again.findViewById(R.id.exitBtn).performClick();
        assertTrue(again.isFinishing());
        QuizScreen all = retry(results, R.id.tryAgainBtn);
        assertEquals("1 of 3", QuizTest.text(all, R.id.cardPosition));

        Chapters.deleteChapter(all, 2, 21);
        assertEquals("without its chapter row the results still show", "100", QuizTest.text(openResults(new Intent(QuizTest.HEART)), R.id.percentText));
    }

    static float storedAverage() {
        Application app = RuntimeEnvironment.getApplication();
        return QuizData.getQuizDataForChapterId(app, 2, 21, DBHelper.getReadableDB(app)).getPreviousAverage();
    }

    static List<String> texts(QuizResumeScreen screen, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids)
            texts.add(QuizTest.text(screen, id));
        return texts;
    }
}
