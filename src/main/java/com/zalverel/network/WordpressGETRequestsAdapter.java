/*
 * Retrofit GET requests on the posts path. Both calls send the same query map: one converts the
 * body to PostsResponseObject, and the other returns the raw body.
 */
package com.zalverel.network;

import com.zalverel.object.PostsResponseObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The plugin's posts, relative to the plugin URL.
 */
public interface WordpressGETRequestsAdapter {

    @GET("posts")
    Call<PostsResponseObject> postsList(@QueryMap Map<String, String> params);

    @GET("posts")
    Call<ResponseBody> postsListRaw(@QueryMap Map<String, String> params);
}
