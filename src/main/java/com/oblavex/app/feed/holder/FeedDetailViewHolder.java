/*
 * Binds one feed item into a detail card and wires its taps back to the adapter through
 * callbacks.listener. The card shows a thumbnail, title, the parent author's block, the item's own
 * author and description, and the like, comment and share counts. The constructor stores context
 * and callbacks, then initViews looks up every view once. The private bindData does the full bind.
 * On a first bind it also sets the thumbnail and the prev/next group arrows; from the group
 * switcher it shows the member at mGroupPosition instead. Arrow taps change the item's feedCount
 * and call navigateGroup, which either animates to a member held in mGroups or asks the listener
 * for the groups.
 */
package com.oblavex.app.feed.holder;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.oblavex.app.R;
import com.oblavex.app.addeditkloojj.AddEditActivity;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.UtmParamSingleton;
import com.oblavex.app.common.utils.ViewCountUtils;
import com.oblavex.app.common.widget.GroupControlLeftView;
import com.oblavex.app.common.widget.GroupControlRightView;
import com.oblavex.app.common.widget.NetworkImageSwitcher;
import com.oblavex.app.common.widget.TopControlView;
import com.oblavex.app.common.widget.descriptiontext.KLDescriptionTextView;
import com.oblavex.app.domain.bean.KlServerAnalyticsData;
import com.oblavex.app.domain.bean.feed.FeedParent;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.feeddetail.DescriptionMovementMethod;
import com.oblavex.app.inappbrowser.InAppBrowserActivity;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.player.callback.FeedItemListener;

import java.util.HashMap;

/**
 * The detail view holder for the feed
 */
public class FeedDetailViewHolder extends FeedItemViewHolder implements  DescriptionMovementMethod.LinkClickListener {
    /**
     * View references filled once by initViews and reused on every bind. They stay null until
     * initViews runs, which is why the narrow refresh methods (updateViewCount, the public
     * bindData, bindCommentCount, bindGroupData) check their views for null first.
     */
    TextView titleView;
    FrameLayout thumbnailFrame;
    NetworkImageSwitcher thumbnailSwitcher;
    TopControlView topControl;
    GroupControlRightView groupRightControl;
    GroupControlLeftView groupLeftControl;
    TextView likeCountView;
    ImageView likeImage;
    TextView commentCountView;
    ImageView commentImage;
    TextView shareCountView;
    ImageView shareImage;
    View userInfoContainer;
    ImageView profileImage;
    TextView userNameView;
    TextView sharedWithView;
    KLDescriptionTextView descriptionView;
    View parentInfoContainer;
    ImageView parentProfileImage;
    TextView parentNameView;
    KLDescriptionTextView parentDescriptionView;
    TextView webPageIconView;
    TextView webPageControl;

    /**
     * callbacks supplies the current user id, the own and other user name colours, the Glide
     * profile options and the listener that every click handler reports to.
     */
    public FeedDetailViewHolder(Context context, View itemView, FeedViewConfig callbacks) {
        super(context, itemView);
        this.context = context;
        this.callbacks = callbacks;
        // context and callbacks must be set before initViews, because the link handlers and the
        // thumbnail factory use them.
        initViews(itemView);
    }

    @Override
    void initViews(View itemView) {
        // Top part of view
        titleView = itemView.findViewById(R.id.videoTitle);
        thumbnailSwitcher = itemView.findViewById(R.id.thumbnail_switcher);
        thumbnailFrame = itemView.findViewById(R.id.webpage_thumbnails_frame_layout);
        topControl = itemView.findViewById(R.id.feed_view_top_control);
        groupRightControl = itemView.findViewById(R.id.feed_view_grpright_control);
        groupLeftControl = itemView.findViewById(R.id.feed_view_grpleft_control);

        likeCountView = itemView.findViewById(R.id.likeCountTextView);
        likeImage = itemView.findViewById(R.id.likeImageView);
        commentCountView = itemView.findViewById(R.id.commentCountTextView);
        commentImage = itemView.findViewById(R.id.commentImageView);
        shareCountView = itemView.findViewById(R.id.shareCountTextView);
        shareImage = itemView.findViewById(R.id.shareImageView);
        // Bottom part of view
        userInfoContainer = itemView.findViewById(R.id.oblavex_user_info_container);
        profileImage = itemView.findViewById(R.id.user_profile_image);
        userNameView = itemView.findViewById(R.id.user_name);
        sharedWithView = itemView.findViewById(R.id.shared_with);
        descriptionView = itemView.findViewById(R.id.description_textView);
        // The description is shown but not typed into: the key listener is removed, and the
        // DescriptionMovementMethod sends link taps back to onLinkClicked and long presses to
        // onLongClick on this holder.
        descriptionView.setSelection(0);
        descriptionView.setKeyListener(null);
        descriptionView.setMovementMethod(new DescriptionMovementMethod(this, context.getApplicationContext()));

        parentInfoContainer = itemView.findViewById(R.id.oblavex_parent_user_info_container);
        parentProfileImage = itemView.findViewById(R.id.kl_owner_profile_image);
        parentNameView = itemView.findViewById(R.id.kl_owner_name);
        parentDescriptionView = itemView.findViewById(R.id.kl_owner_description);
        parentDescriptionView.setKeyListener(null);
        parentDescriptionView.setMovementMethod(new DescriptionMovementMethod(this, context.getApplicationContext()));
        // The parent author's description is kept short, at most three lines, so the item's own
        // content stays in view.
        parentDescriptionView.setMaxLines(3);

        // The switcher asks this factory for its child image views. Each child is capped at the
        // thumbnail size held in KlSingleton, stretched with FIT_XY and made to fill the frame, so
        // a new image replaces the old one at the same size.
        thumbnailSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                AppCompatImageView imageView = new AppCompatImageView(context);
                imageView.setMaxHeight(KlSingleton.getInstance().mThumbMaxHeight);
                imageView.setMaxWidth(KlSingleton.getInstance().mThumbMaxWidth);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                return imageView;
            }
        });

        webPageIconView = itemView.findViewById(R.id.webPageicon);
        webPageControl = itemView.findViewById(R.id.webPage_klControl);
    }

    // When coming from the group switcher the selected group item is shown and the thumbnail is left alone
    private void bindData(final int position, final OblavexData oblavex, boolean isFromSwitcher) {
        final OblavexData displayData;
        final int groupPos;
        // A group member is shown only when called from the switcher and mGroupPosition is a valid
        // index. For example, with three members and mGroupPosition 2, member 2 is shown and
        // groupPos is 2. With mGroupPosition 3 or -1 the item itself is shown and groupPos is -1,
        // the value then passed to every listener call.
        if (isFromSwitcher && oblavex.mGroups != null && !oblavex.mGroups.isEmpty() && oblavex.mGroupPosition >= 0 && oblavex.mGroupPosition < oblavex.mGroups.size()) {
            groupPos = oblavex.mGroupPosition;
            displayData = oblavex.mGroups.get(oblavex.mGroupPosition);
        } else {
            groupPos = -1;
            displayData = oblavex;
        }
        // Only a first bind sets up the thumbnail and the group arrows; a switcher bind leaves
        // them to navigateGroup's animation. On this path displayData is the item itself, so its
        // tHeight sets the height of the centred switcher.
        if (!isFromSwitcher) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    oblavex.tHeight);
            layoutParams.gravity = Gravity.CENTER;
            thumbnailSwitcher.setLayoutParams(layoutParams);
            String thumbnailURL = displayData.thumbnail;
            // A relative thumbnail path gets the storage prefix; a value already starting with
            // http is used as it is, and null is passed through unchanged.
            if(thumbnailURL != null && !(thumbnailURL.startsWith("http") || thumbnailURL.startsWith("https"))) {
                thumbnailURL = "https://storage.example/prod-img/" + thumbnailURL;
            }
            thumbnailSwitcher.setImageWithoutAnimation(thumbnailURL);
            bindFeedCounts(position, oblavex);
        }

        // The top control is reset from whatever is displayed, so after a group switch it shows
        // the member's details and not the outer item's.
        topControl.reset(displayData);
        if (KlUtils.isEmpty(displayData.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(displayData.title);
            titleView.setVisibility(View.VISIBLE);
        }
        final FeedParent parentOblavex = displayData.parentOblavex;
        if (parentOblavex != null) {
            // Name colour and token colour depend on whether the parent author is the logged-in
            // user. currentUserId must be non-null; a null parent userId just compares as false.
            boolean isParentOfLoggedinUser = callbacks.currentUserId.equalsIgnoreCase(parentOblavex.userId);
            parentInfoContainer.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .applyDefaultRequestOptions(callbacks.profileOptions)
                    .load("https://storage.example/prod-user-profile-img/" + parentOblavex.userPhotoUrl)
                    .into(parentProfileImage);
            parentNameView.setText(parentOblavex.userFullName);
            if (isParentOfLoggedinUser) {
                parentNameView.setTextColor(callbacks.ownUserColor);
            } else {
                parentNameView.setTextColor(callbacks.otherUserColor);
            }
            // Tapping the parent's name or photo reports onItemToggled with true. The item's own
            // author uses false, at the same listener. Both pass displayData, not the parent
            // object.
            parentNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks.listener != null) {
                        callbacks.listener.onItemToggled(true, displayData);
                    }
                }
            });
            parentProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks.listener != null) {
                        callbacks.listener.onItemToggled(true, displayData);
                    }
                }
            });
            // HTML comments win over plain comments. Fixed heading texts and empty paragraphs are
            // removed first. The token colour is set before the text, so links are drawn in the
            // author colour.
            if (parentOblavex.commentsHtml != null && parentOblavex.commentsHtml.length() > 0) {
                String sHTML = parentOblavex.commentsHtml;
                sHTML = sHTML.replace("<h4>More details about this video:</h4>", "");
                sHTML = sHTML.replace("More details about this video:", "");
                sHTML = sHTML.replace("<p><br></p>", "");
                sHTML = sHTML.replace("<h4>Related Posts From Across The Web:</h4>", "");
                sHTML = sHTML.replace("Related Posts From Across The Web:", "");
                parentDescriptionView.setVisibility(View.VISIBLE);
                if (isParentOfLoggedinUser) {
                    parentDescriptionView.setmTokenColor(callbacks.ownUserColor);
                } else {
                    parentDescriptionView.setmTokenColor(callbacks.otherUserColor);
                }
                // The em tags become i tags before parsing. The patterns hold no regex
                // metacharacters, so replaceAll acts as a literal replace here.
                sHTML = sHTML.replaceAll("<em>", "<i>");
                sHTML = sHTML.replaceAll("</em>", "</i>");
                // The HTML is wrapped so that both html and body tags are present, while existing
                // tags are detected in any letter case. For example, "<p>Hi</p>" becomes
                // "<html><body><p>Hi</p></body></html>", and "<body>x</body>" gains only the html
                // wrapper. The text is cleared before fromHtml in each branch.
                if (sHTML.toLowerCase().contains("<html>")) {
                    if (sHTML.toLowerCase().contains("<body>")) {
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(sHTML);
                    } else {
                        sHTML = String.format("<body>%s</body>", sHTML);
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(sHTML);
                    }
                } else {
                    if (sHTML.toLowerCase().contains("<body>")) {
                        sHTML = String.format("<html>%s</html>", sHTML);
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(sHTML);
                    } else {
                        sHTML = String.format("<html><body>%s</body></html>", sHTML);
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(sHTML);
                    }
                }
            } else if (parentOblavex.comments != null && parentOblavex.comments.length() > 0) {
                if (isParentOfLoggedinUser) {
                    parentDescriptionView.setmTokenColor(callbacks.ownUserColor);
                } else {
                    parentDescriptionView.setmTokenColor(callbacks.otherUserColor);
                }
                parentDescriptionView.setText(parentOblavex.comments);
                parentDescriptionView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the text as well as hiding the view keeps a recycled card from showing
                // the previous item's description.
                parentDescriptionView.setText("");
                parentDescriptionView.setVisibility(View.GONE);
            }
        } else {
            // With no parent the whole parent block is hidden; its views keep their old values and
            // listeners until a later bind with a parent.
            parentInfoContainer.setVisibility(View.GONE);
        }


        // Ownership is decided from the displayed item's userId, which is the group member when one is shown.
        // The result is then stored on the displayed data. callbacks.currentUserId must be non-null
        // here, while a null userId on the item simply compares as false.
        boolean isOblavexOfLoggedinUser = callbacks.currentUserId.equalsIgnoreCase(displayData.userId);
        Glide.with(context)
                .applyDefaultRequestOptions(callbacks.profileOptions)
                .load("https://storage.example/prod-user-profile-img/" + displayData.userPhotoUrl)
                .into(profileImage);
        userNameView.setText(displayData.userFullName);
        // The ownership result is stored on the displayed data, which is the group member when one
        // is shown, so later readers of oblavexOfLoggedinUser see the same answer as the colours
        // chosen here.
        displayData.oblavexOfLoggedinUser = isOblavexOfLoggedinUser;
        if (isOblavexOfLoggedinUser) {
            userNameView.setTextColor(callbacks.ownUserColor);
        } else {
            userNameView.setTextColor(callbacks.otherUserColor);
        }
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null) {
                    callbacks.listener.onItemToggled(false, displayData);
                }
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null) {
                    callbacks.listener.onItemToggled(false, displayData);
                }
            }
        });

        // The item's own description goes through the same cleanup and wrapping as the parent's:
        // headings removed, em turned into i, html and body added when missing, else plain
        // comments, else hidden.
        if (displayData.commentsHtml != null && displayData.commentsHtml.length() > 0) {
            String sHTML = displayData.commentsHtml;
            sHTML = sHTML.replace("<h4>More details about this video:</h4>", "");
            sHTML = sHTML.replace("More details about this video:", "");
            sHTML = sHTML.replace("<p><br></p>", "");
            sHTML = sHTML.replace("<h4>Related Posts From Across The Web:</h4>", "");
            sHTML = sHTML.replace("Related Posts From Across The Web:", "");
            descriptionView.setVisibility(View.VISIBLE);
            if (isOblavexOfLoggedinUser) {
                descriptionView.setmTokenColor(callbacks.ownUserColor);
            } else {
                descriptionView.setmTokenColor(callbacks.otherUserColor);
            }
            sHTML = sHTML.replaceAll("<em>", "<i>");
            sHTML = sHTML.replaceAll("</em>", "</i>");
            if (sHTML.toLowerCase().contains("<html>")) {
                if (sHTML.toLowerCase().contains("<body>")) {
                    descriptionView.setText("");
                    descriptionView.fromHtml(sHTML);
                } else {
                    sHTML = String.format("<body>%s</body>", sHTML);
                    descriptionView.setText("");
                    descriptionView.fromHtml(sHTML);
                }
            } else {
                if (sHTML.toLowerCase().contains("<body>")) {
                    sHTML = String.format("<html>%s</html>", sHTML);
                    descriptionView.setText("");
                    descriptionView.fromHtml(sHTML);
                } else {
                    sHTML = String.format("<html><body>%s</body></html>", sHTML);
                    descriptionView.setText("");
                    descriptionView.fromHtml(sHTML);
                }
            }
        } else if (displayData.comments != null && displayData.comments.length() > 0) {
            if (isOblavexOfLoggedinUser) {
                descriptionView.setmTokenColor(callbacks.ownUserColor);
            } else {
                descriptionView.setmTokenColor(callbacks.otherUserColor);
            }
            descriptionView.setText(displayData.comments);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setText("");
            descriptionView.setVisibility(View.GONE);
        }

        // The shared-with line is built from shareCount, with the count in link-styled italics.
        // For example, 1 gives "1 person" and 3 gives "3 people". Tapping it calls onItemUpdated;
        // a count of 0 or less hides the line.
        int sharedUserCount = displayData.shareCount;
        if (sharedUserCount > 0) {
            sharedWithView.setVisibility(View.VISIBLE);
            String shareCount = "shared with <a href=https://www.google.com><i>" +
                    sharedUserCount + ((sharedUserCount > 1) ? " people" : " person");
            sharedWithView.setText(Html.fromHtml(shareCount));
        } else {
            sharedWithView.setVisibility(View.GONE);
        }

        // The number beside the share icon comes from reshareCount, a separate field from
        // shareCount. A value of 0 or less shows blank.
        if(displayData.reshareCount > 0){
            shareCountView.setText(String.valueOf(displayData.reshareCount));
        }else{
            shareCountView.setText("");
        }
        String likeCount = displayData.likeCount;
        // Like and comment counts arrive as strings; an empty value or "0" shows blank rather than
        // a zero.
        if (!KlUtils.isEmpty(likeCount) && !likeCount.equals("0")) {
            likeCountView.setText(likeCount);
        } else {
            likeCountView.setText("");
        }
        String commentCount = displayData.commentCount;
        if (!KlUtils.isEmpty(commentCount) && !commentCount.equals("0")) {
            commentCountView.setText(displayData.commentCount);
        } else {
            commentCountView.setText("");
        }
        if (displayData.isLiked) {
            likeImage.setImageResource(R.drawable.ic_like_24dp);
            likeImage.setContentDescription("liked");
        } else {
            likeImage.setImageResource(R.drawable.ic_like_border_24dp);
            likeImage.setContentDescription("unliked");
        }

        // When the top control reports a view count change, the callback stamps this card's
        // position and groupPos onto the object it was given before calling onItemRefreshed.
        topControl.setOnViewCountUpdateListener(new FeedItemListener() {
            @Override
            public void onItemSelected(OblavexData oblavex) {
                if (callbacks.listener != null) {
                    oblavex.positionInAdapter = position;
                    oblavex.mGroupPosition = groupPos;
                    callbacks.listener.onItemRefreshed(position, groupPos, oblavex);
                }
            }
        });

        // The like state flips locally only for a logged-in user, yet the listener is told in
        // either case. A logged-out tap reaches onItemChanged with isLiked unchanged. Each handler
        // writes position and groupPos onto displayData first, so the listener can find the item
        // and the group member.
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KlUtils.isUserLoggedIn(context.getApplicationContext())) {
                    displayData.isLiked = !displayData.isLiked;
                }
                if (callbacks.listener != null) {
                    displayData.positionInAdapter = position;
                    displayData.mGroupPosition = groupPos;
                    callbacks.listener.onItemChanged(position, groupPos, displayData);
                }
            }
        });

        // The comment icon reports through onItemRemoved, with the same position and group stamp
        // as the like handler.
        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null) {
                    displayData.positionInAdapter = position;
                    displayData.mGroupPosition = groupPos;
                    callbacks.listener.onItemRemoved(position, groupPos, displayData);
                }
            }
        });

        // The share icon passes itself as the anchor view to onItemClick.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null) {
                    displayData.positionInAdapter = position;
                    displayData.mGroupPosition = groupPos;
                    callbacks.listener.onItemClick(shareImage, position, displayData);
                }
            }
        });

        sharedWithView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null) {
                    callbacks.listener.onItemUpdated(position, displayData);
                }
            }
        });
        // The web page icon and the thumbnail frame both open the content through openContent, so
        // they count views the same way.
        webPageIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContent(displayData, position, groupPos);
            }
        });

        webPageControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call edit activity, if user is logged in
                // Else show login message
                if (KlUtils.isUserLoggedIn(context)) {
                    // The cast requires the holder's context to be an AppCompatActivity. The edit
                    // screen opens in "add" mode with request code 101 for the activity's result.
                    AddEditActivity.start((AppCompatActivity)context, displayData, "add", 101);
                } else {
                    // A logged-out tap records a server analytics event for the public search
                    // template before the login screen opens.
                    KlServerAnalyticsData alyticsData = new KlServerAnalyticsData();
                    alyticsData.setEvent("clkgetkloojj");
                    alyticsData.setKlObject(displayData);
                    alyticsData.setTemplate("publicSearch");
                    alyticsData.setUtmKey("publicSearch");
                    alyticsData.setType("serveranalytics");
                    HashMap utmData = UtmParamSingleton.getObjUtmData("publicSearch", "");
                    // When the UTM map is non-empty it must hold all three utm keys, because
                    // toString is called on each value it returns.
                    if (utmData != null && utmData.size() > 0) {
                        alyticsData.setUtm_campaign(utmData.get("utm_campaign").toString());
                        alyticsData.setUtm_medium(utmData.get("utm_medium").toString());
                        alyticsData.setUtm_source(utmData.get("utm_source").toString());
                    }
                    KlAnalytics.captureKlServerAnalytics(context, alyticsData);

                    LoginActivity.launch((AppCompatActivity)context);
                }
            }
        });

        // The thumbnail frame, not the switcher, takes the tap, so the click still works while the
        // switcher changes children.
        thumbnailFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContent(displayData, position, groupPos);
            }
        });

        // Tapping the title reports onItemDismissed with the displayed data.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callbacks.listener != null) {
                    callbacks.listener.onItemDismissed(position, displayData);
                }
            }
        });
    }

    /**
     * A view is counted at most once per id for the life of the process-wide sViewCountCache. The
     * id is cached before the count is parsed. An empty count becomes "1" and "41" becomes "42". A
     * non-numeric count is left as it is and the top control is not reset, but the listener is
     * still told. The content opens in the in-app browser on every call, counted or not.
     */
    private void openContent(OblavexData oblavex, int pos, int grpPosInAdapter) {
        // Update the view count
        if (!ViewCountUtils.sViewCountCache.contains(oblavex._id)) {
            ViewCountUtils.sViewCountCache.add(oblavex._id);
            try {
                if (KlUtils.isEmpty(oblavex.viewCount)) {
                    oblavex.viewCount = "1";
                } else {
                    long countValue = Long.valueOf(oblavex.viewCount);
                    countValue++;
                    oblavex.viewCount = String.valueOf(countValue);
                }
                topControl.resetViewCount(oblavex);
            } catch (NumberFormatException e) {
                // do nothing
            }
            if (callbacks.listener != null) {
                oblavex.positionInAdapter = pos;
                oblavex.mGroupPosition = grpPosInAdapter;
                callbacks.listener.onItemRefreshed(pos, grpPosInAdapter, oblavex);
            }
        }
        // Open content
        InAppBrowserActivity.start(context, oblavex.sourceurl, false);
    }

    /**
     * Refreshes only the view count shown in the top control, for example after another screen has
     * changed it.
     */
    @Override
    public void updateViewCount(int position, OblavexData oblavex) {
        if (topControl != null) {
            topControl.resetViewCount(oblavex);
        }
    }

    /**
     * A narrow refresh of the like icon and like count, used when only the like state has changed.
     * Here likeCount must parse as an int. For example, "5" shows 5, while "-1", "0" or an empty
     * value shows blank.
     */
    @Override
    public void bindData(int position, OblavexData oblavex) {
        if (likeImage != null) {
            if (oblavex.isLiked) {
                likeImage.setImageResource(R.drawable.ic_like_24dp);
                likeImage.setContentDescription("liked");
            } else {
                likeImage.setImageResource(R.drawable.ic_like_border_24dp);
                likeImage.setContentDescription("unliked");
            }
            String likeCount = oblavex.likeCount;
            if (!KlUtils.isEmpty(likeCount) && !likeCount.equals("0")) {
                int count = Integer.valueOf(likeCount);
                if (count < 0) {
                    likeCountView.setText("");
                } else {
                    likeCountView.setText(likeCount);
                }
            } else {
                likeCountView.setText("");
            }
        }
    }

    /**
     * A narrow refresh of the comment count alone; "0" or an empty value shows blank.
     */
    @Override
    public void bindCommentCount(int position, OblavexData oblavex) {
        if (commentCountView != null) {
            String commentCount = oblavex.commentCount;
            if (!KlUtils.isEmpty(commentCount) && !commentCount.equals("0")) {
                commentCountView.setText(oblavex.commentCount);
            } else {
                commentCountView.setText("");
            }
        }
    }

    /**
     * Sets both arrows' totals to the size of mGroups when there is at least one member, then does
     * a switcher bind that shows the member at mGroupPosition without touching the thumbnail.
     */
    @Override
    public void bindGroupData(int position, OblavexData oblavex, boolean rebindThumbnail) {
        if (oblavex.mGroups != null && oblavex.mGroups.size() > 0) {
            if (groupLeftControl != null) {
                groupLeftControl.setTotalCount(oblavex.mGroups.size());
            }
            if (groupRightControl != null) {
                groupRightControl.setTotalCount(oblavex.mGroups.size());
            }
        }
        bindData(position, oblavex, true);
    }

    /**
     * Runs the full first-bind path, which sets the thumbnail layout and image and resets the
     * group arrows from feedCount.
     */
    public void rebindWithoutThumbnail(int position, OblavexData oblavex) {
        bindData(position, oblavex, false);
    }

    /**
     * feedCount holds how many group members lie before (left) and after (right) the shown one, so
     * the total is 1 + left + right. For example, left 0 and right 2 give a total of 3, a hidden
     * left arrow and a right arrow showing 2. Without feedCount both counters are zeroed and both
     * arrows are hidden.
     */
    private void bindFeedCounts(final int position, final OblavexData oblavex) {
        if (oblavex.feedCount != null) {
            int leftCount = oblavex.feedCount.left;
            int rightCount = oblavex.feedCount.right;
            groupLeftControl.setTotalCount(1 + leftCount + rightCount);
            groupRightControl.setTotalCount(1 + leftCount + rightCount);

            groupLeftControl.setCountPrev(leftCount);
            if (leftCount > 0) {
                groupLeftControl.setVisibility(View.VISIBLE);
            } else {
                groupLeftControl.setVisibility(View.GONE);
            }
            groupRightControl.setCountNext(rightCount);
            if (rightCount > 0) {
                groupRightControl.setVisibility(View.VISIBLE);
            } else {
                groupRightControl.setVisibility(View.GONE);
            }

            // Moving left reads the counters the controls hold, lowers left by one (not below 0)
            // and raises right by one (capped at the total). For example, with a total of 3, left
            // 1 and right 1 become left 0, which hides the left arrow, and right 2. The new counts
            // are written back to feedCount, and left becomes the index of the shown member.
            groupLeftControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int leftCount = groupLeftControl.getCount();
                    int rightCount = groupRightControl.getCount();
                    int totalCount = groupLeftControl.getTotalCount();
                    rightCount = rightCount + 1;
                    rightCount = (rightCount < totalCount) ? rightCount : totalCount;
                    leftCount = leftCount - 1;
                    leftCount = (leftCount > 0) ? leftCount : 0;
                    groupLeftControl.setCountPrev(leftCount);
                    if(leftCount==0){
                        groupLeftControl.setVisibility(View.GONE);
                    }
                    groupRightControl.setCountNext(rightCount);
                    if(groupRightControl.getVisibility() != View.VISIBLE){
                        groupRightControl.setVisibility(View.VISIBLE);
                    }
                    oblavex.feedCount.right = rightCount;
                    oblavex.feedCount.left = leftCount;
                    oblavex.mdisplayIndexInGroup = leftCount;
                    navigateGroup(position, leftCount, oblavex, KlConstants.GroupAction.left);
                }
            });

            // Moving right lowers right by one and raises left by one. For example, left 0 and
            // right 2 become left 1 and right 1; right reaching 0 hides the right arrow. The left
            // arrow is shown, the counts go back into feedCount, and left again gives the index of
            // the shown member.
            groupRightControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int rightCount = groupRightControl.getCount();
                    int leftCount = groupLeftControl.getCount();
                    int totalCount = groupLeftControl.getTotalCount();
                    rightCount = rightCount - 1;
                    rightCount = (rightCount < totalCount) ? rightCount : totalCount;
                    leftCount = leftCount + 1;
                    leftCount = (leftCount > 0) ? leftCount : 0;
                    groupRightControl.setCountNext(rightCount);
                    if (rightCount == 0) {
                        groupRightControl.setVisibility(View.GONE);
                    }
                    groupLeftControl.setCountPrev(leftCount);
                    if(groupLeftControl.getVisibility() != View.VISIBLE){
                        groupLeftControl.setVisibility(View.VISIBLE);
                    }
                    oblavex.feedCount.right = rightCount;
                    oblavex.feedCount.left = leftCount;
                    oblavex.mdisplayIndexInGroup = leftCount;
                    navigateGroup(position, leftCount, oblavex, KlConstants.GroupAction.right);
                }
            });
        } else {
            groupRightControl.setCountNext(0);
            groupLeftControl.setCountPrev(0);
            groupLeftControl.setVisibility(View.GONE);
            groupRightControl.setVisibility(View.GONE);
        }
    }

    /**
     * Long presses on description text are ignored.
     */
    @Override
    public void onLongClick(String text) {

    }

    /**
     * A tapped link's text is opened as a URL in the in-app browser; empty or null text does
     * nothing.
     */
    @Override
    public void onLinkClicked(String text, DescriptionMovementMethod.LinkInfo linkInfo) {
        if (text != null && text.length() > 0) {
            InAppBrowserActivity.start(context, text, false);
        }
    }

    /**
     * leftCount becomes mGroupPosition, so the following switcher bind shows that member. When
     * members are held locally, leftCount must be a valid index into mGroups. The thumbnail slides
     * in the direction of the action before the rebind. With no members held, the listener is
     * asked through onGroupAction to supply them, and nothing is rebound here.
     */
    private void navigateGroup(int position, int leftCount, OblavexData oblavex, KlConstants.GroupAction action) {
        oblavex.mGroupPosition = leftCount;
        if (oblavex.mGroups != null && !oblavex.mGroups.isEmpty()) {
            String thumbnailURL = oblavex.mGroups.get(leftCount).thumbnail;
            if(thumbnailURL != null && !(thumbnailURL.startsWith("http") || thumbnailURL.startsWith("https"))){
                thumbnailURL = "https://storage.example/prod-img/" + thumbnailURL;
            }
            // Only a right action animates forward; any other action, including left, animates
            // backward.
            if (KlConstants.GroupAction.right.equals(action)) {
                thumbnailSwitcher.showNextWithAnimation(thumbnailURL);
            } else {
                thumbnailSwitcher.showPrevWithAnimation(thumbnailURL);
            }
            bindData(position, oblavex, true);
        } else {
           if (callbacks.listener != null) {
               callbacks.listener.onGroupAction(position, oblavex, action);
           }
        }
    }
}
