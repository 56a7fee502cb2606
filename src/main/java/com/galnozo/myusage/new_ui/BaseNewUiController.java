/*
 * Empty abstract base type for controllers, with no fields or methods.
 */
package com.galnozo.myusage.new_ui;

public abstract class BaseNewUiController {
}
