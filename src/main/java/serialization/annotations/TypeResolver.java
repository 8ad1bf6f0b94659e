/*
 * Picks a type name for an element descriptor, given its index and name.
 */
package serialization.annotations;

import serialization.descriptors.ElementDescriptor;

public interface TypeResolver {
    String resolveType(ElementDescriptor jsonElement, int index, String name);
}
