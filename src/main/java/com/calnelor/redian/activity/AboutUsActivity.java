/*
 * Shows an about screen: it loads the layout, sets a large icon, makes the back button close the
 * screen, and prints the app's version name after a fixed prefix label. Back gestures are
 * registered twice, first with no view and then with the root view.
 */
package com.calnelor.redian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.base.BaseActivity;
import com.calnelor.redian.utils.AppUtil;

public class AboutUsActivity extends BaseActivity {
    private static final String TAG = "AboutUsActivity";

    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        handleBackGesture(null, this);

        mImageView = (ImageView) findViewById(R.id.about_icon);
        // Any error while setting the drawable is swallowed, so the screen still opens without the
        // icon.
        try {
            mImageView.setBackgroundResource(R.drawable.about_big_icon);
        } catch (Throwable e) {
        }

        ImageView backButton = (ImageView) findViewById(R.id.about_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView text = (TextView) findViewById(R.id.about_ceshi_version);
        text.setText("版本号：" + AppUtil.getAppVersionName(this));
        View view = findViewById(R.id.about_main);
        this.handleBackGesture(view, this);
    }

}
