/*
 * Stand-in for Android-FilePicker (droidninja.filepicker), which no registry serves.
 * Keeps the names the app calls: b_2.a() is the shared picker settings, a(String) sets the
 * FileProvider authority used for camera captures.
 */
package droidninja.filepicker;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();
    private String authority;

    public static b_2 a() {
        return INSTANCE;
    }

    /** 拍照文件使用的 FileProvider authority */
    public void a(String authority) {
        this.authority = authority;
    }

    public String getAuthority() {
        return authority;
    }
}
