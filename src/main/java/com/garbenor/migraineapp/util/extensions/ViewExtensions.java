/*
 * An abstract class with an empty body; it declares nothing and cannot be instantiated.
 */
package com.garbenor.migraineapp.util.extensions;

public abstract class ViewExtensions {}
