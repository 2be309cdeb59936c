/*
 * Stateless static helpers for toasts and status bar flags, dp and color conversion, parsing of
 * configuration strings, url matching and classification, cache and file handling, package queries
 * and device readings. Many of them turn bad input into a fixed fallback (false, "", 0, -1 or
 * null) instead of throwing, so callers check the returned value. Alpha has two routes:
 * configuration values go through toAlpha, which clamps, and page values go through isAlpha,
 * normalizeAlpha and then isValidAlpha.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.PhoneInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class CommonUtils {
    /**
     * These are compared against a lowercased path, so the entries must stay lowercase; endsWith
     * matches literally, which is why both .jpg and .jpeg are listed.
     */
    private static final String[] IMAGE_SUFFIXES = {".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp", ".ico"};

    // ---------- 界面 ----------

    // 任意线程可调用, 在主线程弹出
    public static void showToast(final Context context, final String msg) {
        // On the main looper the toast shows at once; otherwise it is posted there, because a
        // Toast needs a thread with a Looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest: at density 2.75, 17 dp gives 46.75 +
        // 0.5 = 47.25, which casts to 47.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 状态栏文字深色(dark = true)或浅色, 6.0 起有效
    public static void setStatusBarDarkMode(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is set or cleared; every other system UI flag already
            // on the decor view is kept.
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    // ---------- 颜色与透明度 ----------

    // 颜色换上透明度 alpha(0..255)
    public static int applyAlpha(int color, int alpha) {
        // Alpha fills the top byte and the color's own alpha is dropped: 0xFF3F51B5 with alpha 128
        // gives 0x803F51B5. A value outside 0..255 does not fit that byte.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    // 透明度配置(0..255 的整数)是否为半透明: 0..254
    public static boolean hasAlpha(String alpha) {
        try {
            int value = Integer.parseInt(alpha.trim());
            // 255 means fully opaque and returns false; so does anything unparsable, including
            // null, whose trim throws inside the try.
            return value >= 0 && value < 255;
        } catch (Exception e) {
            return false;
        }
    }

    // 开关配置: 非空且不是 "0"/"false" 为开
    public static boolean isEnabled(String value) {
        // Both checks trim first, so " 0 " and "FALSE" are off, while "no" or "off" count as on.
        return !TextUtils.isEmpty(value) && !"0".equals(value.trim()) && !"false".equalsIgnoreCase(value.trim());
    }

    // 配置里的透明度(0..1 的小数)换成 0..255 的整数串, 超出范围取边界; 不是数字为 ""
    public static String toAlpha(String alpha) {
        try {
            // Scales with rounding, then clamps: "0.5" gives 127.5, rounded to 128; "1.2" gives
            // 306, clamped to 255; "-0.2" gives -51, clamped to 0.
            int value = Math.round(Float.parseFloat(alpha.trim()) * 255);
            return String.valueOf(Math.max(0, Math.min(255, value)));
        } catch (Exception e) {
            return "";
        }
    }

    // 页面传来的透明度是否为数字, 如 "0.5"、"1"、".8"
    public static boolean isAlpha(String alpha) {
        // Accepts plain unsigned decimals only: "1." passes, while "-0.5", "1e-1" and "50%" fail.
        // It checks the form, not the 0..1 range.
        return alpha != null && alpha.trim().matches("\\d+(\\.\\d*)?|\\.\\d+");
    }

    // 页面透明度(0..1 的小数)换成 0..255 的整数串(不截断, 由 isValidAlpha 检查); 不是数字为 ""
    public static String normalizeAlpha(String alpha) {
        try {
            // Same scaling as toAlpha but without clamping, so "1.2" becomes "306" and then fails
            // isValidAlpha instead of being forced to 255.
            return String.valueOf(Math.round(Float.parseFloat(alpha.trim()) * 255));
        } catch (Exception e) {
            return "";
        }
    }

    // 0..255 的整数串
    public static boolean isValidAlpha(String alpha) {
        try {
            // There is no trim here, so " 128" fails while "128" passes; decimals such as "12.5"
            // fail as well.
            int value = Integer.parseInt(alpha);
            return value >= 0 && value <= 255;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------- 网址 ----------

    // 配置的网址是否匹配当前网址: 相同(忽略末尾 "/"), 或按 "*" 通配
    public static boolean matchUrl(String pattern, String url) {
        if (pattern == null || url == null) {
            return false;
        }
        // Both sides lose one trailing slash first, so "abc/news/" equals "abc/news".
        String p = trimEndSlash(pattern);
        String u = trimEndSlash(url);
        if (!p.contains("*")) {
            return p.equals(u);
        }
        // Limit -1 keeps empty trailing parts. Without it, a pattern ending in * would lose its
        // final wildcard: "a*" would split to just "a".
        String[] parts = p.split("\\*", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        // matches needs the whole url to fit, so a pattern without a trailing * does not match
        // longer urls.
        return u.matches(regex.toString());
    }

    private static String trimEndSlash(String s) {
        // Removes a single slash only: "a//" becomes "a/".
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    // 网址的协议头, 用作 url.split 的分隔: 之后的部分(主机+路径)是本地资源表的键
    public static String getSiteType(String url) {
        return url.startsWith("https://") ? "https://" : "http://";
    }

    private static String urlPath(String url) {
        // Lowercasing first lets "A.PNG" count as an image; the query is cut before the fragment,
        // so "x/a.css?v=2#top" becomes "x/a.css".
        String path = url.toLowerCase();
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        return end >= 0 ? path.substring(0, end) : path;
    }

    // 图片地址(按路径后缀, 不看参数)
    public static boolean isImage(String url) {
        String path = urlPath(url);
        for (String suffix : IMAGE_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    // css 地址(按路径后缀, 不看参数)
    public static boolean isCss(String url) {
        return urlPath(url).endsWith(".css");
    }

    // ---------- 配置与网络 ----------

    // webViewType 为 "1" 用 X5, 其他用系统 WebView
    public static boolean isLocalBrowser(Context context) {
        // Anything except exactly "1", null included, selects the system WebView.
        return !"1".equals(AppConfig.getInstance(context).webViewType);
    }

    // 0 无网络; 其他为类型, 编号同 NetworkUtils.getNetType
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetType(context);
    }

    // 系统返回的 SSID 带引号("name"), 调用方直接拼成 js 字符串参数; 取不到时为 ""
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // A value not wrapped in double quotes, such as "<unknown ssid>", or a lone quote
        // character gives "".
        return ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid : "";
    }

    // ---------- 缓存与文件 ----------

    // 删除缓存目录里 numDays 天前(0 为全部)修改过的文件
    public static void clearCache(Context context, int numDays) {
        // numDays times DAY_IN_MILLIS is computed as a long. A value of 2 puts the cutoff
        // 172800000 ms before now, and 0 puts it at now, so every existing file qualifies.
        deleteOlder(context.getCacheDir(), System.currentTimeMillis() - numDays * DateUtils.DAY_IN_MILLIS);
    }

    private static void deleteOlder(File dir, long before) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are cleaned first and removed only if that left them empty, so a
                // folder that still holds a newer file survives.
                deleteOlder(file, before);
                String[] left = file.list();
                if (left != null && left.length == 0) {
                    file.delete();
                }
            } else if (file.lastModified() <= before) {
                file.delete();
            }
        }
    }

    public static long getDirSize(File dir) {
        // listFiles gives null for a missing path, a plain file or a read error, and any of these
        // counts as 0 bytes.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            // File lengths are summed recursively; the directory entries themselves add nothing.
            size += file.isDirectory() ? getDirSize(file) : file.length();
        }
        return size;
    }

    // assets 中文件的 Base64(无换行); 读不到为 ""
    public static String getFileBase64(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // NO_WRAP leaves out the line breaks that Base64 otherwise inserts every 76
            // characters.
            return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Closing in finally releases the asset stream on both the success return and the ""
            // fallback.
            closeQuietly(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Reads 4096-byte chunks until -1 marks the end, copying only the bytes actually read each
        // time.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 按文件头判断图片格式: png/jpeg/gif/bmp/webp, 不是图片为 ""
    public static String getImageFormat(String filePath) {
        byte[] head = new byte[12];
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // A file shorter than 12 bytes cannot hold the longest signature checked below, so it
            // returns "".
            if (in.read(head) < head.length) {
                return "";
            }
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
        // Java bytes are signed, so values above 0x7F are masked with 0xFF before comparing; 0x89
        // read raw is -119.
        if ((head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "jpeg";
        }
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        // WebP needs RIFF at bytes 0..3 and WEBP at 8..11; bytes 4..7 hold the RIFF size and are
        // not checked.
        if (head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        return "";
    }

    // 存在且非空的文件
    public static boolean isValidFile(String filePath) {
        File file = new File(filePath);
        // Gives false for directories, missing paths and zero-length files.
        return file.isFile() && file.length() > 0;
    }

    // 把 "data:image/...;base64,xxx" 存为文件
    public static void saveBase64Image(String data, String filePath) throws IOException {
        // Everything after the first comma is decoded; with no comma, indexOf gives -1, so the
        // whole string is decoded.
        byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(filePath);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    // 已经是 Uri 串(content://、file:// 等), 而不是文件路径
    public static boolean checkPath(String path) {
        return path != null && Uri.parse(path).getScheme() != null;
    }

    // isFilePath: 文件路径转 file Uri; 否则按 Uri 串解析
    public static Uri getUri(Context context, String path, boolean isFilePath) {
        return isFilePath ? Uri.fromFile(new File(path)) : Uri.parse(path);
    }

    // 裁剪选中的图片(结果码 10129), 返回裁剪结果要写入的 Uri; 没有裁剪程序时为 null
    public static Uri cropImage(Activity activity, Uri source) {
        // Falls back to the internal cache when getExternalCacheDir returns null.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        Uri output = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the crop result is written to the output
        // file instead of being carried back in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, 10129);
        } catch (ActivityNotFoundException e) {
            return null;
        }
        // The output Uri is returned only after the crop screen has started.
        return output;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held; the clip's label is "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // ---------- 应用 ----------

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is missing or has no launcher activity, and then nothing starts.
        if (intent != null) {
            // NEW_TASK allows starting from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // 能打开 http 网址的浏览器
    public static List<ResolveInfo> getBrowserList(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    // manifest 中的 meta-data; 没有或类型不符时为 null
    public static <T> T getMetaData(Context context, String key, Class<T> type) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // isInstance is false for null, so a missing key and a wrong type both give null;
            // asking for Integer when the entry is a Float returns null.
            return type.isInstance(value) ? type.cast(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // 数值 meta-data; 没有或类型不符时为 0
    public static int getMetaDataValue(Context context, String key, Class<? extends Number> type) {
        Number value = getMetaData(context, key, type);
        // intValue truncates toward zero: a Float entry of 2.9 read with Float.class gives 2.
        return value == null ? 0 : value.intValue();
    }

    // ---------- 设备 ----------

    // 设备号(IMEI), 系统不给时用 ANDROID_ID; 都没有为 ""
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission, getDeviceId throws SecurityException, which is
            // only logged before the fallback below.
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Both null and "" fall through to ANDROID_ID.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static PhoneInfoModel getPhoneInfo(Context context) {
        PhoneInfoModel model = new PhoneInfoModel();
        model.setBrand(Build.BRAND);
        model.setModel(Build.MODEL);
        model.setSystemVersion(Build.VERSION.RELEASE);
        model.setDeviceId(getDeviceId(context));
        return model;
    }

    // 音量为当前值/最大值, 0..1 (与 setVolume/setMusicVolume 的取值一致)
    private static float volume(Context context, int stream) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(stream);
        // A max of 0 or less returns 0 instead of dividing by it; a volume of 5 out of 15 gives
        // about 0.333.
        return max <= 0 ? 0f : am.getStreamVolume(stream) / (float) max;
    }

    public static float getRingVolume(Context context) {
        return volume(context, AudioManager.STREAM_RING);
    }

    public static float getMusicVolume(Context context) {
        return volume(context, AudioManager.STREAM_MUSIC);
    }

    // 系统亮度 0..255; 读不到为 -1
    public static int getSystemBrightness(Context context) {
        try {
            // SettingNotFoundException, thrown when nothing is stored, maps to -1, which stays
            // apart from a real 0.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return -1;
        }
    }

    // 亮度串(0..255)转整数并限定范围; 不是数字为 -1
    private static int parseBrightness(String brightness) {
        try {
            // The int cast truncates, then the value is clamped: "12.9" gives 12, "300" gives 255
            // and "-5" gives 0, while null or text gives -1.
            return Math.max(0, Math.min(255, (int) Float.parseFloat(brightness.trim())));
        } catch (Exception e) {
            return -1;
        }
    }

    // 只改当前窗口亮度(0..255)
    public static void setWindowBrightness(Context context, String brightness) {
        int value = parseBrightness(brightness);
        // A negative value comes only from a failed parse, so unparsable input leaves brightness
        // unchanged.
        if (value < 0) {
            return;
        }
        // Needs an Activity context; the window value overrides system brightness only while this
        // window is shown.
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 128 maps to about 0.502 on the 0..1 window scale.
        params.screenBrightness = value / 255f;
        window.setAttributes(params);
    }

    // 改系统亮度(0..255), 先关自动亮度; 需要 WRITE_SETTINGS
    public static void writeSystemBrightness(Context context, String brightness) {
        int value = parseBrightness(brightness);
        if (value < 0) {
            return;
        }
        // Manual mode is written before the level, because in automatic mode the system keeps
        // adjusting brightness and the written level would not hold.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }
}
