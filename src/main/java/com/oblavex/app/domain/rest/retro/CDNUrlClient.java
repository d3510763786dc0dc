/*
 * Retrofit calls whose whole address comes from the url argument, with the named query parameters
 * appended. Two of them return the reply body as a String, and one maps it to VimeoVideoInfo.
 */
package com.oblavex.app.domain.rest.retro;

import com.oblavex.app.domain.bean.vimeo.VimeoVideoInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Video metadata and stream lookups of VideoCdnService.
 */
public interface CDNUrlClient {

    /**
     * The query names become the parameter names in the request URL.
     */
    @GET
    Call<String> getYouTubeVideo(@Url String url, @Query("id") String videoId, @Query("key") String key,
                                 @Query("part") String part);

    @GET
    Call<String> getYouTubeCDN(@Url String url, @Query("video_id") String videoId);

    @GET
    Call<VimeoVideoInfo> getVimeoInfo(@Url String url);
}
