package com.teldetra.android.api;

import android.content.Context;

import b.aa;
import b.s;
import b.v;

import d.a.a.e;
import d.l;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Holds one shared instance that is built on first use and reused by every later createService
 * call.
 */
public class RetrofitClient {

    static l retrofit = null;
    private static Context appContext;

    private static l.a_2 retrofitBuilder = new l.a_2()
            .a("https://api.shop.example/")
            .a(e.a()).a(d.b.a.a_2.a());

    // Marks uncacheable responses as cacheable for 28 days; not added to the client.
    private static final s cacheInterceptor = new s() {
        @Override
        public aa a(s.a_2 chain) throws IOException {
            aa response = chain.a(chain.a());
            String cacheControl = response.a("Cache-Control");
            // A response with no Cache-Control header at all is treated as uncacheable too.
            if (cacheControl == null || cacheControl.contains("no-store") || cacheControl.contains("no-cache") ||
                    cacheControl.contains("must-revalidate") || cacheControl.contains("max-age=0")) {
                // 2419200 seconds is 28 × 86,400, which is 28 days.
                return response.h().a("Cache-Control", "public, max-age="
                        + 2419200).a();
            } else {
                return response;
            }
        }
    };

    /**
     * Every request on the shared client gets both Accept and Content-type set to
     * application/json.
     */
    private static final s headerInterceptor = new s() {
        @Override
        public aa a(s.a_2 chain) throws IOException {
            return chain.a(chain.a().e()
                    .b("Accept", "application/json")
                    .b("Content-type", "application/json").a());
        }
    };

    /**
     * Only the first call's context is kept. Because the client is built once, later contexts are
     * ignored and any change to the builder or interceptors has no effect while the static
     * instance lives.
     */
    public static <S> S createService(Class<S> serviceClass, Context context){
        if(appContext == null) {
            appContext = context;
        }
        if (retrofit == null) {
            v.a_2 httpClient = createClientBuilder();
            retrofit = retrofitBuilder.a(httpClient.a()).a();
        }
        return retrofit.a(serviceClass);
    }

    private static v.a_2 createClientBuilder() {
        v.a_2 httpClient = new v.a_2();
        httpClient.a(headerInterceptor);
        httpClient.a(1L, TimeUnit.MINUTES);
        httpClient.b(1L, TimeUnit.MINUTES);

        return httpClient;
    }

}
