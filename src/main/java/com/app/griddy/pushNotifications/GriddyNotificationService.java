/*
 * Decides which screen opens when a push notification is tapped. Members whose user and member ids
 * pass Validation.isValid go to the home screen, and everyone else goes to the landing screen.
 * Incoming messages are passed to the base handler and then logged.
 */
package com.app.griddy.pushNotifications;

import android.content.Intent;
import android.util.Log;

import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.Validation;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

public class GriddyNotificationService extends NotificationServiceExtension{
    private static String TAG = "GriddyNotificationServ";

    @Override
    protected void startActivityForPushMessage(PushMessage message) {
        // The base implementation is not called, so only the activity chosen in handlePush is
        // started.
        handlePush(message);

    }

    @Override
    public boolean onMessageReceived(PushMessage message) {
        super.onMessageReceived(message);

        Log.d(TAG, "onMessageReceived: "+ message.toJson().toString());
        return false;
    }




    private void handlePush(PushMessage message){
        Log.d(TAG, "handlePush: "+message.toJson().toString());

        GDUser member = GDDataManager.get().getMe();


        if(member != null && Validation.isValid(member.getUserId()) && Validation.isValid(member.getMemberId())){

            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.putExtra("PUSH_RECEIVE_EVENT", true);
            // Needed because the launch comes from the application context rather than from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getApplicationContext().startActivity(intent);
        }
        else {

            Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    }

}
