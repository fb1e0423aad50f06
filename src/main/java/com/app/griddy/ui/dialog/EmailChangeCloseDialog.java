/*
 * Shows an email address in a one-button layout and reports the button press to a
 * ClickDialogListener through onYesClick. The address is passed to the constructor and written
 * into the text view by setViews, after onCreate has found the views.
 */
package com.app.griddy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.griddy.R;

public class EmailChangeCloseDialog extends Dialog {

    TextView txtEmail;
    Button btnGotIt;
    String email;

    private ClickDialogListener clickDialogListener;
    private Context context;

    public EmailChangeCloseDialog(Context context, String email) {
        super(context);

        this.context = context;
        this.email = email;

    }

    /**
     * This setter returns nothing, so it cannot be chained. It can be called before or after
     * showing, because the click handler reads the field only when the button is pressed.
     */
    public void addClickDialogListener(ClickDialogListener clickDialogListener) {
        this.clickDialogListener = clickDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_email_change_close_one_button);

        txtEmail = (TextView) findViewById(R.id.txtEmail);
        btnGotIt = (Button) findViewById(R.id.btnOk);

        // Must come after both findViewById calls, because setViews writes to txtEmail and
        // btnGotIt.
        setViews();

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void setViews() {
        txtEmail.setText(email);
        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so a listener added after the dialog is shown
                // still receives the press. With no listener set, the press does nothing.
                if (EmailChangeCloseDialog.this.clickDialogListener != null) {
                    clickDialogListener.onYesClick();
                }
            }
        });
    }

    public interface ClickDialogListener {
        void onYesClick();
    }

}
