/*
 * Holds the settings and listener that feed row holders read while binding: the logged-in user's
 * id, Glide request options for profile and thumbnail images, own and other user colours, and the
 * action callback. All fields are public and set by the caller.
 */
package com.oblavex.app.feed.holder;

import com.bumptech.glide.request.RequestOptions;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.feed.FeedFragment;

public class FeedViewConfig {
    public KlUserPref                   userPref;
    public String                       currentUserId;
    public RequestOptions                            profileOptions;
    public RequestOptions                            thumbnailOptions;
    public int                          ownUserColor;
    public int                          otherUserColor;
    public int                          ownControlColor;
    public int                          otherControlColor;
    public FeedFragment.FeedCallback    listener;
}
