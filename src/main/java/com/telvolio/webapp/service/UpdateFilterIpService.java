package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import c.b_2;
import c.d;
import c.l;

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

        String vno = null;
        try {
            vno = intent.getStringExtra("vno");
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

        requestFilterIps(vno);
        return 0;
    }

    private void requestFilterIps(final String vno) {
        MainApplication.getServerAPI().getAdFilterIps("https://filter-api.example/index.php?g=port&m=unionadvblock&a=get", vno).a(new d<IpBean>() {
            @Override
            public void onResponse(b_2<IpBean> call, l<IpBean> response) {
                if (null == response || null == response.b() || null == response.b().getDatas()) {
                    stopSelf();
                    return;
                }
                IpBean.IpData data = response.b().getDatas();
                if ("0".equals(vno)) {
                    if (data.getList().isEmpty()) {
                        return;
                    }
                    //保存vno
                    PreferenceUtils.put(UpdateFilterIpService.this, "filter_vno", data.getVno());
                }

                if (data.getList().isEmpty()) {
                    return;
                }

                //新过滤列表
                for (IpBean.Ip d : data.getList()) {
                    AdFilterRule r = new AdFilterRule();
                    r.setHost(d.getHots());
                    r.setOperator(d.getOperator());
                    r.setMatch(d.getMatch());
                    d.getOperator();
                    switch (d.getOperator()) {
                        case 1:
                            MainApplication.ipDao.insert(r);
                            break;
                    }
                }

                for (AdFilterRule r : MainApplication.ipDao.queryAll()) {
                    Log.e("tag", r.toString());
                }
                stopSelf();
            }

            @Override
            public void onFailure(b_2<IpBean> call, Throwable t) {
                Logger.log(t.toString());
                stopSelf();
            }
        });
    }

}
