/*
 * Turns a Uri into a file-system path, or returns null when none can be found. file Uris give
 * their path directly. On KitKat and later, document Uris are handled by authority: external
 * storage, downloads and media. Other content Uris are looked up directly. Every lookup goes
 * through queryData, which reads the _data column.
 */
package com.telvolio.webapp.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Uri 转文件路径 (file、媒体库和文档 Uri)
 */
public class UriPathUtils {

    // 取不到路径时为 null
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // A document id has the form type:rest, for example "primary:Download/a.pdf" or
            // "image:35"; split[0] holds the type.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Only the primary volume maps to a path: "primary:Download/a.pdf" becomes the
            // external storage directory plus "/Download/a.pdf". Any other volume gives null.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // primary:相对路径
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A raw: id already carries the file path after the colon.
                if ("raw".equals(split[0]) && split.length > 1) {
                    return split[1];
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(split[split.length - 1]));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            // A media id with no part after the colon skips this branch and reaches the null
            // below.
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // 类型:id
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                // Selects the single row whose _ID equals the number after the colon, e.g. 35 for
                // "image:35".
                return queryData(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            // A document Uri from any other authority returns null here and is not passed on to
            // the content lookup below.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    // 查询 _data 列
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            // Only the first row is used; a null cursor or an empty result gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // Any failure of the query, including a missing _data column reported by
            // getColumnIndexOrThrow, is printed and becomes null.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
