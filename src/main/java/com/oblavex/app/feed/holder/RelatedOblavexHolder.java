/*
 * A feed holder that only looks up a single title view. Every bind, count-update and link callback
 * has an empty body, so binding leaves the row as inflated.
 */
package com.oblavex.app.feed.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.feeddetail.DescriptionMovementMethod;

public class RelatedOblavexHolder extends FeedItemViewHolder implements DescriptionMovementMethod.LinkClickListener {

    TextView titleView;

    /**
     * context and callbacks are set before initViews so that view setup can use them.
     */
    public RelatedOblavexHolder(Context context, View itemView, FeedViewConfig callbacks) {
        super(context, itemView);
        this.context = context;
        this.callbacks  = callbacks;

        initViews(itemView);
    }

    private void bindData(int position, OblavexData oblavex, boolean doAutoPlay) {
    }

    @Override
    public void bindData(int position, OblavexData oblavex) {
    }

    @Override
    public void bindGroupData(int position, OblavexData oblavex, boolean doAutoPlay) {
    }

    @Override
    void initViews(View view) {
        // This is the only view lookup, and no bind method writes to it.
        titleView = view.findViewById(R.id.txtViewRelatedOblavex);

    }

    @Override
    public void bindCommentCount(int position, OblavexData oblavex) {
    }

    @Override
    public void updateViewCount(int position, OblavexData oblavex) {
    }

    /**
     * Routes to the private non-autoplay bindData, which does nothing.
     */
    public void bind(int position, OblavexData oblavex) {
        bindData(position, oblavex, false);
    }

    @Override
    public void onLinkClicked(String url, DescriptionMovementMethod.LinkInfo linkInfo) {
    }

    @Override
    public void onLongClick(String url) {

    }
}
