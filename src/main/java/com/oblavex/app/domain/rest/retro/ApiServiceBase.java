package com.oblavex.app.domain.rest.retro;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit for the video services, whose calls name their whole URL: plain text replies stay
 * Strings, JSON replies become beans. It honours "http.base" as RetrofitConnector does.
 */
public class ApiServiceBase {

    protected final Retrofit retrofit;

    public ApiServiceBase() {
        this.retrofit = new Retrofit.Builder()
                .baseUrl("https://www.googleapis.com/")
                .client(RetrofitConnector.httpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
