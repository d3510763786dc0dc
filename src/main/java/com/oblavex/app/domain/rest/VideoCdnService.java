/*
 * Looks up playable video data from several sources and reports it through RestCallback. YouTube
 * and Vimeo lookups use the inherited retrofit instance with CDNUrlClient and are enqueued
 * asynchronously. The Facebook Graph lookup uses the Facebook SDK with an app token read from
 * AppSettingsData. Facebook CDN and Instagram lookups are delegated to
 * OblavexRestClient.getContentData with a source tag. parseQueryString turns form-encoded text
 * into a JSONObject for the two-stage YouTube URL extraction. Every response handler defined here
 * does nothing when the callback is null.
 */
package com.oblavex.app.domain.rest;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.bean.AppSettingsData;
import com.oblavex.app.domain.bean.YouTubeVideoInfo;
import com.oblavex.app.domain.bean.fb.FBVideoInfo;
import com.oblavex.app.domain.bean.vimeo.Progressive;
import com.oblavex.app.domain.bean.vimeo.VimeoVideoInfo;
import com.oblavex.app.domain.rest.retro.ApiServiceBase;
import com.oblavex.app.domain.rest.retro.CDNUrlClient;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoCdnService extends ApiServiceBase {

    // Parses a "key=value&key=value" string into a JSON object with URL-decoded values.
    private JSONObject parseQueryString(String str) throws JSONException {
        JSONObject object = new JSONObject();
        // Each "&"-separated piece is one key/value pair. A repeated key keeps its last value,
        // because JSONObject.put replaces the mapping.
        String[] urlParts = str.split("&");
        for (int i = 0; i < urlParts.length; i++) {
            String excludeForeign = urlParts[i];

            String[] pair = excludeForeign.split("=");
            // Only a piece with exactly one "=" and a non-empty value is decoded. Any other piece
            // puts null, which org.json treats as removing the key. For example, "a=1&b&c=x=y&d="
            // yields only a. The one-argument decode also turns "+" into a space.
            object.put(pair[0], pair.length == 2 ? URLDecoder.decode(pair[1]) : null);
        }
        return object;
    }


    @Deprecated
    public void loadFacebookGraphVideo(String fbVideoId, final RestCallback callback) {
        String fbAppAccessToken = (String) AppSettingsData.jsonObjFeeder.get("fbAppAccessToken");
        String facebookAppId = (String) AppSettingsData.jsonObjFeeder.get("facebookAppId");
        // facebookAppId fills both the second and third constructor arguments, and the remaining
        // arguments are null.
        final AccessToken appAccessToken = new AccessToken(fbAppAccessToken, facebookAppId, facebookAppId, null, null, null, null, null, null);

        GraphRequest request = new GraphRequest(appAccessToken, fbVideoId,
                null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        // A Graph error is reported as its HTTP status code (as a string), its
                        // error type and its error message.
                        callback.onError(String.valueOf(error.getRequestStatusCode()),
                                error.getErrorType(),
                                error.getErrorMessage());
                    } else {
                        // The raw response JSON is mapped onto FBVideoInfo, whose contents depend
                        // on the fields requested below.
                        FBVideoInfo fbVideoInfo = KlUtils.getObjectFromJson(response.getRawResponse(),
                                FBVideoInfo.class);
                        callback.onSuccess2(fbVideoInfo);
                    }
                }
            }
        }
        );
        Bundle parameters = new Bundle();
        // Limits the Graph response to these fields.
        parameters.putString("fields", "permalink_url, description, source, length, format");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Fetches the "snippet" part of a video from the YouTube Data API and returns only the first
     * item's snippet.
     */
    public void loadYouTubeSnippet(String ytVideoId, final RestCallback callback) {

        String apiKey = "YOUR_YOUTUBE_API_KEY";

        this.retrofit.create(CDNUrlClient.class).getYouTubeVideo("https://www.googleapis.com/youtube/v3/videos", ytVideoId, apiKey, "snippet")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (callback != null) {
                            try {
                                YouTubeVideoInfo cdnUrl = KlUtils.getObjectFromJson(response.body(), YouTubeVideoInfo.class);
                                // A null body, a failed parse or an empty items list throws here.
                                // The catch below turns any of these into onError with three empty
                                // strings.
                                callback.onSuccess2(cdnUrl.items.get(0).snippet);
                            } catch (Exception e) {
                                callback.onError("", "", "");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (callback != null) {
                            callback.onError(t.getMessage(), t.getLocalizedMessage(), t.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Extracts a direct stream URL in two stages. The body is form-encoded, and its
     * url_encoded_fmt_stream_map value is parsed again to read "url".
     */
    public void loadYouTubeCdnUrl(String ytVideoId, final RestCallback callback) {

        this.retrofit.create(CDNUrlClient.class).getYouTubeCDN("https://www.youtube.com/get_video_info", ytVideoId)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (callback != null) {
                            String cdnUrl = null;
                            try {
                                // A missing key or an unparseable body throws inside this try, and
                                // cdnUrl then stays null.
                                JSONObject jsonObject = parseQueryString(response.body());
                                String string = jsonObject.getString("url_encoded_fmt_stream_map");
                                JSONObject jsonObject1 = parseQueryString(string);
                                cdnUrl = jsonObject1.getString("url");
                            } catch (Exception e) {
                            }

                            // onSuccess2 is called on every response, with null when extraction
                            // failed. Only network failures reach onError.
                            callback.onSuccess2(cdnUrl);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (callback != null) {
                            callback.onError(t.getMessage(), t.getLocalizedMessage(), t.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Loads the player config for a video and stores a chosen progressive file URL in the body's
     * cdnUrl before passing it on.
     */
    public void loadVimeoVideo(String videoID, final RestCallback callback) {
        this.retrofit.create(CDNUrlClient.class).getVimeoInfo("https://player.vimeo.com/video/" + videoID + "/config")
                .enqueue(new Callback<VimeoVideoInfo>() {
                    @Override
                    public void onResponse(Call<VimeoVideoInfo> call, Response<VimeoVideoInfo> response) {
                        if (callback != null) {
                            // Each link in the chain is checked so that a partial config skips the
                            // URL choice instead of throwing.
                            if (response.body() != null &&
                                    response.body().request != null &&
                                    response.body().request.files != null &&
                                    response.body().request.files.progressive != null &&
                                    !response.body().request.files.progressive.isEmpty()) {
                                ArrayList<Progressive> progressive = response.body().request.files.progressive;
                                // With exactly three progressive entries, the third (index 2) is
                                // chosen. With any other count (1, 2 or 4, for example), the first
                                // is chosen.
                                if (progressive.size() == 3) {
                                    response.body().cdnUrl = progressive.get(2).url;
                                } else {
                                    response.body().cdnUrl = progressive.get(0).url;
                                }
                            }
                            // The body is passed to onSuccess2 even when it is null or cdnUrl was
                            // not set.
                            callback.onSuccess2(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<VimeoVideoInfo> call, Throwable t) {
                        if (callback != null) {
                            callback.onError(t.getMessage(), t.getLocalizedMessage(), t.getLocalizedMessage());
                        }
                    }
                });
    }


    // Requests the content data for the given media id from the server.
    public void loadFacebookCdnVideo(Context context, String fbMediaId, RestCallback callback) {
        // A new client is built for each call from the application context rather than the
        // caller's context.
        OblavexRestClient oblavexRestClient = new OblavexRestClient(context.getApplicationContext());
        // The "facebook_cdn" tag tells getContentData which source the media id belongs to.
        oblavexRestClient.getContentData(fbMediaId, "facebook_cdn", callback);
    }

    // Requests the content data for the given media id from the server.
    public void loadInstagramVideo(Context context, String instaMediaId, RestCallback callback) {
        OblavexRestClient oblavexRestClient = new OblavexRestClient(context.getApplicationContext());
        // Same path as loadFacebookCdnVideo, with the source tag "instagram".
        oblavexRestClient.getContentData(instaMediaId, "instagram", callback);
    }
}
