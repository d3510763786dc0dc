/*
 * Runs the app from its launcher under Robolectric with native graphics, so views draw real
 * pixels. It starts the servers and a fresh process, shows MainActivity, waits for it to open the
 * feed, and then waits for the feed's list to hold clips. At each step, show() draws the window's
 * decor view into a PNG under target/screens and prints every visible non-empty text of the view
 * tree.
 */
package com.oblavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblavex.app.feedscreen.FeedScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the stand-in servers on this machine, then the app from its launcher as a phone runs
 * it, each screen it reaches written to target/screens/ as a PNG and its texts printed. Not a test: surefire leaves
 * it out unless it is named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServers();
        AppHost.startProcess();
        // setup() creates, starts and resumes the activity, so its views exist before they are
        // drawn.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main, "1-main");
        // MainActivity opens the feed by starting an activity, which appears here as a pending
        // intent on its shadow.
        AppHost.waitUntil("the feed screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        FeedScreenActivity feed = AppHost.follow(main, FeedScreenActivity.class);
        final RecyclerView list = feed.findViewById(R.id.feed_recycler_view);
        AppHost.waitUntil("the clips", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The half-second pause and a waitUntil whose condition is always true give outstanding
        // work time to post, then drain the main looper once, so the picture shows the settled
        // screen.
        Thread.sleep(500);
        AppHost.waitUntil("the screen to settle", () -> true);
        show(feed, "2-feed");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A bitmap cannot be zero-sized, so an unmeasured window still yields a 1 by 1 image
        // instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run, so the file can be opened for writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")\n" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Views that are gone or invisible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so each text prints as one indented line.
            texts.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
