/*
 * Decodes a QR code from an image on a background thread. load turns a data URI, http address,
 * file path or content Uri into a Bitmap. decode runs ZXing's QRCodeReader over its pixels, and
 * any text found is broadcast locally on ACTION_RESULT. A failure or a missing code ends in a
 * toast on the main thread.
 */
package com.telvolio.webapp.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telvolio.webapp.utils.CommonUtils;
import com.telvolio.webapp.utils.MainThreadHandler;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码 (网络地址、data:image、本地路径或 Uri), 结果以本地广播交给 WebFragment
 */
public class QRCodeComponent {

    public static final String ACTION_RESULT = "com.momo.zxing.utils.LongClickImage";

    public static void image(Context context, String imageUrl) {
        decodeAsync(context, null, imageUrl);
    }

    public static void image(Context context, Uri uri) {
        decodeAsync(context, uri, null);
    }

    // 在子线程读图识别
    private static void decodeAsync(Context context, final Uri uri, final String url) {
        // The application context is captured so the worker thread does not keep an activity
        // alive.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = decode(load(app, uri, url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    Intent intent = new Intent(ACTION_RESULT);
                    intent.putExtra("result", result);
                    LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                } else {
                    // Toasts must be shown on the main thread, hence the post from this worker.
                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast(app, "未识别到二维码");
                        }
                    });
                }
            }
        }).start();
    }

    private static Bitmap load(Context context, Uri uri, String url) throws Exception {
        // A Uri takes priority; otherwise a data URI is decoded inline, e.g.
        // 'data:image/png;base64,<payload>' decodes everything after the first comma.
        if (uri == null && url.startsWith("data:image/")) {
            byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        InputStream in;
        if (uri != null) {
            in = context.getContentResolver().openInputStream(uri);
        } else if (url.startsWith("http")) {
            in = new URL(url).openStream();
        } else {
            in = new FileInputStream(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // Closed in finally so the stream is released even when decoding throws.
            in.close();
        }
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills one ARGB int per pixel row by row, the layout RGBLuminanceSource
        // expects; a 100x80 image needs 8000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER spends more time searching for a code, and the character set makes the text
        // bytes read as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return new QRCodeReader().decode(binaryBitmap, hints).getText();
    }
}
