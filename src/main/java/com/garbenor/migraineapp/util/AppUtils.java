/*
 * Abstract class with no members, so it cannot be instantiated.
 */
package com.garbenor.migraineapp.util;

public abstract class AppUtils {

}
