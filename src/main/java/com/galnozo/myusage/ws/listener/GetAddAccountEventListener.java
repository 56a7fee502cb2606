/*
 * Callbacks for an add-account URL request's result, failure or error.
 */
package com.galnozo.myusage.ws.listener;

public interface GetAddAccountEventListener {
	void onAddAccountUrlReceived(Object addAccountUrl);

	void onAddAccountFailed(String message);

	void onAddAccountError(String message);
}
