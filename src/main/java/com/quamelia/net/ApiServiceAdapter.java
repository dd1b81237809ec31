/*
 * Builds Retrofit ApiService clients for three kinds of endpoint: the fixed client folder or its
 * plists subfolder, the bare base URL, and any URL passed in. The first two are created lazily on
 * first request and cached in static fields, while the generic one is built fresh on every call.
 * Each private constructor fills only the RestAdapter field its factory reads.
 */
package com.quamelia.net;

import java.io.File;

import retrofit.RestAdapter;

public class ApiServiceAdapter {
    private static ApiService apiService;
    private static ApiService apiGenericService;
    private static ApiService apiServiceWithoutClient;
    private RestAdapter adapterGeneric;
    private RestAdapter adapterWithoutClient;
    private RestAdapter adapter;

    private ApiServiceAdapter(String url, String hash) {

        adapterGeneric = new RestAdapter.Builder().setEndpoint(url).setLogLevel(RestAdapter.LogLevel.BASIC).build();
    }

    private ApiServiceAdapter() {
        adapterWithoutClient = new RestAdapter.Builder().setEndpoint(new NetUtils().getBaseURL()).setLogLevel(RestAdapter.LogLevel.BASIC).build();
    }

    private ApiServiceAdapter(String clientName, boolean plistFile) {
        if(plistFile) {
            adapter = new RestAdapter.Builder().setEndpoint(new NetUtils().getBaseURL() + "clients" + File.separator + clientName + "/plists").setLogLevel(RestAdapter.LogLevel.BASIC).build();
        }else {
            adapter = new RestAdapter.Builder().setEndpoint(new NetUtils().getBaseURL() + "clients" + File.separator + clientName).setLogLevel(RestAdapter.LogLevel.BASIC).build();
        }
    }

    /**
     * Only the first call's flag picks the endpoint; later calls return the cached service
     * whatever flag they pass.
     */
    public static ApiService getInstance(boolean plistFile) {
        if (apiService == null) {
            apiService = new ApiServiceAdapter("dpfdl4211", plistFile).adapter.create(ApiService.class);
        }
        return apiService;
    }

    public static ApiService getInstanceWithoutClient() {
        if (apiServiceWithoutClient == null) {
            apiServiceWithoutClient = new ApiServiceAdapter().adapterWithoutClient.create(ApiService.class);
        }
        return apiServiceWithoutClient;
    }

    /**
     * Nothing is cached here, so each call builds a new RestAdapter for the given URL.
     */
    public static ApiService getInstanceGeneric(String url){
       return new ApiServiceAdapter(url, null).adapterGeneric.create(ApiService.class);
    }



}
