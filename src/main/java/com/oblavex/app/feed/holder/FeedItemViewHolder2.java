/*
 * Binds one feed entry into a list row: thumbnail, title, the author and any parent author, an
 * HTML or plain description, counts, like state and the group navigation arrows. The constructor
 * stores context and the FeedViewConfig callbacks, then initViews looks up the child views. bind
 * runs the private bindData with doAutoPlay false, which resets the player frame and loads the
 * thumbnail. bindGroupData rebinds in autoplay mode for the entry at mGroupPosition and can tap
 * the player frame to start playback. Click handlers pass the adapter position and the bound entry
 * to callbacks.listener, and the group arrows write new counts back into the shared OblavexData
 * first. bindData(position, oblavex), bindCommentCount and updateViewCount refresh only the like,
 * comment or view-count widgets.
 */
package com.oblavex.app.feed.holder;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Glide;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.widget.BottomControlView;
import com.oblavex.app.common.widget.CenterControlView;
import com.oblavex.app.common.widget.GroupControlLeftView;
import com.oblavex.app.common.widget.GroupControlRightView;
import com.oblavex.app.common.widget.TopControlView;
import com.oblavex.app.common.widget.descriptiontext.KLDescriptionTextView;
import com.oblavex.app.domain.bean.feed.FeedParent;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.feeddetail.DescriptionMovementMethod;
import com.oblavex.app.inappbrowser.InAppBrowserActivity;

/**
 * Both description views get a DescriptionMovementMethod with this holder as the
 * LinkClickListener, so taps on links in either description come back to onLinkClicked.
 */
public class FeedItemViewHolder2 extends FeedItemViewHolder implements DescriptionMovementMethod.LinkClickListener {

    TextView                titleView;

    ImageView               coverImage;
    /**
     * Child 0 of this frame is used as the player container; during a non-autoplay bind its tag
     * holds the outer OblavexData.
     */
    FrameLayout             playerFrame;
    ProgressBar             progressBar;
    TopControlView          topControl;
    BottomControlView       bottomControl;

    /**
     * These arrows show how many grouped entries lie before and after the current one; their
     * counts are read back when they are clicked.
     */
    GroupControlRightView   rightGroupControl;
    GroupControlLeftView    leftGroupControl;

    TextView                likeCountView;
    ImageView               likeButton;
    TextView                commentCountView;
    ImageView               commentButton;
    TextView                shareCountView;
    ImageView               shareButton;
    View                    userInfoContainer;
    ImageView               userProfileImage;
    TextView                userNameView;
    TextView                sharedWithView;
    KLDescriptionTextView   descriptionView;

    /**
     * Filled only when the entry has a parentOblavex, and hidden otherwise.
     */
    View                    parentUserInfoContainer;
    ImageView               parentProfileImage;
    TextView                parentUserName;
    KLDescriptionTextView   parentDescriptionView;

    /**
     * context is assigned before initViews because initViews builds DescriptionMovementMethod from
     * context.getApplicationContext().
     */
    public FeedItemViewHolder2(Context context, View itemView, FeedViewConfig callbacks) {
        super(context, itemView);
        this.context = context;
        this.callbacks  = callbacks;

        initViews(itemView);
    }

    /**
     * Entries that are not in autoplay mode get a full reset of the player frame and thumbnail. In
     * autoplay mode the selected group member is shown and the player frame is left alone. Every
     * listener set here captures position and either the outer entry or the selected one.
     */
    private void bindData(int position, OblavexData oblavexData, boolean doAutoPlay) {
        // Stays -1 unless an in-range group member is chosen. Example: with mGroups of size 3,
        // mGroupPosition 1 selects mGroups.get(1) and groupPosition 1, while mGroupPosition 3
        // keeps the outer entry and -1. The like, comment and share clicks store this value into
        // mGroupPosition.
        int groupPosition = -1;

        OblavexData oblavex = oblavexData;

        if (doAutoPlay &&
                oblavexData.mGroups != null &&
                !oblavexData.mGroups.isEmpty() &&
                oblavexData.mGroupPosition >= 0 &&
                oblavexData.mGroupPosition < oblavexData.mGroups.size()) {
            groupPosition = oblavexData.mGroupPosition;
            oblavex = oblavexData.mGroups.get(groupPosition);
        }

        // Only non-autoplay binds touch the frame, so an autoplay rebind keeps whatever container
        // the player was attached to.
        if (!doAutoPlay) {
            playerFrame.setTag(oblavexData);

            /**
             *
             *  Hide the existing player in the frame.
             */
            View oldPlayer = playerFrame.getChildAt(0);
            // The player view is hidden first, and setPlayerActive(false) then brings back the
            // cover image and the controls.
            oldPlayer.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);
            setPlayerActive(false);

            // The cover fills the width, takes the entry's tHeight as its height and is centred in
            // the frame.
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, oblavexData.tHeight);
            lp.gravity = Gravity.CENTER;
            coverImage.setLayoutParams(lp);

            // Values that do not start with "http" are treated as relative paths and get the fixed
            // image-storage base prepended, so "a/b.jpg" becomes base + "a/b.jpg". A null value
            // stays null.
            String thumbnailURL = oblavex.thumbnail;
            if (thumbnailURL != null && (!thumbnailURL.startsWith("http") && !thumbnailURL.startsWith("https"))) {
                thumbnailURL = "https://storage.googleapis.com/oblavex-prod-img/"+thumbnailURL;
            }

            Glide.with(context).applyDefaultRequestOptions(callbacks.thumbnailOptions)
                    .load(thumbnailURL)
                    .into(coverImage);
        }

        // The controls always show the selected entry, which is the group member in autoplay mode.
        topControl.reset(oblavex);
        bottomControl.reset(oblavex, false);

        if (KlUtils.isEmpty(oblavex.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(oblavex.title);
            titleView.setVisibility(View.VISIBLE);
        }

        // Arrows are hidden in autoplay mode and when the entry has no feedCount, so only a full
        // bind can show them.
        if (doAutoPlay || oblavex.feedCount == null) {
            leftGroupControl.setVisibility(View.GONE);
            rightGroupControl.setVisibility(View.GONE);
        } else {
            if (oblavex.feedCount.left > 0) {
                leftGroupControl.setVisibility(View.VISIBLE);
                leftGroupControl.setCountPrev(oblavex.feedCount.left);
                leftGroupControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The counts come from the two arrow views, not from feedCount. Example:
                        // left 2 and right 3 become left 1 and right 4, with mGroupPosition 1. The
                        // new values go into the outer oblavexData. Then either the group is
                        // rebound locally with autoplay, or, with no mGroups loaded, the listener
                        // is asked to move left.
                        int left  = leftGroupControl.getCount() - 1;
                        int right = rightGroupControl.getCount() + 1;
                        oblavexData.feedCount.right  = right;
                        oblavexData.feedCount.left   = left;
                        oblavexData.mGroupPosition   = left;
                        if (oblavexData.mGroups != null && !oblavexData.mGroups.isEmpty()) {
                            bindGroupData(position, oblavexData, true);
                        } else {
                            if (callbacks.listener != null)
                                callbacks.listener.onGroupAction(position, oblavexData, KlConstants.GroupAction.left);
                        }
                    }
                });
            } else {
                leftGroupControl.setVisibility(View.GONE);
            }

            if (oblavex.feedCount.right > 0) {
                rightGroupControl.setVisibility(View.VISIBLE);
                rightGroupControl.setCountNext(oblavex.feedCount.right);
                rightGroupControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: left 2, right 3 becomes right 2, left 3, with mGroupPosition 3
                        // (the new left, as a left step gives).
                        int right = rightGroupControl.getCount() - 1;
                        int left  = leftGroupControl.getCount() + 1;
                        oblavexData.feedCount.right  = right;
                        oblavexData.feedCount.left   = left;
                        oblavexData.mGroupPosition   = left;
                        if (oblavexData.mGroups != null && !oblavexData.mGroups.isEmpty()) {
                            bindGroupData(position, oblavexData, true);
                        } else {
                            if (callbacks.listener != null)
                                callbacks.listener.onGroupAction(position, oblavexData, KlConstants.GroupAction.right);
                        }
                    }
                });
            } else {
                rightGroupControl.setVisibility(View.GONE);
                rightGroupControl.setCountNext(oblavex.feedCount.right);
            }
        }

        FeedParent parent = oblavex.parentOblavex;
        if (parent != null) {

            boolean isParentIs_Loggedinuser = false;
            // callbacks.currentUserId must be non-null, since equalsIgnoreCase is called on it.
            // The comparison ignores case.
            if (callbacks.currentUserId.equalsIgnoreCase(parent.userId)) {
                isParentIs_Loggedinuser = true;
            }

            parentUserInfoContainer.setVisibility(View.VISIBLE);

            // Profile photo paths are always appended to the fixed profile-image base, without the
            // "http" check that thumbnails get.
            String URL = "https://storage.googleapis.com/oblavex-prod-user-profile-img/" + parent.userPhotoUrl;
            Glide.with(context)
                    .applyDefaultRequestOptions(callbacks.profileOptions)
                    .load(URL)
                    .into(parentProfileImage);

            parentUserName.setText(parent.userFullName);

            if (isParentIs_Loggedinuser) {
                parentUserName.setTextColor(callbacks.ownUserColor);
            } else {
                parentUserName.setTextColor(callbacks.otherUserColor);
            }

            // Taps on the parent's name or photo report the bound entry itself with true as the
            // first argument, not the FeedParent object.
            OblavexData  cloujj = oblavex;
            parentUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks.listener != null)
                        callbacks.listener.onItemToggled(true, cloujj);
                }
            });

            parentProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks.listener != null)
                        callbacks.listener.onItemToggled(true, cloujj);
                }
            });

            // commentsHtml takes priority over plain comments. Fixed heading text is removed in
            // both its tagged and bare forms, and so are empty "<p><br></p>" paragraphs.
            if (parent.commentsHtml != null && parent.commentsHtml.length() > 0) {

                String description = parent.commentsHtml;
                description = description.replace("<h4>More details about this video:</h4>", "");
                description = description.replace("More details about this video:", "");
                description = description.replace("<p><br></p>", "");
                description = description.replace("<h4>Related Posts From Across The Web:</h4>", "");
                description = description.replace("Related Posts From Across The Web:", "");

                parentDescriptionView.setVisibility(View.VISIBLE);

                if (isParentIs_Loggedinuser) {
                    parentDescriptionView.setmTokenColor(callbacks.ownUserColor);
                } else {
                    parentDescriptionView.setmTokenColor(callbacks.otherUserColor);
                }

                // Emphasis tags are turned into italic tags before HTML parsing. These patterns
                // contain no regex metacharacters, so replaceAll acts as a literal replace.
                String temp = description.replaceAll("<em>", "<i>");
                description = temp.replaceAll("</em>", "</i>");
                temp = description;

                // The tag checks run on a lowercase copy so that any case of <html> or <body>
                // matches. The missing wrapper is then added, so "<p>x</p>" becomes
                // "<html><body><p>x</p></body></html>". setText("") clears text left over from the
                // previous row bound to this reused holder.
                if (temp.toLowerCase().contains("<html>")) {
                    if (temp.toLowerCase().contains("<body>")) {
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(temp);
                    } else {
                        temp = "<body>" + temp + "</body>";
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(temp);
                    }
                } else {
                    if (temp.toLowerCase().contains("<body>")) {
                        temp = "<html>" + temp + "</html>";
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(temp);
                    } else {
                        temp = "<html><body>" + temp + "</body></html>";
                        parentDescriptionView.setText("");
                        parentDescriptionView.fromHtml(temp);
                    }
                }

            } else if (parent.comments != null && parent.comments.length() > 0) {
                if (isParentIs_Loggedinuser) {
                    parentDescriptionView.setmTokenColor(callbacks.ownUserColor);
                } else {
                    parentDescriptionView.setmTokenColor(callbacks.otherUserColor);
                }

                parentDescriptionView.setText(parent.comments);

                parentDescriptionView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the text as well as hiding the view stops an old description from
                // coming back if the view is shown again.
                parentDescriptionView.setText("");
                parentDescriptionView.setVisibility(View.GONE);
            }
        } else {
            parentUserInfoContainer.setVisibility(View.GONE);
        }

        String URL = "https://storage.googleapis.com/oblavex-prod-user-profile-img/" + oblavex.userPhotoUrl;
        Glide.with(context)
                .applyDefaultRequestOptions(callbacks.profileOptions)
                .load(URL)
                .into(userProfileImage);

        userNameView.setText(oblavex.userFullName);

        KlUserPref klUserPref = KlUserPref.getInstance(context);

        if (klUserPref.getString("_id") != null) {
            klUserPref.getString("_id");
        }
        // In autoplay mode this is the selected group member. Every listener below reports it,
        // except the player-frame click, which reports the outer entry.
        OblavexData cloujj = oblavex;
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null)
                    callbacks.listener.onItemToggled(false, cloujj);
            }
        });
        userProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callbacks.listener != null)
                    callbacks.listener.onItemToggled(false, cloujj);
            }
        });

        // A tap on the title reports onItemDismissed with the row position.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null)
                    callbacks.listener.onItemDismissed(position, cloujj);
            }
        });

        // The ownership flag is written onto the entry on every bind, so the data object changes
        // as it is displayed.
        boolean isMyOblavex = callbacks.currentUserId.equalsIgnoreCase(oblavex.userId);
        oblavex.oblavexOfLoggedinUser = isMyOblavex;
        if (isMyOblavex) {
            userNameView.setTextColor(callbacks.ownUserColor);
            bottomControl.setOblavexColor(callbacks.ownControlColor);
        } else {
            userNameView.setTextColor(callbacks.otherUserColor);
            bottomControl.setOblavexColor(callbacks.otherControlColor);
        }

        // Same cleanup and wrapping as for the parent description, but for the entry's own text.
        if (oblavex.commentsHtml != null && oblavex.commentsHtml.length() > 0) {

            String description = oblavex.commentsHtml;
            description = description.replace("<h4>More details about this video:</h4>", "");
            description = description.replace("More details about this video:", "");
            description = description.replace("<p><br></p>", "");
            description = description.replace("<h4>Related Posts From Across The Web:</h4>", "");
            description = description.replace("Related Posts From Across The Web:", "");

            descriptionView.setVisibility(View.VISIBLE);

            if (isMyOblavex) {
                descriptionView.setmTokenColor(callbacks.ownUserColor);
            } else {
                descriptionView.setmTokenColor(callbacks.otherUserColor);
            }

            String temp = description.replaceAll("<em>", "<i>");
            description = temp.replaceAll("</em>", "</i>");

            if (description.toLowerCase().contains("<html>")) {
                if (description.toLowerCase().contains("<body>")) {
                    descriptionView.setText("");
                    descriptionView.fromHtml(description);
                } else {
                    description = "<body>" + description + "</body>";
                    descriptionView.setText("");
                    descriptionView.fromHtml(description);
                }
            } else {
                if (description.toLowerCase().contains("<body>")) {
                    description = "<html>" + description + "</html>";
                    descriptionView.setText("");
                    descriptionView.fromHtml(description);
                } else {
                    description = "<html><body>" + description + "</body></html>";
                    descriptionView.setText("");
                    descriptionView.fromHtml(description);
                }
            }

        } else if (oblavex.comments != null && oblavex.comments.length() > 0) {
            descriptionView.setText("");
            if (isMyOblavex) {
                descriptionView.setmTokenColor(callbacks.ownUserColor);
            } else {
                descriptionView.setmTokenColor(callbacks.otherUserColor);
            }
            descriptionView.setText(oblavex.comments);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setText("");
            descriptionView.setVisibility(View.GONE);
        }

        // Example: 1 gives "shared with 1 person" and 3 gives "shared with 3 people". The string
        // goes through Html.fromHtml, so it is shown as an italic link.
        int sharedUserCount = oblavex.shareCount;
        if (sharedUserCount > 0) {
            sharedWithView.setVisibility(View.VISIBLE);
            String sharedWithStr = "shared with <a href=https://www.google.com><i>" + sharedUserCount;
            sharedWithStr += ((sharedUserCount > 1) ? " people" : " person");
            sharedWithView.setText(Html.fromHtml(sharedWithStr));
        } else {
            sharedWithView.setVisibility(View.GONE);
        }

        // Zero and negative reshare counts are shown as an empty label.
        if (oblavex.reshareCount > 0) {
            shareCountView.setText(String.valueOf(oblavex.reshareCount));
        } else {
            shareCountView.setText("");
        }

        String count = oblavex.likeCount;

        // likeCount is a string. Empty or "0" is blanked, and any other value is parsed, so text
        // that is not a number makes Integer.valueOf throw NumberFormatException. Negative values
        // are blanked as well.
        if (KlUtils.isEmpty(count) || count.equals("0")) {
            likeCountView.setText("");
        } else {
            int likeCountInt = Integer.valueOf(count);
            if (likeCountInt < 0) {
                likeCountView.setText("");
            } else {
                likeCountView.setText(count);
            }
        }

        String commentCount = oblavex.commentCount;
        // commentCount is only compared as text, so any non-empty value other than "0" is shown
        // unchanged.
        if (KlUtils.isEmpty(commentCount) || commentCount.equals("0")) {
            commentCountView.setText("");
        } else {
            commentCountView.setText(oblavex.commentCount);
        }

        // The content description changes along with the icon, so accessibility services report
        // the like state.
        if (oblavex.isLiked) {
            likeButton.setImageResource(R.drawable.ic_like_24dp);
            likeButton.setContentDescription("liked");
        } else {
            likeButton.setImageResource(R.drawable.ic_like_border_24dp);
            likeButton.setContentDescription("unliked");
        }

        // A tap attaches the player: the container is found by its layout id, or by falling back
        // to child 0. It then gets a freshly generated id, so later taps on the same frame no
        // longer match the layout id and take the child-0 path. The container gets mThumbMaxWidth
        // by tHeight, and the outer entry is passed to onPlayerAttached.
        playerFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("FeedHolder","======== setOnClickListener ============1===========");

                if (callbacks.listener != null) {

                    Log.d("FeedHolder","======== setOnClickListener ============2===========");

                    /**
                     *
                     * Attach View for video play
                     */
                    FrameLayout playerContainer = playerFrame.findViewById(R.id.feed_player_container);
                    if (playerContainer == null) {
                        Log.d("FeedHolder","======== setOnClickListener ============3===========");
                        playerContainer = (FrameLayout) playerFrame.getChildAt(0);
                    }
                    playerContainer.setId(View.generateViewId());
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(singleton.mThumbMaxWidth, oblavexData.tHeight);
                    lp.gravity = Gravity.CENTER;
                    playerContainer.setLayoutParams(lp);

                    callbacks.listener.onPlayerAttached(position, oblavexData, playerContainer);
                }
                else
                    Log.d("FeedHolder","======== setOnClickListener ============4===========");
            }
        });

        // groupPosition is copied into a final variable so the click listeners below can capture
        // it.
        int finalGroupPosition = groupPosition;
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like state flips only for a logged-in user, but the listener is notified
                // either way. positionInAdapter and mGroupPosition are written into the entry
                // first, so the receiver can find the row and the group member.
                if (KlUtils.isUserLoggedIn(context.getApplicationContext())) {
                    cloujj.isLiked = !cloujj.isLiked;
                }

                if (callbacks.listener != null) {
                    cloujj.positionInAdapter = position;
                    cloujj.mGroupPosition = finalGroupPosition;
                    callbacks.listener.onItemChanged(position, finalGroupPosition, cloujj);
                }
            }
        });
        // The comment button reports through onItemRemoved, and the share button through
        // onItemClick together with the share view.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null) {
                    cloujj.positionInAdapter = position;
                    cloujj.mGroupPosition = finalGroupPosition;
                    callbacks.listener.onItemRemoved(position, finalGroupPosition, cloujj);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null) {
                    cloujj.positionInAdapter = position;
                    cloujj.mGroupPosition = finalGroupPosition;
                    callbacks.listener.onItemClick(shareButton, position, cloujj);
                }
            }
        });

        sharedWithView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.listener != null)
                    callbacks.listener.onItemUpdated(position, cloujj);
            }
        });


        // Of these callbacks only onPlayClicked does anything: it runs the player-frame click
        // handler, the same path as tapping the frame.
        bottomControl.setOnControlClickListener(new BottomControlView.OnControlClickListener() {
            @Override
            public void onOblavexEnded() {

            }

            @Override
            public void onStartSeekBarUpdates(int adapterPosition) {

            }

            @Override
            public void onStopSeekBarUpdates() {

            }

            @Override
            public void onChangeMode(CenterControlView.Mode mode) {

            }

            @Override
            public void onMuteClicked(boolean muteClicked) {

            }

            @Override
            public void onFullScreenClicked(boolean fullScreenClicked) {

            }

            @Override
            public void onPlayClicked(boolean playClicked) {
                playerFrame.performClick();
            }
        });

    }


    /**
     * Shows the cover image and controls again, for example after playback leaves this row.
     */
    public void showThumbnail() {
        setPlayerActive(false);
    }

    /**
     * A light rebind for like changes. Unlike the full bind it does not parse likeCount, so any
     * non-empty value other than "0" is shown as it is. The null check skips the update if
     * initViews found no like button.
     */
    @Override
    public void bindData(int position, OblavexData oblavex) {
        if (likeButton != null) {
            if (oblavex.isLiked) {
                likeButton.setImageResource(R.drawable.ic_like_24dp);
                likeButton.setContentDescription("liked");
            } else {
                likeButton.setImageResource(R.drawable.ic_like_border_24dp);
                likeButton.setContentDescription("unliked");
            }
            String count = oblavex.likeCount;
            if (KlUtils.isEmpty(count) || count.equals("0")) {
                likeCountView.setText("");
            } else {
                likeCountView.setText(count);
            }
        }
    }

    /**
     * bindData always gets true here, so the group member at mGroupPosition is shown with the
     * arrows hidden. The flag only decides whether the player frame is clicked to start playback.
     */
    @Override
    public void bindGroupData(int position, OblavexData oblavex, boolean doAutoPlay) {
        bindData(position, oblavex, true);

        if (doAutoPlay) {
            playerFrame.performClick();
        }
    }

    /**
     * This is called from the constructor. It needs context and the inherited singleton to be
     * set already.
     */
    @Override
    public void initViews(View view) {
        titleView           = view.findViewById(R.id.videoTitle);

        coverImage          = view.findViewById(R.id.img_cover);
        playerFrame         = view.findViewById(R.id.player_thumbnails_frame_layout);
        progressBar         = view.findViewById(R.id.progres_bar);
        topControl          = view.findViewById(R.id.feed_view_top_control);
        bottomControl       = view.findViewById(R.id.feed_view_bottom_control);
        rightGroupControl   = view.findViewById(R.id.feed_view_grpright_control);
        leftGroupControl    = view.findViewById(R.id.feed_view_grpleft_control);

        likeCountView       = view.findViewById(R.id.likeCountTextView);
        likeButton          = view.findViewById(R.id.likeImageView);
        commentCountView    = view.findViewById(R.id.commentCountTextView);
        commentButton       = view.findViewById(R.id.commentImageView);
        shareCountView      = view.findViewById(R.id.shareCountTextView);
        shareButton         = view.findViewById(R.id.shareImageView);
        userInfoContainer   = view.findViewById(R.id.oblavex_user_info_container);
        userProfileImage    = view.findViewById(R.id.user_profile_image);
        userNameView        = view.findViewById(R.id.user_name);
        sharedWithView      = view.findViewById(R.id.shared_with);
        descriptionView     = view.findViewById(R.id.description_textView);

        // Removing the key listener stops keyboard input on the description. The movement method
        // handles link touches and reports them to this holder.
        descriptionView.setKeyListener(null);
        descriptionView.setMovementMethod(new DescriptionMovementMethod(this, context.getApplicationContext()));

        parentUserInfoContainer = view.findViewById(R.id.oblavex_parent_user_info_container);
        parentProfileImage      = view.findViewById(R.id.kl_owner_profile_image);
        parentUserName          = view.findViewById(R.id.kl_owner_name);
        parentDescriptionView    = view.findViewById(R.id.kl_owner_description);

        parentDescriptionView.setKeyListener(null);
        parentDescriptionView.setMovementMethod(new DescriptionMovementMethod(this,context.getApplicationContext()));
        // The parent description is limited to three lines.
        parentDescriptionView.setMaxLines(3);

        // The thumbnail size is capped by limits on the inherited singleton, which must be set
        // before this runs.
        coverImage.setMaxHeight(singleton.mThumbMaxHeight);
        coverImage.setMaxWidth(singleton.mThumbMaxWidth);

        // The bottom control is set up for list mode and made neither enabled nor focusable in the
        // row.
        bottomControl.init(BottomControlView.ControlMode.List);
        bottomControl.setEnabled(false);
        bottomControl.setFocusable(false);
        bottomControl.setFocusableInTouchMode(false);
    }

    /**
     * true hides the cover, both control bars and both arrows, and false shows them all. bindData
     * calls this with false before it decides the arrow visibility, so that later step overrides
     * the arrows.
     */
    public void setPlayerActive(boolean active) {
        int visibility = active ? View.GONE : View.VISIBLE;
        coverImage.setVisibility(visibility);
        topControl.setVisibility(visibility);
        bottomControl.setVisibility(visibility);

        rightGroupControl.setVisibility(visibility);
        leftGroupControl.setVisibility(active ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindCommentCount(int position, OblavexData oblavex) {
        if (commentCountView != null) {
            String count = oblavex.commentCount;
            if (KlUtils.isEmpty(count) || count.equals("0")) {
                commentCountView.setText("");
            } else {
                commentCountView.setText(oblavex.commentCount);
            }
        }
    }

    /**
     * The null check makes this a no-op if initViews found no progress bar.
     */
    public void setLoading(boolean isLoading) {
        if (progressBar != null) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the top control is reset, which redraws it from the given entry.
     */
    @Override
    public void updateViewCount(int position, OblavexData oblavex) {
        if (topControl != null) {
            topControl.reset(oblavex);
        }
    }

    /**
     * The normal entry point for a row: a full, non-autoplay bind.
     */
    public void bind(int position, OblavexData oblavex) {
        bindData(position, oblavex, false);
    }

    /**
     * Null or empty URLs are ignored. Any other link opens in the in-app browser with false as its
     * flag.
     */
    @Override
    public void onLinkClicked(String url, DescriptionMovementMethod.LinkInfo linkInfo) {
        if (url != null && url.length() > 0) {
            InAppBrowserActivity.start(context, url, false);
        }

    }

    /**
     * Long presses on links are ignored.
     */
    @Override
    public void onLongClick(String url) {

    }
}
