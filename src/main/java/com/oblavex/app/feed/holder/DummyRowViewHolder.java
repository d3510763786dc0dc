/*
 * A placeholder feed row that binds no item data: every bind and update hook from the base holder
 * is a no-op. Its only view work is finding one text view when constructed and, through
 * updateHeight, giving it one of two fixed heights depending on whether a user is logged in.
 */
package com.oblavex.app.feed.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.feed.OblavexData;

public class DummyRowViewHolder extends FeedItemViewHolder {

    TextView dummyText;

    public DummyRowViewHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;
        initViews(itemView);
    }

    @Override
    public void bindGroupData(int adapterPosition, OblavexData vmData, boolean isFullItem) {
        // nothing to do
    }

    @Override
    public void bindData(int adapterPosition, OblavexData vmData) {
        // nothing to do
    }

    @Override
    void initViews(View itemView) {
        dummyText = itemView.findViewById(R.id.txtViewDummy);
    }

    @Override
    public void bindCommentCount(int adapterPosition, OblavexData vmData) {
        // nothing to do
    }

    @Override
    public void updateViewCount(int adapterPosition, OblavexData vmData) {
        // nothing to do
    }

    /**
     * Heights are exact pixel values passed to TextView.setHeight; login state is read fresh on
     * every call, so calling it again after a login change switches the height.
     */
    public void updateHeight(int adapterPosition, OblavexData vmData) {
        if (KlUtils.isUserLoggedIn(context)) {
            dummyText.setHeight(110);
        } else {
            dummyText.setHeight(140);
        }
    }

}
