/*
 * Retrofit interface whose getFile issues an asynchronous GET and hands the raw Response to the
 * callback.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

/** The content server's calls, relative to the endpoint that ApiServiceAdapter gives. */
public interface ApiService {

    @GET("/{name}")
    void getFile(@Path("name") String name, Callback<Response> callback);
}
