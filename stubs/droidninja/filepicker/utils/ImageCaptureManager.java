/*
 * Stand-in for Android-FilePicker (droidninja.filepicker), which no registry serves.
 * Camera capture: createTakePictureIntent(Context) makes a temp jpg and the ACTION_IMAGE_CAPTURE
 * intent that writes to it (the caller starts it, request code 257); getCurrentPhotoPath() is
 * that photo's path.
 */
package droidninja.filepicker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import droidninja.filepicker.PickerManager;

public class ImageCaptureManager {

    private String currentPhotoPath;

    public ImageCaptureManager(Context context) {
    }

    /** 拍照 intent; 没有相机应用时返回 null */
    public Intent createTakePictureIntent(Context context) throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        File file = File.createTempFile(name, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        currentPhotoPath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(context, PickerManager.getInstance().getAuthority(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /** 最近一次拍照文件的路径 */
    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }
}
