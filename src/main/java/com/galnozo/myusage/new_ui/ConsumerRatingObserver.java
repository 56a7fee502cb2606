/*
 * Copies each consumer rating the observed LiveData emits into the activity's consumerRating
 * field.
 */
package com.galnozo.myusage.new_ui;

import androidx.lifecycle.Observer;

class ConsumerRatingObserver implements Observer<String> {

    MyAccountActivity activity;
    @Override
    public void onChanged(String consumerRating) {
        activity.consumerRating = consumerRating;
    }

}
