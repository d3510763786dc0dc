/*
 * Replaces Robolectric's handling of android.widget.Filter so filtering runs asynchronously. Each
 * filter call starts a new thread that runs the filter's performFiltering, then posts
 * publishResults and the optional listener callback to the main looper. Tests therefore see filter
 * results only after the main looper runs.
 */
package com.oblavex.app;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: filters run on a worker thread and publish on the main looper, as on a phone
 * (Robolectric's own shadow runs them on the calling thread).
 */
@Implements(Filter.class)
public class BackgroundFilterShadow {

    @RealObject
    private Filter realFilter;

    /**
     * The single-argument form goes through the same asynchronous path, with no listener.
     */
    @Implementation
    protected void filter(CharSequence constraint) {
        filter(constraint, null);
    }

    @Implementation
    protected void filter(final CharSequence constraint, final Filter.FilterListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        // FilterResults is a nested class of Filter, loaded by name so it can be passed as the
        // declared parameter type of publishResults.
        final Class<?> resultsType = ReflectionHelpers.loadClass(Filter.class.getClassLoader(), "android.widget.Filter$FilterResults");
        new Thread(() -> {
            // Reflection is used because performFiltering and publishResults are protected members
            // of Filter.
            final Object results = ReflectionHelpers.callInstanceMethod(realFilter, "performFiltering",
                    ClassParameter.from(CharSequence.class, constraint));
            main.post(() -> {
                ReflectionHelpers.callInstanceMethod(realFilter, "publishResults",
                        ClassParameter.from(CharSequence.class, constraint),
                        ClassParameter.from(resultsType, results));
                if (listener != null) {
                    // Reports the result count, or -1 when performFiltering returned no results
                    // object.
                    listener.onFilterComplete(results == null ? -1 : (int) ReflectionHelpers.getField(results, "count"));
                }
            });
        }).start();
    }
}
