/*
 * Drives the header of the sign-up flow. A constructor binds the toolbar's child views from an
 * already inflated layout, then calls setProgress with a step number. setProgress picks one
 * routine, which writes the title and fills the progress bar against a fixed maximum of 120. Most
 * steps change only the title and the bar; steps 8 and 11 instead repaint a row of check images
 * and connector views and set header text. The Context passed in is used for resource lookups and,
 * through a cast, as the back button's click listener, so it must implement View.OnClickListener.
 */
package com.app.griddy.ui.accounts.signUp;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.App;

public class SignUpCustomToolBar {
    /**
     * Header and footer are filled only by steps 8 and 11 and stay in these fields after being
     * shown.
     */
    String footer;
    String header;
    Spannable spannable;
    /**
     * Besides resource lookups, this same object is registered as the back button's listener in
     * both constructors.
     */
    Context context;
    /**
     * The three check images and the connector views below them change only in steps 8 and 11,
     * which set the check drawable and paint the connectors white.
     */
    private ImageView imgOne;
    private ImageView imgTwo;
    private ImageView imgThree;
    private View viewOne;
    private View viewTwo;
    private View viewTwoAndHalf;
    private View viewThree;
    private View viewFour;
    private View viewFive;
    private View viewSix;
    private final ImageButton imgBtnBack;
    private final TextView txtBarHeader;
    private final TextView txtBarFooter;
    /**
     * Every step that touches the bar uses a maximum of 120, so a progress value reads directly as
     * a share of that total; for example, 60 fills half the bar.
     */
    private ProgressBar progressBar;
    private final TextView txtToolBarTitle;
    String userName;

    /**
     * Binds every indicator view, so any step number can be shown. An unknown number leaves all
     * views as the layout defined them, because setProgress has no default case.
     */
    public SignUpCustomToolBar(View view, Context con, int numberOfProgress) {


        this.context = con;
        imgOne = (ImageView) view.findViewById(R.id.imgOne);
        imgTwo = (ImageView) view.findViewById(R.id.imgTwo);
        imgThree = (ImageView) view.findViewById(R.id.imgThree);
        viewOne = view.findViewById(R.id.viewOne);
        viewTwo = view.findViewById(R.id.viewTwo);
        viewTwoAndHalf = view.findViewById(R.id.viewTwoAndHalf);
        viewThree = view.findViewById(R.id.viewThree);
        viewFour = view.findViewById(R.id.viewFour);
        viewFive = view.findViewById(R.id.viewFive);
        viewSix = view.findViewById(R.id.viewSix);
        imgBtnBack = (ImageButton) view.findViewById(R.id.imgBtnBack);
        // Throws ClassCastException unless the caller's Context implements View.OnClickListener.
        // The activities that build this toolbar handle R.id.imgBtnBack in their own onClick.
        imgBtnBack.setOnClickListener((View.OnClickListener) context);
        txtBarHeader = (TextView) view.findViewById(R.id.txtBarHeader);
        txtBarFooter = (TextView) view.findViewById(R.id.txtBarFooter);
        progressBar = (ProgressBar) view.findViewById(R.id.signUpProgressBar);
        txtToolBarTitle = (TextView) view.findViewById(R.id.toolbarTitle);
        setProgress(numberOfProgress);

    }

    /**
     * Binds only imgOne, imgTwo, imgThree and viewOne of the indicator views, leaving viewTwo
     * through viewSix null. Steps 8 and 11 paint those views, so they need the first constructor.
     */
    public SignUpCustomToolBar(View view, Context con, int numberOfProgress,String userName) {

        this.context = con;
        this.userName=userName;
        imgOne = (ImageView) view.findViewById(R.id.imgOne);
        imgTwo = (ImageView) view.findViewById(R.id.imgTwo);
        imgThree = (ImageView) view.findViewById(R.id.imgThree);
        viewOne = view.findViewById(R.id.viewOne);
        imgBtnBack = (ImageButton) view.findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener((View.OnClickListener) context);
        txtBarHeader = (TextView) view.findViewById(R.id.txtBarHeader);
        txtBarFooter = (TextView) view.findViewById(R.id.txtBarFooter);
        progressBar = (ProgressBar) view.findViewById(R.id.signUpProgressBar);
        txtToolBarTitle = (TextView) view.findViewById(R.id.toolbarTitle);
        setProgress(numberOfProgress);

    }

    /**
     * Maps a step number to its screen routine. The numbers are not in progress order: step 1
     * fills 70 of 120, while step 2 fills 10. Values outside 1 to 16 change nothing.
     */
    public void setProgress(int i) {

        switch (i) {
            case 1:
                setNameScreen();
                break;
            case 2:
                setEmailScreen();
                break;
            case 3:
                setPasswordScreen();
                break;
            case 4:
                setPhoneScreen();
                break;
            case 5:
                setAddressScreen();
                break;
            case 6:
                setActivationScreen();
                break;
            case 7:
                setHowMuchPayingScreen();
                break;
            case 8:
                setHowToPayScreen();
                break;
            case 9:
                setSuccessScreen();
                break;
            case 10:
                setBirthdayScreen();
                break;
            case 11:
                setSuccessScreenAlmost();
                break;
            case 12:
                confirmPaymentScreen();
                break;
            case 13:
                confirmAddressScreen();
                break;
            case 14:
                movingInScreen();
                break;
            case 15:
                businessMembersScreen();
                break;
            case 16:
                setActivationSwitchScreen();
                break;
        }
    }

    public void businessMembersScreen() {

        txtToolBarTitle.setText(context.getString(R.string.business_members));
        progressBar.setMax(120);
        progressBar.setProgress(95);

    }

    public void confirmAddressScreen() {

        txtToolBarTitle.setText(context.getString(R.string.select_address_label));
        progressBar.setMax(120);
        progressBar.setProgress(40);

    }

    public void movingInScreen() {

        txtToolBarTitle.setText(context.getString(R.string.are_you_moving_label));
        progressBar.setMax(120);
        progressBar.setProgress(50);

    }

    public void confirmPaymentScreen() {

        txtToolBarTitle.setText(context.getString(R.string.secure_payment_label));
        progressBar.setMax(120);
        progressBar.setProgress(110);

    }

    public void setNameScreen() {

        txtToolBarTitle.setText(context.getString(R.string.name_label));
        progressBar.setMax(120);
        progressBar.setProgress(70);

    }

    /**
     * Guests get a hidden bar and the guest title; any other user gets the bar made visible again
     * and filled to 10 of 120. No other step sets visibility, so a bar hidden here stays hidden if
     * this toolbar later shows another step.
     */
    private void setEmailScreen() {
        if (App.isUserAGuest()) {
            progressBar.setVisibility(View.GONE);
            txtToolBarTitle.setText(R.string.guest_label);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(120);
            progressBar.setProgress(10);
            txtToolBarTitle.setText(context.getString(R.string.email_label));
        }
    }

    private void setBirthdayScreen() {
        progressBar.setMax(120);
        progressBar.setProgress(80);
        txtToolBarTitle.setText(context.getString(R.string.birthday_label));
    }

    private void setPasswordScreen() {
        progressBar.setMax(120);
        progressBar.setProgress(20);
        txtToolBarTitle.setText(context.getString(R.string.password_label));
    }

    private void setPhoneScreen() {
        progressBar.setMax(120);
        progressBar.setProgress(90);
        txtToolBarTitle.setText(context.getString(R.string.phone_label));
    }

    private void setAddressScreen() {
        txtToolBarTitle.setText(context.getString(R.string.service_address_label));
        progressBar.setMax(120);
        progressBar.setProgress(30);
    }

    /**
     * Shares progress 60 with step 16, so both activation variants fill the bar equally and differ
     * only in title.
     */
    private void setActivationScreen() {
        txtToolBarTitle.setText(context.getString(R.string.start_service_label));
        progressBar.setMax(120);
        progressBar.setProgress(60);
    }

    private void setActivationSwitchScreen() {
        txtToolBarTitle.setText(context.getString(R.string.switch_servie_on));
        progressBar.setMax(120);
        progressBar.setProgress(60);
    }

    private void setHowMuchPayingScreen() {
        txtToolBarTitle.setText(context.getString(R.string.payment_summary_label));
        progressBar.setMax(120);
        progressBar.setProgress(100);
    }

    /**
     * Leaves the progress bar and title as they were. Marks the first two steps checked, whitens
     * every connector, then shows the how-to-pay header and footer.
     */
    private void setHowToPayScreen() {
        imgOne.setImageResource(R.drawable.top_check);
        imgTwo.setImageResource(R.drawable.top_check);
        viewOne.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewTwo.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewTwoAndHalf.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewThree.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewFour.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewFive.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewSix.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        header = context.getString(R.string.sign_up_how_to_pay_header);
        footer = context.getString(R.string.sign_up_how_to_pay_footer);

        spannable = new SpannableString(header);

        txtBarHeader.setText(header);
        txtBarFooter.setText(footer);

    }

    /**
     * Final step: the bar is full (120 of 120) and the back button is made INVISIBLE, which hides
     * it but keeps its layout space, unlike step 11.
     */
    private void setSuccessScreen() {
        txtToolBarTitle.setText(context.getString(R.string.congrats_label));
        progressBar.setMax(120);
        progressBar.setProgress(120);
        imgBtnBack.setVisibility(View.INVISIBLE);
    }

    /**
     * Checks all three images and removes the back button with GONE, so it takes no space. The
     * footer is emptied rather than given new text.
     */
    private void setSuccessScreenAlmost() {
        imgOne.setImageResource(R.drawable.top_check);
        imgTwo.setImageResource(R.drawable.top_check);
        imgThree.setImageResource(R.drawable.top_check);
        imgBtnBack.setVisibility(View.GONE);
        viewOne.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewTwo.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewTwoAndHalf.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewThree.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewFour.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewFive.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        viewSix.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
        header = context.getString(R.string.sign_up_success_almost);

        txtBarHeader.setText(header);
        // setPadding takes raw pixels, while the next line sizes text in density-independent
        // pixels. As a result, the 32 px top gap shrinks physically on denser screens but the 34
        // dp text does not.
        txtBarHeader.setPadding(0,32,0,0);
        txtBarHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,34);
        txtBarFooter.setText("");

    }


}
