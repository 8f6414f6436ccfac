/*
 * Declares the one availability request as a Retrofit interface. Retrofit builds an implementation
 * that sends a GET to check.php, adds each argument as a named query parameter and passes the
 * parsed Available response to the callback.
 */
package ru.brinobex.videooffer.net;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

import ru.brinobex.videooffer.net.model.Available;

public interface ApiMethods {
    /**
     * The method returns void and takes a Callback last, so Retrofit runs it asynchronously.
     * Object parameters are sent as their toString() text, and the two int screen sizes are always
     * present in the query.
     */
    @GET("/check.php")
    void available(@Query("social_id")    String socialId,
                                   @Query("app_id")        Object  appId,
                                   @Query("uid")           String  uid,
                                   @Query("sex")           Object  sex,
                                   @Query("country")       Object  country,
                                   @Query("city")          String  city,
                                   @Query("age")           String  age,
                                   @Query("autoplay")      Object  autoPlay,
                                   @Query("screen_width")  int     screenWidth,
                                   @Query("screen_height") int     screenHeight,
                                   @Query("bundle_id")     String  bundleId,
                                   @Query("platform")      String  platform,
                                   @Query("manufacturer")  String  manufacturer,
                                   @Query("model")         String  model,
                                   @Query("platform_version") String platformVersion,
                                   @Query("sdk_version")   String  sdkVersion,
                                   @Query("android_id")    String  androidId,
                                   @Query("connection_type") String connectionType,
                                   Callback<Available> callback);

}
