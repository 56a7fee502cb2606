/*
 * Declares an empty abstract class with no fields or methods; only concrete subclasses of it can
 * be created.
 */
package com.galnozo.myusage;

public abstract class AbstractMarkerAlt {
}
