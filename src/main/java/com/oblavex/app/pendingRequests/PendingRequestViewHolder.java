/*
 * Draws one pending request row: the HTML message, the actor's avatar through Glide, a seen or
 * unseen background, a relative age, and either the accept and ignore buttons or a status line
 * once the request has been answered. The adapter passes its shared FeedViewConfig when it creates
 * the holder and calls bind for each position. bind hands off to populate, which sets visibility
 * on both branches because holders are reused across items.
 */
package com.oblavex.app.pendingRequests;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlTimeUtils;
import com.oblavex.app.domain.bean.notificationslist.NotificationList;
import com.oblavex.app.feed.holder.FeedViewConfig;

public class PendingRequestViewHolder extends RecyclerView.ViewHolder {

    Context context;

    ImageView avatarView;

    TextView messageView;

    TextView ageView;

    Button acceptButton;

    Button cancelButton;

    TextView statusView;

    ViewGroup layout;

    /**
     * Shared config from the adapter; populate uses its profileOptions, so avatar loads fall back
     * to the user icon on error.
     */
    protected FeedViewConfig style;

    public PendingRequestViewHolder(Context context, View v, FeedViewConfig style) {
        super(v);

        this.context = context;

        this.style = style;

        bindViews(v);
    }

    private void populate(int position, NotificationList data){


        if (data.message != null) {

            // Div tags are stripped before the rest is parsed as HTML; Android N and later take an
            // explicit mode flag, while older versions use the one-argument fromHtml.
            String desc = data.message.replace("<div>", "").replace("</div>", "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageView.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY));
            } else {
                messageView.setText(Html.fromHtml(desc));
            }

        }

        // The avatar URL is a fixed storage base followed by actorPhoto, and the profile options
        // supply the error icon.
        Glide.with(context).applyDefaultRequestOptions(style.profileOptions).load("https://storage.googleapis.com/example-user-profile-img/" + data.actorPhoto).into(avatarView);
        // Seen requests get a white background and unseen ones the notification highlight color;
        // both branches set it, so a reused row never keeps the previous item's color.
        if(data.seen)
            layout.setBackgroundColor(Color.WHITE);
        else
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_seen_notification_bg));

        StringBuilder stringBuilder = new StringBuilder();
        // The relative time from onDt is wrapped in italic tags so Html.fromHtml renders it in
        // italics.
        stringBuilder.append("<i>").append(KlTimeUtils.getTimeAgo(data.onDt)).append("</i>");

        ageView.setText(Html.fromHtml(stringBuilder.toString()));

        // An accepted row hides the avatar, text, age and buttons and shows only the status line;
        // INVISIBLE keeps their space, so the row keeps its height.
        if(data.isNeedToShowAcceptMsg) {
            avatarView.setVisibility(View.INVISIBLE);
            messageView.setVisibility(View.INVISIBLE);
            ageView.setVisibility(View.INVISIBLE);
            acceptButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            statusView.setVisibility(View.VISIBLE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                statusView.setText(Html.fromHtml("User <b>accepted</b>. You can change preferences from settings." , Html.FROM_HTML_MODE_LEGACY));
            } else {
                statusView.setText(Html.fromHtml("User <b>accepted</b>. You can change preferences from settings."));
            }
        }else{
            avatarView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            ageView.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.INVISIBLE);
        }

        // Checked after the accept state: if both flags are set the ignored text wins, if only
        // accept is set the else-if leaves the accepted view alone, and with neither set the full
        // controls show again.
        if(data.isNeedToShowCancelMsg) {
            avatarView.setVisibility(View.INVISIBLE);
            messageView.setVisibility(View.INVISIBLE);
            ageView.setVisibility(View.INVISIBLE);
            acceptButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            statusView.setVisibility(View.VISIBLE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               statusView.setText(Html.fromHtml("User <b>ignored</b>. You can change preferences from settings." , Html.FROM_HTML_MODE_LEGACY));
            } else {
                statusView.setText(Html.fromHtml("User <b>ignored</b>. You can change preferences from settings."));
            }
        }else if(!data.isNeedToShowAcceptMsg){
            // Keep the accepted message shown above
            avatarView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            ageView.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    public void bind(int position, NotificationList data) {
        populate(position, data);
    }

    /**
     * Looks up the child views once per holder so populate can reuse them on every bind; the ids
     * must exist in the row layout that the adapter inflates.
     */
    public void bindViews(View v) {
        avatarView = (ImageView) v.findViewById(R.id.imgViewUserProfile);
        messageView = (TextView) v.findViewById(R.id.txtViewPendingRequestMsg);
        ageView = (TextView) v.findViewById(R.id.txtViewPendingRequestAge);
        acceptButton = (Button) v.findViewById(R.id.btnAcceptPendingRequest);
        cancelButton = (Button) v.findViewById(R.id.btnCancelPendingRequest);
        layout = (ViewGroup) v.findViewById(R.id.pendingrequest_list_layout);
        statusView = (TextView) v.findViewById(R.id.txtViewUserMessage);
    }
}
