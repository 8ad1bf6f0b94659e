/*
 * Adds a readable and writable name to a Comparable type.
 */
package services.common;

public interface Named<T> extends Comparable<T> {

    String getName();

    void setName(String name);
}
