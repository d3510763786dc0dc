package com.oblavex.app.domain.rest.retro;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Retrofit for one HTTP service that answers XML. When the system property "http.base" is set
 * (a server on this machine), every request goes there instead, with its path and query kept.
 */
public class RetrofitConnector {

    public static final String HTTP_BASE_PROPERTY = "http.base";

    protected final Retrofit retrofit;

    public RetrofitConnector(String baseUrl) {
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();
    }

    static OkHttpClient httpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final String base = System.getProperty(HTTP_BASE_PROPERTY);
        if (base != null && !base.isEmpty()) {
            final HttpUrl target = HttpUrl.parse(base);
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            });
        }
        return builder.build();
    }
}
