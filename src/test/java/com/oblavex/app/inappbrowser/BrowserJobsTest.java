package com.oblavex.app.inappbrowser;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.oblavex.app.AppHost;
import com.oblavex.app.R;
import com.oblavex.app.domain.bean.GoogleSuggestions;
import com.oblavex.app.feedscreen.FeedScreenActivity;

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
        AppHost.waitUntil("the suggestions", () -> address.getAdapter().getCount() == 3);
        assertEquals("surfing", ((GoogleSuggestions.CompleteSuggestion) address.getAdapter().getItem(0)).suggestion.data);
    }
}
