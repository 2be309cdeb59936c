/*
 * Shows a looping GIF spinner in a panel dialog; the image is named by the config's loadingImage
 * and resolved to a resource id. The dialog closes itself after delayMillis unless it is dismissed
 * first.
 */
package com.telvolio.webapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.ResourceUtils;

public class LoadingDialog extends Dialog {
    /**
     * Auto-close delay in milliseconds: 3000 keeps the spinner up for at most three seconds per
     * show.
     */
    private long delayMillis=3000;
    private String loadingImageName;
    /**
     * Bound to the looper of the thread that builds the dialog, and that thread runs the timed
     * dismiss.
     */
    private final Handler handler = new Handler();

    public LoadingDialog(Context context) {
        super(context,android.R.style.Theme_Light_Panel);

        View view = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivLoading);
        this.loadingImageName = AppConfig.getInstance(context).loadingImage;
        Glide.with(context).asGif()
                .load(ResourceUtils.getResourceId(context,this.loadingImageName)).into(imageView);
        setCanceledOnTouchOutside(true);
        setContentView(view);
    }

    @Override
    public void show() {
        // A call to show while the dialog is already showing is ignored, so repeated calls do not
        // restart the timer.
        if (!isShowing()){
            super.show();
            // A timer left from an earlier show is cancelled, so it cannot close this one early.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, delayMillis);
        }
    }

    @Override
    public void dismiss() {
        // The guard makes the timer's dismiss harmless after the dialog was closed by hand or by
        // an outside tap.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
