package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.IpBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 应用服务器接口
 */
public interface ServerApi {

    // 广告过滤规则; vno 为本地规则的版本号, 首次为 "0"
    @GET
    Call<IpBean> getAdFilterIps(@Url String url, @Query("vno") String vno);
}
