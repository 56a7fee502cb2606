/*
 * Declares an abstract class with an empty body, so any subclass gains no fields or methods from
 * it.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel;

public abstract class ViewModelSupport {

}
