package com.telvolio.webapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telvolio.kfxzluu.R;

public class HtmlOpenApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_open_app);

        //获取协议
        Intent intent = getIntent();
        String dataString = intent.getDataString();
        String packageName = getPackageName();
        if(dataString.startsWith(packageName)){
            if(dataString.startsWith(packageName+"://url=")){
                String url = dataString.substring((packageName+"://url=").length());
                Intent webIntent = new Intent(this,WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url",url);
                webIntent.putExtras(bundle);
                startActivity(webIntent);
            }else{
                startActivity(new Intent(this,SplashActivity.class));
            }
            // Finishing here keeps this pass-through screen off the back stack once the target
            // activity has started.
            finish();
        }else{
            finish();
        }
    }

}
