/*
 * Declares an empty final class that cannot be subclassed and holds no members.
 */
package com.galnozo.myusage.base;

public final class C {
}
