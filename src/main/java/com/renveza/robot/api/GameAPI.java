/*
 * Declares the server endpoints as a Retrofit interface with three GETs and two POSTs, each
 * returning a Call whose JSON reply arrives as a Gson JsonObject. The HashMap bodies are
 * serialized by the Gson converter that GameAPIClient adds.
 */
package com.renveza.robot.api;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GameAPI {
    @GET("/game/getall")
    Call<JsonObject> getGames();

    @GET("/game/getGoiGiaHan")
    Call<JsonObject> getGoiGiaHan();

    @GET("/transaction/getall")
    Call<JsonObject> getTransactions(@Query("code") String code);

    @POST("/user/add")
    Call<JsonObject> addUser(@Body HashMap body);

    @POST("/transaction/addFromApp")
    Call<JsonObject> addTransactionFromApp(@Body HashMap body);
}
