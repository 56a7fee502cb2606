/*
 * Full-screen activity for entering one push-subscription parameter value. onCreate reads a
 * PushSubscriptionParameters from the intent extra "pn_parameters_sub" and shows its name as the
 * title. doneClicked, which the keyboard Done action also calls, finishes with RESULT_OK and the
 * typed text under "parameterValue" when the text is non-empty, and otherwise shows an alert and
 * stays open. cancelClicked finishes without setting a result.
 */
package com.galnozo.myusage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galnozo.myusage.models.PushSubscriptionParameters;

public class PushParametersActivity extends AppCompatActivity {

    private EditText parameterEditText;
    private String accountId;
    /**
     * Set to this activity in onCreate; showAlert casts it back to Activity to check isFinishing.
     */
    private Context activityContext;
    private String dialogTitle;
    private String dialogMessage;
    PushSubscriptionParameters subscriptionParameters;

    public void showAlert(String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.b_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog alert = builder.create();
        // The alert is skipped while the activity is finishing, because showing a dialog on a
        // closing window can throw.
        if (!((Activity) activityContext).isFinishing()) {
            alert.show();
        }
    }

    public void cancelClicked(View view) {
        // No setResult call here, so the caller gets RESULT_CANCELED and no data.
        finish();
    }

    public void doneClicked(View view) {
        // Only empty text is rejected; any non-empty string, numeric or not, is returned.
        if (parameterEditText.getText().length() > 0) {
            final Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);

            // "RELOAD" travels with the value in the same result intent.
            resultIntent.putExtra("RELOAD", "Reload");
            resultIntent.putExtra("parameterValue", parameterEditText.getText().toString());
            finish();

        } else {
            showAlert(dialogTitle, dialogMessage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_push_parameters);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // The toolbar title is cleared so the parameterTitle view in the layout is the only title
        // shown.
        actionBar.setTitle(null);

        activityContext = this;

        final Bundle extras = getIntent().getExtras();
        accountId = getIntent().getStringExtra("accountId");

        // The intent must carry extras with this key; a missing Bundle or value makes this line or
        // the title lookup below throw.
        subscriptionParameters = (PushSubscriptionParameters) extras.getSerializable("pn_parameters_sub");

        final TextView titleTextView = findViewById(R.id.parameterTitle);
        titleTextView.setText(subscriptionParameters.getSubDefinitionName());

        parameterEditText = findViewById(R.id.parameter_edit_value);

        dialogTitle = activityContext.getString(R.string.m_app_name);
        dialogMessage = activityContext.getString(R.string.m_you_must_enter_a_param_value);

        parameterEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Sending the keyboard Done action through doneClicked gives it the same
                    // empty-text check as the button; the view argument is not read.
                    doneClicked(parameterEditText);
                    handled = true;
                }
                return handled;
            }
        });
    }
}
