/*
 * Holds one public static int, layoutId, that any code may reassign.
 */
package constants;

public abstract class ResourceIds {
    public static int layoutId = 2131429711;
}
