/*
 * Shows a sign-in dialog that cannot be cancelled, waits for a fingerprint and can fall back to a
 * password field. The stage field decides which layout and button labels updateViewsForStage
 * shows. It also decides whether the action button leaves FINGERPRINT for PASSWORD or submits the
 * typed password. A FingerprintUiHelper built in onCreateView listens between onResume and onPause
 * while the stage is FINGERPRINT, and reports back through onAuthenticated or onError. A
 * recognised finger and an accepted password end the same way, chosen by login mode: 1 calls the
 * host LoginActivity's completeLogin, and anything above 1 closes the dialog.
 */
package com.galnozo.myusage.new_ui;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnozo.myusage.LoginActivity;
import com.galnozo.myusage.R;

public class FingerprintAuthenticationDialogFragment extends DialogFragment
        implements TextView.OnEditorActionListener, FingerprintUiHelper.Callback {

    private Button actionButton;
    private Button cancelButton;
    private View fingerprintLayout;
    private View passwordLayout;
    private EditText passwordField;
    private CheckBox newFingerprintCheckBox;
    private TextView hintText;
    private TextView enrolledHintText;
    /**
     * Starts as FINGERPRINT; setStage can change it before the view is built, and the action
     * button reads it on every click.
     */
    private Stage stage = Stage.FINGERPRINT;
    /**
     * Passed unchanged to the helper on each resume in the FINGERPRINT stage; it stays null unless
     * setCryptoObject was called first.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintUiHelper fingerprintUiHelper;
    /**
     * Cast from the host in onAttach, so the dialog must be attached to a LoginActivity or the
     * cast throws ClassCastException.
     */
    private LoginActivity loginActivity;
    private InputMethodManager inputMethodManager;
    private SharedPreferences preferences;


    /**
     * True for any string of one or more characters, so a single space counts as non-empty.
     */
    private boolean isNotEmpty(String str) {
        return str.length() > 0;
    }


    /**
     * The layout is swapped before focus is requested, and the soft keyboard is raised 500 ms
     * later through showKeyboardRunnable, once the password field already has focus.
     */
    private void switchToPassword() {
        stage = Stage.PASSWORD;
        updateViewsForStage();
        passwordField.requestFocus();
        passwordField.postDelayed(showKeyboardRunnable, 500);
        // Fingerprint is not used anymore. Stop listening for it.
        fingerprintUiHelper.stopListening();
    }

    /**
     * PASSWORD and NEW_FINGERPRINT_ENROLLED share the password layout and the "OK" label. Only the
     * enrolled stage also swaps the hint text for the enrolled hint and shows the opt-in checkbox;
     * the other stages leave those three views untouched.
     */
    private void updateViewsForStage() {
        switch (stage) {
            case FINGERPRINT:
                cancelButton.setText("Cancel");
                actionButton.setText("Use Password");
                fingerprintLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);
                break;
            case NEW_FINGERPRINT_ENROLLED:
                // Intentional fall through
            case PASSWORD:
                cancelButton.setText("Cancel");
                actionButton.setText("OK");
                fingerprintLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                if (stage == Stage.NEW_FINGERPRINT_ENROLLED) {
                    hintText.setVisibility(View.GONE);
                    enrolledHintText.setVisibility(View.VISIBLE);
                    newFingerprintCheckBox.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Input that is empty or differs from the text of LoginActivity's R.id.password view makes
     * this return at once, keeping the dialog open with no message shown.
     */
    private void submitPassword() {
        // Only the password typed on the sign-in form, which the server then checks, passes.
        if (!isNotEmpty(passwordField.getText().toString()) || !passwordField.getText().toString()
                .equals(((TextView) loginActivity.findViewById(R.id.password)).getText().toString())) {
            return;
        }

        // Only the enrolled stage stores the opt-in choice, and the checkbox state is saved
        // whether checked or not, so an unchecked box writes false.
        if (stage == Stage.NEW_FINGERPRINT_ENROLLED) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getString(R.string.use_fingerprint_to_authenticate_key),
                    newFingerprintCheckBox.isChecked());
            editor.apply();

            // When the box is checked, "default_key" is created again and the stage goes back to
            // FINGERPRINT.
            if (newFingerprintCheckBox.isChecked()) {
                // Re-create the key so that fingerprints including new ones are validated.
                loginActivity.createKey("default_key", true);
                stage = Stage.FINGERPRINT;
            }
        }
        // Example by login mode: 1 calls completeLogin, 2 or more dismisses the dialog, and 0 or a
        // negative value does neither, leaving the dialog open with an empty field.
        passwordField.setText("");
        if(loginActivity.getLoginMode() == 1)
            loginActivity.completeLogin();
        else if(loginActivity.getLoginMode()>1)
            getDialog().dismiss();
    }

    private final Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            inputMethodManager.showSoftInput(passwordField, 0);
        }
    };

    /**
     * The helper calls this ERROR_TIMEOUT_MILLIS after a non-recoverable fingerprint error;
     * switching first cancels the fingerprint request, then dismiss closes the dialog.
     */
    @Override
    public void onError() {
        switchToPassword();
        dismiss();
    }

    /**
     * The helper calls this SUCCESS_DELAY_MILLIS after a match; the trailing dismiss() runs in
     * every login mode, including mode 1 after completeLogin.
     */
    @Override
    public void onAuthenticated() {
        if(loginActivity.getLoginMode() == 1)
            loginActivity.completeLogin();
        else if(loginActivity.getLoginMode()>1)
            getDialog().dismiss();
        dismiss();
    }

    /**
     * Read only in onResume, so a new object is used from the next resume on, not by a request
     * already running.
     */
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }


    /**
     *
     * Sets the stage the fingerprint dialog is in
     */
    public void setStage(Stage stage) {
        // The layout follows this value only when updateViewsForStage runs in onCreateView, so a
        // value set after the view exists changes click handling and onResume but not what is
        // shown.
        this.stage = stage;
    }

    /**
     * FINGERPRINT waits for a touch, PASSWORD shows the password form, and
     * NEW_FINGERPRINT_ENROLLED shows that form plus a checkbox whose state submitPassword stores.
     */
    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The keyboard service and default preferences are also fetched here, because
        // onCreateView, the keyboard runnable and submitPassword rely on these fields.
        loginActivity = (LoginActivity) getActivity();
        inputMethodManager = context.getSystemService(InputMethodManager.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().setTitle("Sign In");
        View v = inflater.inflate(R.layout.fragment_fingerprint_dialog_container, container, false);
        // With this off, Back and touches outside do not close the dialog; only the buttons and
        // the helper callbacks end it.
        setCancelable(false);
        cancelButton = (Button) v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes the whole host activity, not just the dialog.
                getActivity().finish();;
            }
        });

        actionButton = (Button) v.findViewById(R.id.second_dialog_button);
        actionButton = v.findViewById(R.id.second_dialog_button);
        // One button with two roles: in FINGERPRINT it switches to the password form, and in the
        // other two stages it submits.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stage == Stage.FINGERPRINT) {
                    switchToPassword();
                } else {
                    submitPassword();
                }
            }
        });
        fingerprintLayout = v.findViewById(R.id.fingerprint_container);
        passwordLayout = v.findViewById(R.id.password_container);
        passwordField = (EditText) v.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(this);
        hintText = (TextView) v.findViewById(R.id.password_description);
        newFingerprintCheckBox = (CheckBox) v.findViewById(R.id.new_fingerprint_enrolled_description);
        enrolledHintText = (TextView) v.findViewById(R.id.fingerprint_enrolled_description);
        fingerprintUiHelper = new FingerprintUiHelper(
                loginActivity.getSystemService(FingerprintManager.class),
                (ImageView) v.findViewById(R.id.fingerprint_icon),
                (TextView) v.findViewById(R.id.fingerprint_status), this);
        updateViewsForStage();

        cancelButton.setTextColor(getResources().getColor(R.color.colorGrey));
        actionButton.setTextColor(getResources().getColor(R.color.colorGrey));

        // With no fingerprint hardware or no enrolled finger, the dialog opens straight on the
        // password form, and onResume then starts no request because the stage is PASSWORD.
        if (!fingerprintUiHelper.isFingerprintAuthAvailable()) {
            switchToPassword();
        }

        return v;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's Go action submits and is consumed; any other action returns false so
        // default handling runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitPassword();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause cancels the request; onResume opens a fresh one if the stage is still
        // FINGERPRINT.
        fingerprintUiHelper.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stage == Stage.FINGERPRINT) {
            fingerprintUiHelper.startListening(cryptoObject);
        }


    }

}
