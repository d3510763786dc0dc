/*
 * Binds one notification row: the HTML message, the actor's profile photo and the item thumbnail
 * loaded with Glide, a background that marks seen rows, and an italic relative age. The adapter
 * passes a shared FeedViewConfig whose request options shape both image loads. Binding relies on
 * the views that initViews looks up in the constructor.
 */
package com.oblavex.app.notifications;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlTimeUtils;
import com.oblavex.app.domain.bean.notificationslist.NotificationList;
import com.oblavex.app.feed.holder.FeedViewConfig;

public class NotificationViewHolder extends RecyclerView.ViewHolder {


    ImageView thumbnailImage;
    ImageView profileImage;
    TextView messageText;
    TextView ageText;
    ViewGroup container;

    Context context;
    protected FeedViewConfig viewConfig;

    public NotificationViewHolder(Context context, View itemView, FeedViewConfig viewConfig) {
        super(itemView);
        this.context = context;
        this.viewConfig = viewConfig;
        initViews(itemView);
    }

    private void bindNotification(final int position, NotificationList item) {
        String message = "";

        if (item.message != null) {
            // Outer div tags are removed before HTML parsing. When message is null, the text is
            // cleared.
            message = item.message.replace("<div>", "").replace("</div>", "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageText.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            } else {
                messageText.setText(Html.fromHtml(message));
            }

        } else {
            messageText.setText("");
        }
        //Load Profile
        String profileImageUrl = "https://storage.example/prod-user-profile-img/" + item.actorPhoto;

        // actorPhoto is appended to the profile storage prefix without any check, so every row
        // loads from that location; a failed load shows whatever error drawable profileOptions
        // carries.
        Glide.with(context)
                .applyDefaultRequestOptions(viewConfig.profileOptions)
                .load(profileImageUrl)
                .into(profileImage);

        //Load Oblavex
        String oblavexUrl = "";
        if (item.oblavex != null) {
            oblavexUrl = item.oblavex.thumbnail;
            if (oblavexUrl != null) {
                // Any value starting with "http" (which covers "https") is kept as is; other names
                // get the storage prefix. The URL stays "" when item.oblavex is null and becomes
                // null when its thumbnail is null.
                if (!oblavexUrl.startsWith("http") && !oblavexUrl.startsWith("https")) {
                    oblavexUrl = "https://storage.example/prod-img/" + oblavexUrl;
                }
            }
        }


        Glide.with(context)
                .applyDefaultRequestOptions(viewConfig.thumbnailOptions)
                .load(oblavexUrl)
                .into(thumbnailImage);
        // Status "0" gets the color_seen_notification_bg background and every other status gets
        // white. Both branches set a color, which matters because a recycled holder would
        // otherwise keep the previous row's background.
        if(!item.status.equals("0")){
            container.setBackgroundColor(Color.WHITE);
        }else {
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.color_seen_notification_bg));


        }

        // The age is wrapped in <i> so that Html.fromHtml renders it in italics, and the
        // hair_space string resource follows it.
        StringBuilder sb = new StringBuilder();
        sb.append("<i>")
                .append(KlTimeUtils.getTimeAgo(item.onDt))
                .append("</i>")
                .append(context.getResources().getString(R.string.hair_space));

        ageText.setText(Html.fromHtml(sb.toString()));


    }

    public void bind(int position, NotificationList element) {
        bindNotification(position, element);

    }


    /**
     * Called once from the constructor. The fields it fills are reused on every later bind, and
     * the adapter reaches profileImage directly to attach its click listener.
     */
    public void initViews(View itemView) {
        profileImage = (ImageView) itemView.findViewById(R.id.imgViewUserProfile);
        thumbnailImage = (ImageView) itemView.findViewById(R.id.imgViewOblavexThumbnail);
        messageText = (TextView) itemView.findViewById(R.id.txtViewNotificationMsg);
        ageText = (TextView) itemView.findViewById(R.id.txtViewNotificationAge);
        container = (ViewGroup) itemView.findViewById(R.id.notification_list_layout);

    }

}
