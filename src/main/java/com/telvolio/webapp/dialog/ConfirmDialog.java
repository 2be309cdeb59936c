/*
 * Builds a confirm dialog entirely in code: a white vertical layout with a centered message above
 * two equal-width buttons, and no title bar. The full constructor builds the views, wires the
 * buttons, fills the texts and sizes the window, and the shorter constructors delegate to it. With
 * no listener, the cancel button dismisses the dialog and the OK button does nothing. showMessage
 * lets one instance be reused with new texts.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：一段提示文字，取消和确定两个按钮
 */
public class ConfirmDialog extends Dialog {

    private TextView messageView;
    private Button cancelButton;
    private Button okButton;

    public ConfirmDialog(Context context, boolean cancelable) {
        // Leaves the message and both button texts null, so this instance is meant to be filled
        // later through showMessage.
        this(context, null, null, null, null, null);
        setCancelable(cancelable);
    }

    public ConfirmDialog(Context context, String message, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        this(context, message, "取消", "确定", cancelListener, okListener);
    }

    public ConfirmDialog(Context context, String message, String cancelText, String okText,
                         final View.OnClickListener cancelListener, final View.OnClickListener okListener) {
        super(context);
        // Must run before setContentView below, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The bottom padding is half the others: at density 2.0, pad is 32 px and the bottom gets
        // 16 px.
        root.setPadding(pad, pad, pad, pad / 2);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 0, 0, pad);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        okButton = new Button(context);
        // Both buttons have zero width and weight 1, so the row is split evenly and each button
        // takes half.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        // 取消：有监听交给监听，没有则关闭；确定：交给监听
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A supplied cancel listener replaces the default dismiss, so it must close the
                // dialog itself if that is wanted.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button never dismisses on its own; closing the dialog is left to the
                // listener.
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        setTexts(message, cancelText, okText);
        updateSize();
    }

    private void setTexts(String message, String cancelText, String okText) {
        messageView.setText(message);
        cancelButton.setText(cancelText);
        okButton.setText(okText);
    }

    /**
     * 设置提示文字和按钮文字并显示
     */
    public void showMessage(String message, String cancelText, String okText) {
        setTexts(message, cancelText, okText);
        show();
    }

    /**
     * 宽度取屏幕宽度的 80%（横竖屏切换后重新计算）
     */
    public void updateSize() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a display 1080 px wide gives a dialog 864 px wide; the height wraps the
        // content.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private int dp(float value) {
        // Converts dp to pixels, rounded to the nearest pixel: 16 dp at density 1.5 is 24.5, which
        // the cast turns into 24.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
