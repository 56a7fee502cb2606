/*
 * Shows fingerprint progress on an icon and a status line for one authentication request, and
 * reports the outcome through Callback after a short pause. startListening opens a request with a
 * fresh CancellationSignal. stopListening cancels it and raises cancelled, so the error that
 * cancelling produces is not shown. Help text and errors appear as a warning that reverts after
 * ERROR_TIMEOUT_MILLIS. An error also triggers onError after the same delay, and a match triggers
 * onAuthenticated after SUCCESS_DELAY_MILLIS.
 */
package com.galnozo.myusage.new_ui;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.galnozo.myusage.R;

@RequiresApi(Build.VERSION_CODES.M)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * 1600 ms is both how long a warning stays before resetHintRunnable runs and the wait before
     * onError is called.
     */
    static final long ERROR_TIMEOUT_MILLIS = 1600;
    static final long SUCCESS_DELAY_MILLIS = 1300;

    private final FingerprintManager fingerprintManager;
    private final ImageView iconView;
    private final TextView statusText;
    private final Callback callback;
    private CancellationSignal cancellationSignal;

    private boolean cancelled;

    /**
     * Restores the hint colour and the default icon but leaves the status text as it was.
     */
    private Runnable resetHintRunnable = new Runnable() {
        @Override
        public void run() {
            statusText.setTextColor(statusText.getResources().getColor(R.color.hint_color, null));
            iconView.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    FingerprintUiHelper(FingerprintManager fingerPrintManager,
                        ImageView icon, TextView dialogStatus, Callback callback) {
        fingerprintManager = fingerPrintManager;
        iconView = icon;
        statusText = dialogStatus;
        this.callback = callback;
    }

    public interface Callback {
        // Called after a non-recoverable authentication error has been shown.
        void onError();

        // Called after a successful authentication has been shown.
        void onAuthenticated();
    }

    /**
     * Removing the pending reset first restarts the timer: help at 0 ms and again at 1000 ms
     * resets at 2600 ms, not at 1600 ms.
     */
    private void showError(CharSequence error) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusText.setText(error);
        statusText.setTextColor(statusText.getResources().getColor(R.color.warning_color, null));
        statusText.removeCallbacks(resetHintRunnable);
        statusText.postDelayed(resetHintRunnable, ERROR_TIMEOUT_MILLIS);
    }

    public boolean isFingerprintAuthAvailable() {
        return fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // Each request gets its own signal because a cancelled signal stays cancelled, and
        // clearing cancelled lets errors from this request show again.
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this,
                null);
        iconView.setImageResource(R.drawable.ic_fp_40px);
    }

    public void stopListening() {
        // Does nothing when listening never started or has already stopped, because the signal is
        // set to null after cancelling.
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        if (!cancelled) {
            showError(errString);
            iconView.postDelayed(new Runnable() {
                @Override public void run() {
                    callback.onError();
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Drops any pending reset so that an earlier warning cannot repaint the success colours
        // 1600 ms later.
        statusText.removeCallbacks(resetHintRunnable);
        iconView.setImageResource(R.drawable.ic_fingerprint_success);
        statusText.setTextColor(statusText.getResources().getColor(R.color.success_color, null));
        statusText.setText("Success");
        iconView.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    /**
     * A finger that does not match leaves the display unchanged.
     */
    @Override
    public void onAuthenticationFailed() {
    }
}
