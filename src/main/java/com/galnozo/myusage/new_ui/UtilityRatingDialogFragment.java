/*
 * Rating dialog. onCreate reads the account, utility, test flag and any stored rating from the
 * arguments, and onCreateView prefills the bar from that rating. A submit sends the whole-star
 * value through ConsumerRatingClient with this dialog as listener. A success stores the sent value
 * and closes the dialog, while an error or failure re-enables the button and shows a message.
 */
package com.galnozo.myusage.new_ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.galnozo.myusage.R;
import com.galnozo.myusage.data.local.DBWorkerAsync;
import com.galnozo.myusage.ws.ConsumerRatingClient;
import com.galnozo.myusage.ws.listener.ConsumerRatingEventListener;

/**
 * Rating dialog for the utility. The chosen star count goes out through UpdateConsumerRating and,
 * once the server accepts it, is kept as the login's consumer rating.
 */
public class UtilityRatingDialogFragment extends DialogFragment implements ConsumerRatingEventListener {

    private String accountName;
    private String utilityCode;
    private boolean isTestMode;
    /**
     * Prefilled into the bar only when it is one digit from 1 to 5; any other value leaves the bar
     * at its default.
     */
    private String consumerRating;
    /**
     * Holds the value actually sent, so the success callback stores that value and not the bar's
     * current position.
     */
    private int rating;

    RatingBar ratingBar;
    Button submitButton;

    public static UtilityRatingDialogFragment newInstance() {
        return new UtilityRatingDialogFragment();
    }

    private void sendRating(View view) {
        // The cast drops any half star; for example, 3.5 becomes 3.
        rating = (int) ratingBar.getRating();
        // Stays disabled until a callback arrives, which blocks repeated sends.
        submitButton.setEnabled(false);
        ConsumerRatingClient client = new ConsumerRatingClient();
        client.useTestServer = isTestMode;
        client.setUserName(accountName);
        client.setRating(rating);
        client.setUtilityCode(utilityCode);
        client.addEventListener(this);
        client.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountName = getArguments().getString("accountName");
            utilityCode = getArguments().getString("utilityCode");
            isTestMode = getArguments().getBoolean("isTest_Mode");
            consumerRating = getArguments().getString("consumerRating");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_utility_rating, container, false);
        ratingBar = contentView.findViewById(R.id.utility_rating_bar);
        submitButton = contentView.findViewById(R.id.utility_rating_submit);
        if (consumerRating != null && consumerRating.matches("[1-5]")) {
            ratingBar.setRating(Integer.parseInt(consumerRating));
        }
        submitButton.setOnClickListener(this::sendRating);
        return contentView;
    }

    @Override
    public void onConsumerRatingSuccess(String result) {
        // The view's context stays valid when the dialog was closed before the answer came.
        new DBWorkerAsync(ratingBar.getContext()).updateConsumerRatingForAccount(String.valueOf(rating), accountName);
        Toast.makeText(ratingBar.getContext(), ratingBar.getContext().getString(R.string.rating_submitted), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void onConsumerRatingError(String message) {
        // An error shows the server's message, while a failure below shows a generic connection
        // message. Both re-enable the button for another try.
        submitButton.setEnabled(true);
        Toast.makeText(ratingBar.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConsumerRatingFailed(String message) {
        submitButton.setEnabled(true);
        Toast.makeText(ratingBar.getContext(), ratingBar.getContext().getString(R.string.m_connection_error), Toast.LENGTH_SHORT).show();
    }
}
