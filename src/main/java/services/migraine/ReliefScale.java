/*
 * Four relief ratings whose declaration order does not follow degree, so ordinal comparisons do
 * not rank them.
 */
package services.migraine;

public enum ReliefScale {
    HELPFUL, UNHELPFUL, UNSURE, SOMEWHAT_HELPFUL
}
