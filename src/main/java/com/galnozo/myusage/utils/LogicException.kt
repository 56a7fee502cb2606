/*
 * An Exception subclass that carries only a message string.
 */
package com.galnozo.myusage.utils

class LogicException(message: String) : Exception(message)
