/*
 * Retrofit requests whose path "." resolves to the base URL itself. The GET sends two query maps,
 * and the POST sends form fields in the body plus a query map.
 */
package com.zalverel.network;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Requests to the very URL that Retrofit was last initialised with.
 */
public interface WordpressPostReqAdapter {

    @GET(".")
    Call<ResponseBody> getRawResponse(@QueryMap Map<String, String> params, @QueryMap Map<String, String> query);

    /**
     * FormUrlEncoded is what lets FieldMap encode the fields as body parameters.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postDataAndGetRawResponse(@FieldMap Map<String, String> fields, @QueryMap Map<String, String> query);
}
