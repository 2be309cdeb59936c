/*
 * Stand-in for the camera QR scanner of the app's zxing module (com.momo.zxing), which no registry
 * serves; the scanner is a device (a camera), which this host lacks. Started for result by
 * utils.CameraHelper.scanQrCode; it answers as the scanner does: extras "data" (the scanned text) and
 * "callback" (the one it was given). With no camera nothing is scanned, so it answers RESULT_CANCELED,
 * unless a test sets the text the camera sees with setScanResultForTest.
 */
package com.momo.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    private static String scanResult;

    public static void setScanResultForTest(String text) {
        scanResult = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (scanResult == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("data", scanResult);
            data.putExtra("callback", getIntent().getStringExtra("callback"));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
