/*
 * Contract for an item that exposes a display label and a type string.
 */
package app.aiagent;

public interface TypedItem {
    String getLabel();
    String getType();
}
