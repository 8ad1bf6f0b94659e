package app.resources;

/**
 * One public static, non-final int that any code can reassign.
 */
public abstract class StringResourceIds {
    public static int stringResA = 2131755008;
}
