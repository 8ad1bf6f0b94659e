/*
 * One public static, non-final int that any code can reassign.
 */
package app.resources;

public abstract class IntegerResourceIds {
    public static int integerResA = 2132279310;
}
