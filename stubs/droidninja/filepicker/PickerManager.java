/*
 * Stand-in for Android-FilePicker (droidninja.filepicker), which no registry serves.
 * The shared picker settings: the FileProvider authority used for camera captures.
 */
package droidninja.filepicker;

public class PickerManager {

    private static final PickerManager INSTANCE = new PickerManager();
    private String authority;

    public static PickerManager getInstance() {
        return INSTANCE;
    }

    /** 拍照文件使用的 FileProvider authority */
    public void setProviderAuthority(String authority) {
        this.authority = authority;
    }

    public String getAuthority() {
        return authority;
    }
}
