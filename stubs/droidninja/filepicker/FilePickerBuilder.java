/*
 * Stand-in for Android-FilePicker (droidninja.filepicker), which no registry serves.
 * pickPhoto(Fragment) starts PickerActivity for result with
 * request code 233; it returns the chosen files' paths in the extra "SELECTED_PHOTOS".
 */
package droidninja.filepicker;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import droidninja.filepicker.utils.Orientation;

public class FilePickerBuilder {

    public static final int REQUEST_CODE_PHOTO = 233;

    private final Intent intent = new Intent();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    /** 最多可选数量 */
    public FilePickerBuilder setMaxCount(int maxCount) {
        intent.putExtra(PickerActivity.EXTRA_MAX_COUNT, maxCount);
        return this;
    }

    /** 已选中的文件路径, 计入结果 */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedPaths) {
        intent.putStringArrayListExtra(PickerActivity.EXTRA_SELECTED, selectedPaths);
        return this;
    }

    /** 选择页主题 */
    public FilePickerBuilder setActivityTheme(int themeResId) {
        intent.putExtra(PickerActivity.EXTRA_THEME, themeResId);
        return this;
    }

    /** 可选视频 */
    public FilePickerBuilder enableVideoPicker(boolean enableVideo) {
        intent.putExtra(PickerActivity.EXTRA_VIDEO, enableVideo);
        return this;
    }

    /** 可选图片 */
    public FilePickerBuilder enableImagePicker(boolean enableImage) {
        intent.putExtra(PickerActivity.EXTRA_IMAGE, enableImage);
        return this;
    }

    /** 是否包括 gif */
    public FilePickerBuilder showGifs(boolean showGif) {
        intent.putExtra(PickerActivity.EXTRA_GIF, showGif);
        return this;
    }

    /** 按文件夹浏览: 系统选择器自带文件夹浏览, 无需设置 */
    public FilePickerBuilder showFolderView(boolean showFolderView) {
        // The flag is ignored here; the real library switches its picker to browsing by folder.
        return this;
    }

    /** 选择页中的拍照入口: 系统选择器没有, 拍照由 ImageCaptureManager 单独提供 */
    public FilePickerBuilder enableCameraSupport(boolean enableCamera) {
        // Ignored here; the real picker shows a camera tile when this is true.
        return this;
    }

    /** 拍照入口图标: 同上, 系统选择器不显示 */
    public FilePickerBuilder setCameraPlaceholder(int cameraIconRes) {
        return this;
    }

    /** 选择页方向 */
    public FilePickerBuilder withOrientation(Orientation orientation) {
        intent.putExtra(PickerActivity.EXTRA_ORIENTATION, orientation.orientation);
        return this;
    }

    /** 打开选择页, 结果回到 fragment.onActivityResult(233, ...) */
    public void pickPhoto(Fragment fragment) {
        intent.setClass(fragment.getActivity(), PickerActivity.class);
        fragment.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }
}
