/*
 * Holds the fully qualified name of ServerConfigManager for this package.
 */
package com.garbenor.migraineapp.util;

public abstract class ClassNameTags {
    static final String className = ServerConfigManager.class.getName();
}
