/*
 * Robolectric tests for the in-app browser: opening it from the feed spinner, address bar
 * suggestions, a blocked site's message, the Oblavex-it button leading to add/edit or login, and
 * prev/next/refresh. The WebView loads no pages here, so loaded and finished stand in for the
 * engine. They push the last requested URL into the shadow's history and call the client's
 * onPageFinished. The page's script side is played by calling the JsBridge registered as "Android"
 * directly.
 */
package com.oblavex.app.inappbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.domain.bean.GoogleSuggestions;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.loginregistration.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Rule
    public final ExternalResource process = AppHost.process();

    @Test
    public void theWebSearchTypeOpensTheBrowserWhoseAddressBarSuggests() throws Exception {
        FeedScreenActivity feed = AppHost.launchLoggedIn("bruno@example.com", "secret123");
        ((Spinner) feed.findViewById(R.id.feed_spinner)).setSelection(2);
        AppHost.waitForStart(feed);
        InAppBrowserActivity browser = AppHost.follow(feed, InAppBrowserActivity.class);
        final AutoCompleteTextView address = browser.findViewById(R.id.inAppSearchView);
        address.requestFocus();
        address.setText("surf");
        // Suggestions arrive asynchronously from the server, so the test polls until the adapter
        // holds three.
        AppHost.waitUntil("the suggestions", () -> address.getAdapter().getCount() == 3);
        assertEquals("surfing", ((GoogleSuggestions.CompleteSuggestion) address.getAdapter().getItem(0)).suggestion.data);
    }
    @Test
    public void aBlockedSiteShowsItsMessageInsteadOfOblavexIt() throws Exception {
        // launchApp opens the feed with no login; the blocked check does not need a user.
        final InAppBrowserActivity browser = loaded(AppHost.launchApp(), "https://blocked.example/news");
        AppHost.waitUntil("the blocked message", () -> browser.findViewById(R.id.txtViewMsg).getVisibility() == View.VISIBLE);
        // The button is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.btnOblavexIt).getVisibility());
    }

    @Test
    public void oblavexItOnAPageOpensAddEditWithThePageAndItsPicture() throws Exception {
        InAppBrowserActivity browser = loaded(AppHost.launchLoggedIn("bruno@example.com", "secret123"),
                "https://guides.example/bread");
        WebView page = browser.findViewById(R.id.in_appBrowser);
        // The bridge is the object registered under the name "Android" that page script would
        // call; the test calls its methods itself.
        InAppBrowserActivity.JsBridge script = (InAppBrowserActivity.JsBridge) shadowOf(page).getJavascriptInterface("Android");
        // An empty clickable list is still enough to enable the button, as the next assertion
        // checks.
        script.enableOblavexControl("{\"clickable\": []}");
        assertTrue(browser.findViewById(R.id.btnOblavexIt).isEnabled());
        browser.findViewById(R.id.btnOblavexIt).performClick();
        // The click asks the page to run addToBookMark through a javascript: URL; the page's reply
        // is played by calling bookMarkAdded next.
        assertEquals("javascript:addToBookMark()", shadowOf(page).getLastLoadedUrl());
        script.bookMarkAdded("{\"type\": \"webpage\", \"origin\": \"web\", \"title\": \"Bread at home\","
                + " \"sourceurl\": \"https://guides.example/bread\"}");
        // bookMarkAdded starts an activity whose extra_oblavex_info carries the clip built from
        // the JSON.
        OblavexData clip = shadowOf(browser).getNextStartedActivity().getParcelableExtra("extra_oblavex_info");
        assertEquals("Bread at home", clip.title);
        // The JSON has no picture, so the JPEG data URL is produced on the app side.
        assertTrue(clip.thumbnail.startsWith("data:image/jpeg;base64,"));
    }

    @Test
    public void oblavexItAsksALoggedOutUserToLogIn() throws Exception {
        InAppBrowserActivity browser = loaded(AppHost.launchApp(), "https://guides.example/bread");
        WebView page = browser.findViewById(R.id.in_appBrowser);
        ((InAppBrowserActivity.JsBridge) shadowOf(page).getJavascriptInterface("Android")).enableOblavexControl("{}");
        browser.findViewById(R.id.btnOblavexIt).performClick();
        // With no login, the same click starts LoginActivity instead of add/edit.
        assertEquals(LoginActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void prevAndNextStepThroughTheVisitedPagesAndRefreshReloads() throws Exception {
        InAppBrowserActivity browser = loaded(AppHost.launchApp(), "https://guides.example/bread");
        WebView page = browser.findViewById(R.id.in_appBrowser);
        AutoCompleteTextView address = browser.findViewById(R.id.inAppSearchView);
        address.setText("cake");
        // The IME search action on non-URL text loads a search URL, which finished then enters in
        // history.
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        finished(page);
        assertEquals("https://www.google.com/search?q=cake", page.getUrl());
        // Prev steps back to the first page and makes Next visible, since a later entry now
        // exists.
        browser.findViewById(R.id.txtViewPrev).performClick();
        assertEquals("https://guides.example/bread", page.getUrl());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.txtViewNext).getVisibility());
        browser.findViewById(R.id.txtViewNext).performClick();
        assertEquals("https://www.google.com/search?q=cake", page.getUrl());
        // At the newest entry Next is hidden again.
        browser.findViewById(R.id.txtViewNext).performClick();
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.txtViewNext).getVisibility());
        browser.findViewById(R.id.imgBtnRefresh).performClick();
        // Refresh reloads the current page once rather than loading a new URL.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    /** Opens the browser at the address and lets the page finish loading, as a phone's WebView does. */
    private static InAppBrowserActivity loaded(FeedScreenActivity feed, String address) {
        InAppBrowserActivity.start(feed, address, true);
        InAppBrowserActivity browser = AppHost.follow(feed, InAppBrowserActivity.class);
        WebView page = browser.findViewById(R.id.in_appBrowser);
        // A WebView hands its frame to its engine, which Robolectric lacks: the frame is set to the measured size
        // here, as a phone's engine sets it, and the client is told that the page finished.
        page.setRight(page.getMeasuredWidth());
        page.setBottom(page.getMeasuredHeight());
        finished(page);
        return browser;
    }

    /** What a phone's engine does when the page it was asked for has loaded: it enters it in the history and tells the client. */
    private static void finished(WebView page) {
        // The entry is pushed before onPageFinished so that page.getUrl() already returns the new
        // page when the client is told.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
    }
}
