/*
 * Shows a short confirmation with an icon and a message chosen by an integer type given to the
 * constructor. onCreate inflates the layout, looks up the image and text views, and lets setViews
 * fill them according to the type. It then sizes the window to its content and shifts it
 * vertically.
 */
package com.app.griddy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.griddy.R;

public class UpdateSuccessDialog extends Dialog {

    /**
     * Type codes for the constructor; each one selects one drawable and one string resource in
     * setViews.
     */
    public static final int UPDATE_EMAIL = 0;
    public static final int UPDATE_PASSWORD  = 1;
    public static final int UPDATE_PHONE  = 2;
    public static final int UPDATE_ADDRESS  = 3;
    public static final int UPDATE_TOP_OFF  = 4;
    public static final int UPDATE_ADD_FUNDS  = 5;
    private Context context;
    /**
     * Fixed by the constructor and read once by setViews.
     */
    private int TYPE;


    ImageView imgUpdate;
    TextView txtUpdate;

    public UpdateSuccessDialog(Context context, int TYPE) {
        super(context);
        this.context = context;
        this.TYPE = TYPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        setContentView(R.layout.dialog_update_success);

        imgUpdate = findViewById(R.id.imgUpdate);

        txtUpdate = findViewById(R.id.txtUpdate);

        // Must run after the findViewById calls, because setViews writes into imgUpdate and
        // txtUpdate.
        setViews();

        this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Offsets the window by -500 on the y axis from where its gravity places it. The value is
        // in raw pixels, not density-independent units, so the distance on screen varies with
        // display density.
        wlp.y = -500;
        window.setAttributes(wlp);
    }

    private void setViews() {
        // A TYPE outside 0 to 5 matches no case and leaves the layout's default image and text.
        switch (TYPE) {
            case UPDATE_EMAIL:
                // ContextCompat.getDrawable loads the icon in a way that works across API levels,
                // and context.getString resolves the message text for the current locale.
                imgUpdate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.email_check_icon));
                txtUpdate.setText(context.getString(R.string.settings_update_email));
                break;

            case UPDATE_PASSWORD:
                imgUpdate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lock_check_icon));
                txtUpdate.setText(context.getString(R.string.settings_update_password));
                break;

            case UPDATE_PHONE:
                imgUpdate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.phone_check_icon));
                txtUpdate.setText(context.getString(R.string.settings_update_phone));
                break;

            case UPDATE_ADDRESS:
                imgUpdate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pin_check));
                txtUpdate.setText(context.getString(R.string.settings_update_address));
                break;

            case UPDATE_TOP_OFF:
                imgUpdate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dollar_check_icon));
                txtUpdate.setText(context.getString(R.string.settings_update_topoff_msg));
                break;

            case UPDATE_ADD_FUNDS:
                imgUpdate.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.success_check));
                txtUpdate.setText(context.getString(R.string.settings_funds_successfully_added));
                break;
        }
    }
}
