package com.oblavex.app.domain.rest.retro;

import com.oblavex.app.domain.bean.GoogleSuggestions;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Google's search suggestions for what is typed in the in-app browser.
 */
public interface KlGoogleSuggestionInterface {

    @GET("/complete/search?output=toolbar")
    Call<GoogleSuggestions> getGoogleSuggestions(@Query("q") String text);
}
