/*
 * Runs one save as a chain of stages. prepareAndSave may first look up a CDN url, then saveOblavex
 * posts the oblavex. On success the server id, user fields and url are copied back into the same
 * OblavexData object, and generateThumbnail starts. generateThumbnail rewrites the thumbnail
 * fields, asks the server to build the thumbnail, and ends in publishThumbnail. Two callbacks are
 * used: the constructor's fallbackCallback receives thumbnail results and all errors, while the
 * setter's callback receives the save result unless isNetworkFallback is set. setCallback and
 * setSaveOptions should be called before prepareAndSave, because their fields are read later on
 * worker threads.
 */
package com.oblavex.app.addeditkloojj;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.ThumbnailUtils;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.rest.OblavexApi;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.domain.rest.VideoCdnService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves a oblavex across new background threads. prepareAndSave resolves a YouTube CDN url if
 * needed, saveOblavex posts the oblavex, and generateThumbnail runs after a successful save. Nothing
 * here posts callbacks back to the main thread.
 */
public class OblavexSaver {

  private static final String TAG = OblavexSaver.class.getSimpleName();

  /**
   * This one object is changed in turn by the CDN lookup, the save response and thumbnail
   * generation, all on background threads.
   */
  private OblavexData oblavex;
  private RestCallback callback;
  private RestCallback fallbackCallback;
  private OblavexApi restClient;
  private Context appContext;
  private boolean metadataEnabled;
  private boolean thumbnailEnabled;
  private List<String> sharedUserIds;
  private List<String> sharedUserEmails;

  public OblavexSaver(Context appContext, OblavexData oblavex, List<String> sharedUserIds,
      List<String> sharedUserEmails, RestCallback callback) {

    // Only the application context is kept, not the Context that was passed in.
    this.appContext = appContext.getApplicationContext();
    this.oblavex = oblavex;
    this.sharedUserIds = sharedUserIds;
    this.sharedUserEmails = sharedUserEmails;
    this.fallbackCallback = callback;
    this.restClient = new OblavexApi(this.appContext);
    // Both options stay off unless setSaveOptions is called, and they are sent only when
    // saveOblavex gets isEnabledOption true.
    this.metadataEnabled = false;
    this.thumbnailEnabled = false;
  }

  /**
   * With a fallbackCallback, the updated oblavex goes to it. Otherwise a local broadcast carries
   * the id and the thumbnail url.
   */
  private final void publishThumbnail(String thumbsUrl) {
    if (fallbackCallback != null) {
      // The thumbnail field is overwritten with the published url before the oblavex is handed on.
      oblavex.thumbnail = thumbsUrl;
      fallbackCallback.onSuccess2(oblavex);
    }
    else {
      // Listeners must register for this action with LocalBroadcastManager, using the same
      // application context, to receive the update.
      final Intent intent = new Intent("com.oblavex.app.UPDATE_LOCAL_THUMBS");
      intent.putExtra("extra_oblavex_id", oblavex.id);
      intent.putExtra("extra_thumbs_url", thumbsUrl);
      LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
  }

  private void generateThumbnail() {
    new Thread(new Runnable() {
      @Override
      public void run() {

        oblavex.feedCount = null;
        // App settings must hold thumbWidth and thumbHeight. They are parsed as floats from their
        // string form.
        final float thumbWidth = Float.valueOf(AppSettingsData.jsonObjFeeder.get("thumbWidth").toString());
        final float thumbHeight = Float.valueOf(AppSettingsData.jsonObjFeeder.get("thumbHeight").toString());
        String encodedStr = oblavex.thumbnail;
        // The original value is kept in encodedStr and the field is cleared, so each branch below
        // sets what is sent. An unknown type, or an image or webpage with a null value, leaves it
        // empty.
        oblavex.thumbnail = "";

        final String kType = oblavex.type;

        // Webpages, and images with a data URI when client thumbnails are allowed, are sent as base64
        if ("webpage".equalsIgnoreCase(kType) ||
        		(("image".equalsIgnoreCase(kType)) && encodedStr != null && encodedStr.indexOf("data:image") != -1
        		 && Boolean.parseBoolean(AppSettingsData.jsonObjLogin.get("allowClientThumbnail").toString()))) {
            oblavex.thumbnail = encodedStr;
            oblavex.isForceBase64 = true;
        } else if ("image".equalsIgnoreCase(kType) || "webpage".equalsIgnoreCase(kType)) {
          // A file name that already contains "large" is kept as it is. Otherwise it gets a
          // "large-" prefix, so "abc.jpg" becomes "large-abc.jpg", and posterimage is built from
          // the same name.
          if(encodedStr != null && encodedStr.contains("large")){
            oblavex.posterimage = "https://storage.googleapis.com/sampleapp-prod-img/"+encodedStr;
            oblavex.thumbnail = encodedStr;
          }
          else if (encodedStr != null){
          oblavex.posterimage = "https://storage.googleapis.com/sampleapp-prod-img/large-"+encodedStr;
          oblavex.thumbnail = "large-"+encodedStr;
         }
        }
        else if ("video".equalsIgnoreCase(oblavex.type)) {
          try {
            // Any exception here is logged and leaves the thumbnail empty, which sends a video to
            // the fallback below.
            oblavex.thumbnail = ThumbnailUtils.getEncodedThumbnailsWithPrefix(oblavex.getSourceOfOblavex(), oblavex.mCurrentCDNUrl,
                oblavex.starttime, thumbWidth, thumbHeight);
          } catch (Exception e) {
            Log.d("SampleApp","-----Exception while getting encoded thumbnails-----"+e.getMessage());
          }
        }
        else {
          KlLog.e(TAG, "Unknown type found... can not handle");
        }

        // Only a video with no thumbnail skips the server call and publishes the original value.
        // An empty thumbnail of any other type still goes to generateVKThumbnail.
        if (KlUtils.isEmpty(oblavex.thumbnail) && "video".equalsIgnoreCase(oblavex.type)) {
          //Fail Safe
          oblavex.thumbnail = encodedStr;
          publishThumbnail(encodedStr);
        } else {
          restClient.generateVKThumbnail(oblavex, new RestCallback() {
            @Override
            public void onSuccess2(Object result) {
              // String.valueOf turns a null result into the text "null".
              publishThumbnail(String.valueOf(result));
            }

            @Override
            public void onError(String title, String desc, String errorCode) {
              // A thumbnail failure goes only to fallbackCallback. The callback set through
              // setCallback is not told.
              if (fallbackCallback != null) {
                fallbackCallback.onError(title, desc, errorCode);
              }
            }

          });
        }

      }
    }).start();
  }

  private void saveOblavex(final String oblavexMode, final boolean isEnabledOption, final boolean isNetworkFallback) {
    new Thread(new Runnable() {
      @Override
      public void run() {

        // When isEnabledOption is false, options stays null.
        Map<String, Object> options = null;
        if (isEnabledOption) {
          options = new HashMap<>();
          options.put("metadata", metadataEnabled);
          options.put("thumbnail", thumbnailEnabled);
        }

        // An unrecognised mode leaves oblavex.oblavexMode unchanged.
        if ("add".equalsIgnoreCase(oblavexMode)) {
          oblavex.oblavexMode = "add";
        }
        else if ("edit".equalsIgnoreCase(oblavexMode)) {
          oblavex.oblavexMode = "edit";
        }
        else if ("reshare".equalsIgnoreCase(oblavexMode)) {
          oblavex.oblavexMode = "reshare";
        }

        // Strip a trailing newline from commentsHtml
        if (oblavex.commentsHtml != null && oblavex.commentsHtml.length() > 3 && oblavex.commentsHtml
            .substring(Math.max(oblavex.commentsHtml.length() - 1, 0)).equalsIgnoreCase("\n")) {
          oblavex.commentsHtml = oblavex.commentsHtml.substring(0, oblavex.commentsHtml.length() - 1);
        }

        //Save OBLAVEX to server
        restClient.saveOblavex(isEnabledOption, oblavex, sharedUserIds, sharedUserEmails, options,
            new RestCallback() {
              @Override
              public void onSuccess2(Object result) {
                //Update local oblavex object w/ the saved id
                //Create Thumbnail
                //Publish thumbnail
                OblavexData newOblavex = (OblavexData) result;

                // The server's id is preferred, with _id as the fallback. Both local fields are
                // set to the same value, so later stages can use either one.
                if (!KlUtils.isEmpty(newOblavex.id)) {
                  oblavex.id = newOblavex.id;
                  oblavex._id = newOblavex.id;
                }
                else {
                  oblavex.id = newOblavex._id;
                  oblavex._id = newOblavex._id;
                }

                oblavex.userFullName = newOblavex.userFullName;
                oblavex.userId = newOblavex.userId;
                oblavex.oblavexUrl = newOblavex.oblavexUrl;
                // Started before the callback fires, so thumbnail work runs at the same time as
                // whatever the callback does. It depends on the id and url just copied above.
                generateThumbnail();

                // With isNetworkFallback, the save result is not reported here. The thumbnail
                // outcome still reaches fallbackCallback.
                if (!isNetworkFallback) {
                  if (callback != null) {
                    // feedCount is cleared on the returned object before it is handed over, in the
                    // same way generateThumbnail clears it on the local object.
                    newOblavex.feedCount=null;
                    callback.onSuccess2(newOblavex);
                  }
                }
              }

              @Override
              public void onError(String title, String desc, String errorCode) {

                // A save error goes to fallbackCallback first, then to callback unless
                // isNetworkFallback is set.
                if (fallbackCallback != null) {
                  fallbackCallback.onError(title, desc, errorCode);
                }

                if (!isNetworkFallback && callback != null) {
                  callback.onError(title, desc, errorCode);
                }

              }
            });
      }
    }).start();
  }

  public void setCallback(RestCallback callback) {
    this.callback = callback;
  }

  public void prepareAndSave(final String oblavexMode, final boolean isEnabledOption, final boolean isNetworkFallback) {

    new Thread(new Runnable() {
      @Override
      public void run() {
        // For a YouTube video, the save waits for the CDN lookup. A failed lookup sets
        // mCurrentCDNUrl to null and saves anyway.
        if(oblavex.isYouTubeVideo()){
          new VideoCdnService().loadYouTubeCdnUrl(oblavex.VUID, new RestCallback() {

            @Override
            public void onSuccess2(Object videoCdnUrl) {
              oblavex.mCurrentCDNUrl = String.valueOf(videoCdnUrl);
              saveOblavex(oblavexMode, isEnabledOption, isNetworkFallback);

            }

            @Override
            public void onError(String title, String desc, String errorCode) {
              oblavex.mCurrentCDNUrl = null;
              saveOblavex(oblavexMode, isEnabledOption, isNetworkFallback);

            }
          });
        }else{
          saveOblavex(oblavexMode, isEnabledOption, isNetworkFallback);
        }
      }
    }).start();
  }

  /**
   * These values are read only when the save runs, so changing them after it starts has no effect.
   */
  public void setSaveOptions(boolean metadata, boolean thumbnail) {
    this.metadataEnabled = metadata;
    this.thumbnailEnabled = thumbnail;
  }

}
