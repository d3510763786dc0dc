/*
 * Enters through handleInAppBrowser, which chooses a metadata fetch by data.origin. YouTube, Vimeo
 * and Facebook data are each requested by data.VUID through the single VideoCdnService created in
 * the constructor, and any other origin goes straight to launchAddOblavexPage. Each success
 * callback copies into the same OblavexData only the fields its response supplies, so values
 * already present survive when a field is missing, and then it calls launchAddOblavexPage. Because
 * the launch runs inside the callback, the screen opens only after the response arrives, and an
 * error response opens nothing.
 */
package com.oblavex.app.common.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.oblavex.app.addeditkloojj.AddEditActivity;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.domain.bean.KlServerAnalyticsData;
import com.oblavex.app.domain.bean.YouTubeVideoInfo;
import com.oblavex.app.domain.bean.fb.FBVideoInfo;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.vimeo.VimeoVideoInfo;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.domain.rest.VideoCdnService;
import com.oblavex.app.loginregistration.LoginActivity;

import java.util.HashMap;

/**
 * Fills a OblavexData with metadata fetched from the video's origin service, then opens the add
 * screen or the login screen.
 */
public class KlMetadataHelper {

    /**
     * Used for the login check, for analytics and for both launches. It is kept for the helper's
     * lifetime, including while callbacks are still pending.
     */
    private Context mContext;
    private VideoCdnService videoInfoServiceObj;

    /**
     * mContext must be an AppCompatActivity, because launchAddOblavexPage casts it to one.
     */
    public KlMetadataHelper(Context mContext) {
        this.mContext = mContext;
        videoInfoServiceObj = new VideoCdnService();
    }

    private void handleFacebook(final OblavexData data){

        String facebookVuid = data.VUID;

        videoInfoServiceObj.loadFacebookGraphVideo(facebookVuid, new RestCallback() {
            @Override
            public void onSuccess2(Object object) {

                // The cast assumes loadFacebookGraphVideo delivers an FBVideoInfo; any other type
                // throws ClassCastException at this line.
                FBVideoInfo fbVideoInfo = (FBVideoInfo)object;

                if (fbVideoInfo.owner != null && fbVideoInfo.owner.id != null)
                    data.ownerID = fbVideoInfo.owner.id;

                if (fbVideoInfo.owner != null && fbVideoInfo.owner.name != null)
                    data.ownerName = fbVideoInfo.owner.name;

                if (fbVideoInfo.publishedDate != null)
                    data.publishedDate = fbVideoInfo.publishedDate;

                if (fbVideoInfo.title != null)
                    data.title = fbVideoInfo.title;

                if (fbVideoInfo.description != null)
                    data.desc = fbVideoInfo.description;

                if (fbVideoInfo.category != null)
                    data.category = fbVideoInfo.category;

                launchAddOblavexPage(data);
            }

            @Override
            public void onError(String errorType, String errorCode, String errorMsg) {
                // nothing
            }
        });

    }

    private void handleVimeo(final OblavexData data){

        String vimeoID = data.VUID;

        videoInfoServiceObj.loadVimeoVideo(vimeoID, new RestCallback() {
            @Override
            public void onSuccess2(Object object) {

                VimeoVideoInfo vimeoVideoInfo = (VimeoVideoInfo) object;

                // Unlike the other handlers, ownerID and ownerName are assigned whenever video and
                // owner exist, even if the id or name is null, which replaces any earlier value
                // with null. No date, description or category is taken from Vimeo; only cdnUrl is
                // added, stored into mCurrentCDNUrl.
                if (vimeoVideoInfo.video != null && vimeoVideoInfo.video.owner != null)
                    data.ownerID = vimeoVideoInfo.video.owner.id;

                if (vimeoVideoInfo.video != null && vimeoVideoInfo.video.owner != null)
                    data.ownerName = vimeoVideoInfo.video.owner.name;

                if (vimeoVideoInfo.cdnUrl != null)
                    data.mCurrentCDNUrl = vimeoVideoInfo.cdnUrl;

                if (vimeoVideoInfo.video != null && vimeoVideoInfo.video.title != null)
                    data.title = vimeoVideoInfo.video.title;

                launchAddOblavexPage(data);
            }

            @Override
            public void onError(String errorType, String errorCode, String errorMsg) {
                // nothing
            }
        });
    }

    private void handleYoutube(final OblavexData data){

        String otherVuid = data.VUID;

        videoInfoServiceObj.loadYouTubeSnippet(otherVuid, new RestCallback() {
            @Override
            public void onSuccess2(Object object) {

                // The result is cast to the Snippet part, not to the whole YouTubeVideoInfo.
                YouTubeVideoInfo.Snippet youTubeVideoInfo = (YouTubeVideoInfo.Snippet) object;

                if (youTubeVideoInfo.channelId != null)
                    data.ownerID = youTubeVideoInfo.channelId;

                if (youTubeVideoInfo.channelTitle != null)
                    data.ownerName = youTubeVideoInfo.channelTitle;

                if (youTubeVideoInfo.publishedAt != null)
                    data.publishedDate = youTubeVideoInfo.publishedAt;

                if (youTubeVideoInfo.categoryId != null)
                    data.category = youTubeVideoInfo.categoryId;

                // keywords receives whatever string the tags object's toString produces.
                if (youTubeVideoInfo.tags != null)
                    data.keywords = youTubeVideoInfo.tags.toString();

                if (youTubeVideoInfo.title != null)
                    data.title = youTubeVideoInfo.title;

                if (youTubeVideoInfo.description != null)
                    data.desc = youTubeVideoInfo.description;

                launchAddOblavexPage(data);
            }

            @Override
            public void onError(String errorType, String errorCode, String errorMsg) {
                // nothing
            }
        });

    }


    /**
     * A logged-in user gets AddEditActivity in ADD mode, skipped if that activity is already open
     * so it is not stacked twice. Otherwise an analytics event is recorded and login opens, and
     * mOblavexData is not passed on.
     */
    private void launchAddOblavexPage(OblavexData mOblavexData){

        if(KlUtils.isUserLoggedIn(mContext)) {
            if (!AddEditActivity.isActivityOpen()) {
                AddEditActivity.start((AppCompatActivity) mContext, mOblavexData, KlConstants.OblavexMode.ADD, KlConstants.ADD_EDIT_REQUEST_CODE);
            }
        }
        else {
            //UTM Support
            KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData ();
            klServerAnalyticsData.setEvent ("clkImageOblavex");
            // Looks up UTM values for the "inAppBrowser" source; a null or empty map leaves the
            // event without them. When the map has entries, utm_campaign, utm_medium and
            // utm_source must all be present, because a missing key returns null and the toString
            // call then throws.
            HashMap objUtmData = UtmParamSingleton.getObjUtmData ("inAppBrowser","");
            if (objUtmData!=null && objUtmData.size ()>0){
                klServerAnalyticsData.setUtm_campaign (objUtmData.get ("utm_campaign").toString ());
                klServerAnalyticsData.setUtm_medium (objUtmData.get ("utm_medium").toString ());
                klServerAnalyticsData.setUtm_source (objUtmData.get ("utm_source").toString ());
            }
            // The analytics event is recorded before the login screen opens.
            KlAnalytics.captureKlServerAnalytics (mContext, klServerAnalyticsData);
            LoginActivity.launch(((AppCompatActivity) mContext));
        }
    }


    /**
     * data.origin must not be null, since a switch on a null String throws NullPointerException.
     * Matching is exact and case-sensitive, so "YouTube" falls to the default branch and opens the
     * add screen without any fetch.
     */
    public void handleInAppBrowser(OblavexData data){

        switch(data.origin){

            case "youtube":
                handleYoutube(data);
                break;

            case "vimeo":
                handleVimeo(data);
                break;

            case "facebook":
                handleFacebook(data);
                break;

            default:
                launchAddOblavexPage(data);
                break;

        }
    }

}
