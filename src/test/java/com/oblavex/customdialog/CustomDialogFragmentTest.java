/*
 * Checks CustomDialogFragment's chained setters on a bare AppCompatActivity: a title, message and
 * positive action are set before it is shown. The shown view must carry both texts, hide the
 * negative button that was never given, and run the positive listener when clicked.
 */
package com.oblavex.customdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.oblavex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogFragmentTest {

    @Test
    public void confirmationShowsItsTextsHidesEmptyButtonsAndRunsTheChosenAction() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // A one-element array lets the anonymous listener set a flag the test reads, since
        // captured locals must be effectively final.
        final boolean[] confirmed = {false};
        CustomDialogFragment dialog = new CustomDialogFragment()
                .setTitle("Delete")
                .setMessage("Delete this clip?")
                .setPositiveButton("Yes", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmed[0] = true;
                    }
                })
                .showOn(activity);
        // Idling the main looper runs the pending fragment work, so getView then returns the built
        // view.
        ShadowLooper.idleMainLooper();

        View root = dialog.getView();
        assertEquals("Delete", ((TextView) root.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Delete this clip?", ((TextView) root.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.buttonNegative).getVisibility());

        root.findViewById(R.id.buttonPositive).performClick();
        assertTrue(confirmed[0]);
    }
}
