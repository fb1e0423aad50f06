/*
 * Decides when to ask for app feedback and runs the prompt chain. A thumbs up/down prompt leads
 * either to a rate-the-app dialog that can open the store or to a feedback dialog that opens an
 * email app. Each step replaces the shared static DialogManager.dialog, which the eligibility
 * check also consults so it does not stack on another dialog. Preferences record when the prompt
 * was last shown and whether it should never be shown again.
 */
package com.app.griddy.ui.shared;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.DialogManager;
import com.app.griddy.utils.Validation;

public class RatingDialog {

    private Context context;
    private APrefs prefs;
    private String pageName;

    public RatingDialog(Context context, String pageName) {
        this.context = context;
        this.pageName = pageName;
        prefs = new APrefs();
    }

    /**
     * Shows the prompt only when every condition holds. Any exception, such as a missing current
     * member, is printed, and no prompt appears.
     */
    public void checkToShowRatingDialog() {
        try {
            boolean showRatingNever = prefs.get("RATING_NEVER_SHOW", false);
            String ratingLstShowldate = prefs.get("RATING_LAST_SHOWN_DATE", "");
            String referralLstShowldate = prefs.get("REFERRAL_DIALOG_LAST_SHOWN_DATE", "");
            Boolean disableReviewDialog = App.mFirebaseRemoteConfig.getBoolean("DisableReviewDialog");
            long membershipDays = AUtils.getDaysFromStartDate(prefs.getCurrentMember().getCreatedDate());
            // The defaults let a never-shown prompt or referral dialog pass their checks: 180
            // meets the 180-day gap, and 10 is more than the 1-day referral gap.
            long days = 180;
            long referralDays = 10;
            if (Validation.isValid(ratingLstShowldate)) {
                days = AUtils.getDaysFromStartDate(ratingLstShowldate);
            }
            if (Validation.isValid(referralLstShowldate)) {
                referralDays = AUtils.getDaysFromStartDate(referralLstShowldate);
            }
            // Example: a member of 200 days whose prompt last appeared 90 days ago fails on days,
            // because 90 is less than 180. Any referralDays value of 1 or less also blocks the
            // prompt.
            if (showRatingNever == false && membershipDays >= 180 && days >= 180 && referralDays > 1 && !App.isUserAGuest() && !DialogManager.isDialogShowing() && !disableReviewDialog) {
                showRatingLikePromt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRatingLikePromt() {
        // Assigning DialogManager.dialog lets the eligibility check see this prompt as a showing
        // dialog.
        DialogManager.dialog = new Dialog(context);
        DialogManager.dialog.setContentView(R.layout.dialog_rating_promt1);
        ImageButton imgBtnThumbsUp = (ImageButton) DialogManager.dialog.findViewById(R.id.imgBtnThumbsUp);
        ImageButton imgBtnThumbsDown = (ImageButton) DialogManager.dialog.findViewById(R.id.imgBtnThumbsDown);
        imgBtnThumbsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.dialog.dismiss();
                showRatingDialog();
                Analytics.getInstance().trackEventClickModalButton("App Feedback Prompt", "Happy");
            }
        });
        imgBtnThumbsDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.dialog.dismiss();
                showShareFeedbackDialog();
                Analytics.getInstance().trackEventClickModalButton("App Feedback Prompt", "Unhappy");
            }
        });
        // Not cancelable, so the prompt closes only through one of the two thumbs buttons.
        DialogManager.dialog.setCancelable(false);
        DialogManager.dialog.show();
        // The date is stored when the prompt appears, so both the thumbs-down path and Later wait
        // another 180 days. Only choosing to rate sets RATING_NEVER_SHOW.
        prefs.setString("RATING_LAST_SHOWN_DATE", AUtils.getFormattedTodaysDate());
        Analytics.getInstance().trackEventViewModal("App Feedback Prompt");
    }

    private void showRatingDialog() {
        AlertDialog.Builder dialogBuilder;
        // Material light dialog theme from API 21 onward; older devices use the builder's default
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder =
                    new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
        } else {
            dialogBuilder = new AlertDialog.Builder(context);
        }
        DialogManager.dialog = dialogBuilder.setTitle(context.getString(R.string.rate_dialog_title))
                .setMessage(context.getString(R.string.rate_dialog_details))
                .setPositiveButton(context.getString(R.string.yes_rate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.setBoolean("RATING_NEVER_SHOW", true);
                        openMarketplaceToRateApp();
                        Analytics.getInstance().trackEventClickModalButton("Thanks for the love", "Yes, Rate it");
                    }
                })
                .setNegativeButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Analytics.getInstance().trackEventClickModalButton("Thanks for the love", "Later");
                    }
                })
                .create();
        DialogManager.dialog.setCancelable(false);
        DialogManager.dialog.show();
        Analytics.getInstance().trackEventViewModal("Thanks for the love");
        // Button styling comes after show because AlertDialog creates its buttons then. The
        // neutral slot gets the app font, normal case and the primary dark color, and
        // App.setDefaulDialogStyle applies the shared look last.
        Button neutralButton = (Button) DialogManager.dialog.getWindow().findViewById(android.R.id.button3);
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "Gilroy-Regular.otf");
        neutralButton.setTypeface(myTypeface);
        neutralButton.setAllCaps(false);
        neutralButton.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimaryDark)));
        App.setDefaulDialogStyle(DialogManager.dialog, context);
    }

    private void showShareFeedbackDialog() {
        DialogManager.dialog = new Dialog(context);
        DialogManager.dialog.setContentView(R.layout.dialog_rating_share_feedback);
        Button btnShareFeedback = (Button) DialogManager.dialog.findViewById(R.id.btnShareFeedback);
        TextView txtNotnow = (TextView) DialogManager.dialog.findViewById(R.id.txtNotnow);
        btnShareFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. The body
                // carries device details and the version code ahead of the space left for the
                // user's message.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                String[] addresses = new String[]{"support@mail.example"};
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback about the Griddy App");
                emailIntent.putExtra(Intent.EXTRA_TEXT, AUtils.getFormattedDeviceInformation() + "\n" + "App Version: " + AUtils.getAppVersionCode(context) + "\n" + "\n" + "Please enter your message below" + "\n" + "\n" + " ");
                context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
                DialogManager.dialog.dismiss();
                Analytics.getInstance().trackEventClickModalButton("Unhappy Feedback Prompt", "Share Feedback");
            }
        });
        txtNotnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.dialog.dismiss();
                Analytics.getInstance().trackEventClickModalButton("Unhappy Feedback Prompt", "Not Now");
            }
        });
        DialogManager.dialog.setCancelable(false);
        DialogManager.dialog.show();
        Analytics.getInstance().trackEventViewModal("Unhappy Feedback Prompt");
    }

    private void openMarketplaceToRateApp() {
        Uri uri = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the store only when some activity handles the market link, which avoids
        // ActivityNotFoundException. Otherwise the tap only sets never-show.
        if (context.getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
            context.startActivity(goToMarket);
        }
    }

}
