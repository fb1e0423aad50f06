/*
 * Base class for app screens that estimates the soft keyboard's height on every layout pass and
 * reports it through the overridable onShowKeyboard and onHideKeyboard hooks. It hides the
 * keyboard on stop, back and destroy, flushes analytics on destroy, and routes the toolbar's home
 * button to back. It also offers helpers for the toolbar, a transparent status bar, the stored
 * auth token and a toolbar swap. Subclasses must supply getChildContext.
 */
package com.app.griddy.ui.shared;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /**
     * Guards against registering the layout listener twice, and tells onDestroy whether there is
     * one to remove.
     */
    private boolean keyboardListenersAttached = false;
    private ViewGroup rootLayout;

    //Keyboard SHOW/HIDE LISTENER
    protected void onShowKeyboard(int keyboardHeight) {}
    protected void onHideKeyboard() {}

    //Keyboard SHOW/HIDE LISTENER implementation
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // getIdentifier returns 0 when the platform has no such dimension, leaving that bar's
            // height at 0.
            int navigationBarHeight = 0;
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            int statusBarHeight = 0;
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // The keyboard takes whatever the root height leaves after both bars and the visible
            // frame. With root 1920, status bar 72 and navigation bar 144, a visible frame of 1704
            // gives 0 (hidden), while 900 gives 804 (shown).
            int keyboardHeight = rootLayout.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + r.height());

            // Zero or negative estimates both count as hidden.
            if (keyboardHeight <= 0) {
                onHideKeyboard();
            } else {
                onShowKeyboard(keyboardHeight);
            }
        }
    };

    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        // Listens on the content view, so any layout change in the window re-runs the estimate.
        rootLayout = (ViewGroup) findViewById(android.R.id.content);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attachKeyboardListeners();
    }

    @Override
    protected void onDestroy() {
        // Flushes analytics, detaches the listener added by attachKeyboardListeners and hides the
        // keyboard before the platform tears the activity down.
        try {
            Analytics.getInstance().mixPanelFlush();
            if (keyboardListenersAttached) {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            }

            AUtils.hideSoftKeyboard(getCurrentFocus());
            super.onDestroy();
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        AUtils.hideSoftKeyboard(getCurrentFocus());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        AUtils.hideSoftKeyboard(getCurrentFocus()); // hide keyboard if it was opened
        super.onBackPressed();
    }

    // facility method that returns the current authentication token
    public String getAutToken() {
        // Returns the empty string when no token is stored.
        APrefs prefs = new APrefs();
        return prefs.get("token","");
    }

    public void setStatusBar() {
        // setStatusBarColor and Context.getDrawable(int) exist only from Lollipop, so older
        // devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setBackgroundDrawable(getDrawable(R.drawable.window_background));
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public abstract Context getChildContext();

    @Override
    protected void onResume() {
        super.onResume();

        if (com.app.griddy.utils.analytics.Analytics.get() != null) {
            Log.i(TAG, "Analytics.get().pageView for activity: " + this.getClass().getSimpleName());
            // Derives a readable title from the class name. EditProfileActivity loses "Activity"
            // to become EditProfile, then the regex puts a space before each capital that follows
            // a character, giving "Edit Profile".
            String title = this.getClass().getSimpleName().replace("Activity", "").replaceAll("(.)([A-Z])", "$1 $2");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle the back button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setActionBar(){
        // Requires a layout with R.id.toolbar; after setSupportActionBar, getSupportActionBar
        // returns the action bar built from it.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.back_arrow));
        // The built-in title is off, so screens set their own title view, as TransactionsActivity
        // does with toolbarTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    /**
     * INVISIBLE keeps the custom bar's space in the layout. An exception such as a
     * NullPointerException from a missing view is caught and printed.
     */
    public void showCancelToolBarAndHideCustomToolBar(){
        try {
            View toolbarCustom = findViewById(R.id.appBarCustom);
            View appBarCancel = findViewById(R.id.appBarCancel);

            toolbarCustom.setVisibility(View.INVISIBLE);
            appBarCancel.setVisibility(View.VISIBLE);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


}
