/*
 * Static bridge to Weibo share and login classes that are loaded by name, plus a Retrofit request
 * that turns a completed login into user details for MainActivity. shareSina and login each build
 * a fresh reflected object and keep it in static fields. handleWeiboResponse and setLoginResult
 * forward activity results to those objects, so they do nothing until the matching start call has
 * built one. login also saves the forward and callback strings statically, and handleLoginResult
 * passes them on to MainActivity.loginSuccess. The context given to handleLoginResult is cast to
 * MainActivity.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.api.WeiboApi;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.User;
import com.telvolio.webapp.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WeiboComponent {

    private static final String TAG = "weibo";

    /**
     * These fields are static, so only the most recently built share object receives forwarded
     * responses.
     */
    private static Class<?> weiboClass;
    private static Object weiboObj;

    private static Class<?> loginClass;
    private static Object weiboLoginObj;

    /**
     * Set by login and read when the user info arrives. A second login before the first completes
     * overwrites them.
     */
    public static String mforword;
    public static String mcallback;
    /**
     * 分享到新浪微博
     *
     * @param context
     * @param type       分享渠道
     * @param sharePath  链接
     * @param shareTitle
     * @param shareDesc
     * @param shareIcon
     * @param uid
     */
    public static void shareSina(Activity context, String type, String sharePath, String shareTitle, String shareDesc,
                                 String shareIcon, int uid, int ujId) {
        try {
            weiboClass = Class.forName("com.momo.weimo.WeiboShare");
            // The constructor takes path, title, description, icon, then type, uid and ujId. This
            // differs from this method's parameter order, where type comes second.
            Constructor<?> constructor = weiboClass.getDeclaredConstructor(String.class, String.class, String.class,
                    String.class, String.class, int.class, int.class);
            weiboObj = constructor.newInstance(sharePath, shareTitle, shareDesc, shareIcon, type, uid, ujId);

            Method method = weiboClass.getMethod("shareSina", Activity.class);
            method.invoke(weiboObj, context);
        } catch (ClassNotFoundException e) {
            // Each reflection failure is printed and swallowed, so a missing share library makes
            // sharing a silent no-op.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送给微博sdk，处理微博返回的数据
     *
     * @param intent
     * @param context
     */
    public static void handleWeiboResponse(Context context, Intent intent) {
        try {
            // Responses that arrive before any share object was constructed are ignored.
            if (weiboClass != null && weiboObj != null) {
                Method method = weiboClass.getMethod("handleWeiboResponse", Context.class, Intent.class);
                method.invoke(weiboObj, context, intent);
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 微博登录
     *
     * @param activity
     */
    public static void login(Activity activity, String authCode, String forword_str, String callbackMethod) {
        try {
            loginClass = Class.forName("com.momo.weimo.WeiboLogin");
            weiboLoginObj = loginClass.getDeclaredConstructor().newInstance();
            Method method = loginClass.getMethod("login", Activity.class, String.class);
            // The forward and callback strings are stored before the login call, so they are
            // already set when the result path runs.
            mforword = forword_str;
            mcallback = callbackMethod;
            method.invoke(weiboLoginObj, activity, authCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 微博登录回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void setLoginResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when a login object was built by login, and the login
        // object's own method is found by name.
        if (loginClass != null && weiboLoginObj != null) {
            try {
                Method method = loginClass.getMethod("loginResultListener", int.class, int.class, Intent.class);
                method.invoke(weiboLoginObj, requestCode, resultCode, data);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new Retrofit client on each call, with Gson conversion, and asynchronously fetches
     * the user's profile by uid and access token. Success and failure both end in a MainActivity
     * callback.
     */
    public static void handleLoginResult(final Context context, String uid, final String token, final String refreshToken){

        // 获取新浪微博用户信息
        final WeiboApi weiboApi = new Retrofit.Builder()
                .baseUrl("https://api.weibo.com/2/users/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WeiboApi.class);
        weiboApi.getUserInfo(uid, token)
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        Gson gson = new Gson();
                        try {
                            JSONObject object;
                            // The User body is serialised back to JSON so that fields can be read
                            // by their JSON names: screen_name, gender, avatar_large, location and
                            // idstr.
                            object = new JSONObject(gson.toJson(response.body()));
                            Log.d(TAG, "onResponse: userinfo = " + response.body().toString() + "\n" + object.toString());

                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("nickname", object.get("screen_name"));
                            String sex = object.getString("gender");
                            // Gender codes "m", "f" and "n" become the Chinese words for male,
                            // female and unknown. Any other value is passed through unchanged.
                            if (sex.equals("m")) {
                                sex = "男";
                            } else if (sex.equals("f")) {
                                sex = "女";
                            } else if (sex.equals("n")) {
                                sex = "未知";
                            }
                            params.put("sex", sex);
                            params.put("head_imgurl", object.get("avatar_large"));
                            params.put("city", object.get("location"));
                            params.put("access_token", token);
                            params.put("refreshToken", refreshToken);
                            // The uid argument is stored as userid, while loginSuccess receives
                            // the idstr returned by the API as the account id.
                            params.put("userid", uid);
                            Logger.log(TAG, object.get("idstr").toString());
                            ((MainActivity) context).loginSuccess(0, mforword, mcallback, SHARE_MEDIA.SINA, object.get("idstr").toString(), params);
                        } catch (JSONException e) {
                            // A missing or mistyped JSON field reports the same login-failure
                            // message as a network failure.
                            e.printStackTrace();
                            ((MainActivity) context).loginError("微博登录失败");
                        }
                    }

                    // A failed request is reported as a login error.
                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        ((MainActivity) context).loginError("微博登录失败");
                    }
                });

    }
}
