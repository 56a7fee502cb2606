/*
 * Callbacks for the result of a consumer rating request.
 */
package com.galnozo.myusage.ws.listener;

public interface ConsumerRatingEventListener {
	void onConsumerRatingSuccess(String result);

	void onConsumerRatingError(String message);

	void onConsumerRatingFailed(String message);
}
