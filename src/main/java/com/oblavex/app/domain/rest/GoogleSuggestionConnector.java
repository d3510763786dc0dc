/*
 * Fetches search suggestions for a text through Retrofit, using the base URL passed to
 * RetrofitConnector, and reports the result asynchronously to a RestCallback.
 */
package com.oblavex.app.domain.rest;

import com.oblavex.app.domain.bean.GoogleSuggestions;
import com.oblavex.app.domain.rest.retro.KlGoogleSuggestionInterface;
import com.oblavex.app.domain.rest.retro.RetrofitConnector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Connector for google suggestions Api
 */

public class GoogleSuggestionConnector extends RetrofitConnector {
    private static final String TAG = GoogleSuggestionConnector.class.getSimpleName();

    public GoogleSuggestionConnector() {
        super("http://suggestqueries.google.com");
    }


    public void getSuggestions(final String text, final RestCallback callback) {
        // A new service proxy is created from the shared retrofit instance on every call.
        final KlGoogleSuggestionInterface apiService = this.retrofit.create(KlGoogleSuggestionInterface.class);

        Call<GoogleSuggestions> call = apiService.getGoogleSuggestions(text);
        // enqueue runs the request off the calling thread; on Android, Retrofit delivers these
        // callbacks on the main thread by default.
        call.enqueue(new Callback<GoogleSuggestions>() {
            @Override
            public void onResponse(Call<GoogleSuggestions> call, Response<GoogleSuggestions> response) {

                if (callback != null) {
                    // Retrofit calls onResponse for any HTTP status, so body() may be null. Error
                    // statuses are reported through onError.
                    if (response.isSuccessful()) {
                        callback.onSuccess2(response.body());
                    } else {
                        // The HTTP code becomes the first error argument, for example "404", with
                        // the status message in the other two.
                        callback.onError(String.valueOf(response.code()), response.message(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<GoogleSuggestions> call, Throwable t) {

                if (callback != null) {
                    // Network and parsing failures land here; the message goes in the first
                    // argument and the localized message in the other two.
                    callback.onError(t.getMessage(), t.getLocalizedMessage(), t.getLocalizedMessage());
                }
            }
        });
    }


}
