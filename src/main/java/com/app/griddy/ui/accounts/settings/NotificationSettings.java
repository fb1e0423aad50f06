/*
 * Shows two switches bound to the cached user's refill and price-alert flags. On open it draws
 * them from the cached user, then fetches the member again and redraws them on success. Toggling a
 * switch sends that one field to updateMember behind a progress dialog. On success the new value
 * is written to prefs; on failure a toast appears and the switches are redrawn.
 */
package com.app.griddy.ui.accounts.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.Validation;

import java.util.HashMap;

/**
 * Lets the member switch refill and price-alert notifications on or off. Each change is saved to
 * the server (notify_refill, notify_price_alert) and then to prefs.
 */
public class NotificationSettings extends BaseActivity {

    private TextView mToolbarTitle;
    private Switch switchRefill, switchPriceAlert;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        this.context = this;
        setActionBar();
        mToolbarTitle = findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText("Notifications");
        switchRefill = findViewById(R.id.switchRefillNotification);
        switchPriceAlert = findViewById(R.id.switchPriceAlertNotification);
        // setData runs before getData, so the switches show cached values at once and are drawn
        // again when the fetch returns.
        setData();
        getData();
        Analytics.getInstance().trackPageView("Notifications", this);
    }

    /**
     * Reloads the member so the switches show the server's values.
     */
    private void getData() {
        GDUser currentUser = GDDataManager.get().getMe();
        // No request is made without a cached user and a valid member id, and the screen keeps
        // what setData already drew.
        if (currentUser != null && Validation.isValid(currentUser.getMemberId())) {
            App.showProgressDialog(context);
            GDDataManager.get().getMemberByMemberId(currentUser.getMemberId(), new DataCallBack() {
                @Override
                public void update(DataUpdate up) {
                    App.dismissProgressDialog();
                    // On code 0, setData reads the user from getMe() again rather than using
                    // up.data.
                    if (up.code == 0) {
                        setData();
                    } else {
                        App.toast(getResources().getString(R.string.error_unable_to_get_user_info));
                    }
                }
            });
        }
    }

    private void setData() {
        GDUser user = GDDataManager.get().getMe();
        // Listeners are removed while the switches are set, so setting them saves nothing.
        switchRefill.setOnCheckedChangeListener(null);
        switchPriceAlert.setOnCheckedChangeListener(null);
        switchRefill.setChecked(user.isRefillNotification());
        switchPriceAlert.setChecked(user.isPriceAlertNotification());
        switchRefill.setOnCheckedChangeListener(listener);
        switchPriceAlert.setOnCheckedChangeListener(listener);
    }

    /**
     * One listener serves both switches, and the view id picks the field. Any other button given
     * this listener would therefore update the price-alert flag.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            updateNotification(button.getId() == R.id.switchRefillNotification, isChecked);
        }
    };

    /**
     * On failure the switch is set back to the stored value.
     */
    private void updateNotification(final boolean refill, final boolean notify) {
        App.showProgressDialog(context);
        HashMap<String, Object> hashParam = new HashMap<>();
        hashParam.put("memberID", GDDataManager.get().getMe().getMemberId());
        // Only the toggled flag is sent with the member id. For example, turning refill off sends
        // memberID plus notify_refill false.
        hashParam.put(refill ? "notify_refill" : "notify_price_alert", notify);

        GDDataManager.get().updateMember(hashParam, new DataCallBack() {
            @Override
            public void update(DataUpdate up) {
                App.dismissProgressDialog();
                if (up.code == 0) {
                    if (refill) {
                        new APrefs().putRefillNotification(notify);
                    } else {
                        new APrefs().putPriceAlertNotification(notify);
                    }
                } else {
                    App.toast(getResources().getString(R.string.general_server_error_message));
                    // Redrawing detaches the listener while the switches are set, so flipping the
                    // switch back does not send another update.
                    setData();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition must come after super.onBackPressed finishes the activity for
        // the back-slide pair to replace the default exit animation.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
