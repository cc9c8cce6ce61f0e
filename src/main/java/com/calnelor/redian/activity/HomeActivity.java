/*
 * Hosts the main screen in a drawer layout, with a home fragment in the content frame and a
 * left-menu fragment in the drawer. It registers itself with the activity manager as the root
 * activity. Back presses use a three-second double press to exit, which releases the home
 * fragment's data and the image memory cache before finishing.
 */
package com.calnelor.redian.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.Toast;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.drawer.HomeFragment;
import com.calnelor.redian.drawer.LeftFragment;
import com.calnelor.redian.model.image.YKImageMemoryManager;

public class HomeActivity extends FragmentActivity {
    private static final String TAG = "HomeActivity";

    private DrawerLayout drawer;
    private HomeFragment mHomeFragment;
    private LeftFragment mLeftFragment;
    
    /**
     * -1 means no pending back press; otherwise this holds the time in milliseconds of the last
     * press that showed the hint.
     */
    private long mbackPressedTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_home);
        mHomeFragment = new HomeFragment();
        mLeftFragment = new LeftFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mHomeFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, mLeftFragment).commit();
        
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        
        YKActivityManager.getInstance().addActivity(this);
        // Links (the pending notification URL, about) start from the home, as from NewHomeActivity.
        YKActivityManager.getInstance().registerRootActivity(this);
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public void setDrawer(DrawerLayout drawer) {
        this.drawer = drawer;
    }
    
    public void openLeftMenu() {
        drawer.openDrawer(Gravity.LEFT);
    }
    
    // A second back press within three seconds exits; otherwise a hint is shown.
    @Override
    public void onBackPressed() {
        // Example: a first press at t=0 shows the hint, and a second at 2500 ms exits. A press at
        // 3500 ms shows the hint again and restarts the window. A gap of exactly 3000 ms matches
        // neither branch and does nothing.
        if (mbackPressedTime == -1 || (mbackPressedTime != -1 && System.currentTimeMillis() - mbackPressedTime > 3000)) {
            Toast.makeText(this, R.string.exit_hint, Toast.LENGTH_SHORT).show();
            mbackPressedTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - mbackPressedTime < 3000) {
            releaseData();
            finish();
            mbackPressedTime = -1;
        }
    }
    
    private void releaseData() {
        if (mHomeFragment != null) {
            mHomeFragment.releaseData();
        }
        YKImageMemoryManager.getInstance().releaseData();
        System.gc();
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters from the activity manager, pairing with the addActivity call in onCreate.
        YKActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
