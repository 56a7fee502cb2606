/*
 * Empty marker interface with no methods, so implementers take on no obligations.
 */
package com.galnozo.myusage.orm;

public interface AccountV3SavedEventListener {
}
