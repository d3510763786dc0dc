/*
 * Wraps a Toast whose view is inflated from kl_toast_view, with the message placed in
 * kl_toast_message, defaulting to a short duration centred vertically. setDuration and setGravity
 * return the same wrapper, so calls chain before show.
 */
package com.oblavex.app.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavex.app.R;

/**
 * Util class for showing a Toast with a custom view.
 */

public final class KlToast {

    private Toast mToast;

    public KlToast(Context context, String msg) {
        View toastView = LayoutInflater.from(context).inflate(R.layout.kl_toast_view, null);
        TextView toastMsgTextView = (TextView) toastView.findViewById(R.id.kl_toast_message);
        toastMsgTextView.setText(msg);

        // The view is inflated from the given context, while the toast itself is built on the
        // application context.
        mToast = new Toast(context.getApplicationContext());
        mToast.setView(toastView);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    }

    public KlToast setDuration(int duration) {
        mToast.setDuration(duration);
        return KlToast.this;
    }

    public KlToast setGravity(int gravity) {
        // The x and y offsets are reset to 0 on each call.
        mToast.setGravity(gravity, 0, 0);
        return KlToast.this;
    }

    public void show() {
        mToast.show();
    }
}
