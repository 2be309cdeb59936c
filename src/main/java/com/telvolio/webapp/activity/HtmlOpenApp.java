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
        String scheme = intent.getDataString();
        String pageName = getPackageName();
        if(scheme.startsWith(pageName)){
            if(scheme.startsWith(pageName+"://url=")){
                String url = scheme.substring((pageName+"://url=").length());
                Intent intent2 = new Intent(this,WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url",url);
                intent2.putExtras(bundle);
                startActivity(intent2);
            }else{
                startActivity(new Intent(this,SplashActivity.class));
            }
            finish();
        }else{
            finish();
        }
    }

}
