/*
 * Shows a dialog listing every installed app that can open web links and opens the stored url in
 * the one the user picks. setUrl must be called before an item is tapped, because the url is read
 * only in the click handler.
 */
package com.telvolio.webapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.List;

/**
 * 列出手机里的浏览器，用选中的浏览器打开 url
 */
public class BrowserListDialog extends DialogFragment {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> browsers = pm.queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("选择浏览器");
        if (browsers.isEmpty()) {
            // With no browsers found, the dialog shows only a message and has no items to tap.
            return builder.setMessage("您的手机没有安装浏览器").create();
        }
        // names keeps the same order as browsers, so the tapped index picks the matching entry.
        CharSequence[] names = new CharSequence[browsers.size()];
        for (int i = 0; i < browsers.size(); i++) {
            names[i] = browsers.get(i).loadLabel(pm);
        }
        return builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo info = browsers.get(which);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Setting the exact package and activity sends the link straight to the chosen
                // browser instead of the system chooser.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                startActivity(intent);
            }
        }).create();
    }
}
