package com.oblavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.oblavex.app.common.utils.ViewCountUtils;
import com.oblavex.app.feed.FeedAdapter;
import com.oblavex.app.feedscreen.FeedScreenActivity;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.customdialog.CustomDialogFragment;

import im.delight.android.ddp.MeteorSingleton;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standins.StandIns;

/**
 * The host's part, as a phone does it: the stand-in servers on this machine, activities started when
 * the app asks for them, and the main looper run while the app waits for the network.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void startServers() throws Exception {
        StandIns.start();
    }

    /**
     * A new process for the app: the statics of the last one are gone (its Meteor connection
     * closed), and the manifest's content providers are installed, as Android does at a process start.
     */
    public static void startProcess() throws Exception {
        endProcess();
        clear("im.delight.android.ddp.MeteorSingleton", "instance");
        clear("com.oblavex.app.common.utils.KlUserPref", "sSharedPrefs");
        clear("com.oblavex.app.common.utils.KlCommonDataPref", "sSharedPrefs");
        clear("com.oblavex.app.common.utils.KlAppSettingsPref", "sSharedPrefs");
        clear("com.oblavex.app.common.database.AppDatabase", "INSTANCE");
        clear("com.garvonia.androidpermissions.c_2", "instance");
        clear("com.oblavex.app.addeditkloojj.AddEditActivity", "activityOpen");
        clear("com.oblavex.app.feedscreen.FeedScreenActivity", "lastSearchText");
        clear("com.oblavex.app.userprofile.UserProfileActivity", "searchTags");
        for (String map : new String[]{"jsonObjFeeder", "jsonObjLogin", "jsonObjMessage", "jsonObjModuleLogger",
                "jsonObjAnalytics", "jsonObjSearchType"}) {
            clear("com.oblavex.app.domain.bean.AppSettingsData", map);
        }
        ViewCountUtils.sViewCountCache.clear();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.oblavex.app.FacebookInitProvider");
        // the app's process, named after its package as Android names it, is in the foreground while its
        // screens show
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        app.processName = RuntimeEnvironment.getApplication().getPackageName();
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(app));
    }

    /**
     * Ends the app's process: its Meteor connection is closed and the answers already on their way are
     * delivered while the test still runs, so nothing of it reaches the next test.
     */
    public static void endProcess() throws Exception {
        try {
            MeteorSingleton.getInstance().disconnect();
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        } catch (IllegalStateException none) {
            // no process
        }
    }

    /** A new process for each test, ended after it. */
    public static ExternalResource process() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                startProcess();
            }

            @Override
            protected void after() {
                try {
                    endProcess();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, f.getType() == boolean.class ? (Object) false : null);
    }

    /** Runs the main looper until the condition holds, or fails after a minute. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the app from its launcher, as a phone does, and returns the feed screen once it shows
     * the server's clips.
     */
    public static FeedScreenActivity launchApp() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStart(main);
        FeedScreenActivity feed = follow(main, FeedScreenActivity.class);
        final RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        waitUntil("the clips", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return feed;
    }

    /** Starts the app and logs in through its login screen; returns the feed it opens afterwards. */
    public static FeedScreenActivity launchLoggedIn(String email, String password) throws Exception {
        FeedScreenActivity start = launchApp();
        start.findViewById(R.id.btnFeedSignup).performClick();
        return logIn(follow(start, LoginActivity.class), email, password);
    }

    /** Logs in on the login screen; returns the feed it opens afterwards, once it shows clips. */
    public static FeedScreenActivity logIn(LoginActivity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitForStart(login);
        FeedScreenActivity feed = follow(login, FeedScreenActivity.class);
        final RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        waitUntil("the clips", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return feed;
    }

    /** Searches as a user does, typing the text and pressing search; waits for the search's first row. */
    public static RecyclerView search(FeedScreenActivity feed, String text, final String firstTitle) throws Exception {
        TextView searchView = feed.findViewById(R.id.kl_search_view);
        final RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        // the row shown before may carry the same title, as the first row of a logged-in user's feed does
        final Object before = ((FeedAdapter) list.getAdapter()).getItemAt(0);
        searchView.setText(text);
        searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the results of " + text, () -> ((FeedAdapter) list.getAdapter()).getItemAt(0) != before
                && firstTitle.equals(title(row(list, 0))));
        return list;
    }

    /** The row at that position, laid out as the screen shows it. */
    public static View row(RecyclerView list, int position) {
        boolean across = list.getLayoutManager().canScrollHorizontally();
        int width = across ? 8000 : 480;
        int height = across ? 200 : 4000;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, height);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Lays the list out shorter than its rows and scrolls it to its end, as a user's fling does. */
    public static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        list.scrollBy(0, 100_000);
    }

    /** The titles of the clips the list shows, in order. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (title(row(list, i)) != null) {
                titles.add(title(row(list, i)));
            }
        }
        return titles;
    }

    /** The titles of all the clips the list's adapter holds, laid out or not; a load-more footer's is null. */
    public static List<String> clipTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((FeedAdapter) list.getAdapter()).getItemAt(i).title);
        }
        return titles;
    }

    public static String title(View row) {
        TextView title = row == null ? null : (TextView) row.findViewById(R.id.videoTitle);
        return title == null ? null : title.getText().toString();
    }

    /** Taps a control as a user can: only while it shows, and shows a word or a picture. */
    public static void press(View root, int id) {
        View control = root.findViewById(id);
        assertEquals(View.VISIBLE, control.getVisibility());
        boolean word = control instanceof TextView && ((TextView) control).getText().length() > 0;
        boolean picture = control instanceof ImageView && ((ImageView) control).getDrawable() != null;
        assertTrue(control.getResources().getResourceEntryName(id) + " shows nothing", word || picture);
        control.performClick();
    }

    public static void press(Activity screen, int id) {
        press(screen.findViewById(android.R.id.content), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the app's confirmation dialog and answers yes. */
    public static void confirm(final AppCompatActivity screen) throws Exception {
        waitUntil("the confirmation", () -> screen.getSupportFragmentManager()
                .findFragmentByTag(CustomDialogFragment.class.getSimpleName()) != null);
        ((CustomDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName()))
                .getView().findViewById(R.id.buttonPositive).performClick();
    }

    /** Starts an activity as the app's own code would reach it, already created and shown. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity starts another one. */
    public static void waitForStart(final Activity from) throws Exception {
        waitUntil("an activity to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** The activity that the given one started, created and shown; null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        if (!next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("Started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        // the intent crosses to the new activity as Android sends it, marshalled, so its extras are copies
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent sent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(type, sent).setup().get();
    }
}
