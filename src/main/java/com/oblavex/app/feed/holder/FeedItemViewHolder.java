/*
 * Abstract base for RecyclerView feed rows: it holds the context, the shared KlSingleton, a
 * FeedViewConfig of callbacks and an item for subclasses, and declares the view lookup and four
 * bind or update hooks every row type supplies. It also offers a hashtag and mention pattern,
 * matching span modes and a span click listener.
 */
package com.oblavex.app.feed.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.autospan.AutoSpanTextView;
import com.oblavex.app.common.utils.autospan.SpanMode;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.inappbrowser.InAppBrowserActivity;

import java.util.regex.Pattern;

public abstract class  FeedItemViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = FeedItemViewHolder.class.getSimpleName();
    protected Context context;

    protected OblavexData data;
    protected KlSingleton singleton;
    protected FeedViewConfig callbacks;

    /**
     * Group 1 holds the text after '#' and group 2 the text after '@', each running to the next
     * whitespace; e.g. "#fun" gives group 1 "fun".
     */
    public static final Pattern HASHTAG_PATTERN = Pattern.compile("#(\\S+)|@(\\S+)");

    public static final SpanMode[] SPAN_MODES = {
            SpanMode.HASHTAG, SpanMode.MENTION
    };

    /**
     * Only URL spans act, opening the in-app browser; any other span mode is ignored.
     */
    protected AutoSpanTextView.OnSpanClickListener spanClickListener = new AutoSpanTextView.OnSpanClickListener() {
        @Override
        public void onSpanTextClick(SpanMode spanMode, String spanText) {
            if (SpanMode.URL.equals(spanMode)) {
                InAppBrowserActivity.start(context, spanText, false);
            }
        }
    };

    FeedItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        singleton = KlSingleton.getInstance();
    }

    /**
     * Not called by the base constructor; subclasses call it after super, once context is set.
     */
    abstract void initViews(View itemView);

    public void setData(OblavexData data) {
        this.data = data;
    }

    public abstract void bindGroupData(int adapterPosition, OblavexData vmData, boolean isFullItem);

    public abstract void bindData(int adapterPosition, OblavexData vmData);

    public abstract void bindCommentCount(int adapterPosition, OblavexData vmData);

    public abstract void updateViewCount(int adapterPosition, OblavexData vmData);
}
