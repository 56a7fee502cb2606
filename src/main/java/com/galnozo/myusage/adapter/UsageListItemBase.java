/*
 * Declares an empty abstract class; it adds no state or behavior to subclasses.
 */
package com.galnozo.myusage.adapter;

public abstract class UsageListItemBase {
}
