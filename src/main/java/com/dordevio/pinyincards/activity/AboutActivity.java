/*
 * Shows a full-screen about page with a back bar that closes the activity, the package version
 * name after a version label, and the app name taken from the string resources.
 */
package com.dordevio.pinyincards.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.utils.PackageUtils;
import com.dordevio.pinyincards.utils.ScreenUtil;

/**
 * 关于界面
 *
 */

public class AboutActivity extends Activity{
    private LinearLayout back;
    private TextView tv_version;
    private TextView tv_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setFullscreen(this);
        setContentView(R.layout.activity_about);
        back = (LinearLayout) findViewById(R.id.about_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_version = (TextView) findViewById(R.id.tv_version);
        // The version name is joined to the label by string concatenation, so a null result from
        // PackageUtils would display as the text "null".
        tv_version.setText("版本号："+ PackageUtils.getVersionName(this));
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(getResources().getString(R.string.app_name));

    }
}
