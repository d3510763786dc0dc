package com.oblavex.app.common.widget.elasticrefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-down container of the notification, request, shared-with and follow lists; their
 * screens close when it is pulled far enough.
 */
public class ElasticRefreshLayout extends PullToRefreshLayout {

    public ElasticRefreshLayout(Context context) {
        super(context);
    }

    public ElasticRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
