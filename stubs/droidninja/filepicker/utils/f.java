/*
 * Stand-in for Android-FilePicker (droidninja.filepicker), which no registry serves.
 * Screen orientation of the picker (name kept as the app calls it: utils.f).
 */
package droidninja.filepicker.utils;

import android.content.pm.ActivityInfo;

public enum f {
    UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    public final int orientation;

    f(int orientation) {
        this.orientation = orientation;
    }
}
