/*
 * Settings screen for a fingerprint app lock. The switch starts from the saved
 * "TouchIdAuthentication" flag; turning it on opens a dialog and runs updateFingerprintState, and
 * turning it off clears the preferences and stores false. updateFingerprintState checks device
 * support, permission, enrolled fingerprints and a secure lock screen. It then creates a Keystore
 * key that requires user authentication, prepares a cipher with it and hands a CryptoObject to
 * FingerprintHandler, whose result comes back through onFingerprintSucceeded or
 * onFingerprintFailed. The logout button finishes the task's activities and opens login.
 */
package com.galnozo.myusage.new_ui;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.galnozo.myusage.LoginActivity;
import com.galnozo.myusage.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class AppLockActivity extends AppCompatActivity implements FingerprintHandler.Callback {

    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;

    Switch touchIdSwitch;
    CustomDialog customDialog;
    Button logoutButton;

    TextView statusText;
    private TextView dialogText;

    ImageView fingerprintIcon;

    private Dialog fingerprintDialog;
    /**
     * Read once in onCreate to set the starting switch state. Later switch changes do not update
     * it.
     */
    private Boolean touchIdEnabled;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_app_lock);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        touchIdSwitch = findViewById(R.id.fingerprint_switch);
        logoutButton = findViewById(R.id.logout_button);
        statusText = findViewById(R.id.statusText);

        customDialog = new CustomDialog();
        SharedPreferences prefs = getSharedPreferences("TouchIdPref", MODE_PRIVATE);
        touchIdEnabled = prefs.getBoolean("TouchIdAuthentication", false);
        keyguardManager = getSystemService(KeyguardManager.class);
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

        if (touchIdEnabled) {
            touchIdSwitch.setChecked(true);
            customDialog.dismissDialog(this);
        } else touchIdSwitch.setChecked(false);
        // The track tint is chosen once from the starting state; the listener below does not
        // recolor it.
        if (touchIdSwitch.isChecked())
            touchIdSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        else
            touchIdSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.switchOff), PorterDuff.Mode.SRC_IN);

        touchIdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    // Turning the switch on only opens the dialog and saves nothing. If
                    // updateFingerprintState unchecks the switch, this listener fires again and
                    // takes the off branch.
                    customDialog.showDialog(AppLockActivity.this);

                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    // clear() removes every key in "TouchIdPref", not just the flag, before false
                    // is written back.
                    editor.clear();
                    editor.putBoolean("TouchIdAuthentication", false);
                    editor.apply();
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutToLogin();
            }
        });

    }

    public class CustomDialog {

        /**
         * Replaces fingerprintDialog with a new Dialog that was never shown and dismisses that
         * one.
         */
        private void dismissDialog(Context context) {
            fingerprintDialog = new Dialog(context);
            fingerprintDialog.dismiss();
        }

        /**
         * updateFingerprintState runs before the isChecked test, so a failed check unchecks the
         * switch and the dialog is never displayed.
         */
        public void showDialog(Context context) {

            fingerprintDialog = new Dialog(context);
            fingerprintDialog.setContentView(R.layout.fingerprint_dialog);
            fingerprintDialog.setCancelable(true);

            dialogText = fingerprintDialog.findViewById(R.id.fp_text);
            fingerprintIcon = fingerprintDialog.findViewById(R.id.fp_icon);

            dialogText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fingerprintDialog.dismiss();
                }
            });

            updateFingerprintState();

            if (touchIdSwitch.isChecked())
                fingerprintDialog.show();

        }

    }

    public void logoutToLogin() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so Back from login does not return to them.
        finishAffinity();
        Intent logout = new Intent(this, LoginActivity.class);
        startActivity(logout);
    }


    /**
     * Generating under the fixed alias "MyUsage_Key" replaces any key already stored there, so
     * each check starts with a new key.
     */
    private void initKey() throws FingerprintException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyStore.load(null);
            // The key is AES in CBC mode with PKCS7 padding. User authentication is required, so
            // the key can only be used through a cipher that the fingerprint check authorises.
            keyGenerator.init(new KeyGenParameterSpec.Builder("MyUsage_Key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            exc.printStackTrace();
            // Wraps each checked Keystore and key generator exception in one type for the caller.
            throw new FingerprintException(exc);
        }
    }

    /**
     * Below API 23 nothing happens. The checks run in order, and the first failing one shows its
     * message and unchecks the switch; only the missing-manager case also makes the switch
     * unclickable.
     */
    public void updateFingerprintState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fingerprintManager == null) {
                statusText.setText("Your device doesn't support fingerprint authentication");
                statusText.setVisibility(View.VISIBLE);
                touchIdSwitch.setClickable(false);
                touchIdSwitch.setChecked(false);
            } else if (!fingerprintManager.isHardwareDetected()) {
                statusText.setText("Your device doesn't support fingerprint authentication");
                statusText.setVisibility(View.VISIBLE);
                touchIdSwitch.setChecked(false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    statusText.setText("Please enable the fingerprint permission");
                    statusText.setVisibility(View.VISIBLE);
                    touchIdSwitch.setChecked(false);
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    statusText.setText("No fingerprint configured. Please register at least one fingerprint in your device's Settings");
                    statusText.setVisibility(View.VISIBLE);
                    touchIdSwitch.setChecked(false);
                } else if (!keyguardManager.isKeyguardSecure()) {
                    statusText.setText("Please enable lockscreen security in your device's Settings");
                    statusText.setVisibility(View.VISIBLE);
                    touchIdSwitch.setChecked(false);
                } else {
                    statusText.setText("Fingerprint hardware is present");
                    statusText.setVisibility(View.VISIBLE);

                    //Initialise the KeyGenerator
                    try {
                        // A failure here is only printed, and initCipher is still tried
                        // afterwards.
                        initKey();
                    } catch (FingerprintException e) {
                        e.printStackTrace();
                    }

                    // initCipher returns false when the key has been permanently invalidated, for
                    // example after new fingerprints are enrolled. No authentication starts then.
                    if (initCipher()) {
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);

                        // Passes this activity as the callback, so the outcome arrives in
                        // onFingerprintSucceeded or onFingerprintFailed.
                        FingerprintHandler helper = new FingerprintHandler(getApplicationContext(), this);

                        helper.startAuthentication(fingerprintManager, cryptoObject);
                    }
                }
            }
        }
    }


    /**
     * Loads the keystore, reads "MyUsage_Key" and opens the cipher for encryption; true means the
     * cipher is ready for a CryptoObject. Any failure other than invalidation is rethrown as
     * RuntimeException.
     */
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("MyUsage_Key", null);
            // init succeeds without a fingerprint, but because the key requires authentication,
            // the cipher can be used only after FingerprintManager authorises it.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException
                | CertificateException
                | UnrecoverableKeyException
                | IOException
                | NoSuchAlgorithmException
                | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    @Override
    public void onFingerprintFailed() {
        Toast.makeText(this, "Authentication Error", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFingerprintSucceeded() {
        Toast.makeText(getApplicationContext(), "Authenticated Successfully",
                Toast.LENGTH_LONG).show();
        // fingerprintDialog stays null unless showDialog or dismissDialog has run.
        if (fingerprintDialog != null)
            fingerprintDialog.dismiss();
    }

    private class FingerprintException extends Exception {
        public FingerprintException(Exception e) {
            super(e);
        }
    }
}
