/*
 * Starts a fingerprint request through FingerprintManager and reports every outcome with a toast.
 * Failed and successful reads also go to the Callback, while help and error messages reach only
 * the toast. A success also rewrites the "TouchIdPref" preferences so they hold just
 * TouchIdAuthentication set to true. No result arrives unless startAuthentication has been called
 * with USE_FINGERPRINT granted.
 */
package com.galnozo.myusage.new_ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback  {
    private CancellationSignal cancellationSignal;
    private Context context;
    private final Callback callback;

    public interface Callback {
        // Called when a fingerprint was read but not recognized.
        void onFingerprintFailed();
        // Called when a fingerprint was recognized.
        void onFingerprintSucceeded();
    }

    public FingerprintHandler(Context mContext, Callback callback) {
        context = mContext;
        this.callback = callback;
    }
    /**
     * The signal is made before the permission check; without the permission the method returns
     * silently, so neither a toast nor a Callback follows. A null handler makes the framework
     * deliver results on the main looper.
     */
    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Errors end the request but do not reach the Callback.
        Toast.makeText(context, "Authentication error\n" + errString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(context, "Authentication failed", Toast.LENGTH_LONG).show();
        callback.onFingerprintFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Toast.makeText(context, "Authentication help\n" + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Toast.makeText(context, "Touch Id Enabled", Toast.LENGTH_LONG).show();
        callback.onFingerprintSucceeded();
        
        SharedPreferences touchPref = context.getSharedPreferences("TouchIdPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = touchPref.edit();
        // clear() first drops every other key in TouchIdPref, so afterwards the file holds only
        // this one flag; apply() writes it in the background.
        editor.clear();
        editor.putBoolean("TouchIdAuthentication", true);
        editor.apply();
    }
}
