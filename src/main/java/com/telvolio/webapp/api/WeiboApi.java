/*
 * Declares the Retrofit call that fetches a user profile by uid and access token, parsed into
 * User.
 */
package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.User;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 新浪微博用户接口, baseUrl 为 https://api.weibo.com/2/users/
 */
public interface WeiboApi {

    @GET("show.json")
    Call<User> getUserInfo(@Query("uid") String uid, @Query("access_token") String accessToken);
}
