/*
 * Stand-in for Android-FilePicker (droidninja.filepicker), which no registry serves.
 * Opens the system picker (ACTION_GET_CONTENT) for the kinds asked by FilePickerBuilder and
 * answers its caller with the chosen files' paths in the extra "SELECTED_PHOTOS".
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;

public class PickerActivity extends Activity {

    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_SELECTED = "selected";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_VIDEO = "video";
    static final String EXTRA_IMAGE = "image";
    static final String EXTRA_GIF = "gif";
    static final String EXTRA_ORIENTATION = "orientation";
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent args = getIntent();
        if (args.hasExtra(EXTRA_THEME)) {
            setTheme(args.getIntExtra(EXTRA_THEME, 0));
        }
        super.onCreate(savedInstanceState);
        if (args.hasExtra(EXTRA_ORIENTATION)) {
            setRequestedOrientation(args.getIntExtra(EXTRA_ORIENTATION, 0));
        }
        if (savedInstanceState != null) {
            return;   //系统选择器已打开
        }
        ArrayList<String> mimes = new ArrayList<String>();
        if (args.getBooleanExtra(EXTRA_IMAGE, true)) {
            if (args.getBooleanExtra(EXTRA_GIF, true)) {
                mimes.add("image/*");
            } else {
                Collections.addAll(mimes, "image/jpeg", "image/png", "image/webp", "image/bmp");
            }
        }
        if (args.getBooleanExtra(EXTRA_VIDEO, false)) {
            mimes.add("video/*");
        }
        // The library's picker shows its own media grid; this stub hands off to the system
        // document picker instead, so the theme and orientation extras apply only to this
        // activity, which sets no content view, and not to the picker the user sees.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(mimes.size() == 1 ? mimes.get(0) : "*/*");
        if (mimes.size() > 1) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, mimes.toArray(new String[0]));
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, args.getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        // Paths given through setSelectedFiles always stay in the result here and cannot be
        // unchecked, unlike the library, where they only start out checked; any paths past the max
        // count are dropped, and the earliest are kept.
        if (selected != null) {
            paths.addAll(selected);
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                paths.add(toPath(clip.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            paths.add(toPath(data.getData()));
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        if (paths.size() > max) {
            paths = new ArrayList<String>(paths.subList(0, max));
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_PHOTOS, paths));
        finish();
    }

    /** 文件 uri 取路径; content uri 取媒体库里的路径, 取不到就用 uri 本身 */
    private String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (RuntimeException e) {
            // 该 provider 没有 DATA 列
        }
        return uri.toString();
    }
}
