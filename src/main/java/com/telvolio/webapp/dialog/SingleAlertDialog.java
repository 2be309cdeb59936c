/*
 * Shows a full-screen, non-cancelable alert with a title, a message, two extra text lines and a
 * single button. The constructor inflates the layout and wires the button at once, so the views
 * exist before showMessage fills them and shows the dialog. A listener passed by the caller
 * replaces the default one, which only hides the dialog.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telvolio.kfxzluu.R;

public class SingleAlertDialog extends Dialog {
    /**
     * Button label used until showMessage replaces it with its own text.
     */
    private String okText="确定";
    private TextView contentView;
    private TextView titleView;
    private TextView okButton;
    private Context context;
    private String content;
    private View.OnClickListener clickListener;
    private TextView siteView;
    private TextView companyView;

    /**
     * 创建单按钮提示对话框
     */
    public SingleAlertDialog(Context context, String content, View.OnClickListener listener) {
        // The Transparent style supplies the dialog theme, and the window is stretched to match
        // its parent below, so the layout fills the screen.
        super(context, R.style.Transparent);
        this.context = context;
        this.clickListener = listener;
        this.content = content;

        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.single_alert_dialog, null);
        contentView = (TextView) view.findViewById(R.id.tvContent);
        okButton = (TextView) view.findViewById(R.id.tv_ok);
        okButton.setText(okText);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view);
        // With cancelable false, neither the back key nor an outside tap closes the dialog, so the
        // user closes it through the button.
        setCancelable(false);

        if (clickListener==null){
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hide() only hides the window without dismissing, so the same dialog can be
                    // shown again by showMessage.
                    hide();
                }
            });
        }else{
            okButton.setOnClickListener(clickListener);
        }

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        siteView = (TextView) view.findViewById(R.id.tvSite);
        companyView = (TextView) view.findViewById(R.id.tvCompany);
    }

    public void showMessage(String title, String content,String site,String company, String btnText) {
        this.content = title;
        this.okText = btnText;
        titleView.setText(title);
        contentView.setText(content);
        siteView.setText(site);
        companyView.setText(company);
        okButton.setText(btnText);
        super.show();
    }
}
