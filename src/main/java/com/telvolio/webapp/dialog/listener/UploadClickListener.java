/*
 * Callback that receives the chosen upload kind as an int index.
 */
package com.telvolio.webapp.dialog.listener;

/**
 * 文件上传方式选择回调
 */
public interface UploadClickListener {

    void onUploadClick(int type);
}
