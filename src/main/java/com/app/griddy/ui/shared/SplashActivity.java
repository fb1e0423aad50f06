/*
 * Launch screen that shows the splash layout, then opens the home screen when GDDataManager loads
 * stored data and the landing screen otherwise. If loading throws, it also falls back to the
 * landing screen.
 */
package com.app.griddy.ui.shared;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.app.griddy.R;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.ui.home.HomeActivity;

public class SplashActivity extends BaseActivity {
    private final String TAG = SplashActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Handler handler = new Handler();
        // The 10 ms delay lets onCreate return and the splash layout appear before loading runs on
        // the main thread.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                startInitialActivity();
            }
        }, 10);
    }

    private void startInitialActivity() {
        try {

            if(GDDataManager.get().load()) {
                startActivity(new Intent(this, HomeActivity.class));
            } else {
                startActivity(new Intent(this, LandingActivity.class));
            }
            // finish keeps Back from returning to the splash. On an exception the landing screen
            // is shown instead.
            finish();

        } catch (Exception e) {
            Log.e(TAG, "exception exc msg: " + e.getMessage());
            e.printStackTrace();
            startActivity(new Intent(this, LandingActivity.class));
            finish();
        }
    }

    @Override

    public Context getChildContext() {
        return this;
    }

}
