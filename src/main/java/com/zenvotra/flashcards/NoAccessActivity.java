/*
 * Displays a fixed HTML notice that the account cannot open this deck, with support contact links,
 * in a WebView on a transparent background.
 */
package com.zenvotra.flashcards;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

public class NoAccessActivity extends Activity {

    private final String webViewContent = "<!DOCTYPE html><html><body><p style=\"text-align: center;\">Your account does not have access to this Flashcard deck."
            + "For technical support please email <a href=\"mailto:support@help.example\">support@help.example</a> or call <a href=\"tel:1-555-010-0199\">1-555-010-0199</a></p></body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_access_screen);

        WebView wv = (WebView) findViewById(R.id.webViewText);
        // The transparent background lets the layout behind the WebView show through the HTML
        // page.
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.loadData(webViewContent, "text/html; charset=UTF-8", "UTF-8");
        wv.reload();
    }

}
