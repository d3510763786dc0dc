/*
 * Binds one image post in the feed and turns taps on it into FeedViewConfig listener calls.
 * bindFullItem draws the whole row (thumbnail size and image, group counters, poster header), and
 * bindItem then fills the title, parent post, description, counts and click handlers for the item
 * shown. A post may carry a group: the left and right counters set up in bindFeedCount step
 * through mGroups, store the new index on the post and call showGroupItem, which animates the
 * thumbnail and rebinds through bindItem without touching the header. bindData, bindCommentCount
 * and updateViewCount refresh just the likes, the comment count or the view count.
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
import com.oblavex.app.feeddetail.DescriptionMovementMethod.LinkClickListener;
import com.oblavex.app.feeddetail.DescriptionMovementMethod.LinkInfo;
import com.oblavex.app.inappbrowser.InAppBrowserActivity;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.player.callback.FeedItemListener;

import java.util.HashMap;

public class ImageRowViewHolder extends FeedItemViewHolder implements LinkClickListener {

    /**
     * View references are found once in initViews and reused across rebinds, so every bind step
     * must set or clear each view it touches, or a recycled row shows stale content.
     */
    TextView titleText;
    TextView commentCountText;
    TextView shareCountText;
    TextView likeCountText;
    TextView imageIconText;
    TextView klControlText;
    TopControlView topControl;
    GroupControlLeftView leftGroupControl;
    GroupControlRightView rightGroupControl;
    NetworkImageSwitcher thumbnailSwitcher;
    FrameLayout thumbnailFrame;
    KLDescriptionTextView descriptionTextView;
    ImageView likeImage;
    ImageView commentImage;
    ImageView shareImage;
    ImageView userProfileImage;
    ImageView parentProfileImage;
    TextView parentNameText;
    KLDescriptionTextView parentDescriptionView;
    TextView userNameText;
    TextView sharedWithText;
    View parentUserInfoContainer;
    View userInfoContainer;

    /**
     * callbacks carries the listener, the current user id, the two name colours and the Glide
     * profile options used throughout binding; it is stored before initViews runs.
     */
    public ImageRowViewHolder(Context context, View itemView, FeedViewConfig builder) {
        super(context, itemView);
        this.context = context;
        this.callbacks = builder;
        initViews(itemView);
    }

    /**
     * displayIndex is stored as mGroupPosition first because bindItem reads it to pick the member
     * to show. With no group members loaded, the listener's onGroupAction gets the request and the
     * row is left unchanged here; otherwise displayIndex must be a valid index into mGroups.
     */
    private void showGroupItem(int position, int displayIndex, OblavexData vmData, KlConstants.GroupAction action) {
        vmData.mGroupPosition = displayIndex;
        if (vmData.mGroups == null || vmData.mGroups.isEmpty()) {
            if (callbacks.listener != null) callbacks.listener.onGroupAction(position, vmData, action);
            return;
        }
        OblavexData displayItem = vmData.mGroups.get(displayIndex);
        String thumbnail = displayItem.thumbnail;
        // Relative paths get the fixed storage base prepended; absolute http or https URLs pass
        // unchanged and null stays null, e.g. "a/b.jpg" becomes the base plus "a/b.jpg".
        if (thumbnail != null && !(thumbnail.startsWith("http") ||thumbnail.startsWith("https") ) )
        {
            thumbnail =  "https://storage.googleapis.com/oblavex-prod-img/" + thumbnail;
        }
        // A right step slides the next image in; any other action slides the previous one in.
        if (KlConstants.GroupAction.right.equals(action)) {
            thumbnailSwitcher.showNextWithAnimation(thumbnail);
        } else {
            thumbnailSwitcher.showPrevWithAnimation(thumbnail);
        }
        // Rebinding with showGroupItem true keeps the thumbnail just animated, the counters and
        // the poster header, and refreshes only the member's text, counts and handlers.
        bindItem(position, vmData, true);
    }

    /**
     * A view is counted at most once per item id for as long as the static sViewCountCache holds
     * that id; the source URL opens on every call, counted or not.
     */
    private void onSourceClick(OblavexData vmData, int position, int displayIndexInGroup) {
        if (!ViewCountUtils.sViewCountCache.contains(vmData._id)) {
            // The id is cached before parsing, so an item whose count fails to parse is still
            // treated as counted.
            ViewCountUtils.sViewCountCache.add(vmData._id);
            try {
                // viewCount is a decimal string: empty becomes "1" and "41" becomes "42"; a
                // non-numeric value throws, is ignored and skips resetViewCount, but the listener
                // below is still told.
                if (KlUtils.isEmpty(vmData.viewCount))
                    vmData.viewCount = "1";
                else
                    vmData.viewCount = String.valueOf(Long.valueOf(vmData.viewCount) + 1);
                topControl.resetViewCount(vmData);
            } catch (NumberFormatException ignore) {
            }

            // The listener receives the adapter position and group index both as arguments and
            // stamped onto the item.
            if (callbacks.listener != null) {
                vmData.positionInAdapter = position;
                vmData.mGroupPosition = displayIndexInGroup;
                callbacks.listener.onItemRefreshed(position, displayIndexInGroup, vmData);
            }
        }

        InAppBrowserActivity.start(context, vmData.sourceurl, false);
    }

    /**
     * topParentModel is the adapter's item and vmData is what gets drawn: the member at
     * mGroupPosition when showGroupItem is true and that index is in range, otherwise the item
     * itself with currentGroupPosition -1. E.g. with three members and mGroupPosition 3, the item
     * itself is shown.
     */
    private void bindItem(final int position, final OblavexData topParentModel, boolean showGroupItem) {

        OblavexData vmData;
        final int currentGroupPosition;
        if (!showGroupItem || topParentModel.mGroups == null || topParentModel.mGroups.isEmpty()
                || topParentModel.mGroupPosition < 0 || topParentModel.mGroupPosition >= topParentModel.mGroups.size()) {
            vmData = topParentModel;
            currentGroupPosition = -1;
        } else {
            currentGroupPosition = topParentModel.mGroupPosition;
            vmData = topParentModel.mGroups.get(topParentModel.mGroupPosition);
        }

        // Full binds only: the thumbnail gets the item's tHeight and is set without animation, and
        // the group counters are rebuilt; group switches skip this so the animated image and the
        // counters survive.
        if (!showGroupItem) {
            FrameLayout.LayoutParams thumbnailParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topParentModel.tHeight);
            thumbnailParams.gravity = Gravity.CENTER;
            thumbnailSwitcher.setLayoutParams(thumbnailParams);
            String thumbnail = vmData.thumbnail;
            if (thumbnail != null && !(thumbnail.startsWith("http") ||thumbnail.startsWith("https") ) )
            {
                thumbnail =  "https://storage.googleapis.com/oblavex-prod-img/" + thumbnail;
            }
            thumbnailSwitcher.setImageWithoutAnimation(thumbnail);
            bindFeedCount(position, topParentModel);
        }
        // The top control is reset from whichever item is shown, group member included.
        topControl.reset(vmData);

        String title = vmData.title;
        if (KlUtils.isEmpty(title))
            titleText.setVisibility(View.GONE);
        else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }

        // A reshared post shows its parent's owner and description in a separate block, hidden
        // when there is no parent.
        FeedParent parentKlPost = vmData.parentOblavex;
        if (parentKlPost != null) {
            // The id match ignores case; a null parent userId just gives false, but
            // callbacks.currentUserId itself must not be null.
            boolean isOblavexOfLoggedinUser = callbacks.currentUserId.equalsIgnoreCase(parentKlPost.userId);
            parentUserInfoContainer.setVisibility(View.VISIBLE);
            String parentProfilePic = "https://storage.googleapis.com/oblavex-prod-user-profile-img/" + parentKlPost.userPhotoUrl;
            Glide.with(context)
                    .load(parentProfilePic)
                    .apply(callbacks.profileOptions)
                    .into(parentProfileImage);
            parentNameText.setText(parentKlPost.userFullName);
            if (isOblavexOfLoggedinUser) {
                parentNameText.setTextColor(callbacks.ownUserColor);
            } else {
                parentNameText.setTextColor(callbacks.otherUserColor);
            }
            final OblavexData item = vmData;
            // Both the parent's name and picture pass true along with the shown item, not the
            // parent object; the row's own user header passes false.
            parentNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks.listener != null) {
                        callbacks.listener.onItemToggled(true, item);
                    }
                }
            });
            parentProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks.listener != null) {
                        callbacks.listener.onItemToggled(true, item);
                    }
                }
            });


            // Non-empty commentsHtml wins and is treated as HTML; otherwise non-empty plain
            // comments are used; with neither, the block is cleared and hidden.
            String description = parentKlPost.commentsHtml;

            boolean isHTMLString = false;
            if (description != null && description.length() > 0) {
                isHTMLString = true;
            } else if (parentKlPost.comments != null && parentKlPost.comments.length() > 0) {
                description = parentKlPost.comments;
            }

            if (isHTMLString) {
                // Each tagged heading is removed before its bare text so the tags go with it; in
                // the other order empty h4 pairs would be left behind.
                description = description.replace("<h4>More details about this video:</h4>", "");
                description = description.replace("More details about this video:", "");
                description = description.replace("<p><br></p>", "");
                description = description.replace("<h4>Related Posts From Across The Web:</h4>", "");
                description = description.replace("Related Posts From Across The Web:", "");
                parentDescriptionView.setVisibility(View.VISIBLE);

                if (isOblavexOfLoggedinUser) {
                    parentDescriptionView.setmTokenColor(callbacks.ownUserColor);
                } else {
                    parentDescriptionView.setmTokenColor(callbacks.otherUserColor);
                }

                // use <i> for italics
                description = description.replaceAll("<em>", "<i>");
                description = description.replaceAll("</em>", "</i>");


                // The text is wrapped so it carries html and body tags before fromHtml, with tag
                // checks ignoring case. E.g. "<p>Hi</p>" becomes
                // "<html><body><p>Hi</p></body></html>". setText("") first drops the previous
                // content, since views are reused.
                if (description.toLowerCase().contains("<html>")) {
                    if (description.toLowerCase().contains("<body>")) {
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(description);
                    } else {
                        description = "<body>" + description + "</body>";
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(description);
                    }
                } else {
                    if (description.toLowerCase().contains("<body>")) {
                        description = "<html>" + description + "</html>";
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(description);
                    } else {
                        description = "<html><body>" + description + "</body></html>";
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(description);
                    }
                }

            } else {
                // Plain text is shown as typed with the same owner-based token colour; empty input
                // clears and hides the view so a recycled row keeps no old description.
                if (!isHTMLString && description != null && description.length() > 0) {
                    if (isOblavexOfLoggedinUser) {
                        parentDescriptionView.setmTokenColor(callbacks.ownUserColor);
                    } else {
                        parentDescriptionView.setmTokenColor(callbacks.otherUserColor);
                    }
                    parentDescriptionView.setText(description);
                    parentDescriptionView.setVisibility(View.VISIBLE);
                } else {
                    parentDescriptionView.setText("");
                    parentDescriptionView.setVisibility(View.GONE);
                }
            }
        } else {
            parentUserInfoContainer.setVisibility(View.GONE);
        }

        // Ownership for the header colour and the description tokens always follows the top item's
        // userId, even while a group member is shown.
        boolean isOblavexOfLoggedinUser = callbacks.currentUserId.equalsIgnoreCase(topParentModel.userId);
        // The poster header and its tap handlers are set only on full binds, so stepping through a
        // group leaves the top item's poster in place.
        if (!showGroupItem) {
            String userPhoto = "https://storage.googleapis.com/oblavex-prod-user-profile-img/" + vmData.userPhotoUrl;
            Glide.with(context)
                    .load(userPhoto)
                    .apply(callbacks.profileOptions)
                    .into(userProfileImage);
            userNameText.setText(vmData.userFullName);
            vmData.oblavexOfLoggedinUser = isOblavexOfLoggedinUser;
            if (isOblavexOfLoggedinUser) {
                userNameText.setTextColor(callbacks.ownUserColor);
            } else {
                userNameText.setTextColor(callbacks.otherUserColor);
            }

            final OblavexData item = vmData;
            userNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks.listener != null) {
                        callbacks.listener.onItemToggled(false, item);
                    }
                }
            });
            userProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks.listener != null) {
                        callbacks.listener.onItemToggled(false, item);
                    }
                }
            });
            // Tapping the title reports onItemDismissed with the adapter position and the shown
            // item.
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks.listener != null) callbacks.listener.onItemDismissed(position, item);
                }
            });
        }

        // Same source choice, heading cleanup and html/body wrapping as the parent block above,
        // applied to the shown item's own description.
        String description = vmData.commentsHtml;

        boolean isHTMLString = false;
        if (description != null && description.length() > 0) {
            isHTMLString = true;
        } else if (vmData.comments != null && vmData.comments.length() > 0) {
            description = vmData.comments;
        }

        if (isHTMLString) {
            description = description.replace("<h4>More details about this video:</h4>", "");
            description = description.replace("More details about this video:", "");
            description = description.replace("<p><br></p>", "");
            description = description.replace("<h4>Related Posts From Across The Web:</h4>", "");
            description = description.replace("Related Posts From Across The Web:", "");
            descriptionTextView.setVisibility(View.VISIBLE);

            if (isOblavexOfLoggedinUser) {
                descriptionTextView.setmTokenColor(callbacks.ownUserColor);
            } else {
                descriptionTextView.setmTokenColor(callbacks.otherUserColor);
            }

            // use <i> for italics
            description = description.replaceAll("<em>", "<i>");
            description = description.replaceAll("</em>", "</i>");

            if (description.toLowerCase().contains("<html>")) {
                if (description.toLowerCase().contains("<body>")) {
                    descriptionTextView.setText("");
                    descriptionTextView.fromHtml(description);
                } else {
                    description = "<body>" + description + "</body>";
                    descriptionTextView.setText("");
                    descriptionTextView.fromHtml(description);
                }
            } else {
                if (description.toLowerCase().contains("<body>")) {
                    description = "<html>" + description + "</html>";
                    descriptionTextView.setText("");
                    descriptionTextView.fromHtml(description);
                } else {
                    description = "<html><body>" + description + "</body></html>";
                    descriptionTextView.setText("");
                    descriptionTextView.fromHtml(description);
                }
            }

        } else {
            // As in the parent block, plain comments show as typed and an empty description hides
            // the view.
            if (!isHTMLString && description != null && description.length() > 0) {
                if (isOblavexOfLoggedinUser) {
                    descriptionTextView.setmTokenColor(callbacks.ownUserColor);
                } else {
                    descriptionTextView.setmTokenColor(callbacks.otherUserColor);
                }
                descriptionTextView.setText(description);
                descriptionTextView.setVisibility(View.VISIBLE);
            } else {
                descriptionTextView.setText("");
                descriptionTextView.setVisibility(View.GONE);
            }
        }

        /* Shared count
        *
        * */

        int sharedCount = vmData.shareCount;
        // Renders e.g. 1 as "shared with 1 person" and 3 as "shared with 3 people", italicised
        // through Html.fromHtml; zero or less hides the line.
        if (sharedCount > 0) {
            sharedWithText.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            builder.append("shared with ");
            builder.append("<a href=https://www.google.com><i>");
            builder.append(sharedCount);
            builder.append(sharedCount > 1 ? " people" : " person");
            sharedWithText.setText(Html.fromHtml(builder.toString()));
        } else {
            sharedWithText.setVisibility(View.GONE);
        }

        // Count labels stay blank rather than showing 0: reshareCount when not positive, and the
        // like and comment counts when their strings are empty or exactly "0".
        if (vmData.reshareCount > 0) {
            shareCountText.setText(String.valueOf(vmData.reshareCount));
        } else {
            shareCountText.setText("");
        }

        String likeCount = vmData.likeCount;
        if (KlUtils.isEmpty(likeCount) || likeCount.equals("0")) {
            likeCountText.setText("");
        } else {
            likeCountText.setText(likeCount);
        }

        String commentCount = vmData.commentCount;
        if (KlUtils.isEmpty(commentCount) || commentCount.equals("0")) {
            commentCountText.setText("");
        } else {
            commentCountText.setText(commentCount);
        }
        // The icon and its accessibility description both follow isLiked, so screen readers report
        // the same state that is drawn.
        if (vmData.isLiked) {
            likeImage.setImageResource(R.drawable.ic_like_24dp);
            likeImage.setContentDescription("liked");

          } else {
            likeImage.setImageResource(R.drawable.ic_like_border_24dp);
            likeImage.setContentDescription("unliked");
         }

        // Replaced on every bind so view-count updates report the current position and group
        // index, which the listener receives both as arguments and on the item.
        topControl.setOnViewCountUpdateListener(new FeedItemListener() {
            @Override
            public void onItemSelected(OblavexData item) {
                if (callbacks.listener != null) {
                    item.positionInAdapter = position;
                    item.mGroupPosition = currentGroupPosition;
                    callbacks.listener.onItemRefreshed(position, currentGroupPosition, item);
                }
            }
        });

        // Handlers below capture the shown item, so in a group they act on the member, with
        // currentGroupPosition telling the listener which one.
        final OblavexData item = vmData;


        // isLiked flips only for a logged-in user, but the listener's onItemChanged is called
        // either way; the icon itself is not redrawn here.
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KlUtils.isUserLoggedIn(context.getApplicationContext())) {
                    item.isLiked = !item.isLiked;
                 }
                if (callbacks.listener != null) {
                    item.positionInAdapter = position;
                    item.mGroupPosition = currentGroupPosition;
                    callbacks.listener.onItemChanged(position, currentGroupPosition, item);
                }
            }
        });

        // The comment icon reports through onItemRemoved; the share icon passes its own view to
        // onItemClick.
        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null) {
                    item.positionInAdapter = position;
                    item.mGroupPosition = currentGroupPosition;
                    callbacks.listener.onItemRemoved(position, currentGroupPosition, item);
                }
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null) {
                    item.positionInAdapter = position;
                    item.mGroupPosition = currentGroupPosition;
                    callbacks.listener.onItemClick(shareImage, position, item);
                }
            }
        });

        // Unlike the other handlers, this one does not stamp position or group index onto the item
        // before onItemUpdated.
        sharedWithText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null)
                    callbacks.listener.onItemUpdated(position, item);
            }
        });

        // The image icon and the thumbnail frame both go through onSourceClick, so either one
        // counts a first view and opens the source URL.
        imageIconText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSourceClick(item, position, currentGroupPosition);
            }
        });

        // Logged-in users go to AddEditActivity in add mode; others trigger an analytics record
        // and then the login screen. Both paths cast context, so the holder must be built with an
        // AppCompatActivity.
        klControlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KlUtils.isUserLoggedIn(context)) {
                    AddEditActivity.start((AppCompatActivity) context, item, "add", 101);
                } else {


                    KlServerAnalyticsData kl = new KlServerAnalyticsData();
                    kl.setEvent("clkgetkloojj");
                    kl.setKlObject(item);
                    kl.setTemplate("publicSearch");
                    kl.setUtmKey("publicSearch");
                    kl.setType("serveranalytics");
                    // UTM values are copied only when the map is non-empty, and then all three
                    // keys must be present, since each value is converted with toString.
                    HashMap map = UtmParamSingleton.getObjUtmData("publicSearch", "");
                    if (map != null && map.size() > 0) {
                        kl.setUtm_campaign(map.get("utm_campaign").toString());
                        kl.setUtm_medium(map.get("utm_medium").toString());
                        kl.setUtm_source(map.get("utm_source").toString());
                    }
                    KlAnalytics.captureKlServerAnalytics(context, kl);

                    LoginActivity.launch((AppCompatActivity) context);
                }
            }
        });
        thumbnailFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSourceClick(item, position, currentGroupPosition);
            }
        });
    }

    /**
     * The total counts the shown item plus those on either side, e.g. left 2 and right 3 give 6. A
     * side's counter is visible only while its count is above 0, and the click handlers write each
     * change back to feedCount so a later rebind restores it.
     */
    private void bindFeedCount(final int adapterPosition, final OblavexData adapterItem) {
        if (adapterItem.feedCount != null) {
            final int leftCount = adapterItem.feedCount.left;
            final int rightCount = adapterItem.feedCount.right;
            final int totalItemOffset = 1;
            // Both controls hold the same total, which the click handlers read from the left
            // control as the upper clamp.
            leftGroupControl.setTotalCount(leftCount + rightCount + totalItemOffset);
            rightGroupControl.setTotalCount(leftCount + rightCount + totalItemOffset);
            leftGroupControl.setCountPrev(leftCount);
            if (leftCount > 0) {
                leftGroupControl.setVisibility(View.VISIBLE);
            } else {
                leftGroupControl.setVisibility(View.GONE);
            }

            rightGroupControl.setCountNext(rightCount);
            if (rightCount > 0) {
                rightGroupControl.setVisibility(View.VISIBLE);
            } else {
                rightGroupControl.setVisibility(View.GONE);
            }

            leftGroupControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A left step moves one from the left count to the right, clamped to 0 and the
                    // total: left 2, right 3, total 6 becomes left 1, right 4. The new left count
                    // is the member index, so mGroups.get(1) is shown.
                    int currCountPrev = leftGroupControl.getCount();
                    int currCountNext = rightGroupControl.getCount();
                    int totalCount = leftGroupControl.getTotalCount();
                    int countPrev = currCountPrev - 1;
                    int countnext = currCountNext + 1;
                    countnext = countnext < totalCount ? countnext : totalCount;
                    countPrev = countPrev > 0 ? countPrev : 0;
                    leftGroupControl.setCountPrev(countPrev);
                    if (countPrev == 0) {
                        leftGroupControl.setVisibility(View.GONE);
                    }

                    rightGroupControl.setCountNext(countnext);
                    if (rightGroupControl.getVisibility() != View.VISIBLE)
                        rightGroupControl.setVisibility(View.VISIBLE);
                    // Writing the counts back onto the item lets bindFeedCount restore this
                    // position when the row is rebound; mdisplayIndexInGroup mirrors the index.
                    adapterItem.feedCount.right = countnext;
                    adapterItem.feedCount.left = countPrev;
                    adapterItem.mdisplayIndexInGroup = countPrev;
                    showGroupItem(adapterPosition, countPrev, adapterItem, KlConstants.GroupAction.left);
                }
            });

            rightGroupControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currCountNext = rightGroupControl.getCount();
                    int currCountPrev = leftGroupControl.getCount();
                    int totalCount = leftGroupControl.getTotalCount();
                    // A right step is the mirror image: left 2, right 3 becomes left 3, right 2
                    // and shows mGroups.get(3); the right control hides when its count reaches 0.
                    int countnext = currCountNext - 1;
                    int countPrev = currCountPrev + 1;
                    countnext = countnext < totalCount ? countnext : totalCount;
                    countPrev = countPrev > 0 ? countPrev : 0;
                    rightGroupControl.setCountNext(countnext);
                    if (countnext == 0) {
                        rightGroupControl.setVisibility(View.GONE);
                    }
                    leftGroupControl.setCountPrev(countPrev);
                    if (leftGroupControl.getVisibility() != View.VISIBLE)
                        leftGroupControl.setVisibility(View.VISIBLE);
                    adapterItem.feedCount.right = countnext;
                    adapterItem.feedCount.left = countPrev;
                    adapterItem.mdisplayIndexInGroup = countPrev;
                    showGroupItem(adapterPosition, countPrev, adapterItem, KlConstants.GroupAction.right);
                }
            });

        } else {
            // Without feedCount both counters are zeroed and hidden, clearing any left over from a
            // previous item in this recycled row.
            rightGroupControl.setCountNext(0);
            leftGroupControl.setCountPrev(0);
            leftGroupControl.setVisibility(View.GONE);
            rightGroupControl.setVisibility(View.GONE);
        }
    }

    /**
     * Partial refresh of the like icon and count only. likeCount must be empty or an integer
     * string here: "-1" shows blank, "12" shows 12, and a non-numeric value throws from
     * Integer.valueOf.
     */
    @Override
    public void bindData(int adapterPosition, OblavexData vmData) {
        if (likeImage != null) {
            if (vmData.isLiked) {
                likeImage.setImageResource(R.drawable.ic_like_24dp);
                likeImage.setContentDescription("liked");
            } else {

                likeImage.setImageResource(R.drawable.ic_like_border_24dp);
                likeImage.setContentDescription("unliked");
             }


            String likeCount = vmData.likeCount;
            if (KlUtils.isEmpty(likeCount) || likeCount.equals("0")) {
                likeCountText.setText("");
            } else {
                if (Integer.valueOf(likeCount) < 0) {
                    likeCountText.setText("");
                } else {
                    likeCountText.setText(likeCount);
                }

            }
        }
    }

    /**
     * When members exist, both totals become the member count, replacing the left plus right plus
     * one totals from bindFeedCount; then only the item-level parts are rebound.
     */
    @Override
    public void bindGroupData(int adapterPosition, OblavexData vmData, boolean isFullItem) {
        if (vmData.mGroups != null && vmData.mGroups.size() > 0) {
            if (leftGroupControl != null)
                leftGroupControl.setTotalCount(vmData.mGroups.size());
            if (rightGroupControl != null)
                rightGroupControl.setTotalCount(vmData.mGroups.size());
        }
        bindItem(adapterPosition, vmData, true);
    }

    /**
     * Views are looked up once. Both description views get no key listener, so they cannot be
     * edited, and a DescriptionMovementMethod that sends link taps back to onLinkClicked.
     */
    @Override
    void initViews(View itemView) {
        titleText = itemView.findViewById(R.id.videoTitle);
        thumbnailSwitcher = itemView.findViewById(R.id.thumbnail_switcher);
        thumbnailFrame = itemView.findViewById(R.id.image_thumbnails_frame_layout);
        topControl = itemView.findViewById(R.id.feed_view_top_control);
        rightGroupControl = itemView.findViewById(R.id.feed_view_grpright_control);
        leftGroupControl = itemView.findViewById(R.id.feed_view_grpleft_control);
        likeCountText = itemView.findViewById(R.id.likeCountTextView);
        likeImage = itemView.findViewById(R.id.likeImageView);
        commentCountText = itemView.findViewById(R.id.commentCountTextView);
        commentImage = itemView.findViewById(R.id.commentImageView);
        shareCountText = itemView.findViewById(R.id.shareCountTextView);
        shareImage = itemView.findViewById(R.id.shareImageView);
        userInfoContainer = itemView.findViewById(R.id.oblavex_user_info_container);
        userProfileImage = itemView.findViewById(R.id.user_profile_image);
        userNameText = itemView.findViewById(R.id.user_name);
        sharedWithText = itemView.findViewById(R.id.shared_with);

        descriptionTextView = (KLDescriptionTextView) itemView.findViewById(R.id.description_textView);
        descriptionTextView.setSelection(0);
        descriptionTextView.setKeyListener(null);
        descriptionTextView.setMovementMethod(new DescriptionMovementMethod(this, context.getApplicationContext()));

        parentUserInfoContainer = itemView.findViewById(R.id.oblavex_parent_user_info_container);
        parentProfileImage = itemView.findViewById(R.id.kl_owner_profile_image);
        parentNameText = itemView.findViewById(R.id.kl_owner_name);
        parentDescriptionView = (KLDescriptionTextView) itemView.findViewById(R.id.kl_owner_description);
        parentDescriptionView.setKeyListener(null);
        parentDescriptionView.setMovementMethod(new DescriptionMovementMethod(this, context.getApplicationContext()));
        parentDescriptionView.setMaxLines(3);

        // ViewSwitcher uses this factory to build its two child image views; FIT_XY stretches each
        // image to fill the frame, within the singleton's maximum thumbnail size.
        thumbnailSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                AppCompatImageView imageView = new AppCompatImageView(context);
                KlSingleton singleton = KlSingleton.getInstance();
                imageView.setMaxHeight(singleton.mThumbMaxHeight);
                imageView.setMaxWidth(singleton.mThumbMaxWidth);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                return imageView;
            }
        });

        imageIconText = itemView.findViewById(R.id.imageIcon);
        klControlText = itemView.findViewById(R.id.image_klControl);
    }

    /**
     * Refreshes just the comment label, blank when empty or "0", and does nothing if the view was
     * not found.
     */
    @Override
    public void bindCommentCount(int adapterPosition, OblavexData vmData) {
        if (commentCountText != null) {
            String commentCount = vmData.commentCount;
            if (KlUtils.isEmpty(commentCount) || commentCount.equals("0")) {
                commentCountText.setText("");
            } else {
                commentCountText.setText(vmData.commentCount);
            }
        }
    }

    @Override
    public void updateViewCount(int adapterPosition, OblavexData vmData) {
        if (topControl != null) {
            topControl.resetViewCount(vmData);
        }
    }

    /**
     * Full-row entry point; the group counter click handlers are attached only on this path,
     * through bindFeedCount.
     */
    public void bindFullItem(int adapterPosition, OblavexData vmData) {
        bindItem(adapterPosition, vmData, false);
    }

    /**
     * Null or empty links are ignored; others open in the in-app browser.
     */
    @Override
    public void onLinkClicked(String link, LinkInfo linkInfo) {
        if (link != null && link.length() > 0) {
            InAppBrowserActivity.start(context, link, false);
        }
    }

    /**
     * Long presses on links are ignored.
     */
    @Override
    public void onLongClick(String link) {

    }
 }
