package com.app.griddy.pushNotifications;

import android.app.Notification;
import android.util.Log;

import com.app.griddy.R;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.utils.Validation;
import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationFactory;

/**
 * Builds the system notification for a push and fills in the [FNAME] placeholder.
 */
public class GriddyPushwooshNotificationFactory extends PushwooshNotificationFactory {
    private static String TAG = "GriddyNotificationFact";


    @Override
    public Notification onGenerateNotification(PushMessage pushMessage) {

        Log.i(TAG, "In onGenerateNotification");


        GDUser member =  GDDataManager.get().getMe();

        // Stays null when the message text is invalid or when building fails. Null is what gets
        // returned in both cases.
        Notification notification = null;
        String message = pushMessage.getMessage();


        try {


        if (Validation.isValid(message)) {



            // For a signed-in member the placeholder becomes their first name, and the first
            // character is capitalised. For example, "[FNAME], your bill is ready" becomes "Sam,
            // your bill is ready".
            if (message.contains("[FNAME]")) {
 if(member != null && Validation.isValid(member.getUserId()) && Validation.isValid(member.getMemberId())){
                message = message.replace("[FNAME]", member.getFirstName());
                message = message.substring(0, 1).toUpperCase() + message.substring(1);
 }else {

     // Drops 9 characters where the placeholder sits, which are the 7-character placeholder plus
     // the two characters after it. For example, "[FNAME], your bill" becomes "Your bill". A message
     // left empty by this throws here, and the catch below turns that into a null notification.
     int start = message.indexOf("[FNAME]");
     message = message.substring(0, start) + message.substring(Math.min(start + 9, message.length()));
     message = message.substring(0, 1).toUpperCase() + message.substring(1);

 }
            }




            notification = new Notification.Builder(getApplicationContext())
                    .setAutoCancel(true)
                    .setContentTitle(pushMessage.getHeader())
                    .setContentText(message)
                    .setSmallIcon(R.drawable.pink)
                    .build();
        } else {
            Log.e(TAG, "onGenerateNotification(), push message is:" + message);
        }
    } catch (Exception e) {
        Log.e(TAG, e.getMessage());
        e.printStackTrace();
    }
        return notification;
    }
}
