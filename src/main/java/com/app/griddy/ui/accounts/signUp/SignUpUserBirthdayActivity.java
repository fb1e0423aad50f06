/*
 * Collects the sign-up birthday by masking typed digits into a MM/DD/YYYY field, and can also take
 * a date from a picker dialog. Both paths set dateOfBirth, which validate() and ageCheck() test
 * before Next stores it on the shared APrefs.registeringUser and opens the phone step. onPause
 * writes the current date back to prefs, and onResume restores it, so the value survives leaving
 * and returning. Errors are shown through txtError and the field's background tint.
 */
package com.app.griddy.ui.accounts.signUp;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.model.pojos.RegisteringUser;
import com.app.griddy.ui.dialog.BirthdayPickerDialog;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.GDUtils;
import com.app.griddy.utils.Validation;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class SignUpUserBirthdayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so the last picked date outlives this instance and the picker dialog reopens on it.
     */
    public static Calendar selectedDate;
    private Context context;
    private DatePicker CalendarViewEditBirthday;
    private Button btnNext;
    private EditText mEdtBirthday;
    private TextView txtError;
    /**
     * Null until eight digits form an in-range month and day, or a dialog date is picked;
     * validate() treats null as "no birthday".
     */
    private Date dateOfBirth;
    private TextInputLayout birthdayTextInputLayout;
    private APrefs prefs;
    SignUpCustomToolBar toolBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sign_up_user_birthday);
            context = this;
            prefs = new APrefs();
            setCustomToolBar();
            initUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Saves whatever date is held, even an unvalidated one, so returning to this step
            // restores it.
            String tempBirthday = GDUtils.formateDobToyyyyMMddd(dateOfBirth);
            APrefs.registeringUser.setBirthday(tempBirthday);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        // Runs even if formatting or setBirthday throws, so the shared registering user is
        // persisted on every pause.
        prefs.putRegisteringUser(APrefs.registeringUser);
        }

    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            Analytics.getInstance().trackPageView(getString(R.string.track_dob), this);
            // Reads the persisted copy rather than the in-memory static, so a birthday saved in an
            // earlier session is shown.
            RegisteringUser registeringUser = prefs.getRegisteringUserFromAppPresAndReturn();
            if(Validation.isValid(registeringUser.getBirthday())){
                try {
                    dateOfBirth = GDUtils.sdfForPersistence.parse(registeringUser.getBirthday());
                    // Setting the text runs the mask watcher, which recomputes dateOfBirth from
                    // the digits of the displayed text.
                    mEdtBirthday.setText(GDUtils.sdfForDisplayingActivationDate.format(dateOfBirth));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            prefs.putRegisteringUser(APrefs.registeringUser);
        }
    }

    private void setCustomToolBar() {
        View appBarCustom = findViewById(R.id.appBarCustom);
        toolBar = new SignUpCustomToolBar(appBarCustom, context, 10);
    }

    private void initUi() {
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        mEdtBirthday = (EditText) findViewById(R.id.edtBirthday);
        mEdtBirthday.setOnClickListener(this);
        txtError = (TextView) findViewById(R.id.txtError);

        //new textwatcher for mask
        birthdayTextInputLayout = (TextInputLayout) findViewById(R.id.input_layout_birthday);
        birthdayTextInputLayout.setOnClickListener(this);
        birthdayTextInputLayout.setHint(getString(R.string.birthday_mask));

        // Masks input as MM/DD/YYYY, keeps the cursor after the last typed digit, and sets
        // dateOfBirth once eight digits are present.
        mEdtBirthday.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote, so the setText below does not reformat its own output
            // a second time.
            private String current = "";
            private String mmddyyyy = "MMDDYYYY";
            private Calendar cal = Calendar.getInstance();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!s.toString().equals(current)) {
                    // Strips everything but digits, including dots; for example "12/3D/YYYY"
                    // becomes "123".
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    int cl = clean.length();
                    // Cursor position counts the slashes that precede the digits: 3 digits gives
                    // sel 4 ("12/3|"), and 5 digits gives sel 7 ("12/34/5|").
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a forward slash
                    if (clean.equals(cleanC)) sel--;

                    if (clean.length() < 8) {
                        // Pads with the remaining mask letters: "123" becomes "123DYYYY", which is
                        // shown as "12/3D/YYYY".
                        clean = clean + mmddyyyy.substring(clean.length());
                        dateOfBirth = null;
                    } else {
                        //Once all digits are entered, the date is taken
                        //only if month and day are in range
                        int mon = Integer.parseInt(clean.substring(0, 2));
                        int day = Integer.parseInt(clean.substring(2, 4));
                        int year = Integer.parseInt(clean.substring(4, 8));

                        // Rebuilds the string from the parsed numbers, which drops any digits past
                        // the eighth; "12251990" stays "12251990".
                        clean = String.format("%02d%02d%02d", mon, day, year);

                        if (validate(mon, day, year)) {
                            // Calendar months start at 0. An out-of-range month or day clears
                            // dateOfBirth and shows the error instead.
                            cal.set(year, mon - 1, day);
                            dateOfBirth = cal.getTime();
                        } else {
                            dateOfBirth = null;
                        }
                    }

                    try {
                        // Inserts the slashes: "12251990" becomes "12/25/1990".
                        clean = String.format("%s/%s/%s", clean.substring(0, 2),
                                clean.substring(2, 4),
                                clean.substring(4, 8));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }

                    sel = sel < 0 ? 0 : sel;
                    // Recorded before setText, because setText calls back into onTextChanged, and
                    // the equality check at the top then skips it.
                    current = clean;
                    mEdtBirthday.setText(current);
                    // Clamps the cursor to the text length so setSelection never receives an index
                    // past the end.
                    mEdtBirthday.setSelection(sel < current.length() ? sel : current.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Select text from editText if in focus so user can just
        // type over
        if (mEdtBirthday.requestFocus()) {
            birthdayTextInputLayout.setHint(getString(R.string.birthday_label));
            // Fills the field with the mask text, which passes through the watcher, and puts the
            // cursor at the start so typing replaces the mask.
            mEdtBirthday.setText(getString(R.string.birthday_mask));
            mEdtBirthday.setSelection(0);
        }

        mEdtBirthday.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard's Done action runs the same validation and navigation as
                    // tapping Next.
                    onClick(btnNext);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imgBtnBack:
                    this.finish();
                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                    break;
                case R.id.btnNext:
                    // Fails either on no date (null) or on the age range; either way the error
                    // view has already been updated.
                    if(validate()) {
                        Log.i("dob","datofbirth: " + dateOfBirth);
                        String dob = GDUtils.formateDobToyyyyMMddd(dateOfBirth);
                        Log.i("dob","datofbirth: " + dob);
                        // Stored on the static registering user and persisted before navigating,
                        // so the phone step reads the birthday from prefs.
                        APrefs.registeringUser.setBirthday(dob);
                        prefs.putRegisteringUser(APrefs.registeringUser);
                        Intent phoneIntent = new Intent(this, SignUpUserPhoneActivity.class);
                        Intent i = new Intent(phoneIntent);
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            prefs.putRegisteringUser(APrefs.registeringUser);
        }
    }

    private void showBirthdayDialog() {
        new BirthdayPickerDialog(this).setBirthdayDialogListener(new BirthdayPickerDialog.BirthdayDialogListener() {
            @Override
            public void onDoneClick(BirthdayPickerDialog dialog, Date date) {
                selectedDate = Calendar.getInstance();
                selectedDate.setTime(date);

                dialog.dismiss();
                dateOfBirth = date;

                String tempBirthday = GDUtils.formateDobToyyyyMMddd(date);
                APrefs.registeringUser.setBirthday(tempBirthday);
                prefs.putRegisteringUser(APrefs.registeringUser);
                mEdtBirthday.setText(GDUtils.sdfForDisplayOnly.format(date));
                mEdtBirthday.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Hides any error and restores the gray field background after a pick.
                checkDate();
            }

            @Override
            public void onCancelClick(BirthdayPickerDialog dialog) {
                dialog.dismiss();
            }
        }, selectedDate).show();
    }

    private void checkDate() {
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.YEAR, -18);
        Date today = new Date(System.currentTimeMillis());
        if(dateOfBirth!=null)
            if (dateOfBirth.before(maxCalendar.getTime())) {
            }
        txtError.setVisibility(View.GONE);
        mEdtBirthday.setBackground(ContextCompat.getDrawable(context, R.drawable.textfield_gray));
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, it explicitly starts the email step and finishes this
        // screen.
        super.onBackPressed();
        prefs.putRegisteringUser(APrefs.registeringUser);
        Intent homeIntent = new Intent(this, SignUpUserEmailActivity.class);
        Intent intent = new Intent(homeIntent);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only for a non-null date that also passes ageCheck(); a null date gets the
     * general birthday error and a red background.
     */
    private boolean validate() {
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.YEAR, -18);
        if(dateOfBirth == null) {
            txtError.setText(getString(R.string.error_signup_birthay));
            mEdtBirthday.setBackground(ContextCompat.getDrawable(context, R.drawable.textfield_red));
            txtError.setVisibility(View.VISIBLE);
            return false;
        } else if(!ageCheck()) {
            return false;
        }

        return true;
    }

    /**
     * Accepts a birth date strictly earlier than today minus 18 years and not earlier than today
     * minus 110 years. A date on or after the 18-year mark gets the under-age message; one before
     * the 110-year mark gets the general error.
     */
    private boolean ageCheck(){
        Calendar maxCalendar = Calendar.getInstance();
        Calendar minCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.YEAR, -18);
        minCalendar.add(Calendar.YEAR, -110);

        if(!dateOfBirth.before(maxCalendar.getTime())){
            txtError.setText(getString(R.string.error_signup_birthday_under));
            makeErrorVisible();
            return false;
        }
        if(dateOfBirth.before(minCalendar.getTime())){
            txtError.setText(getString(R.string.error_signup_birthay));
            makeErrorVisible();
            return false;
        }
        makeErrorInvisible();
        return true;
    }

    /**
     * Checks only month 1–12 and day 1–31, showing the matching error; the year is not checked
     * here and is left to ageCheck() at Next.
     */
    private boolean validate(int mon, int day, int year) {
        if(mon >= 1 && mon <=12){

        } else {
            txtError.setText(getString(R.string.error_signup_birthday_month));
            makeErrorVisible();
            return false;
        }
        if(day >= 1 && day <=31){

        } else {
            txtError.setText(getString(R.string.error_signup_birthday_day));
            makeErrorVisible();
            return false;
        }

        makeErrorInvisible();
        return true;
    }

    /**
     * Tints the field cherry and shows txtError; the caller sets the message text first.
     */
    private void makeErrorVisible(){
        ViewCompat.setBackgroundTintList(mEdtBirthday, 
                ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
        txtError.setVisibility(View.VISIBLE);
    }
    private void makeErrorInvisible(){
        txtError.setVisibility(View.GONE);
        ViewCompat.setBackgroundTintList(mEdtBirthday, 
                ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
    }

    @Override
    public Context getChildContext() {
        return SignUpUserBirthdayActivity.this;
    }
}
