/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.galnozo.myusage;

public abstract class PlaceholderBaseA {
}
