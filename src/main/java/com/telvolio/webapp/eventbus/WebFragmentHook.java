/*
 * Routes EventBus messages to the WebFragment on screen. String events become getFunction codes or
 * an upload chooser; EventBusMessage events open the image viewer, share, capture, or start and
 * stop location. Only the fragment on top of its container registers, and onDestory unregisters.
 * Location runs in steps: get_location stores the callback and interval; startLocation asks for
 * permission through the fragment if needed; onActivityResutlForPermission retries on grant; and
 * the listener built in initLocation posts each fix to the page.
 */
package com.telvolio.webapp.eventbus;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.fragment.ContainerFragment;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.CameraHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 当前显示页面的消息：导航、分享、扫码、上传、看图、定位
 */
public class WebFragmentHook implements HookLifecycle {

    /**
     * Kept apart from the download request code in MainActivityHook, so the two permission
     * handlers do not claim each other's results.
     */
    private static final int REQUEST_LOCATION = 10140;

    private WebFragment webFragment;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * The JavaScript callback name and the update interval in seconds; the listener reads both on
     * every fix.
     */
    private String locationCallback;
    private int locationInterval;

    @Override
    public void onCreateFragment(Fragment fragment) {
        // Stored even when registration is skipped below, so direct calls such as showWebImage
        // still have a fragment.
        webFragment = (WebFragment) fragment;
        // 只有容器栈顶的页面注册
        Fragment parent = fragment.getParentFragment();
        // A fragment hidden under another page in its container stays unsubscribed; with no
        // ContainerFragment parent, the hook goes on to register.
        if (parent instanceof ContainerFragment && ((ContainerFragment) parent).getCurrentFragment() != fragment) {
            return;
        }
        if (!isResit()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestory() {
        EventBus.getDefault().unregister(this);
    }

    public boolean isResit() {
        return EventBus.getDefault().isRegistered(this);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 本钩子不发起 startActivityForResult
        return false;
    }

    public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION) {
            return false;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // Each event maps to a function code: share 0, qrzxing 1, goForward 5, goBack 6, reload 7.
        // Unknown events are ignored.
        switch (event) {
            case "share":
                webFragment.getFunction("0");
                break;
            case "qrzxing":
                webFragment.getFunction("1");
                break;
            case "goForward":
                webFragment.getFunction("5");
                break;
            case "goBack":
                webFragment.getFunction("6");
                break;
            case "reload":
                webFragment.getFunction("7");
                break;
            case "upload_file_multiple":
            // Single and multiple upload both open the same chooser.
            case "upload_file_single":
                showUploadDialog();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventBusMessage message) {
        switch (String.valueOf(message.event)) {
            case "showImages":
                // Urls come from args and captions from the object payload; the viewer always
                // opens at the first image.
                showWebImage(message.getArgs(), (List<?>) message.getObject(), 0, message.arg);
                break;
            case "get_location":
                // Stored before startLocation because the listener reads both fields; a repeated
                // request replaces them. An arg of 0 asks for a single fix.
                locationCallback = (String) message.getObject();
                locationInterval = message.arg;
                startLocation();
                break;
            case "get_location_cancel":
                stopLocation();
                break;
            case "shareImage":
                CameraHelper.share(webFragment.getActivity(), (ShareItem) message.getObject(), 1);
                break;
            case "shareCutImage":
                CameraHelper.capture(webFragment.getActivity(), webFragment.getBrowser(), 0);
                break;
        }
    }

    /**
     * 页面没有分享信息时，分享当前页面
     */
    public void getShare() {
        // Requires the host activity to be a MainActivity; its title text becomes the share title.
        String title = ((MainActivity) webFragment.getActivity()).title.getText().toString();
        // The page url fills both the content and the target url, with an empty image and an empty
        // callback.
        ShareItem item = new ShareItem(title, webFragment.getUrl(), "", webFragment.getUrl(), "");
        CameraHelper.share(webFragment.getActivity(), item, 0);
    }

    /**
     * 全屏看图，左右滑动切换，点击关闭
     */
    public void showWebImage(final List<?> urls, final List<?> descriptions, int position, int type) {
        // A null or empty url list shows nothing.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        final Context context = webFragment.getActivity();
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity works because instantiateItem returns the page view itself as the key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FrameLayout page = new FrameLayout(context);
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Captions are optional per page: with 3 urls and 2 descriptions, the third page
                // has no caption.
                if (descriptions != null && position < descriptions.size()) {
                    TextView text = new TextView(context);
                    text.setTextColor(Color.WHITE);
                    text.setText(String.valueOf(descriptions.get(position)));
                    page.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                }
                // Each url goes through String.valueOf, so the list items need not be Strings.
                Glide.with(context).load(String.valueOf(urls.get(position))).into(imageView);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the pages that the pager lets go of, so only the pages it keeps stay
                // attached.
                container.removeView((View) object);
            }
        });
        // Selects the start page before the pager is shown; ViewPager clamps an out-of-range
        // value.
        pager.setCurrentItem(position);
        dialog.setContentView(pager);
        dialog.show();
    }

    /**
     * 上传方式：0 图片，1 视频，2 拍照；取消时页面收到取消
     */
    private void showUploadDialog() {
        new AlertDialog.Builder(webFragment.getActivity())
                .setItems(new String[]{"图片", "视频", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item index, 0 to 2, in the same order as the labels above.
                        webFragment.onUploadClick(which);
                    }
                })
                .setOnCancelListener(webFragment)
                .show();
    }

    /**
     * Called lazily from startLocation; builds the manager and the single listener that every
     * request reuses.
     */
    public void initLocation() {
        locationManager = (LocationManager) webFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Posts latitude, then longitude, as strings to the stored callback on each fix.
                webFragment.postJS(JavaScriptUtils.geneciCallbackFunction(locationCallback,
                        String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));
                if (locationInterval == 0) {
                    // 0 只定位一次
                    stopLocation();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * 按 locationInterval 秒间隔定位，结果回调 callback(纬度, 经度)
     */
    private void startLocation() {
        // Without fine location permission, this only requests it and returns; a granted result
        // comes back here through onActivityResutlForPermission.
        if (ContextCompat.checkSelfPermission(webFragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            webFragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        if (locationManager == null) {
            initLocation();
        }
        // Only enabled providers are considered; null means none is enabled, so GPS is used
        // instead.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            provider = LocationManager.GPS_PROVIDER;
        }
        // Removing updates first keeps a single active subscription when get_location is sent
        // again.
        locationManager.removeUpdates(locationListener);
        // The interval in seconds becomes milliseconds as a long, so 5 gives 5000; a distance of 0
        // reports fixes whatever the movement.
        locationManager.requestLocationUpdates(provider, locationInterval * 1000L, 0, locationListener);
    }

    public void stopLocation() {
        // Does nothing if location was never started, since the manager is only created on first
        // start.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
}
