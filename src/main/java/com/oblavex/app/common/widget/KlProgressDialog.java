/*
 * Supplies a dialog fragment whose dialog shows only an indeterminate progress spinner in a
 * titleless window with a transparent background.
 */
package com.oblavex.app.common.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal loader shown while a screen waits for the server.
 */
public class KlProgressDialog extends DialogFragment {

    public static KlProgressDialog newInstance() {
        return new KlProgressDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView; the transparent window
        // background leaves only the spinner visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
