/*
 * Single-method interface mapping one untyped value to another.
 */
package utils;

public interface ValueMapper {

  public Object apply(Object value);
}
