/*
 * Stand-in for Android-FilePicker (droidninja.filepicker), which no registry serves.
 * Screen orientation of the picker.
 */
package droidninja.filepicker.utils;

import android.content.pm.ActivityInfo;

public enum Orientation {
    /**
     * Only UNSPECIFIED exists here; the real enum also has portrait and landscape values.
     */
    UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    public final int orientation;

    Orientation(int orientation) {
        this.orientation = orientation;
    }
}
