/*
 * An empty abstract class: it has no members and cannot be instantiated.
 */
package com.galnozo.myusage.ui.v2hybrid;

public abstract class V2HybridBaseP {
}
