/*
 * Decodes an image file at full size with BitmapFactory default options and no downsampling.
 */
package com.telvolio.webapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码
 */
public class BitmapUtils {

    // 从文件解码, 解不出时为 null
    public static Bitmap getBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }
}
