/*
 * Builds the Retrofit instance that API interfaces such as GameAPI are created from. Its base URL
 * comes from a system property, with a built-in default when the property is unset.
 */
package com.renveza.robot.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GameAPIClient {
    private static final String BASE_URL = System.getProperty("gameapi.baseUrl", "http://api.example");
    private static Retrofit retrofit = null;

    /**
     * Every call builds a new OkHttp client with 120-second connect, write and read timeouts and a
     * new Retrofit that uses it, and stores that Retrofit in the static field.
     */
    public static Retrofit getClient(){
        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit;
    }
}
