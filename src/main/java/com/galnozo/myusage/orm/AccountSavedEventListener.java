/*
 * Listener contract with two callbacks: one without arguments, one carrying an id string.
 */
package com.galnozo.myusage.orm;

import java.util.EventListener;

public interface AccountSavedEventListener extends EventListener {
    public void onAccountSaved();

    public void onAccountSavedWithId(String id);
}
