/*
 * An OkHttp interceptor that logs the method and URL before passing the request on, and logs the
 * status code afterwards. It returns the response unchanged.
 */
package com.zalverel.tools;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs each request's URL and the response code.
 */
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.i("HTTP", "Request " + chain.request().method() + " " + chain.request().url());
        Response response = chain.proceed(chain.request());
        // Reads the URL from the response's own request, which can differ from the first URL after
        // redirects.
        Log.i("HTTP", "Response " + response.code() + " for " + response.request().url());
        return response;
    }
}
