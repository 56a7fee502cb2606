/*
 * Empty abstract base class; subclasses gain nothing beyond Object's members.
 */
package com.galnozo.myusage.utils;

public abstract class BaseUtilitySummary {
}
