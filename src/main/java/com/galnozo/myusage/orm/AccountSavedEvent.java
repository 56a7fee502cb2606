/*
 * Event object for a saved account, constructible only within this package or by subclasses.
 */
package com.galnozo.myusage.orm;

import java.util.EventObject;

public class AccountSavedEvent extends EventObject {
    protected AccountSavedEvent() {
        super(null);
    }
}
