/*
 * Holds one lazily built Retrofit instance and hands out service proxies from it. The first
 * createService call builds an OkHttp client with headerInterceptor and one-minute connect and
 * read timeouts, attaches it to the shared builder and caches the result. Every later call reuses
 * that instance, so client settings take effect only once per process.
 */
package com.teldetra.android.api;

import android.content.Context;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RetrofitClient {

    static Retrofit retrofit = null;
    /**
     * Keeps the first non-null context passed to createService; later contexts don't replace it.
     */
    private static Context appContext;

    /**
     * Gson turns bodies into and out of JSON, and the RxJava adapter lets service methods return
     * rx.Observable. The base URL only matters for relative paths.
     */
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl("https://api.shop.example/")
            .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create());

    // Marks uncacheable responses as cacheable for 28 days; not added to the client.
    private static final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            String cacheControl = response.header("Cache-Control");
            // A missing header counts as uncacheable too; the replacement max-age of 2419200
            // seconds is 28 × 86400.
            if (cacheControl == null || cacheControl.contains("no-store") || cacheControl.contains("no-cache") ||
                    cacheControl.contains("must-revalidate") || cacheControl.contains("max-age=0")) {
                return response.newBuilder().header("Cache-Control", "public, max-age="
                        + 2419200).build();
            } else {
                return response;
            }
        }
    };

    /**
     * Every request on the shared client gets both Accept and Content-type set to
     * application/json, and goes to the scheme, host and port of the system property
     * teldetra.api.url (default https://api.shop.example/), keeping its path.
     */
    private static final Interceptor headerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // The property is read on every request, so changing it redirects later calls without
            // rebuilding the client. Only its scheme, host and port are used, and any path it
            // holds is dropped in favour of the request's own path.
            HttpUrl api = HttpUrl.get(System.getProperty("teldetra.api.url", "https://api.shop.example/"));
            return chain.proceed(request.newBuilder()
                    .url(request.url().newBuilder().scheme(api.scheme()).host(api.host()).port(api.port()).build())
                    .header("Accept", "application/json")
                    .header("Content-type", "application/json").build());
        }
    };

    public static <S> S createService(Class<S> serviceClass, Context context){
        if(appContext == null) {
            appContext = context;
        }
        if (retrofit == null) {
            OkHttpClient.Builder httpClient = createClientBuilder();
            retrofit = retrofitBuilder.client(httpClient.build()).build();
        }
        // Each call makes a new proxy, but all proxies share the one client and its interceptor.
        return retrofit.create(serviceClass);
    }

    private static OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(headerInterceptor);
        httpClient.connectTimeout(1L, TimeUnit.MINUTES);
        httpClient.readTimeout(1L, TimeUnit.MINUTES);

        return httpClient;
    }

}
