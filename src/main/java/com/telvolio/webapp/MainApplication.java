/*
 * Application subclass that prepares shared state at process start. onCreate first maps the
 * packaged XML config onto the AppConfig singleton, decrypting it unless in debug mode. It then
 * opens the local IP database, sets up crash reporting, builds the Retrofit ServerApi, optionally
 * starts the X5 web engine and picks a cache directory. The config must load first because
 * initX5Sdk reads AppConfig.useX5. Other code reads the results through the static ipDao field,
 * getServerAPI() and Constants.cachePath, which are null until onCreate has run.
 */
package com.telvolio.webapp;

import okhttp3.OkHttpClient;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import retrofit2.Retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.api.ServerApi;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.db.IpDaoFactory;
import com.telvolio.webapp.db.IpModelDao;
import com.telvolio.webapp.utils.CryptoUtils;
import com.telvolio.webapp.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MainApplication extends Application{

    /**
     * Session DAO for the local "ip.db" database, assigned in initIpDatabase during onCreate.
     */
    public static IpModelDao ipDao;

    /**
     * Built once in onCreate from the OkHttp client and lenient Gson below, and returned by
     * getServerAPI.
     */
    private static ServerApi serverApi;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the secondary dex files are installed before
        // any class in them is needed.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // false selects the encrypted "app_config.xml"; true would read "_app_config.xml" as plain
        // XML with no decryption.
        loadAppConfig(false);//读取app配置

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//重置VM策略
            // Installs a VmPolicy built with no detections, replacing any VM policy in force on
            // API 24 and later.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }

        initIpDatabase();//设置本地Ip数据库地址
        initCrashReport();//设置崩溃上报基础信息

        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();//初始化请求
            // BODY level logs the headers and full bodies of every request and response sent
            // through this client.
            loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        // Delegates to the platform default verifier, so hostname checks match
                        // those of HttpsURLConnection.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .addInterceptor(loggingInterceptor).build();
        // Lenient mode lets Gson accept JSON that strict parsing rejects, such as unquoted names
        // or single-quoted strings.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        serverApi = new Retrofit.Builder()
                .baseUrl("http://www.webapp-server.example")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build()
                .create(ServerApi.class);
        initX5Sdk();
        // getExternalCacheDir returns null when shared storage is unavailable; then, or when the
        // path is empty, the internal cache directory is used.
        String cachePath = (getExternalCacheDir() == null) ? null : getExternalCacheDir().getAbsolutePath();
              Constants.cachePath = (TextUtils.isEmpty(cachePath)) ? getCacheDir().getAbsolutePath() : cachePath;
    } 

    //加载资源配置
    private void loadAppConfig(boolean isDebug) {
        // Reads the whole asset in 1024-byte chunks, decrypts it with CryptoUtils unless isDebug,
        // and maps the XML onto AppConfig with XStream. Each stage reports failure with a Toast
        // instead of throwing.
        StringBuffer stringBuffer = null;
        try {
            String xmlName = "app_config.xml";
            xmlName = isDebug ?  "_app_config.xml" : xmlName;
            InputStream inputStream = getAssets().open(xmlName);
            stringBuffer = new StringBuffer();
            int len = 0;
            byte[] bytes = new byte[1024];
            while ((len = inputStream.read(bytes)) != -1) {
                stringBuffer.append(new String(bytes, 0, len));
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "资源文件错误", Toast.LENGTH_SHORT).show();
        }
        StringBuffer sb = new StringBuffer();
        if (!isDebug) {
            try {
                sb.append(CryptoUtils.decrypt(stringBuffer.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "解密错误！", Toast.LENGTH_SHORT).show();
            }
        } else {
            sb.append(stringBuffer.toString());
        }
        //xml解析过程
        try {
            XStream xStream = new XStream(new DomDriver());
            AppConfig appConfig = AppConfig.getInstance(this);
            // Element names come from the annotations on AppConfig. Unknown elements are skipped,
            // so extra tags in the file do not abort parsing.
            xStream.processAnnotations(appConfig.getClass());
            xStream.autodetectAnnotations(true);
            xStream.ignoreUnknownElements();
            AppConfig parsedConfig = (AppConfig) xStream.fromXML(sb.toString());
            // fromXML returns a new object, so the ad field is copied over from the current
            // instance rather than read from the XML. The result then replaces the singleton.
            parsedConfig.ad = appConfig.ad;
            parsedConfig.init(this);
            AppConfig.setInstance(parsedConfig);
        } catch (Exception e) {
            Toast.makeText(this, "解密后xml文件错误！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    } 

    //初始化x5内核
    private void initX5Sdk() {
        String isX5 = AppConfig.getInstance(this).useX5;
        // A null or empty useX5 counts as "0", so only the exact value "1" enables X5.
        if("1".equals(TextUtils.isEmpty(isX5)?"0":isX5)){
            // Initialisation and listener setup are skipped when the core is already initialised.
            // The callbacks below only log.
            if (!QbSdk.isTbsCoreInited()) {
                QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
                    @Override
                    public void onCoreInitFinished() {
                        Logger.debug("onCoreInitFinished");
                    }
                    @Override
                    public void onViewInitFinished(boolean isX5Success) {
                        Logger.debug("onViewInitFinished");
                    }
                });
                QbSdk.setTbsListener(new TbsListener() {
                    @Override
                    public void onInstallFinish(int i) {
                        Logger.debug("onInstallFinish");
                    }

                    @Override
                    public void onDownloadFinish(int i) {
                        Logger.debug("onDownloadFinish");
                    }

                    @Override
                    public void onDownloadProgress(int i) {
                        Logger.debug("onDownloadProgress");
                    }
                });
            }
        }
    } 

    //初始化异常捕获模块
    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // The inside_version_code string resource is reported as the app version.
        strategy.setAppVersion(getResources().getString(R.string.inside_version_code)); 
        strategy.setAppPackageName(getPackageName());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    } 

    //获取API接口
    public static ServerApi getServerAPI() {
        return serverApi;
    }

    //初始化IP
    private void initIpDatabase() {
        IpDaoFactory.DatabaseHelper helper = new IpDaoFactory.DatabaseHelper(this, "ip.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        IpDaoFactory daoFactory = new IpDaoFactory(db);
        // Opens "ip.db" for writing through the helper and keeps one DAO from a new session for
        // the whole process.
        ipDao = daoFactory.newSession().getIpModelDao();
    }
}
