/*
 * Fetches the ad filter host list once per start, stores the rules it returns, then stops itself.
 * onStartCommand reads the "vno" extra and enqueues the request through the app's server API;
 * every branch of both callbacks ends with stopSelf, so the service lives only until the reply or
 * failure arrives.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.db.entity.AdFilterRule;
import com.telvolio.webapp.modes.IpBean;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.PreferenceUtils;

/**
 * <p>Description:获取过滤ip service </p>
 */
public class UpdateFilterIpService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent makes getStringExtra throw; the catch stops the service without sending a
        // request.
        String vno = null;
        try {
            vno = intent.getStringExtra("vno");
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return START_STICKY_COMPATIBILITY;
        }

        requestFilterIps(vno);
        return START_STICKY_COMPATIBILITY;
    }

    private void requestFilterIps(final String vno) {
        // enqueue returns at once and the result arrives later in one of the callbacks.
        MainApplication.getServerAPI().getAdFilterIps("https://filter-api.example/index.php?g=port&m=unionadvblock&a=get", vno).enqueue(new Callback<IpBean>() {
            @Override
            public void onResponse(Call<IpBean> call, Response<IpBean> response) {
                // A missing response, body or data block ends the run with nothing stored.
                if (null == response || null == response.body() || null == response.body().getDatas()) {
                    stopSelf();
                    return;
                }
                IpBean.IpData data = response.body().getDatas();
                // Only when "0" was sent is the returned vno saved under "filter_vno", and only
                // for a non-empty list.
                if ("0".equals(vno)) {
                    if (data.getList().isEmpty()) {
                        stopSelf();
                        return;
                    }
                    //保存vno
                    PreferenceUtils.put(UpdateFilterIpService.this, "filter_vno", data.getVno());
                }

                if (data.getList().isEmpty()) {
                    stopSelf();
                    return;
                }

                //新过滤列表
                for (IpBean.Ip ip : data.getList()) {
                    AdFilterRule rule = new AdFilterRule();
                    rule.setHost(ip.getHots());
                    rule.setOperator(ip.getOperator());
                    rule.setMatch(ip.getMatch());
                    // Only entries with operator 1 are inserted; rules with any other operator are
                    // built and dropped.
                    switch (ip.getOperator()) {
                        case 1:
                            MainApplication.ipDao.insert(rule);
                            break;
                    }
                }

                // Logs every stored rule at error level after the inserts.
                for (AdFilterRule rule : MainApplication.ipDao.queryAll()) {
                    Log.e("tag", rule.toString());
                }
                stopSelf();
            }

            @Override
            public void onFailure(Call<IpBean> call, Throwable t) {
                Logger.log(t.toString());
                stopSelf();
            }
        });
    }

}
