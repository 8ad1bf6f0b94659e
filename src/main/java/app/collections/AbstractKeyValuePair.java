/*
 * Key/value pair that stores its key and returns it from getKey, while subclasses supply getValue.
 */
package app.collections;

import org.apache.commons.collections4.u_2;

public abstract class AbstractKeyValuePair implements u_2 {
    private Object key;
    private Object value;

    protected AbstractKeyValuePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public abstract Object getValue();

    /**
     * Calls getValue, so the subclass's value is shown; for example key "a" with value 1 prints
     * a=1.
     */
    @Override
    public String toString() {
        return this.getKey() + "=" + this.getValue();
    }
}
