/*
 * Builds, styles and shows the app's modal dialogs through static methods: several tooltips, a
 * maintenance notice and a referral prompt. Each show method inflates a layout into a new Dialog,
 * fills its views, wires a button, sizes the window with getDialogWidth and calls show.
 * checkToShowReferralDialog decides whether to call showReferralDialog from a counter and dates
 * read through prefs and from limits in Firebase Remote Config. showReferralDialog writes that
 * counter and date back, so the next check sees them.
 */
package com.app.griddy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.model.Saving;
import com.app.griddy.ui.accounts.settings.ReferralActivity;

/**
 * Builds and shows the app's modal dialogs. Every show method overwrites the single static dialog
 * field. As a result, isDialogShowing and the referral button only ever see the dialog created most
 * recently.
 */
public class DialogManager {

    /**
     * Shared preference store used only by the referral logic; each key is read with a default for
     * when nothing is stored.
     */
    private static APrefs prefs = new APrefs();

    /**
     * Tooltip IDs accepted by openToolTipDialog.
     */
    public static final int TOOLTIP_SAVINGS = 0;
    public static final int TOOLTIP_USAGE = 1;
    public static final int TOOLTIP_PRICE = 2;
    public static final int TOOLTIP_STATEMENT = 3;
    public static final int TOOLTIP_ACCOUNT_RECHARGE = 4;

    /**
     * Null until the first show method runs.
     */
    public static Dialog dialog;

    public static void showStatementPageToolTip(String header, String details, Context context) {
        // custom dialog
        dialog = new Dialog(context);
        // The content view must be set before findViewById, which searches it; in the other order
        // the lookups return null views.
        dialog.setContentView(R.layout.dialog_statement_page_tool_tip);
        final Dialog statementDialog = dialog;

        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.closeButton);
        TextView txtHeader = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtDetails = (TextView) dialog.findViewById(R.id.txtDescription);

        txtHeader.setText(header);
        txtDetails.setText(details);

        // if button is clicked, close the custom dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog built by this call, even if a newer one replaced the field.
                statementDialog.dismiss();
            }
        });
        // Clearing the window background lets the layout's own drawable give the visible shape;
        // width comes from getDialogWidth and height wraps the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(getDialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public static void showSavingsToolTipDialog(Saving saving, Context context) {
        // custom dialog
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_savings_page_tool_tips);
        final Dialog savingsDialog = dialog;

        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.closeButton);
        TextView txtTexasAvgMonth = (TextView) dialog.findViewById(R.id.txtTexasAvgMonth);
        TextView txtEiaRate = (TextView) dialog.findViewById(R.id.txtEiaRate);
        TextView txtYourTaxes = (TextView) dialog.findViewById(R.id.txtYourTaxes);
        TextView txtEiaPending = (TextView) dialog.findViewById(R.id.txtEiaPending);

        // The period is formatted by AUtils.getFormattedMonth and appended to the localized label.
        txtTexasAvgMonth.setText(context.getString(R.string.texas_average_for) + AUtils.getFormattedMonth(saving.getPeriod()));
        // Rolling-average savings get a trailing asterisk on the rate, and the pending note below
        // is shown in exactly the same case, so the two always appear together.
        String starMarker = saving.isRollingAvg() ? "*" : "";
        txtEiaRate.setText(context.getString(R.string.eia_rate) + AUtils.formatEnergyPrice(saving.getEiaRate()) + starMarker);
        String EiaPriceInCents = AUtils.formatEnergyPrice(saving.getEiaTaxAddon());
        // A tax add-on that formats as "0.0¢" is shown as "< 0.1¢" instead, so an amount that
        // rounds to zero reads as under a tenth of a cent. The test compares the exact formatted
        // text.
        txtYourTaxes.setText(EiaPriceInCents.equals("0.0¢")
                ? context.getString(R.string.your_taxes) + "< 0.1¢"
                : context.getString(R.string.your_taxes) + EiaPriceInCents);
        txtEiaPending.setVisibility(saving.isRollingAvg() ? View.VISIBLE : View.GONE);

        // Dialog tweaks
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(getDialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);

        // if button is clicked, close the custom dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savingsDialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void openToolTipDialog(int toolTipID, Context context) {
        // custom dialog
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_tool_tips);
        final Dialog toolTipDialog = dialog;

        TextView txtHeader = (TextView) dialog.findViewById(R.id.txtHeader);
        TextView txtDetailsOne = (TextView) dialog.findViewById(R.id.txtDetails);
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.closeButton);

        // An ID outside the five constants matches no case: the layout's default texts remain, no
        // analytics event is sent, and the dialog is still shown.
        switch (toolTipID) {
            case TOOLTIP_SAVINGS:
                txtHeader.setText(context.getString(R.string.tooltip_savings_header));
                txtDetailsOne.setText(context.getString(R.string.tooltip_savings_details));
                Analytics.getInstance().trackMixPanelToolTipEvent("savings");
                break;
            case TOOLTIP_USAGE:
                // Guests see the generic usage texts. Signed-in users see the calculation
                // explanation, whose two detail strings are joined by a blank line.
                txtHeader.setText(App.isUserAGuest() ? context.getString(R.string.tooltip_usage_header) : context.getString(R.string.dialog_tooltip_electricity_calculated));
                txtDetailsOne.setText(App.isUserAGuest() ? context.getString(R.string.tooltip_usage_details) : context.getString(R.string.dialog_tooltip_electricity_calculated_details1) + "\n\n" + context.getString(R.string.dialog_tooltip_electricity_calculated_details2));
                Analytics.getInstance().trackMixPanelToolTipEvent("electricityUsage");
                break;
            case TOOLTIP_PRICE:
                txtHeader.setText(context.getString(R.string.tooltip_price_header));
                txtDetailsOne.setText(context.getString(R.string.tooltip_price_details));
                Analytics.getInstance().trackMixPanelToolTipEvent("wholesalePrice");
                break;
            case TOOLTIP_STATEMENT:
                txtHeader.setText(context.getString(R.string.tooltip_statement_header));
                txtDetailsOne.setText(context.getString(R.string.tooltip_statement_details));
                Analytics.getInstance().trackMixPanelToolTipEvent("statement");
                break;
            case TOOLTIP_ACCOUNT_RECHARGE:
                txtHeader.setText(context.getString(R.string.tooltip_account_recharge_header));
                txtDetailsOne.setText(context.getString(R.string.tooltip_account_recharge_Details));
                Analytics.getInstance().trackMixPanelToolTipEvent("recharge");
                break;
        }

        // if button is clicked, close the custom dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolTipDialog.dismiss();
            }
        });
        // Dialog tweaks
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(getDialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    public static void showMaintenanceDialog(final Activity activity) {
        // custom dialog
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_maintenance);
        final Dialog maintenanceDialog = dialog;
        // Not cancelable, so back presses and outside taps do not close it; the Check Back button
        // is the only way out.
        dialog.setCancelable(false);


        Button btnCheckBackLater = (Button) dialog.findViewById(R.id.btnCheckBackLater);

        btnCheckBackLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().trackEventClickModalButton("Maintenance Modal", "Check Back");
                // The button closes the dialog and then finishes the host activity.
                maintenanceDialog.dismiss();
                activity.finish();
            }
        });

        dialog.show();
        // Logged after show() returns.
        Analytics.getInstance().trackEventViewModal("Maintenance Modal");
    }

    public static void checkToShowReferralDialog(Activity activity, double energyPrice) {
        // Reads the stored count and the last-shown dates for the referral dialog, the referral
        // widget and the rating prompt; these fall back to 0 and the empty string when nothing is
        // stored.
        int referralDialogCount = prefs.get("REFERRAL_DIALOG_COUNTER", 0);
        String lastReferralDialogShownDate = prefs.get("REFERRAL_DIALOG_LAST_SHOWN_DATE", "");
        String lastReferralWidgetShownDate = prefs.get("REFERRAL_WIDGET_LAST_SHOWN_DATE", "");
        String lastRatingShownDate = prefs.get("RATING_LAST_SHOWN_DATE", "");

        // With no stored date, fixed gaps of 20 (dialog) and 10 (widget and rating) are used. A
        // first-time check then passes only if the remote gaps are below them; for example, a
        // remote dialog gap of 14 passes because 20 > 14.
        long referralDialogCounterlastShownDiff = Validation.isValid(lastReferralDialogShownDate) ? AUtils.getDaysFromStartDate(lastReferralDialogShownDate) : 20L;
        long referralWidgetlastShownDiff = Validation.isValid(lastReferralWidgetShownDate) ? AUtils.getDaysFromStartDate(lastReferralWidgetShownDate) : 10L;
        long ratingDialoglastShownDiff = Validation.isValid(lastRatingShownDate) ? AUtils.getDaysFromStartDate(lastRatingShownDate) : 10L;

        // The count cap and the two day gaps are read as longs. The price bound is a Double that
        // is unboxed in the comparison below.
        long maxAllowdTimeToShow = App.mFirebaseRemoteConfig.getLong("ReferralModalMaxShownCount");
        long referralDialoglastShownDaysGap = App.mFirebaseRemoteConfig.getLong("ReferralModalLastShownDaysGap");
        long referralDialoglastWidgetShownDaysGap = App.mFirebaseRemoteConfig.getLong("ReferralWidgetLastShownDaysGap");
        Double upperPriceBound = App.mFirebaseRemoteConfig.getDouble("ReferralUpperPriceBound");

        // Every condition must hold. The comparisons are strict, so a gap exactly equal to its
        // remote value fails, and with a cap of 3 the prompt can appear only at counts 0, 1 and 2.
        // The rating gap must exceed 1.
        if (referralDialogCount < maxAllowdTimeToShow
                && referralDialogCounterlastShownDiff > referralDialoglastShownDaysGap
                && referralWidgetlastShownDiff > referralDialoglastWidgetShownDaysGap
                && energyPrice < upperPriceBound
                && ratingDialoglastShownDiff > 1
                && !DialogManager.isDialogShowing() //avoid showing more than one dialog
                && !App.isUserAGuest()) {
            showReferralDialog(activity);
        }
    }

    public static void showReferralDialog(final Activity activity){
        // custom dialog
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_referral);
        // Not cancelable; its one button closes it by opening ReferralActivity.
        dialog.setCancelable(false);

        Button btnLetsgo = (Button) dialog.findViewById(R.id.btnLetsgo);

        btnLetsgo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent referralIntent = new Intent(activity, ReferralActivity.class);
                activity.startActivity(referralIntent);
                // Dismisses the dialog held by the static field at click time, not a reference
                // captured when this dialog was built.
                DialogManager.dialog.dismiss();
                Analytics.getInstance().trackEventClickModalButton("Referral Prompt", "ReferralButton");
            }
        });
        dialog.show();
        // Bookkeeping runs right after show. The counter is re-read and incremented, and today's
        // date is stored; the next checkToShowReferralDialog compares these against its cap and
        // day gap.
        int referralDialogCount = prefs.get("REFERRAL_DIALOG_COUNTER", 0);
        prefs.setInt("REFERRAL_DIALOG_COUNTER", ++referralDialogCount);
        prefs.setString("REFERRAL_DIALOG_LAST_SHOWN_DATE", AUtils.getFormattedTodaysDate());
        Analytics.getInstance().trackEventViewModal("Referral Prompt");
    }

    public static int getDialogWidth(Context context) {
        // Tablets get 65% of the screen width and other devices 92%. On a 1080-pixel-wide phone
        // that is (int)(0.92 × 1080) = 993 pixels, with the cast dropping the fraction.
        double percentage = AUtils.isTablet(context) ? 0.65 : 0.92;

        int dialogMargin = (int) (percentage * context.getResources().getDisplayMetrics().widthPixels);
        return dialogMargin;
    }

    public static boolean isDialogShowing(){
        // Null means no show method has run yet, which counts as not showing.
        if(dialog == null){
            return false;
        }
        return dialog.isShowing();
    }
}
